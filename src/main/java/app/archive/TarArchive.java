/*
 * Reads tar files, gzip-compressed or plain, through a single forward-only TarReader. load scans
 * every header once, recording each entry and the stream offset of its header in two index-aligned
 * lists, then appends entries for parent directories that have none of their own. openEntryStream
 * uses those offsets to reopen and skip ahead when the wanted entry lies behind the reader, scans
 * forward to it and returns the reader itself, positioned at that entry's data, so only one entry
 * can be read at a time.
 */
package app.archive;

import android.util.Log;

import app.report.CommonUtils;
import ccc71.text.Strings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.xeustechnologies.jtar.TarEntry;

public class TarArchive implements Archive, Comparable {
   /**
    * Real entries come first, in stream order, then synthesized directory entries that have no
    * offsets.
    */
   public ArrayList<ArchiveEntry> entries = new ArrayList();
   public boolean gzipped = false;
   // Stream offset of each entry, at the same index as entries
   public ArrayList<Long> offsets = new ArrayList();
   public String path;
   public TarReader reader;

   public TarArchive(String path, boolean load) {
      this.path = path;
      this.gzipped = this.path.endsWith(".gz");
      // The suffix test is overridden: gzip is always tried first, and the fallback below decides.
      this.gzipped = true;

      try {
         InputStream first = CommonUtils.createFileHandle(this.path).openInputStream();
         try {
            // GZIPInputStream reads the header in its constructor, so a plain tar throws here.
            this.reader = new TarReader(this.gzipped ? new GZIPInputStream(first) : first);
         } catch (Exception e) {
            try {
               first.close();
            } catch (IOException ignored) {
            }
            // Not compressed, read as a plain tar
            this.gzipped = false;
            // A fresh stream is opened because the first one may already have consumed header
            // bytes.
            this.reader = new TarReader(CommonUtils.createFileHandle(this.path).openInputStream());
         }

         // ArchiveManager passes false and calls load afterwards.
         if (load) {
            this.load();
         }
      } catch (Exception e) {
         Log.e("3c.files", "Failed to read TAR file from " + path, e);
         if (this.reader != null) {
            try {
               this.reader.closeStream();
            } catch (IOException ignored) {
            }
         }
      }
   }

   public int compareTo(Object other) {
      TarArchive archive = (TarArchive)other;
      // Any other type throws ClassCastException; a null argument yields 1.
      return archive == null ? 1 : this.path.compareTo(archive.path);
   }

   public boolean equals(Object other) {
      boolean sameType = other instanceof TarArchive;
      boolean result = false;
      if (sameType) {
         TarArchive archive = (TarArchive)other;
         if ((archive == null ? 1 : this.path.compareTo(archive.path)) == 0) {
            result = true;
         }
      }

      return result;
   }

   public void finalize() throws Throwable {
      if (this.reader != null) {
         try {
            this.reader.closeStream();
         } catch (IOException ignored) {
         }

         this.reader = null;
      }

      super.finalize();
   }

   public ArchiveEntry getEntry(String name) {
      // Linear search by exact name; the first match wins, and null comes back when nothing
      // matches.
      int size = this.entries.size();

      for(int i = 0; i < size; ++i) {
         if (this.entries.get(i).getName().equals(name)) {
            return this.entries.get(i);
         }
      }

      return null;
   }

   public ArrayList<ArchiveEntry> getEntries() {
      return this.entries;
   }

   public String getPath() {
      return this.path;
   }

   public boolean isOpen() {
      boolean open;
      if (this.reader != null) {
         open = true;
      } else {
         open = false;
      }

      return open;
   }

   public void load() {
      // Does nothing once entries exist, so repeated calls do not rescan the stream.
      if (this.reader != null && this.entries.size() == 0) {
         ArrayList missingDirs = new ArrayList();
         ArrayList knownDirs = new ArrayList();

         try {
            String lastName = null;
            long position = 0L;
            TarEntryHolder lastHolder = null;

            while(true) {
               TarEntry next = this.reader.getNextEntry();
               if (next == null) {
                  break;
               }

               // Entries named "." or "./" are left out entirely and get no offset.
               if (!next.getName().equals(".") && !next.getName().equals("./")) {
                  // A repeated name replaces the previous entry
                  if (lastName != null && lastName.equals(next.getName())) {
                     // Only a duplicate that directly follows is caught, and both lists lose their
                     // last element together so they stay aligned.
                     this.entries.remove(lastHolder);
                     this.offsets.remove(this.offsets.size() - 1);
                  }

                  if (next.isDirectory()) {
                     String dirName = next.getName();
                     // Stored without the slash so it matches the parent names cut from paths
                     // below, e.g. "a/b/" is stored as "a/b".
                     if (dirName.endsWith("/")) {
                        dirName = dirName.substring(0, dirName.length() - 1);
                     }

                     // Added before the parent walk so a directory entry's own name is not
                     // reported missing.
                     knownDirs.add(dirName);
                  }

                  String name = next.getName();
                  // Each pass cuts at the last slash, so "a/b/c.txt" checks "a/b" and then "a"; a
                  // name is added only if no directory entry with that name has been seen so far.
                  for(int slash = name.lastIndexOf('/'); slash != -1; slash = name.lastIndexOf('/')) {
                     name = name.substring(0, slash);
                     if (!missingDirs.contains(name) && !knownDirs.contains(name)) {
                        Log.d("3c.files", "Found missing directory " + name);
                        missingDirs.add(name);
                     }
                  }

                  lastHolder = new TarEntryHolder(next);
                  this.entries.add(lastHolder);
                  lastName = next.getName();
                  // position still holds the value from after the previous entry, so this records
                  // where this entry's header starts; the first entry gets 0.
                  this.offsets.add(position);
                  // getPosition first skips the rest of this entry's data and padding, giving the
                  // start of the next header; e.g. a 512-byte header plus 100 data bytes padded to
                  // 512 moves position from 0 to 1024.
                  position = this.reader.getPosition();
               }
            }

            int size = missingDirs.size();
            for(int i = 0; i < size; ++i) {
               // Synthesized names get their trailing slash back so TarEntryHolder.isDirectory
               // reports them as directories; they receive no offset.
               String dir = (String)missingDirs.get(i) + "/";
               this.entries.add(new TarEntryHolder(dir));
            }
         } catch (IOException e) {
            // Both lists are cleared together so a partial scan never leaves entries without
            // matching offsets.
            this.entries.clear();
            this.offsets.clear();
            Log.e("3c.files", "Failed to parse tar file", e);
         }
      }

   }

   /**
    * Returns the shared reader positioned at the entry's data, or null when the entry is not found
    * ahead of the reader; a null entry returns the reader where it stands.
    */
   public InputStream openEntryStream(ArchiveEntry entry) {
      try {
         if (entry != null) {
            int size = this.offsets.size();
            // Only real entries have offsets, and they come before the synthesized directories,
            // so an entry with an offset is reached from it; others are scanned for from here.
            for(int i = 0; i < size; ++i) {
               // Matching is by object identity, since TarEntryHolder does not override equals, so
               // the entry must come from this archive's own list.
               if (this.entries.get(i).equals(entry)) {
                  // Reopen when the entry lies before the current position
                  if (this.reader.getPosition() > this.offsets.get(i)) {
                     try {
                        this.reader.closeStream();
                     } catch (IOException ignored) {
                     }
                     // The reopened stream reads the path as a local file directly, keeping the
                     // gzip choice made at construction.
                     this.reader = new TarReader(this.gzipped ? new GZIPInputStream(new FileInputStream(this.path)) : new FileInputStream(this.path));
                     // Skipping the recorded offset lands on the entry's header, so the scan below
                     // reads it next; TarReader.skip throws EOFException if the file ends early.
                     this.reader.skip(this.offsets.get(i));
                  }
                  break;
               }
            }

            TarEntry next;
            // Scans forward until a header equal to the holder's TarEntry with the same size
            // appears; entries already passed are not found, and reaching the end falls through to
            // null.
            while((next = this.reader.getNextEntry()) != null) {
               if (next.equals(((TarEntryHolder)entry).tarEntry) && next.getSize() == entry.getSize()) {
                  return this.reader;
               }
            }
         } else {
            Log.w("3c.files", "No input stream for NULL tar entry " + this.path);
            return this.reader;
         }
      } catch (IOException e) {
         Log.e("3c.files", Strings.newBuilder("Failed to get input stream for tar entry ").append(entry.getName()).toString(), e);
      }

      Log.w("3c.files", Strings.newBuilder("Could not find entry ").append(this.path).toString());
      return null;
   }
}
