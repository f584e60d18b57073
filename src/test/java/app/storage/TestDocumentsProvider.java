package app.storage;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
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
    public static File root;

    /** Registers the provider over the folder; returns the folder's tree URI. */
    public static String register(File folder) {
        root = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.name = TestDocumentsProvider.class.getName();
        Robolectric.buildContentProvider(TestDocumentsProvider.class).create(info);
        // so that document URIs are told from tree URIs
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addOrUpdateProvider(info);
        pm.addIntentFilterForProvider(new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return "content://" + AUTHORITY + "/tree/test%3A";
    }

    static File file(String id) {
        return new File(root, id.substring(5));
    }

    static String id(File file) {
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
        if (!file.exists())
            throw new FileNotFoundException(id);
        return rows(file);
    }

    @Override
    public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
        return rows(file(parentId).listFiles());
    }

    static Cursor rows(File... files) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_FLAGS});
        for (File file : files) {
            cursor.addRow(new Object[]{id(file), file.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain",
                    file.getName(), file.length(), Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                    | Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentId, String mimeType, String name) throws FileNotFoundException {
        File file = new File(file(parentId), name);
        try {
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
        File to = new File(file(id).getParentFile(), name);
        if (!file(id).renameTo(to))
            throw new FileNotFoundException(id);
        return id(to);
    }

    @Override
    public boolean isChildDocument(String parentId, String id) {
        return id.startsWith(parentId);
    }
}
