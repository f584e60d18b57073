/*
 * Robolectric tests that write small zip, tar, tar.gz and gzip files into a temporary folder and
 * check that ArchiveManager.open picks the matching Archive type and reads the same content from
 * each. The zip() and tar() fixtures both hold a.txt with "hello" and sub/b.txt with "world!!".
 * files() turns any archive into a sorted name-to-content map, so one string comparison checks
 * every entry. Further tests cover reading tar entries out of order, tars without folder entries,
 * a text file with a .tar name, and archive URIs resolved through CommonUtils.createFileHandle.
 */
package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.report.CommonUtils;
import app.storage.AbstractFileEntry;
import app.storage.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {
    /**
     * JUnit gives each test a fresh root folder and deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** a.txt, sub/ and sub/b.txt */
    public static File zip(File dir) throws IOException {
        File zip = new File(dir, "x.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            // Only two file entries are written, so "sub" exists only as a prefix of this entry's
            // name.
            out.putNextEntry(new ZipEntry("sub/b.txt"));
            out.write("world!!".getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    /** The same content as zip(), as a tar or a tar.gz. */
    public static File tar(File dir, boolean gzip) throws IOException {
        return tar(dir, gzip, "a.txt", "sub/", "sub/b.txt");
    }

    /** zip()'s files, with the tar entries named. */
    static File tar(File dir, boolean gzip, String... names) throws IOException {
        // The folder name carries the flag ("srcfalse" or "srctrue"), so a plain and a gzipped tar
        // built in one folder use separate source trees.
        File src = new File(dir, "src" + gzip);
        File sub = new File(src, "sub");
        sub.mkdirs();
        Files.write(new File(src, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(sub, "b.txt").toPath(), "world!!".getBytes(StandardCharsets.UTF_8));
        File tar = new File(dir, gzip ? "x.tar.gz" : "x.tar");
        OutputStream os = new FileOutputStream(tar);
        // Closing the tar stream also closes the gzip and file streams it wraps, which finishes
        // the gzip data before the file is read.
        try (TarOutputStream out = new TarOutputStream(gzip ? new GZIPOutputStream(os) : os)) {
            for (String name : names) {
                File f = new File(src, name);
                // Each name is resolved under src, so "sub/" becomes a folder entry; folders carry
                // no data, and only regular files have their bytes written after the header.
                out.putNextEntry(new TarEntry(f, name));
                if (f.isFile())
                    out.write(Files.readAllBytes(f.toPath()));
            }
        }
        return tar;
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The loop runs until read returns -1, so the 100-byte buffer handles entries of any
        // length; "world!!" (7 bytes) fits in one read.
        byte[] buffer = new byte[100];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    static Map<String, String> files(Archive archive) throws IOException {
        // A TreeMap keeps names sorted, so toString is always "{a.txt=hello, sub/b.txt=world!!}"
        // whatever order the archive lists its entries in.
        Map<String, String> content = new TreeMap<>();
        for (ArchiveEntry entry : archive.getEntries()) {
            // Folder entries are left out because they have no content to read.
            if (!entry.isDirectory())
                content.put(entry.getName(), read(archive.openEntryStream(entry)));
        }
        return content;
    }

    @Test
    public void eachKindListsAndReadsItsEntries() throws IOException {
        File dir = tmp.getRoot();
        File gz = new File(dir, "log.txt.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        String both = "{a.txt=hello, sub/b.txt=world!!}";

        Archive zip = ArchiveManager.open(zip(dir).getPath());
        assertTrue(zip instanceof ZipArchive);
        assertEquals(both, files(zip).toString());
        Archive tar = ArchiveManager.open(tar(dir, false).getPath());
        assertTrue(tar instanceof TarArchive);
        assertEquals(both, files(tar).toString());
        Archive tgz = ArchiveManager.open(tar(dir, true).getPath());
        assertTrue(tgz instanceof TarArchive);
        assertEquals(both, files(tgz).toString());
        // A bare .gz file is opened as a one-entry archive named after the file without ".gz", so
        // log.txt.gz lists log.txt.
        Archive single = ArchiveManager.open(gz.getPath());
        assertTrue(single instanceof SingleGzipArchive);
        assertEquals("{log.txt=hello}", files(single).toString());
    }

    @Test
    public void tarEntriesAreReadInAnyOrder() throws IOException {
        TarArchive tar = (TarArchive) ArchiveManager.open(tar(tmp.getRoot(), false).getPath());
        ArchiveEntry a = tar.getEntry("a.txt");
        ArchiveEntry b = tar.getEntry("sub/b.txt");
        // Reading b first moves the reader past a, so the next read of a has to go back.
        assertEquals("world!!", read(tar.openEntryStream(b)));
        // an entry before the reader's position reopens the file
        assertEquals("hello", read(tar.openEntryStream(a)));
        assertEquals("world!!", read(tar.openEntryStream(b)));
    }

    @Test
    public void tarsWithoutFolderEntriesReadEveryEntry() throws IOException {
        for (boolean gzip : new boolean[]{false, true}) {
            // A new folder for each pass keeps the plain and gzipped runs apart, and the names
            // list leaves out "sub/".
            TarArchive tar = (TarArchive) ArchiveManager.open(tar(tmp.newFolder(), gzip, "a.txt", "sub/b.txt").getPath());
            // The "sub/" folder is still listed, derived from the "sub/b.txt" entry name.
            assertTrue(tar.getEntry("sub/").isDirectory());
            assertEquals("{a.txt=hello, sub/b.txt=world!!}", files(tar).toString());
            assertEquals("world!!", read(tar.openEntryStream(tar.getEntry("sub/b.txt"))));
            assertEquals("hello", read(tar.openEntryStream(tar.getEntry("a.txt"))));
        }
    }

    @Test
    public void aTextFileNamedTarOpensWithNoEntries() throws Exception {
        File text = tmp.newFile("notes.tar");
        Files.write(text.toPath(), "Not a tar at all, only a line of text.\n".getBytes(StandardCharsets.UTF_8));
        // a daemon thread, so that a parser that never returns fails the test without holding the run
        FutureTask<Archive> open = new FutureTask<>(() -> ArchiveManager.open(text.getPath()));
        Thread thread = new Thread(open);
        thread.setDaemon(true);
        thread.start();
        // The open must finish within 10 seconds and give an archive with zero entries rather than
        // throw.
        assertEquals(0, open.get(10, TimeUnit.SECONDS).getEntries().size());
    }

    @Test
    public void entryPathsSplitAfterTheArchiveName() throws IOException {
        File dir = tmp.getRoot();
        String tgz = tar(dir, true).getPath();
        // no ':' between the archive and the inner path
        FileEntry entry = CommonUtils.createFileHandle("tar://" + tgz + "/sub/b.txt");
        assertEquals("world!!", read(entry.openInputStream()));

        // gzip:// is one character longer than zip:// and tar://
        File gz = new File(dir, "log.txt.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        // The gzip archive has a single child, the file named without ".gz".
        FileEntry log = ((AbstractFileEntry) CommonUtils.createFileHandle("gzip://" + gz.getPath())).listChildren()[0];
        assertEquals("gzip://" + gz.getPath() + "/log.txt", log.getUriString());
        assertEquals("hello", read(CommonUtils.createFileHandle(log.getUriString()).openInputStream()));

        // a missing inner path has the archive's folder as parent
        FileEntry missing = CommonUtils.createFileHandle("zip://" + zip(dir).getPath() + ":nothing");
        // The path after ':' does not exist in the zip, so the parent is the folder that holds
        // x.zip.
        assertEquals(dir.getPath(), missing.getParent().getAbsolutePath());
    }
}
