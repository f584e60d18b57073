/*
 * Reads a zip file through java.util.zip.ZipFile, which is opened in the constructor and released
 * by close or finalize. load copies every entry into a list and then adds directory entries for
 * parent folders the zip does not list itself. openEntryStream hands the given entry to ZipFile.
 */
package app.archive;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchive implements Archive, Comparable {
   public ArrayList<ArchiveEntry> entries = new ArrayList();
   public String path;
   public ZipFile zipFile;

   public ZipArchive(String path) {
      // This form loads entries at once; ArchiveManager uses the two-argument form with false and
      // loads afterwards.
      this(path, true);
   }

   public ZipArchive(String path, boolean load) {
      this.path = path;

      try {
         this.zipFile = new ZipFile(path);
         if (load) {
            this.load();
         }
      } catch (Exception e) {
         // If the ZipFile constructor threw, zipFile stays null and isOpen reports false.
         Log.e("3c.files", "Failed to read ZIP file from " + path);
         if (this.zipFile != null) {
            try {
               this.zipFile.close();
            } catch (IOException ignored) {
            }
         }
      }

   }

   public int compareTo(Object other) {
      ZipArchive archive = (ZipArchive)other;
      return archive == null ? 1 : this.path.compareTo(archive.path);
   }

   public void close() {
      if (this.zipFile != null) {
         try {
            this.zipFile.close();
         } catch (IOException ignored) {
         }

         // After this, isOpen is false and openEntryStream returns null; a second close does
         // nothing.
         this.zipFile = null;
      }

   }

   public boolean equals(Object other) {
      boolean sameType = other instanceof ZipArchive;
      boolean result = false;
      if (sameType) {
         ZipArchive archive = (ZipArchive)other;
         if ((archive == null ? 1 : this.path.compareTo(archive.path)) == 0) {
            result = true;
         }
      }

      return result;
   }

   public void finalize() throws Throwable {
      this.close();
      super.finalize();
   }

   /**
    * Linear search by exact name; the cast holds because load adds only ZipEntryImpl objects.
    */
   public ArchiveEntry getEntry(String name) {
      int size = this.entries.size();

      for(int i = 0; i < size; ++i) {
         if (this.entries.get(i).getName().equals(name)) {
            return (ZipEntryImpl)this.entries.get(i);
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
      if (this.zipFile != null) {
         open = true;
      } else {
         open = false;
      }

      return open;
   }

   public void load() {
      // Does nothing once entries exist, so repeated calls do not rescan.
      if (this.zipFile != null && this.entries.size() == 0) {
         ArrayList missingDirs = new ArrayList();
         ArrayList knownDirs = new ArrayList();
         Enumeration<? extends ZipEntry> enumeration = this.zipFile.entries();

         while(enumeration.hasMoreElements()) {
            ZipEntry zipEntry = enumeration.nextElement();
            this.entries.add(new ZipEntryImpl(zipEntry));
            if (zipEntry.isDirectory()) {
               // Zip directory names keep their trailing slash, so known and missing names are
               // compared in the "a/b/" form.
               knownDirs.add(zipEntry.getName());
            }

            String name = zipEntry.getName();
            int slash = name.lastIndexOf('/');
            if (slash != -1) {
               // Keeps the slash: "a/b/c.txt" gives parent "a/b/"; for the directory "a/b/" itself
               // the parent is "a/b/", already known, so its grandparent is checked instead.
               String parent = name.substring(0, slash + 1);
               if (!missingDirs.contains(parent)) {
                  if (!knownDirs.contains(parent)) {
                     missingDirs.add(parent);
                  } else {
                     // Searching from length-2 skips the parent's own trailing slash, so "a/b/"
                     // yields grandparent "a/".
                     slash = parent.lastIndexOf('/', parent.length() - 2);
                     if (slash != -1) {
                        String grandParent = parent.substring(0, slash + 1);
                        if (!missingDirs.contains(grandParent) && !knownDirs.contains(grandParent)) {
                           missingDirs.add(grandParent);
                        }
                     }
                  }
               }
            }
         }

         // Add directory entries for missing directories and their missing parents
         int missingCount = missingDirs.size();
         // missingCount is fixed beforehand; the walk appends only to entries, never to
         // missingDirs.
         int index = 0;

         while(index < missingCount) {
            String dir = (String)missingDirs.get(index);
            int end = dir.length() - 1;

            do {
               dir = dir.substring(0, end + 1);
               int count = this.entries.size();
               boolean found = false;

               // Each level stops as soon as an entry with that exact name exists, listed in the
               // zip or added earlier, so no directory is added twice.
               for(int i = 0; i < count; ++i) {
                  if (this.entries.get(i).getName().equals(dir)) {
                     found = true;
                     break;
                  }
               }

               if (found) {
                  break;
               }

               // A ZipEntry whose name ends in "/" reports isDirectory true, and its size stays
               // unknown (-1).
               ZipEntry dirEntry = new ZipEntry(dir);
               this.entries.add(new ZipEntryImpl(dirEntry));
               // E.g. missing "a/b/c/" with nothing listed adds "a/b/c/", then "a/b/", then "a/",
               // after which no slash lies before index 0 and the walk ends.
               end = dir.lastIndexOf('/', dir.length() - 2);
            } while(end != -1);

            ++index;
         }
      }

   }

   public InputStream openEntryStream(ArchiveEntry entry) {
      try {
         if (this.zipFile != null && entry != null) {
            // The cast holds for ZipEntryImpl objects from this archive's list; an IOException is
            // printed and ends in null.
            return this.zipFile.getInputStream((ZipEntry)entry);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      return null;
   }
}
