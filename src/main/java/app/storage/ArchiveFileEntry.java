/*
 * Represents a file or directory inside a zip, tar or single-gzip archive as a FileEntry. The
 * string constructor splits a URI-like string into the archive file path and the inner path, opens
 * the archive through ArchiveManager and looks up the entry. The second constructor wraps an entry
 * already taken from an archive, as listFiles and getParent do. Names and URIs are rebuilt from
 * the scheme, archive path and inner path; create, moveTo, delete and openOutputStream return
 * false or null. An empty inner path stands for the archive root.
 */
package app.storage;

import android.util.Log;

import androidx.annotation.NonNull;

import app.archive.Archive;
import app.archive.ArchiveEntry;
import app.archive.ArchiveManager;
import app.archive.PlainEntry;
import app.archive.TarArchive;
import app.archive.TarEntryHolder;
import app.archive.SingleGzipArchive;
import app.archive.ZipArchive;
import app.archive.ZipEntryImpl;
import app.report.CommonUtils;

import ccc71.text.Strings;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ArchiveFileEntry extends AbstractFileEntry {
    /**
     * path is the inner path: "" for the root, "/" when the archive lists an explicit root entry,
     * otherwise the entry's name.
     */
    public Archive archive;
    public ArchiveEntry entry;
    public String path;

    public ArchiveFileEntry(@NonNull String file) {
        // skip the scheme prefix and split archive path from the path inside the archive
        String archivePath;
        // "zip://" and "tar://" have 6 characters, "gzip://" 7
        int start = file.indexOf("://") + 3;
        int idx = file.indexOf(":", start);
        if (idx != -1) {
            archivePath = file.substring(start, idx);
            path = file.substring(idx+1);
        }
        else if ((idx = file.indexOf(".gz")) != -1) {
            if (idx+3 < file.length()) {
                archivePath = file.substring(start, idx+3);
                path = file.substring(idx+4);
            } else {
                archivePath = file.substring(start);
                path = "";
            }
        }
        else if (((idx = file.indexOf(".zip")) != -1 ||
                (idx = file.indexOf(".apk")) != -1 ||
                (idx = file.indexOf(".tar")) != -1) && idx+4 < file.length()) {
            archivePath = file.substring(start, idx+4);
            path = file.substring(idx+5);
        }
        else {
            archivePath = file.substring(start);
            path = "";
        }
        Log.v("3c.lib","Got ZIP file " + archivePath + " SAMBA false PATH " + path + " from " + file);
        // Opens the archive, then resolves the inner path; an unknown path leaves entry null.
        archive = ArchiveManager.open(archivePath);
        entry = archive.getEntry(path);

        // hack to support "/" path additions to archive entries in list
        if (entry == null && path.length() == 0) {
            // Adopting the "/" entry also makes getUriString end in "//".
            entry = archive.getEntry("/");
            if (entry != null) {
                path = "/";
            }
        }
    }

    @Override
    public boolean isValid() {
        // An empty path is valid without an ArchiveEntry; any other path needs a resolved entry,
        // and the archive must be open in both cases.
        return archive != null && archive.isOpen() && (path.length() == 0 || entry != null);
    }

    @Override
    public boolean create(boolean withRoot)
    {
        return false;
    }

    @Override
    public boolean moveTo(FileEntry newPath) {
        return false;
    }

    @Override
    public boolean isSameFile(FileEntry file) {
        // Same as the inherited check; arguments that are not AbstractFileEntry give false.
        return file instanceof AbstractFileEntry && super.isSameFile((AbstractFileEntry) file);
    }

    @Override
    public OutputStream openOutputStream() {
        return null;
    }

    @Override
    public InputStream openInputStream() {
        // Streams the entry's contents through the archive.
        if (archive != null) {
            return archive.openEntryStream(entry);
        }
        return null;
    }

    @Override
    public FileEntry getParent() {
        // For an inner entry other than "/", the parent name comes from File.getParent on the
        // entry name and is looked up without, then with, a trailing slash. Example: "a/b/c.txt"
        // tries "a/b" and then "a/b/". If neither exists, a synthetic entry of the same class
        // named "a/b/" is made. A top-level entry like "c.txt" has no parent name, so the null
        // entry yields the archive root.
        if (archive != null) {
            if (entry != null && !entry.getName().equals("/")) {
                String parent = new File(entry.getName()).getParent();
                ArchiveEntry parentEntry = null;
                if (parent != null) {
                    parentEntry = archive.getEntry(parent);
                    if (parentEntry == null) {
                        parentEntry = archive.getEntry(parent + "/");
                    }
                }
                if (parentEntry == null && parent != null && !parent.equals("")) {
                    if (entry instanceof PlainEntry)
                        parentEntry = new PlainEntry(Strings.concat(parent, "/"));
                    else if (entry instanceof TarEntryHolder)
                        parentEntry = new TarEntryHolder(Strings.concat(parent, "/"));
                    else if (entry instanceof ZipEntryImpl)
                        parentEntry = new ZipEntryImpl(Strings.concat(parent, "/"));
                }

                return new ArchiveFileEntry(archive, parentEntry);
            } else if (path == null || path.length() == 0) {
                return CommonUtils.createFileHandle(new File(archive.getPath()).getParent());
            } else {
                String parent = new File(archive.getPath()).getParent();
                if (parent != null) {
                    return CommonUtils.createFileHandle(parent);
                }
            }
        }
        return null;
    }

    @Override
    public String getAbsolutePath() {
        return getUriString();
    }

    @Override
    public String getUriString() {
       if (archive != null)
           return cachedUri = getScheme() + "://" + archive.getPath() + "/" + path;
        return null;
    }

    @Override
    public String getDisplayUri() {
        // Uses only the archive's file name, so archives of the same name in different folders
        // look alike here.
        if (archive != null)
            return getScheme() + "://" + (new File(archive.getPath())).getName() + "/" + path;
        return null;
    }

    @Override
    public String getName() {
        // Examples: path "dir/sub/" gives "sub", "dir/f.txt" gives "f.txt", and "" or "/" gives
        // the archive's file name.
        if (archive != null) {
            String name = path;
            if (name.endsWith("/"))
                name = name.substring(0, path.length()-1);
            int idx = name.lastIndexOf('/');
            if (idx != -1)
                name = name.substring(idx+1);
            if (name.length() == 0 && archive.getPath() != null)
                name = (new File(archive.getPath())).getName();
            return name;
        }
        return null;
    }

    @Override
    public void getType() {
        // Resolved only while type is Undefined. If entry is null and path is non-empty, type
        // stays Undefined, so isDirectory and isFile both return false.
        if (type == lib3c.Lib3c.FileType.Undefined && archive != null) {
            // empty path or trailing slash is a directory
            if (path.length() == 0 || path.endsWith("/")) {
                type = lib3c.Lib3c.FileType.Directory;
            }
            else if (entry != null) {
                if (entry.isDirectory())
                    type = lib3c.Lib3c.FileType.Directory;
                else
                    type = lib3c.Lib3c.FileType.File;
            }
        }
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public boolean exists() {
        // Requires the archive file to exist on storage, checked through a new handle, and the
        // inner path to resolve unless it is the root.
        return (archive != null && CommonUtils.createFileHandle(archive.getPath()).exists() &&
            (entry != null ||
                // an empty path without entry is the archive root
            path.length() == 0));
    }

    @Override
    public Archive getArchive() {
        return archive;
    }

    @Override
    public FileEntry getCanonicalFile() {
        // Returns itself rather than rebuilding from the cache key as the base class does.
        return this;
    }

    @Override
    public long length() {
        // Once computed, the stored value is returned. The entry's size is used first, then the
        // archive file's size, and 0 when there is no archive.
        if (size != -1) return size;
        if (entry != null) {
            size = entry.getSize();
        } else if (archive != null) {
            size = new File(archive.getPath()).length();
        } else {
            size = 0;
        }
        return size;
    }

    @Override
    public String getCacheKey() {
        // Computed once from getUriString; later changes to path or archive are not reflected.
        if (cachedPath == null) {
            cachedPath = getUriString();
        }
        return cachedPath;
    }

    public final String getScheme() {
        // Derived from the archive's class; any other class gives "unknown", which getUriString
        // and getDisplayUri then embed.
        String scheme = "unknown";
        if (archive instanceof TarArchive)
            scheme = "tar";
        else if (archive instanceof SingleGzipArchive)
            scheme = "gzip";
        else if (archive instanceof ZipArchive)
            scheme = "zip";
        return scheme;
    }

    @SuppressWarnings({"MismatchedReadAndWriteOfArray", "SuspiciousToArrayCall"})
    @Override
    public FileEntry[] listFiles(FileListener listener) {
        // collect the direct children of this entry
        ArrayList<ArchiveEntry> entries = new ArrayList<>();
        // Keeps only direct children. A name must start with this entry's name (any name when
        // entry is null). After that prefix is stripped, the rest may hold no '/' or just one
        // trailing '/'. Example with entry "a/": "a/b.txt" and "a/c/" are kept, "a/c/d.txt" is
        // dropped, and "a/" itself is skipped as an empty remainder.
        ArrayList<ArchiveEntry> archiveEntries = archive.getEntries();
        for (int i = 0; i<archiveEntries.size(); i++) {
            ArchiveEntry newEntry = archiveEntries.get(i);
            String newEntryName = newEntry.getName();
            if (entry == null || newEntryName.startsWith(entry.getName())) {
                if (newEntry.isDirectory()) {
                    newEntryName = newEntryName.substring((entry != null) ? entry.getName().length() : 0);
                    if (newEntryName.length() == 0)
                        continue;
                    int firstIdx = newEntryName.indexOf('/');
                    int lastIdx = newEntryName.lastIndexOf('/');
                    if (firstIdx != -1) {
                        if (firstIdx != lastIdx || firstIdx != newEntryName.length()-1)
                            continue;
                    }
                    // contains filters out repeats by ArchiveEntry equality.
                    if (!entries.contains(newEntry))
                        entries.add(newEntry);
                } else {
                    newEntryName = newEntryName.substring((entry != null) ? entry.getName().length() : 0);
                    int firstIdx = newEntryName.indexOf('/');
                    int lastIdx = newEntryName.lastIndexOf('/');
                    if (firstIdx != -1) {
                        if (firstIdx != lastIdx || firstIdx != newEntryName.length()-1)
                            continue;
                    }
                    if (!entries.contains(newEntry))
                        entries.add(newEntry);
                }
            }
        }
        app.storage.FileEntry[] files = new app.storage.FileEntry[entries.size()];
        for (int i=0; i<files.length; i++) {
            // Each child goes through the entry constructor, which reopens the archive by path
            // through ArchiveManager.
            files[i] = new app.storage.ArchiveFileEntry(archive, entries.get(i));
        }

        return files;
    }

    /**
     * Sets type from the entry right away, so getType never recomputes it. A null entry means the
     * archive root; if the first listed entry is "/", that entry is adopted with path "/".
     */
    public ArchiveFileEntry(@NonNull Archive archive, ArchiveEntry entry) {
        // force a re-open
        this.archive = ArchiveManager.open(archive.getPath());
        this.entry = entry;
        path = "";
        if (this.entry != null) {
            path = this.entry.getName();
            if (this.entry.isDirectory())
                type = lib3c.Lib3c.FileType.Directory;
            else
                type = lib3c.Lib3c.FileType.File;
        } else {
            // hack to support "/" path additions to archive entries
            ArrayList<ArchiveEntry> entries = this.archive.getEntries();
            if (entries.size() != 0 && entries.get(0).getName().equals("/")) {
                this.entry = entries.get(0);
                path = "/";
            }
        }
    }
}
