/*
 * Declares the operations every storage entry offers, from names and URIs to streams, listing and
 * identity; AbstractFileEntry and ArchiveFileEntry implement it.
 */
package app.storage;

import android.net.Uri;

import app.archive.Archive;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileEntry {
    boolean moveTo(FileEntry target);

    /**
     * Returns nothing; implementations store the result in their own state, as AbstractFileEntry
     * does in its type field.
     */
    void       getType();

    FileEntry  getParent();

    File       getFile();

    String     getAbsolutePath();

    String     getUriString();

    Uri        getUri();

    String     getDisplayUri();

    String     getName();

    boolean    delete();

    boolean    isValid();

    boolean    isStorageFile();

    boolean    exists();

    long       length();

    boolean    create(boolean withRoot);

    OutputStream openOutputStream();

    InputStream  openInputStream();

    FileEntry[] listFiles(AbstractFileEntry.FileListener listener);

    boolean    isSameFile(FileEntry file);

    String     getCacheKey();

    Archive    getArchive();

    FileEntry  getCanonicalFile();
}
