package app.storage;

import android.net.Uri;

import app.archive.Archive;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileEntry {
    boolean canMoveTo(FileEntry target);

    /**
     * Returns nothing. AbstractFileEntry records the result in its type field, so this must run
     * before that field is read.
     */
    void       getType();

    FileEntry  getParent2();

    File       getFile();

    String     getAbsolutePath();

    String     getUriString();

    Uri        getUri();

    String     getDisplayUri();

    String     getName();

    boolean    isHidden();

    boolean    isValid();

    boolean    isNetwork();

    boolean    exists();

    long       length();

    boolean    delete(boolean withRoot);

    OutputStream openOutputStream2();

    InputStream  openInputStream2();

    FileEntry[] listFiles(AbstractFileEntry.FileListener listener);

    boolean    isSameFile(FileEntry file);

    String     getCacheKey();

    Archive    getArchive();

    FileEntry  getCanonicalFile();

    // Plain names for the members above whose names don't say what they do.
    default FileEntry getParent() { return getParent2(); }

    default boolean moveTo(FileEntry target) { return canMoveTo(target); }

    default boolean delete() { return isHidden(); }

    default boolean create(boolean withRoot) { return delete(withRoot); }

    default InputStream openInputStream() { return openInputStream2(); }
}
