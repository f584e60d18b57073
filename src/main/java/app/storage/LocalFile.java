/*
 * Wraps a java.io.File as a file entry and answers each operation through plain file APIs first.
 * If those fail, it tries the Lib3c shell helpers when ShellCommand.rootGiven is set, and last a
 * SafFile built from this entry for document-provider access. Fields inherited from
 * AbstractFileEntry (type, size, cachedPath, cachedUri) are filled lazily, so later calls skip the
 * filesystem; size uses -1 and type uses FileType.Undefined as the not-yet-known marker. When a
 * shell listing is used, listFiles parses ls -l style lines from Lib3c.listDir and presets type,
 * size and cachedPath on each child, so those lazy getters return without touching disk.
 */
package app.storage;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.report.CommonUtils;
import ccc71.shell.ShellCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lib3c.Lib3c;
import lib3c.Lib3c.FileType;

public class LocalFile extends AbstractFileEntry {
    /**
     * May be null (only through the File constructor); most methods then return null, false or an
     * empty array.
     */
    public File file;

    @Override
    public boolean isValid() {
        return file != null;
    }

    @Override
    public String getAbsolutePath() {
        return file != null ? file.getPath() : null;
    }

    @Override
    public OutputStream openOutputStream() {
        // Opens with append false, so existing content is truncated. If the stream cannot be
        // opened, a document already mapped to this path is used; otherwise one is created in the
        // parent's document, passing getExtension() and getName() to createFile.
        if (file != null) try {
            return new FileOutputStream(file, false);
        } catch (Exception ignored) {
            // fall back to the document API, creating the file if needed
            SafFile existing = new SafFile(this);
            if (existing.isValid())
                return existing.openOutputStream();
            SafFile parent = new SafFile(getParent());
            if (parent.isValid()) {
                String name = getName();
                String extension = getExtension();
                DocumentFile newChild = parent.document != null ? parent.document.createFile(extension, name) : null;
                if (newChild != null)
                    return new SafFile(newChild).openOutputStream();
            }
        }
        return null;
    }

    @Override
    public InputStream openInputStream() {
        if (file != null) {
            try {
                // canRead is checked first, so an unreadable file goes straight to the SafFile
                // stream instead of throwing; an exception from the constructor also falls through
                // to it.
                if (file.canRead()) return new FileInputStream(file);
            } catch (Exception ignored) {
            }
            return new SafFile(this).openInputStream();
        }
        return null;
    }

    /**
     * Get the File instance itself.
     *
     * @return the java File instance
     */
    @Override
    public File getFile() {
        return file;
    }

    @Override
    public FileEntry getParent() {
        FileEntry parent = null;
        if (file != null) {
            String parentPath = file.getParent();
            if (parentPath != null) {
                // The parent is a fresh LocalFile with empty lazy fields. Only cachedPath is
                // carried over, by dropping the last segment of this entry's resolved path:
                // cachedPath /data/x/a.txt gives /data/x.
                AbstractFileEntry parentFileEntry = new LocalFile(parentPath);
                // propagate cached values
                if (cachedPath != null)
                    parentFileEntry.cachedPath = new File(cachedPath).getParent();

                parent = parentFileEntry;
            }
        }
        return parent;
    }

    @Override
    public String getUriString() {
        // The absolute path serves as the URI string and is cached on the first call only.
        if (file != null && cachedUri == null)
            cachedUri = file.getAbsolutePath();
        return cachedUri;
    }

    @Override
    public String getName() {
        return file != null ? file.getName() : null;
    }

    @Override
    public void getType() {
        // Runs once: a type already set, for example by listFiles, is kept. A path that is neither
        // a directory nor a regular file to File is classified by Lib3c.getFileType.
        if (type == FileType.Undefined && file != null) {
            if (file.isDirectory()) type = FileType.Directory;
            else if (file.isFile()) type = FileType.File;
            else type = Lib3c.getFileType(file.getPath());
        }
    }

    @Override
    public Uri getUri() {
        // get a content uri for the file
        return file != null ? StorageUtils.getFileUri(Lib3c.getAppContext(), file) : null;
    }

    @Override
    public boolean exists() {
        // Lib3c.exists is a second check, consulted only when File.exists reports false.
        return file != null ? file.exists()||Lib3c.exists(getAbsolutePath()) : false;
    }

    @Override
    public String getDisplayUri() {
        // Unlike getUriString, this recomputes the absolute path and overwrites cachedUri on every
        // call.
        return file != null ? (cachedUri = file.getAbsolutePath()) : null;
    }

    @Override
    public long length() {
        if (file != null && size == -1) {
            size = file.length();
            // A zero length on an unreadable file is re-checked through the shell ls entry. The
            // line is split on runs of spaces and the fifth column parsed: "-rw-r----- 1 root root
            // 2048 ..." gives 2048. A parse failure is logged and size stays 0.
            if (size == 0 && !file.canRead()) {
                // hmm, file is zero size, do a shell size to read it
                String line = Lib3c.findLsEntry(file.getPath());
                if (line != null) {
                    String[] cols = line.split(" +");
                    try {
                        size = Long.parseLong(cols[4]);
                    } catch (Exception e) {
                        Log.w("filehub.lib", "Failed to get size of " + file.getPath() + " : " + line, e);
                    }
                }
            }
        }
        return size;
    }

    @Override
    public String getCacheKey() {
        if (file != null && cachedPath == null) {
            // Resolves and caches the path used as the cache key. The first Lib3c.realPath call,
            // with false, is skipped for an existing but unreadable file with a nonzero
            // modification time when rootGiven is set.
            boolean getCanonicalPathUnallowed = false;
            // existing but unreadable file with root available: skip the first attempt
            if (file.exists() && !file.canRead() && file.lastModified() != 0 && ShellCommand.rootGiven)
                getCanonicalPathUnallowed = true;
            if (!getCanonicalPathUnallowed) {
                try {
                    cachedPath = Lib3c.realPath(false, file.getPath());
                    // A null result triggers the second attempt only with rootGiven set; without
                    // it, the plain path is taken at once.
                    getCanonicalPathUnallowed = cachedPath == null && ShellCommand.rootGiven;

                    if (cachedPath == null && !getCanonicalPathUnallowed)
                        cachedPath = file.getPath();
                } catch (Exception e) {
                    Log.e("filehub.lib", "Failed to get canonical path of " + file.getPath(), e);
                    cachedPath = file.getPath();
                    getCanonicalPathUnallowed = ShellCommand.rootGiven;
                }
            }
            // The second attempt passes true. A null result or any Throwable leaves cachedPath
            // null, and the plain path is used below.
            if (getCanonicalPathUnallowed) try {
                // second attempt with the flag set
                cachedPath = null;
                cachedPath = Lib3c.realPath(true, file.getPath());
            } catch (Throwable ignored) {
            }
            if (cachedPath == null) cachedPath = file.getPath();
        }
        return cachedPath;
    }

    /**
     * Create a File handle from a string abstract path name
     *
     * @param path the abstract path
     */
    public LocalFile(String path) {
        // new File throws NullPointerException on a null path, so an entry built from a String
        // always holds a file.
        file = new File(path);
    }

    /**
     * Create a File handle from another File
     *
     * @param file the File to encapsulate
     */
    public LocalFile(File file) {
        // A null File is stored as given and leaves the entry invalid.
        this.file = file;
    }

    @Override
    public boolean isStorageFile() {
        return true;
    }

    @Override
    public boolean delete() {
        if (file != null) {
            boolean ret = file.delete();
            // After a failed File.delete with rootGiven set, success is judged by the file being
            // gone, not by the return of Lib3c.remove. If that still fails, deletion is tried
            // through the document API.
            if (!ret && ShellCommand.rootGiven) {
                ret = Lib3c.remove(false, getAbsolutePath());
                if (!file.exists())
                    return true;
            }
            // additional try that may have differet rights
            if (!ret)
                ret = new SafFile(this).delete();
            return ret;
        }
        return false;
    }

    @Override
    public boolean create(boolean useRoot) {
        if (file != null) {
            // An existing path counts as success. When mkdirs fails, the steps run in order:
            // Lib3c.makeDir when useRoot, then creating the parent and a single mkdir, then
            // createDirectory in the parent's document.
            if (!file.exists() && !file.mkdirs()) {
                if (useRoot) {
                    Lib3c.makeDir(getAbsolutePath());
                    if (exists()) {
                        return true;
                    }
                }
                // try to first create parent
                FileEntry parent = getParent();
                // parent.create recurses up the tree, each level running the same fallbacks, until
                // a level exists or can be made.
                if (parent != null && !parent.exists() && parent.create(useRoot)) {
                    Log.w("filehub.lib", "Successfully created folder " + parent.getAbsolutePath() + " - Creating folder " + file.getPath());
                    if (file.mkdir()) {
                        return true;
                    }
                }

                // additional try that may have differet rights
                SafFile newDoc = new SafFile(parent);
                String name = getName();
                // Success here depends only on createDirectory returning a document; the parent is
                // not required to have been created above.
                DocumentFile newChild = newDoc.document != null ? newDoc.document.createDirectory(name) : null;
                return newChild != null;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean moveTo(FileEntry toEntry) {
        // Only LocalFile targets are handled, and only when the target does not exist yet, so an
        // existing file is never overwritten.
        if (file != null && toEntry instanceof LocalFile) {
            LocalFile toFile = (LocalFile) toEntry;
            if (toFile.file != null && !toFile.exists()) {

                // First try with rename
                boolean ret = file.renameTo(toFile.file);
                if (!ret) {
                    if (ShellCommand.rootGiven) {
                        // try with root to move this file
                        Lib3c.move(getAbsolutePath(), toFile.getAbsolutePath());
                        Log.w("filehub.lib", "Renamed " + getName() + " to " + toFile.getName() + ": " + exists() + " / " + toFile.exists());
                        ret = !exists() && toFile.exists();
                    }

                    // additional try that may have differet rights
                    if (!ret)
                        ret = new SafFile(this).moveTo(toFile) && !exists() && toFile.exists();
                } else {
                    Log.w("filehub.lib", "Renamed without root " + getName() + " to " + toFile.getName() + ": " + exists() + " / " + toFile.exists());
                }
                // On success this entry points at the target File, while cachedPath, cachedUri,
                // size and type keep their values from before the move.
                if (ret)
                    file = toFile.file;
                return ret;
            }
        }
        return false;
    }

    @Override
    public FileEntry[] listFiles(FileListener listener) {
        if (file != null) {
            // With no listener, File.listFiles is tried first and each child wrapped. A listener
            // always forces the shell listing. That listing runs only with a listener or
            // rootGiven; otherwise an empty array is returned.
            File[] ret = listener == null ? file.listFiles() : null;
            int idx = 0;
            if (ret != null) {
                int size = ret.length;
                FileEntry[] retFiles = new FileEntry[size];
                while (idx < size)
                    retFiles[idx] = new LocalFile(ret[idx++]);
                return retFiles;
            } else if (listener != null || ShellCommand.rootGiven) {
                List<FileEntry> children = new ArrayList<>();
                String path = getUriString();
                // Listing errors return null, while a null line list or an empty directory returns
                // an empty array.
                List<String> lines = Lib3c.listDir(ShellCommand.rootGiven, false, path);
                if (lines != null) {
                    int total = lines.size();
                    if (total>=1) {
                        // skip leading empty lines
                        while (lines.get(idx).equals("")) {
                            if (total <= idx + 1)
                                break;
                            idx++;
                        }
                        if (lines.get(idx).contains("Failed")) {
                            if (listener != null)
                                listener.onMessage("Failed to read content");
                            return null;
                        }
                        // On API 23 and higher, a denied listing is retried through the document
                        // API before it is reported.
                        if (lines.get(idx).contains("Permission denied") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            SafFile safFile = new SafFile(this);
                            if (safFile.isValid())
                                return safFile.listFiles(listener);
                            if (listener != null)
                                listener.onMessage("Permission denied");
                            return null;
                        }
                        if (lines.get(idx).contains("No such file or directory")) {
                            if (listener != null)
                                listener.onMessage("No such file or directory");
                            return null;
                        }
                    }


                    // Parsing restarts at index 0; the empty lines skipped above are dropped by
                    // the length check below.
                    total = lines.size();
                    // parse each ls -l line
                    for (idx = 0; idx < total; idx++) {
                        String line = lines.get(idx);
                        if (line == null || line.length() == 0) continue;
                        char first = line.charAt(0);

                        String symLink = null;
                        // The link target starts four characters after the " ->" marker. If it is
                        // longer than two characters, its first and last characters are cut: ->
                        // "/sdcard" yields /sdcard.
                        int sym = first == 'l' ? line.indexOf(" ->") : -1;
                        if (sym != -1) {
                            symLink = line.substring(sym + 4);
                            line = line.substring(0, sym);
                            if (symLink.length() > 2)
                                symLink = symLink.substring(1, symLink.length() - 1);
                        }

                        String[] cols = line.split(" +");
                        // Lines with six or fewer columns are skipped, such as a "total 12"
                        // header.
                        if (cols.length <= 5) continue;

                        String name = null;

                        // A quoted name is read between the first pair of double quotes and
                        // unescaped. If the closing quote is missing, the name is taken to span a
                        // newline: the next line is appended and consumed by advancing idx.
                        int nick_start = line.indexOf('"');
                        // quoted name
                        if (nick_start != -1) {
                            int nick_end = line.indexOf('"', nick_start + 1);
                            if (nick_end != -1) {
                                name = CommonUtils.unescapeFromShell(line.substring(nick_start + 1, nick_end));
                            } else if (idx < total - 1) {
                                // get next line
                                line += "\n" + lines.get(++idx);
                                nick_end = line.indexOf('"', nick_start + 1);
                                if (nick_end != -1) {
                                    name = CommonUtils.unescapeFromShell(line.substring(nick_start + 1, nick_end));
                                }
                            }
                        }

                        // Unquoted names are read by fixed offset: from index 45 when index 44 is
                        // a space, else from 44. Lines shorter than 45 characters are skipped.
                        if (name == null) {
                            // the name starts at a fixed column
                            if (line.length() < 45)
                                continue;
                            if (line.charAt(44) == ' ')
                                name = line.substring(45);
                            else
                                name = line.substring(44);
                        }

                        // Children are built under getUriString, which is this directory's
                        // absolute path. cachedPath is preset to the link target (relative targets
                        // joined to this directory) or the child's own path, so getCacheKey does
                        // no resolving.
                        LocalFile dent = new LocalFile(path + "/" + name);
                        if (symLink != null) {
                            if (symLink.startsWith("/"))
                                dent.cachedPath = symLink;
                            else
                                dent.cachedPath = path + "/" + symLink;
                        } else
                            dent.cachedPath = dent.getAbsolutePath();
                        // The "." and ".." entries are dropped after construction, since
                        // File.getName yields them only from the joined path.
                        if (dent.getName().equals("..") || dent.getName().equals(".")) continue;
                        // The type is taken from the first character of the mode string.
                        if (first == 'd')
                            dent.type = FileType.Directory;
                        else if (first == 'l') {
                            // a link is a folder if it cannot be resolved or points to a folder
                            if ((dent.exists() || dent.length() != 0) && !dent.isDirectory()) {
                                if (symLink!=null && new LocalFile(symLink).isDirectory())
                                    dent.type = FileType.Directory;
                                else
                                    dent.type = FileType.File;
                            } else
                                dent.type = FileType.Directory;
                        }
                        else if (first == 'c')
                            dent.type = FileType.Char;
                        else if (first == 'b')
                            dent.type = FileType.Block;
                        else if (first == 'p')
                            dent.type = FileType.Pipe;
                        else if (first == 's')
                            dent.type = FileType.Socket;
                        else {
                            dent.type = FileType.File;
                            // Only entries typed File here get a size from the fifth column; a
                            // value that fails to parse gives -1, which makes length() stat the
                            // file later.
                            dent.size = CommonUtils.parseLongOrDefault(cols[4], -1);
                        }

                        CommonUtils.parseLongOrDefault(cols[5], -1);

                        // The listener filters entries and also receives the split columns;
                        // without one, every parsed entry is kept.
                        if (listener != null) {
                            if (listener.accept(dent, cols))
                                children.add(dent);
                        } else
                            children.add(dent);
                    }
                }
                return children.toArray(new FileEntry[0]);
            }
        }
        return new FileEntry[0];
    }
}
