/*
 * Serves a folder on the test machine as a documents tree so the SAF handles in app.storage can be
 * tested without a device. register stores the folder in the static root, builds the provider, and
 * creates Resolver under the same authority so the Robolectric content resolver's calls are handed
 * on to it. Ids are "test:" plus the path relative to root; file and id convert between the two,
 * and each document callback maps its id to a File and acts on disk directly.
 */
package app.storage;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A documents provider over a folder of this machine, with ids "test:" + the relative path, as
 * storage providers make them.
 */
public class TestDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "test.documents";
    /**
     * Shared by every instance and the static helpers, so register must run before any id is
     * resolved; each register call replaces it.
     */
    public static File root;

    /** Registers the provider over the folder; returns the folder's tree URI. */
    public static String register(File folder) {
        root = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        // DocumentsProvider refuses to attach unless the provider is exported, grants URI
        // permissions and guards reads and writes with MANAGE_DOCUMENTS, so these fields are
        // required.
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.name = TestDocumentsProvider.class.getName();
        // The real provider is kept in Resolver's static field; Resolver is then created under the
        // same authority to take the resolver's calls.
        Resolver.documents = Robolectric.buildContentProvider(TestDocumentsProvider.class).create(info).get();
        ProviderInfo resolver = new ProviderInfo();
        resolver.authority = AUTHORITY;
        Robolectric.buildContentProvider(Resolver.class).create(resolver);
        // so that document URIs are told from tree URIs
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addOrUpdateProvider(info);
        pm.addIntentFilterForProvider(new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // The tree URI names the root document, id "test:" with its colon percent-encoded.
        return "content://" + AUTHORITY + "/tree/test%3A";
    }

    /**
     * Robolectric's resolver queries providers in the form that DocumentsProvider refuses: this
     * hands the resolver's calls on in the form it takes.
     */
    public static class Resolver extends ContentProvider {
        static TestDocumentsProvider documents;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection, its arguments and the sort order are dropped; only the URI and projection
            // are handed on.
            return documents.query(uri, projection, (Bundle) null, null);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Document creation, rename and deletion through DocumentsContract arrive here as
            // calls, not as insert, update or delete.
            return documents.call(method, arg, extras);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return documents.openFile(uri, mode);
        }

        @Override
        public String getType(Uri uri) {
            return documents.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns null here, and the next two report zero rows, because documents change only
            // through call.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static File file(String id) {
        // Drops the five characters of "test:"; e.g. "test:sub/f.txt" gives root/sub/f.txt, and
        // the root id "test:" leaves an empty child, which gives root itself.
        return new File(root, id.substring(5));
    }

    static String id(File file) {
        // Inverse of file: root/sub becomes "test:sub", and root itself relativizes to an empty
        // path, giving "test:".
        return "test:" + root.toPath().relativize(file.toPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        return new MatrixCursor(new String[0]);
    }

    @Override
    public Cursor queryDocument(String id, String[] projection) throws FileNotFoundException {
        File file = file(id);
        // A missing file is reported by throwing, not by an empty cursor.
        if (!file.exists())
            throw new FileNotFoundException(id);
        return rows(projection, file);
    }

    @Override
    public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
        return rows(projection, file(parentId).listFiles());
    }

    static Cursor rows(String[] projection, File... files) {
        // With no projection the five standard columns are used; with a narrower one,
        // MatrixCursor's add skips any column the projection lacks, so one row builder serves
        // both.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_FLAGS});
        for (File file : files) {
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id(file))
                    .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain")
                    .add(Document.COLUMN_DISPLAY_NAME, file.getName()).add(Document.COLUMN_SIZE, file.length())
                    .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                            | Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
        // parseMode turns the caller's mode string, such as "r" or "w", into open flags for the
        // file.
        return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentId, String mimeType, String name) throws FileNotFoundException {
        File file = new File(file(parentId), name);
        try {
            // A false result, as when the name already exists, and any IOException are both
            // reported as FileNotFoundException.
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile())
                throw new FileNotFoundException(name);
        } catch (IOException e) {
            throw new FileNotFoundException(name);
        }
        return id(file);
    }

    @Override
    public void deleteDocument(String id) throws FileNotFoundException {
        if (!file(id).delete())
            throw new FileNotFoundException(id);
    }

    @Override
    public String renameDocument(String id, String name) throws FileNotFoundException {
        // The new name stays in the same parent folder; e.g. "test:f.txt" renamed to g.txt returns
        // "test:g.txt".
        File to = new File(file(id).getParentFile(), name);
        if (!file(id).renameTo(to))
            throw new FileNotFoundException(id);
        return id(to);
    }

    @Override
    public boolean isChildDocument(String parentId, String id) {
        // Ids are root-relative paths, so the child check is a prefix test on the ids.
        return id.startsWith(parentId);
    }
}
