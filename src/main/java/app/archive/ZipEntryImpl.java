/*
 * Adapts java.util.zip.ZipEntry to ArchiveEntry: the inherited getName, getSize and isDirectory
 * meet the interface, and the objects still pass to ZipFile.getInputStream.
 */
package app.archive;

import java.util.zip.ZipEntry;

public class ZipEntryImpl extends ZipEntry implements ArchiveEntry {
   public ZipEntryImpl(String name) {
      super(name);
   }

   /**
    * Keeps every field of the entry read from the zip.
    */
   public ZipEntryImpl(ZipEntry entry) {
      super(entry);
   }
}
