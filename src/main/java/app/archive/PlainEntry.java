/*
 * Name-only entry used for the one member of a single gzip file; it always reports size 0 and is
 * never a directory.
 */
package app.archive;

public class PlainEntry implements ArchiveEntry {
   public String name;

   public PlainEntry(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public long getSize() {
      return 0L;
   }

   public boolean isDirectory() {
      return false;
   }
}
