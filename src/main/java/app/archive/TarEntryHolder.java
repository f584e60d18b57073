/*
 * Wraps a jtar TarEntry as an ArchiveEntry, or holds only a name for a directory synthesized from
 * entry paths. A name-only holder has size 0 and counts as a directory when its name ends in "/".
 */
package app.archive;

import org.xeustechnologies.jtar.TarEntry;

public class TarEntryHolder implements ArchiveEntry, Comparable<TarEntryHolder> {
   public String name;
   public TarEntry tarEntry;

   public TarEntryHolder(TarEntry tarEntry) {
      this.tarEntry = tarEntry;
      // A null TarEntry leaves name null.
      if (this.tarEntry != null) {
         this.name = this.tarEntry.getName();
      }

   }

   public TarEntryHolder(String name) {
      this.name = name;
   }

   public int compareTo(TarEntryHolder other) {
      // A null argument gives -1, placing this holder first; names compare as plain strings.
      return other == null ? -1 : this.name.compareTo(other.name);
   }

   public String getName() {
      return this.name;
   }

   public long getSize() {
      return this.tarEntry != null ? this.tarEntry.getSize() : 0L;
   }

   public boolean isDirectory() {
      if (this.tarEntry != null) {
         return this.tarEntry.isDirectory();
      } else {
         return this.name != null ? this.name.endsWith("/") : false;
      }
   }
}
