/*
 * Common contract for archive readers: list and look up entries, open an entry's data stream, and
 * load the entry list.
 */
package app.archive;

import java.io.InputStream;
import java.util.ArrayList;

public interface Archive {
   ArchiveEntry getEntry(String name);

   InputStream openEntryStream(ArchiveEntry entry);

   boolean isOpen();

   String getPath();

   ArrayList<ArchiveEntry> getEntries();

   void load();
}
