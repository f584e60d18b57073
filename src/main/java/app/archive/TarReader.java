package app.archive;

import java.io.IOException;
import java.io.InputStream;

import org.xeustechnologies.jtar.TarInputStream;

public class TarReader extends TarInputStream {
   public long position;

   public TarReader(InputStream stream) {
      super(stream);
   }

   // Every read, skip and header read of jtar goes through here, so this counts the position.
   @Override
   public int read(byte[] buffer, int offset, int length) throws IOException {
      int n = super.read(buffer, offset, length);
      if (n > 0) {
         this.position += n;
      }
      return n;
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
