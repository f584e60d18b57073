/*
 * Supplies shared behavior for FileEntry implementations: icons chosen by file extension, ordering
 * by path, identity checks by path or cache key, and type tests. Subclasses provide getName,
 * getAbsolutePath, getCacheKey, listFiles and create. They fill the public type, cachedPath,
 * cachedUri and size fields when asked. isDirectory and isFile first call getType, so a subclass
 * can resolve the type lazily before the field is read. The extension list and the three icon
 * tables are parallel arrays read at the same index, so getIconId depends on their order.
 */
package app.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import app.archive.Archive;
import app.report.CommonUtils;

import ccc71.shell.ShellCommand;

import java.io.File;
import java.util.Locale;

/**
 * Implements the raw Comparable interface, so compareTo receives Object and has to check the
 * argument's type itself.
 */
@SuppressWarnings("WeakerAccess")
public abstract class AbstractFileEntry implements FileEntry, Comparable {
    /**
     * Two-element rows, each a lower-case extension followed by its MIME type.
     */
    static final String[][] EXTENSION_MIME_TYPES = {
        {"mkv", "video/matroska"}, {"m2ts", "video/mpeg"}, {"3ga", "audio/mp3"}, {"ogg", "audio/ogg"},
        {"m4a", "audio/m4a"}, {"wav", "audio/wav"}, {"amr", "audio/amr"}, {"avi", "video/avi"},
        {"cbr", "application/x-cdisplay"}, {"jar", "application/zip"}, {"tar", "application/tar"},
        {"win", "application/tar"}, {"win000", "application/tar"}, {"win001", "application/tar"},
        {"win002", "application/tar"}, {"win003", "application/tar"}, {"a", "application/tar"},
        {"gzip", "application/gzip"}, {"gz", "application/gzip"}
    };
    public static final String[] ARCHIVE_EXTENSIONS = {"zip", "jar", "tar", "a", "win", "win000", "win001", "win002", "gzip", "gz"};
    public static final String[] AUDIO_EXTENSIONS = {"mp3", "mpa", "wav", "3ga", "amr", "ogg", "m4a"};
    public static final String[] VIDEO_EXTENSIONS = {"mpg", "mp4", "mkv", "avi", "m2ts", "mpeg"};
    public static final String[] IMAGE_EXTENSIONS = {"jpg", "png", "gif", "jpeg", "apk"};

    /**
     * Holds 28 extensions in four groups: 10 archive, 7 audio, 6 video and 5 image. Position i
     * here selects ICON_IDS[i], ICON_IDS_DARK[i] and ICON_IDS_LIGHT[i], so a new extension needs
     * an entry at the same position in each of those arrays.
     */
    public static final String[] ALL_EXTENSIONS = CommonUtils.concatArrays(ARCHIVE_EXTENSIONS,
        CommonUtils.concatArrays(AUDIO_EXTENSIONS,
            CommonUtils.concatArrays(VIDEO_EXTENSIONS, IMAGE_EXTENSIONS)));
    /**
     * Also 28 entries, grouped the same way as ALL_EXTENSIONS.
     */
    static final String[] ALL_MIME_TYPES = {
        "application/zip", "application/jar", "application/tar","application/a",
        "application/tgz", "application/tgz", "application/tgz","application/gtz",
        "application/gzip", "application/gz",
        "audio/mp3", "audio/mpa", "audio/wav", "audio/3ga", "audio/amr", "audio/ogg", "audio/m4a",
        "video/mpeg", "video/mp4", "video/mkv", "video/avi", "video/m2ts", "video/mpeg",
        "image/jpg",  "image/png", "image/gif", "image/jpeg",
        "application/vnd.android.package-archive"
    };
    /**
     * Used by getIconId when asIcon is false. The blocks are 10 archive, 7 audio, 6 video and 4
     * image entries, plus one apk entry, matching ALL_EXTENSIONS position by position.
     */
    public static final int[] ICON_IDS = {
        ResourceIds.shortcut_zip, ResourceIds.shortcut_zip, ResourceIds.shortcut_zip, ResourceIds.shortcut_zip,
            ResourceIds.shortcut_zip, ResourceIds.shortcut_zip, ResourceIds.shortcut_zip, ResourceIds.shortcut_zip,
            ResourceIds.shortcut_zip, ResourceIds.shortcut_zip,
        ResourceIds.audio, ResourceIds.audio, ResourceIds.audio, ResourceIds.audio, ResourceIds.audio,
            ResourceIds.audio, ResourceIds.audio,
        ResourceIds.video, ResourceIds.video, ResourceIds.video, ResourceIds.video, ResourceIds.video, ResourceIds.video,
        ResourceIds.camera, ResourceIds.camera, ResourceIds.camera, ResourceIds.camera,
        ResourceIds.apk
    };
    /**
     * Chosen when asIcon is true and darkTheme is false.
     */
    public static final int[] ICON_IDS_DARK = {
        ResourceIds.collections_collection_zip, ResourceIds.collections_collection_zip,
            ResourceIds.collections_collection_zip, ResourceIds.collections_collection_zip,
            ResourceIds.collections_collection_zip, ResourceIds.collections_collection_zip,
            ResourceIds.collections_collection_zip, ResourceIds.collections_collection_zip,
            ResourceIds.collections_collection_zip, ResourceIds.collections_collection_zip,
        ResourceIds.ic_action_volume_on, ResourceIds.ic_action_volume_on,
            ResourceIds.ic_action_volume_on, ResourceIds.ic_action_volume_on,
            ResourceIds.ic_action_volume_on, ResourceIds.ic_action_volume_on, ResourceIds.ic_action_volume_on,
        ResourceIds.ic_action_video, ResourceIds.ic_action_video, ResourceIds.ic_action_video,
            ResourceIds.ic_action_video, ResourceIds.ic_action_video, ResourceIds.ic_action_video,
        ResourceIds.ic_action_camera, ResourceIds.ic_action_camera, ResourceIds.ic_action_camera,
            ResourceIds.ic_action_camera,
        ResourceIds.content_paste
    };
    /**
     * Chosen when asIcon is true and darkTheme is true.
     */
    public static final int[] ICON_IDS_LIGHT = {
        ResourceIds.collections_collection_zip_light, ResourceIds.collections_collection_zip_light,
            ResourceIds.collections_collection_zip_light, ResourceIds.collections_collection_zip_light,
            ResourceIds.collections_collection_zip_light, ResourceIds.collections_collection_zip_light,
            ResourceIds.collections_collection_zip_light, ResourceIds.collections_collection_zip_light,
            ResourceIds.collections_collection_zip_light, ResourceIds.collections_collection_zip_light,
        ResourceIds.ic_action_volume_on_light, ResourceIds.ic_action_volume_on_light,
            ResourceIds.ic_action_volume_on_light, ResourceIds.ic_action_volume_on_light,
            ResourceIds.ic_action_volume_on_light, ResourceIds.ic_action_volume_on_light, ResourceIds.ic_action_volume_on_light,
        ResourceIds.ic_action_video_light, ResourceIds.ic_action_video_light, ResourceIds.ic_action_video_light,
            ResourceIds.ic_action_video_light, ResourceIds.ic_action_video_light, ResourceIds.ic_action_video_light,
        ResourceIds.ic_action_camera_light, ResourceIds.ic_action_camera_light, ResourceIds.ic_action_camera_light,
            ResourceIds.ic_action_camera_light,
        ResourceIds.content_paste_light
    };
    /**
     * Starts as Undefined; a getType implementation replaces it once the kind is known, and
     * isDirectory and isFile read it after that.
     */
    public lib3c.Lib3c.FileType type = lib3c.Lib3c.FileType.Undefined;
    /**
     * cachedPath holds the cache key once a subclass's getCacheKey has computed it; cachedUri
     * holds the last URI string a subclass built.
     */
    public String cachedPath = null;
    public String cachedUri = null;
    /**
     * A value of -1 means the length has not been computed yet; ArchiveFileEntry.length stores its
     * result here.
     */
    public long size = -1;

    /**
     * Callback type passed to listFiles. listChildren passes null, and ArchiveFileEntry.listFiles
     * does not consult it.
     */
    public interface FileListener {
        boolean accept(FileEntry file, String[] values);
        void onMessage(String string);
    }

    /**
     * Directories get a folder icon, or up_folder when asIcon is false. Files are matched
     * case-insensitively against ALL_EXTENSIONS, and the first hit wins. Example: "Photo.JPG"
     * yields "jpg", which sits at index 23, so ICON_IDS[23] (camera) is returned. When darkTheme
     * is true the _light variants are picked.
     */
    public int getIconId(boolean asIcon, boolean darkTheme) {
        if (isDirectory()) {
            if (asIcon) {
                return (darkTheme) ? ResourceIds.collections_collection_light : ResourceIds.collections_collection;
            } else {
                return ResourceIds.up_folder;
            }
        } else {
            String ext = getExtension();
            for (int i=0; i<ALL_EXTENSIONS.length; i++) {
                if (ext.compareToIgnoreCase(ALL_EXTENSIONS[i]) == 0) {
                    if (asIcon) {
                        return (darkTheme) ? ICON_IDS_LIGHT[i] : ICON_IDS_DARK[i];
                    } else {
                        return ICON_IDS[i];
                    }
                }
            }
        }
        // Reached for files whose extension is empty or not listed.
        if (asIcon) {
            return (darkTheme) ? ResourceIds.content_paste_light : ResourceIds.content_paste;
        } else {
            return ResourceIds.file;
        }
    }

    @Override
    public int compareTo(@NonNull Object item) {
        if (!(item instanceof AbstractFileEntry)) {
            return 1;
        }
        AbstractFileEntry thisEntry = this;
        AbstractFileEntry otherEntry = (AbstractFileEntry) item;
        if (thisEntry.getAbsolutePath() == null && otherEntry.getAbsolutePath() == null)
            return 0;
        if (thisEntry.getAbsolutePath() == null)
            return -1;
        if (otherEntry.getAbsolutePath() == null)
            return 1;
        return thisEntry.getAbsolutePath().toLowerCase(Locale.getDefault()).compareTo(otherEntry.getAbsolutePath().toLowerCase(Locale.getDefault()));
    }

    @Override
    public boolean isSameFile(FileEntry file) {
        if (file == null) {
            return false;
        } else if (file instanceof AbstractFileEntry) {
            return isSameFile((AbstractFileEntry) file);
        } else {
            return false;
        }
    }

    @Override
    public Uri getUri() {
        String path = getAbsolutePath();
        if (path != null) return Uri.parse(path);
        return null;
    }

    /**
     * Check if two files are the same, first by absolute path, then by cache key.
     * @param file the file to compare to
     * @return true if both represent the same file
     */
    public boolean isSameFile(AbstractFileEntry file) {
        // Equal non-null absolute paths give true at once. Otherwise both cache keys must be
        // non-null and equal. The argument must not be null here.
        if (getAbsolutePath() != null && file.getAbsolutePath() != null &&
                getAbsolutePath().equals(file.getAbsolutePath()))
            return true;
        if (getCacheKey() == null || file.getCacheKey() == null) return false;
        return getCacheKey().equals(file.getCacheKey());
    }

    @Override
    public FileEntry getCanonicalFile() {
        return CommonUtils.createFileHandle(getCacheKey());
    }

    /**
     * Example: "Backup.TAR.GZ" gives "gz", while "notes" and "file." both give "". Lower-casing
     * with Locale.US keeps results the same in every device locale.
     */
    public String getExtension() {
        String fileName = getName();
        int lastDot;
        if (fileName == null) {
            return "";
        }

        if ((lastDot = fileName.lastIndexOf('.')) == -1 || lastDot >= fileName.length()) {
            return "";
        }

        return fileName.substring(lastDot+1).toLowerCase(Locale.US);
    }

    /**
     * Declared final so every type test goes through getType before reading the field.
     */
    public final boolean isDirectory() {
        getType();
        return type == lib3c.Lib3c.FileType.Directory;
    }

    public final boolean isFile() {
        getType();
        return type == lib3c.Lib3c.FileType.File;
    }

    /**
     * True only when a URI string exists and differs from the cache key; a null URI string gives
     * false.
     */
    public boolean hasDifferentUri() {
        String uriString = getUriString();
        String cacheKey = getCacheKey();
        return (uriString != null && !uriString.equals(cacheKey));
    }

    @Override
    public boolean isStorageFile() {
        return false;
    }

    @Override
    public Archive getArchive() {
        return null;
    }

    /**
     * Listing with no listener.
     */
    public FileEntry[] listChildren() {
        return listFiles(null);
    }

    /**
     * Delegates to create, passing ShellCommand.useRoot as the root flag.
     */
    public boolean mkdirs() {
        return create(ShellCommand.useRoot);
    }

    @Override
    public File getFile() {
        return null;
    }
}
