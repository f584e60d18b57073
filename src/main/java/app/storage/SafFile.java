/*
 * Wraps an androidx DocumentFile as a file entry so storage reached through the Storage Access
 * Framework can be read, written, listed, created, renamed and deleted. Entries come from a URI
 * string, from a FileEntry through StorageUtils.getDocumentFile, or from an existing DocumentFile;
 * LocalFile uses the FileEntry route as its fallback. Paths are derived from the document URI by
 * URL-decoding the part after the last encoded colon (%3A). getParent walks up through
 * DocumentFile.getParentFile or by trimming the URI at its last encoded slash (%2F), and create
 * builds missing folders through that parent chain.
 */
package app.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.report.CommonUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lib3c.Lib3c;
import lib3c.Lib3c.FileType;

public class SafFile extends AbstractFileEntry {
    /**
     * Null when no document could be built; most methods then return null, false, an empty string
     * or an empty array.
     */
    public DocumentFile document;
    /**
     * Set only by the String constructor, when the document reports no name; getName returns it in
     * that case.
     */
    public String fallbackName;

    public SafFile(String url) {
        String tmpUrl = url;
        // encode the part after the last "%3A" if it is not encoded yet
        int pos = tmpUrl.lastIndexOf("%3A");
        // The tail after the last "%3A" is encoded only when it holds no '%', so an already
        // encoded tail is never encoded twice. For example, "primary%3ADownload/a b" becomes
        // "primary%3ADownload%2Fa%20b".
        if (pos != -1 && !tmpUrl.substring(pos+3).contains("%") ) {
            try {
                // URLEncoder writes spaces as "+", so they are replaced with %20 to match URI
                // percent-encoding.
                tmpUrl = tmpUrl.substring(0,pos+3) + URLEncoder.encode(tmpUrl.substring(pos+3), "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        try {
            Context ctx = Lib3c.getAppContext();
            Uri uri = Uri.parse(tmpUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                document = DocumentFile.fromTreeUri(ctx, uri);
            else {
                document = DocumentFile.fromTreeUri(ctx, uri);
            }
            if (document != null && document.getName()==null) {
                // keep name
                fallbackName = URLDecoder.decode (tmpUrl.substring(pos+3));
                pos = fallbackName.lastIndexOf('/');
                if (pos != -1)
                    fallbackName = fallbackName.substring(pos+1);
                Log.w("filehub.files", "Non-existent create document, keeping name: " + fallbackName + " (" + this + ")");
            }

            if (document == null) {
                Log.w("filehub.files", "Failed to create document from " + tmpUrl);
                // When the tree-URI form yields no document, the same URI is retried as a single
                // document. An exception leaves document null.
                document = DocumentFile.fromSingleUri(ctx, uri);
                Log.w("filehub.files", "Retry create document: " + document);
            }
        } catch (Exception e) {
            Log.e("filehub.files", "Cannot create document", e);
        }
    }

    @Override
    public boolean isValid() {
        return document != null;
    }

    @Override
    public String getAbsolutePath() {
        if (document != null) {
            Uri documentUri = document.getUri();
            String path = document.getUri().toString();

            // decode the part after the last "%3A"
            int pos = path.lastIndexOf("%3A");
            if (pos != -1) {
                try {
                    // Only the tail after %3A is decoded: ...primary%3ADownload%2Fa.txt becomes
                    // ...primary%3ADownload/a.txt. If decoding is unsupported, only %2F is turned
                    // back into "/".
                    path = path.substring(0, pos + 3) + URLDecoder.decode(path.substring(pos + 3), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    path = path.substring(0, pos) + path.substring(pos).replace("%2F", "/");
                }
            }
            return path;
        }
        return "";
    }

    @Override
    public OutputStream openOutputStream() {
        try {
            if (document != null) {
                // When opening throws, the catch below creates a document with this name in the
                // parent. If createFile returns null, the original document is opened again once.
                return Lib3c.getAppContext().getContentResolver().openOutputStream(document.getUri());
            }
        } catch (Exception e) {
            Log.w("filehub.lib", "Error opening document output stream");
            try {
                // create the document in the parent, then open it again
                SafFile parent = (SafFile) getParent();
                String name = getName();
                String extension = super.getExtension();
                DocumentFile created = parent.document != null ? parent.document.createFile(extension, name) : null;
                if (created != null)
                    document = created;
                // After the create attempt, the created document is opened.
                return Lib3c.getAppContext().getContentResolver().openOutputStream(document.getUri());
            } catch (Exception retryError) {
                Log.w("filehub.lib", "Error opening document output stream", retryError);
            }
        }
        return null;
    }

    @Override
    public InputStream openInputStream() {
        InputStream stream = null;
        try {
            if (document != null) {
                // Only FileNotFoundException is caught; in that case null is returned.
                stream = Lib3c.getAppContext().getContentResolver().openInputStream(document.getUri());
            }
        } catch (FileNotFoundException e) {
            Log.w("filehub.lib", "Error opening document input stream", e);
        }
        return stream;
    }

    @Override
    public FileEntry getParent() {
        if (document != null) {
            if (document.getParentFile()!=null) {
                return new SafFile(document.getParentFile());
            }
            // no parent document, compute the parent from the URI
            String uri = document.getUri().toString();
            int pos = uri.lastIndexOf("%3A");
            // A URI with nothing after its last %3A has no parent. Otherwise it is cut at the last
            // %2F, or just after %3A when there is none: ...primary%3ADownload%2Fa.txt gives
            // ...primary%3ADownload.
            if (pos!=-1 && uri.length()>pos+3) {
                pos = uri.lastIndexOf("%2F");
                if (pos != -1)
                    uri = uri.substring(0, pos);
                else
                    uri = uri.substring(0, uri.lastIndexOf("%3A") + 3);

                // A handle is built only when trimming changed the URI, so a root cannot be
                // returned as its own parent.
                if (!uri.equals(document.getUri().toString())) {
                    Log.w("filehub.files", "Document calculated parent: " + uri);
                    return (AbstractFileEntry) CommonUtils.createFileHandle(uri);
                }
            }
        }

        Log.w("filehub.files", "Document has no parent: " + (document != null ? document.getUri().toString() : "null"));
        return null;
    }

    @Override
    public String getUriString() {
        // avoid NPE
        if (cachedUri == null && document != null) {
            cachedUri = document.getUri().toString();
        }
        return cachedUri;
    }

    @Override
    public String getName() {
        return document != null && document.getName() != null ? document.getName() : fallbackName;
    }

    @Override
    public void getType() {
        // Recomputed on every call, unlike LocalFile, which keeps a type once it is set.
        if (document == null) type = FileType.Undefined;
        else if (document.isDirectory()) type = FileType.Directory;
        else if (document.isFile()) type = FileType.File;
        else type = FileType.Undefined;
    }

    @Override
    public Uri getUri() {
        return document != null ? document.getUri() : null;
    }

    @Override
    public boolean exists() {
        return document != null && document.exists();
    }

    /**
     * Creates a new file handle from another File
     *
     * @param fileEntry the File to encapsulate
     */
    public SafFile(FileEntry fileEntry) {
        document = StorageUtils.getDocumentFile(Lib3c.getAppContext(), fileEntry);
    }

    public SafFile(DocumentFile document) {
        this.document = document;
    }

    @Override
    public String getDisplayUri() {
        if (document != null) {
            String path = document.getUri().toString();
            int pos = path.lastIndexOf("%3A");
            if (pos != -1) {
                // Keeps the text from the last "/" before the last %3A and decodes it:
                // .../document/primary%3ADownload%2Fa.txt gives /primary:Download/a.txt. Without
                // that shape, the raw URI string is returned.
                pos = path.substring(0,pos).lastIndexOf('/');
                if (pos != -1) {
                    try {
                        path = path.substring(pos);
                        path = URLDecoder.decode(path, "UTF-8");
                        return path;
                    }
                    catch (UnsupportedEncodingException ignored) {
                    }
                }
            }
        }
        return getUriString();
    }

    @Override
    public long length() {
        // A cached size is returned as is; a null document gives 0 rather than -1.
        if (this.size != -1) return this.size;
        if (document != null) {
            size = document.length();
            return size;
        } else return 0;
    }

    @Override
    public String getCacheKey() {
        // The raw document URI string is the cache key, with no path resolving.
        if (cachedPath == null) cachedPath = getUriString();
        return cachedPath;
    }

    @Override
    public boolean isStorageFile() {
        return true;
    }

    @Override
    public boolean delete() {
        return document != null && document.delete();
    }

    @Override
    public String getExtension() {
        return super.getExtension();
    }

    @Override
    public boolean create(boolean useRoot) {
        if (document != null) {
            // create this folder in the parent document, creating the parent first if needed
            SafFile parent = (SafFile) getParent();
            // This creates a directory named after this entry in the parent. If that fails,
            // parent.create creates the parent inside its own parent the same way, and then the
            // creation is retried once, so missing folders are built upward.
            DocumentFile newChild = parent != null && parent.document != null ? parent.document.createDirectory(getName()) : null;
            if (newChild == null && parent != null && parent.document != null && parent.create(false))
                newChild = parent.document.createDirectory(getName());
            return newChild != null;
        }
        return false;
    }

    @Override
    public boolean moveTo(FileEntry toEntry) {
        // Only the target's name is used: DocumentFile.renameTo renames the document in its
        // current folder.
        return document != null && document.renameTo(toEntry.getName());
    }

    @Override
    public FileEntry[] listFiles(FileListener listener) {
        if (document != null) {
            List<AbstractFileEntry> children = new ArrayList<>();
            // Children with a null name are skipped. Only files get a size, and every non-file is
            // typed Directory. The listener is told about each entry, but its result does not
            // filter, so every named child is returned.
            for (DocumentFile child : document.listFiles()) {
                String name = child.getName();
                if (name != null) {
                    AbstractFileEntry entry = new SafFile(child);
                    child.lastModified();
                    if (child.isFile())
                        entry.size = child.length();
                    entry.type = child.isFile() ? FileType.File : FileType.Directory;
                    children.add(entry);
                    if (listener != null)
                        listener.accept(entry, null);
                }
            }
            return children.toArray(new FileEntry[0]);
        }
        return new FileEntry[0];
    }
}
