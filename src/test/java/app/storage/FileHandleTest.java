package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.archive.ArchivesTest;
import app.report.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class FileHandleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes UTF-8 bytes through the handle's own output stream, closed by try-with-resources so
     * the data is flushed before the caller checks length or reads it back.
     */
    static void write(FileEntry file, String text) throws IOException {
        try (OutputStream out = file.openOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Listing order is not fixed, so the names are sorted before comparison; e.g. a listing of sub
     * then a.txt becomes {"a.txt", "sub"}.
     */
    static String[] names(FileEntry[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++)
            names[i] = files[i].getName();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void localFiles() throws IOException {
        String dir = tmp.getRoot().getPath();
        FileEntry folder = CommonUtils.createFileHandle(dir + "/new/sub");
        assertTrue(folder instanceof LocalFile);
        // Neither new nor new/sub exists yet in the fresh temporary folder, so the later write and
        // listing work only if both levels were made here.
        assertTrue(folder.create(false));
        FileEntry file = CommonUtils.createFileHandle(dir + "/new/sub/f.txt");
        write(file, "data");
        assertTrue(file.exists());
        assertEquals(4, file.length());
        assertArrayEquals(new String[]{"f.txt"}, names(folder.listFiles(null)));

        FileEntry moved = CommonUtils.createFileHandle(dir + "/new/g.txt");
        assertTrue(file.moveTo(moved));
        // The moved-from handle is updated in place: it now reports the target path, not its old
        // one.
        assertEquals(moved.getAbsolutePath(), file.getAbsolutePath());
        assertEquals("data", ArchivesTest.read(moved.openInputStream()));
        assertEquals(dir + "/new", moved.getParent().getAbsolutePath());
        assertTrue(moved.delete());
        assertFalse(moved.exists());
        assertTrue(folder.exists());
    }

    @Test
    public void archiveEntries() throws IOException {
        String zip = ArchivesTest.zip(tmp.getRoot()).getPath();
        AbstractFileEntry root = (AbstractFileEntry) CommonUtils.createFileHandle("zip://" + zip);
        assertTrue(root instanceof ArchiveFileEntry);
        assertTrue(root.exists() && root.isDirectory());
        FileEntry[] top = root.listFiles(null);
        assertArrayEquals(new String[]{"a.txt", "sub"}, names(top));
        // top keeps the listing's own order, unlike the sorted names, so the folder is picked by
        // name.
        FileEntry sub = top[0].getName().equals("sub") ? top[0] : top[1];
        FileEntry b = sub.listFiles(null)[0];
        assertEquals("b.txt", b.getName());
        assertTrue(b.exists());
        assertEquals(7, b.length());
        assertEquals("world!!", ArchivesTest.read(b.openInputStream()));
        assertEquals("sub", b.getParent().getName());
        // The archive root's parent is the folder that holds the archive file, here the temporary
        // root.
        assertEquals(tmp.getRoot().getPath(), root.getParent().getAbsolutePath());
        // read only
        assertFalse(b.delete());
        // Archive entries refuse changes by returning false, not by throwing, for moves and mkdirs
        // as well as deletes.
        assertFalse(b.moveTo(CommonUtils.createFileHandle(tmp.getRoot() + "/b.txt")));
        assertFalse(root.mkdirs());
    }

    @Test
    public void documents() throws IOException {
        File dir = tmp.getRoot();
        Files.write(new File(dir, "f.txt").toPath(), "data".getBytes(StandardCharsets.UTF_8));
        String tree = TestDocumentsProvider.register(dir);
        FileEntry root = CommonUtils.createFileHandle(tree);
        assertTrue(root instanceof SafFile);

        // Document ids go into the URI percent-encoded: "%3A" is the colon of the provider's
        // "test:" prefix, so this names the folder sub.
        FileEntry sub = CommonUtils.createFileHandle(tree + "/document/test%3Asub");
        assertFalse(sub.exists());
        assertTrue(sub.create(false));
        assertTrue(new File(dir, "sub").isDirectory());
        assertArrayEquals(new String[]{"f.txt", "sub"}, names(root.listFiles(null)));

        FileEntry file = CommonUtils.createFileHandle(tree + "/document/test%3Af.txt");
        assertTrue(file.exists());
        assertEquals(4, file.length());
        write(file, "other");
        assertEquals("other", ArchivesTest.read(file.openInputStream()));
        // The target is a sibling document in the same tree; the next line confirms the file has
        // its new name on disk.
        assertTrue(file.moveTo(CommonUtils.createFileHandle(tree + "/document/test%3Ag.txt")));
        assertTrue(new File(dir, "g.txt").exists());
        // The parent of a top-level document is the tree root, whose name comes from the temporary
        // folder.
        assertEquals(dir.getName(), file.getParent().getName());
        assertTrue(file.delete());
        assertFalse(new File(dir, "g.txt").exists());

        Files.write(new File(dir, "a b.txt").toPath(), "spaced".getBytes(StandardCharsets.UTF_8));
        // Here the space is left unencoded in the URI and the document is still found.
        FileEntry spaced = CommonUtils.createFileHandle(tree + "/document/test%3Aa b.txt");
        assertTrue(spaced.exists());
        assertEquals(6, spaced.length());
    }
}
