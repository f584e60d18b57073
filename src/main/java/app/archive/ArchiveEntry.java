/*
 * Minimal entry view shared by the zip, tar and single-gzip readers: name, size and directory
 * flag.
 */
package app.archive;

public interface ArchiveEntry {
   String getName();

   long getSize();

   boolean isDirectory();
}
