/*
 * Keeps one shared Archive per path in a static list, with a reference count at the same index in
 * a parallel list; both lists change only under the refCounts lock. open either reuses a
 * registered archive whose path is equal and bumps its count, or builds a reader chosen by file
 * extension, registers it with count 1 and loads it after leaving the lock.
 */
package app.archive;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class ArchiveManager {
   public static ArrayList<Archive> archives = new ArrayList();
   // Reference count for each entry of archives, at the same index
   public static final ArrayList<Integer> refCounts = new ArrayList();

   public static Archive open(String path) {
      // Only one slash is dropped, so "/x.zip//" becomes "/x.zip/" and is then matched against
      // getPath exactly.
      if (path.endsWith("//")) {
         path = path.substring(0, path.length() - 1);
      }

      Archive archive;
      synchronized(refCounts) {
         int size = archives.size();

         for(int i = 0; i < size; ++i) {
            Archive existing = archives.get(i);
            // A null slot is removed together with its count so the indexes stay paired; i and
            // size step back so the shifted element is not skipped.
            if (existing == null) {
               refCounts.remove(i);
               archives.remove(i);
               --i;
               --size;
            } else if (existing.getPath().equals(path)) {
               // A reused archive is returned without another load call.
               refCounts.set(i, refCounts.get(i) + 1);
               return existing;
            }
         }

         // Checks run on the lowercased path in order: ".zip" goes to ZipArchive, ".gz" or ".gzip"
         // to SingleGzipArchive unless it ends in ".tar.gz", the tar and ".win" suffixes to
         // TarArchive, and anything else also to ZipArchive; e.g. "Backup.TAR.GZ" reaches
         // TarArchive.
         String lowerPath = path.toLowerCase(Locale.getDefault());
         if (lowerPath.endsWith(".zip")) {
            archive = new ZipArchive(path, false);
         } else if ((lowerPath.endsWith(".gzip") || lowerPath.endsWith(".gz")) && !lowerPath.endsWith(".tar.gz")) {
            archive = new SingleGzipArchive(path, false);
         } else if (!lowerPath.endsWith(".tar") && !lowerPath.endsWith(".tar.a") && !lowerPath.endsWith(".tar.gz") && !lowerPath.endsWith(".win") && !lowerPath.endsWith(".win000") && !lowerPath.endsWith(".win001") && !lowerPath.endsWith(".win002")) {
            archive = new ZipArchive(path, false);
         } else {
            archive = new TarArchive(path, false);
         }

         archives.add(archive);
         refCounts.add(1);
      }

      // A failed load is only logged; the archive, already registered, is still returned and may
      // hold no entries.
      try {
         archive.load();
         return archive;
      } catch (Throwable e) {
         Log.w("3c.files", "Failed to read ZIP", e);
         return archive;
      }
   }
}
