/*
 * Presents one gzip-compressed file as an archive with a single entry named after the file minus
 * its last extension. The constructor opens the decompressing stream at once; load only builds the
 * entry, and openEntryStream hands out that same shared stream, reopening the file from the start
 * when the stream has been closed. Equality and ordering go by path alone.
 */
package app.archive;

import android.util.Log;

import app.report.CommonUtils;
import ccc71.text.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class SingleGzipArchive implements Archive, Comparable {
   public PlainEntry entry;
   public String path;
   public String name;
   public GZIPInputStream stream;

   public SingleGzipArchive(String path, boolean load) {
      this.path = path;
      // Only the last extension is cut: "/logs/app.txt.gz" gives entry name "app.txt", and a name
      // without a dot is kept whole.
      this.name = (new File(this.path)).getName();
      int dot = this.name.lastIndexOf('.');
      if (dot != -1) {
         this.name = this.name.substring(0, dot);
      }

      InputStream raw = null;
      try {
         // The GZIPInputStream constructor reads the gzip header, so a file that is not gzip fails
         // here rather than on first read.
         raw = CommonUtils.createFileHandle(this.path).openInputStream();
         this.stream = new GZIPInputStream(raw);
         if (load) {
            this.load();
         }
      } catch (Exception e) {
         Log.e("3c.files", "Failed to read TAR file from " + path, e);
         // Closing the gzip stream also closes raw, so raw is closed directly only when the gzip
         // wrapper was never built.
         if (this.stream != null) {
            try {
               this.stream.close();
            } catch (IOException ignored) {
            }
         } else if (raw != null) {
            try {
               raw.close();
            } catch (IOException ignored) {
            }
         }
      }

   }

   public int compareTo(Object other) {
      SingleGzipArchive archive = (SingleGzipArchive)other;
      // Any other type throws ClassCastException; a null argument yields 1.
      return archive == null ? 1 : this.path.compareTo(archive.path);
   }

   public boolean equals(Object other) {
      boolean sameType = other instanceof SingleGzipArchive;
      boolean result = false;
      if (sameType) {
         SingleGzipArchive archive = (SingleGzipArchive)other;
         // Two instances are equal when their paths are equal strings.
         if ((archive == null ? 1 : this.path.compareTo(archive.path)) == 0) {
            result = true;
         }
      }

      return result;
   }

   public void finalize() throws Throwable {
      if (this.stream != null) {
         try {
            this.stream.close();
         } catch (IOException ignored) {
         }

         this.stream = null;
      }

      super.finalize();
   }

   /**
    * The name argument is ignored and a new PlainEntry is built on each call, so the result is
    * never the same object as entry.
    */
   public ArchiveEntry getEntry(String entryName) {
      return new PlainEntry(this.name);
   }

   public ArrayList<ArchiveEntry> getEntries() {
      ArrayList list = new ArrayList();
      // Before load runs, the list holds one null element.
      list.add(this.entry);
      return list;
   }

   public String getPath() {
      return this.path;
   }

   public boolean isOpen() {
      boolean open;
      if (this.stream != null) {
         open = true;
      } else {
         open = false;
      }

      return open;
   }

   /**
    * Must run before openEntryStream, which reads entry.name and would otherwise throw
    * NullPointerException.
    */
   public void load() {
      this.entry = new PlainEntry(this.name);
   }

   public InputStream openEntryStream(ArchiveEntry requested) {
      // A mismatch, including any entry that is not this exact object, is only logged; the same
      // stream is returned either way.
      if (!requested.getName().equals(this.entry.name) || requested != this.entry) {
         Log.e("3c.files", Strings.newBuilder("Different entry requested: ").append(requested.getName()).append(" vs ").append(this.entry.name).append(" / ").append(requested).append(" vs ").append(this.entry).toString());
      }

      // A closed stream throws here and gets reopened
      try {
         // An open stream is returned at its current read position, so a second caller continues
         // where the first stopped; only a closed one restarts at the beginning of the
         // decompressed data.
         this.stream.available();
      } catch (Exception e) {
         try {
            this.stream.close();
         } catch (IOException ignored) {
         }

         try {
            this.stream = new GZIPInputStream(CommonUtils.createFileHandle(this.path).openInputStream());
         } catch (IOException reopenError) {
            // If reopening fails, the closed stream stays in place and is returned.
            Log.e("3c.files", Strings.newBuilder("Failed to re-open closed single Input Stream for compressed file ").append(requested.getName()).append(": ").append(this.stream).toString(), reopenError);
         }
      }

      return this.stream;
   }
}
