package app.archive;

import java.io.IOException;
import java.io.InputStream;

import org.xeustechnologies.jtar.TarInputStream;

public class TarReader extends TarInputStream {
   public long position;

   public TarReader(InputStream stream) {
      super(stream);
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
