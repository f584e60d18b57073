package app.archive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.xeustechnologies.jtar.TarInputStream;

public class TarReader extends TarInputStream {
   public long position;
   // Set once a skip reaches the end of the stream: every later read fails too, so the error shows
   // even where getPosition ignores it.
   public boolean truncated;

   public TarReader(InputStream stream) {
      super(stream);
   }

   // Every read, skip and header read of jtar goes through here, so this counts the position.
   @Override
   public int read(byte[] buffer, int offset, int length) throws IOException {
      if (this.truncated) {
         throw new EOFException("Tar stream ended early");
      }
      int n = super.read(buffer, offset, length);
      if (n > 0) {
         this.position += n;
      }
      return n;
   }

   // jtar skips a short file's padding for as long as skip answers 0: the end of the stream is an
   // error instead.
   @Override
   public long skip(long count) throws IOException {
      long skipped = super.skip(count);
      if (skipped < count) {
         this.truncated = true;
         throw new EOFException("Tar stream ended early");
      }
      return skipped;
   }

   public void closeStream() throws IOException {
      super.close();
   }

   /**
    * Finishes the current entry first so reading resumes at the next header; errors from that are
    * ignored.
    */
   public long getPosition() {
      try {
         this.closeCurrentEntry();
      } catch (IOException ignored) {
      }

      return this.position;
   }
}
