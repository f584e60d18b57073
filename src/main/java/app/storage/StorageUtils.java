package app.storage;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import ccc71.shell.ShellCommand;
import app.report.CommonUtils;
import app.storage2.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lib3c.lib3c_2;

/**
 * Various common utility functions
 */
public class StorageUtils {
	/**
	 * Shared by all callers and never bounded. It holds resolved files and intermediate
	 * directories, keyed by absolute path.
	 */
	public static HashMap<String, DocumentFile> fileCache = new HashMap<>();
	/**
	 * Null until isSelinuxEnforcing first runs.
	 */
	public static Boolean selinuxEnforcing = null;

	/**
	 * Get an array of all mounted storage paths.
	 *
	 * @param context the caller context
	 * @return an array of string, that may be empty
	 */
	public static String[] getStoragePaths(Context context) {
		return getStorageList(context, false);
	}


	/**
	 * Get the document file handle for a given file
	 *
	 * @param file The file to fetch
	 * @return a document file if permissions are right, or null
	 */
	public static DocumentFile getDocumentFile(Context context, FileEntry file) {
		if (file == null)
			return null;

		String path = file.getAbsolutePath();
		if (path == null)
			return null;

		// check if we have at least one persisted permissions
		List<UriPermission> perms = context.getContentResolver().getPersistedUriPermissions();
		// Without any persisted grant no tree URI can be built.
		if (perms.size() == 0)
			return null;

		// Don't attempt SAF on private directories
		if (path.startsWith("/data/"))
			return null;
		if (path.startsWith("/system/"))
			return null;
		if (path.startsWith("/vendor/"))
			return null;

		// check if we have a cache entry
		if (fileCache.containsKey(path)) {
			// A stale entry is evicted and null is returned without walking the tree again on this
			// call.
			DocumentFile cached = fileCache.get(path);
			if (cached != null && cached.exists())
				return cached;
			fileCache.remove(path);
			return null;
		}

		String relPath = "";
		String minPath = "";
		String rootPath = "/tree/";
		// check all storage paths for the current file path
		// this loop will set variables if there is a match
		String[] paths = StorageUtils.getStoragePaths(context);
		String[] ids = StorageUtils.getStorageList(context, true);
		for (int ii = 0, path_length = paths.length; ii < path_length; ii++) {
			String storagePath = paths[ii];
			if (path.startsWith(storagePath)) {
				// Volumes from the seventh on are never resolved through SAF.
				if (ii >= 6) // only the first 6 storage paths are handled
						return null;

				// Tree URIs encode the colon after the volume id as "%3A", so id "primary" gives
				// the prefix "/tree/primary%3A". The ids come from a separate call with the same
				// mounted filter, so index ii points at the same volume in both arrays.
				rootPath += ids[ii] + "%3A";
				relPath = path.substring(storagePath.length());
				minPath = path.substring(0, storagePath.length());
				if (relPath.startsWith("/")) {
					relPath = relPath.substring(1);
					minPath += "/";
				}
				break;
			}
		}

		for (UriPermission perm : perms) {
			String uri = perm.getUri().toString();
			int pos = uri.indexOf(rootPath);
			if (pos != -1) {
				uri = Uri.decode(uri.substring(pos + rootPath.length()));
				// The text after the prefix is the granted subfolder, decoded from the
				// URI string. The file is reachable only if its relative path starts with it.
				if (relPath.startsWith(uri)) {
					DocumentFile root = DocumentFile.fromTreeUri(context, perm.getUri());
					String rest = relPath.substring(uri.length());
					if (root != null) {
						while (root != null && rest.length() > 0) {
							pos = rest.indexOf("/");
							if (pos != -1) {
								String name = rest.substring(0, pos);
								// Intermediate directories are cached under their absolute path.
								// minPath grows as segments are consumed, for example
								// "/storage/emulated/0/" and then "/storage/emulated/0/Download/".
								if (fileCache.containsKey(minPath+name)) {
									root = fileCache.get(minPath+name);
									if (root == null || !root.exists()) {
										fileCache.remove(minPath+name);
										root = null;
									}
								}
								else if (pos != 0) {
									DocumentFile newFile = root.findFile(name);
									if (newFile != null) {
										fileCache.put(minPath + name, newFile);
									}
									root = newFile;
								}

								minPath = minPath + name + "/";
								rest = rest.substring(pos + 1);
							} else {
								// The last segment is not cached here but under the full path
								// below.
								DocumentFile newFile = root.findFile(rest);
								rest = "";
								root = newFile;
								break;
							}
						}

						// make sure we've found a file
						if (root != null) {
							fileCache.put(path, root);
							return root;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Get a list of mounted storage paths, or of their UUIDs.
	 *
	 * @param context the caller context
	 * @param return_uuid true to return the storage UUIDs instead of their paths
	 * @return an array of path (can be empty)
	 */
	@SuppressWarnings({"rawtypes", "JavaReflectionMemberAccess"})
	public static String[] getStorageList(Context context, boolean return_uuid) {
		List<String> paths = new ArrayList<>();
		Method path_getter = null;
		Method state_getter = null;
		Method uuid_getter = null;

		try {
			StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			if (storage != null) {
				Class<?> cls = storage.getClass();
				StorageVolume[] volumes;
				// From Pie on the public volume list is used. Earlier releases read it through the
				// hidden getVolumeList.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					volumes = storage.getStorageVolumes().toArray(new StorageVolume[0]);
				}
				else {
					Method volumes_getter = cls.getDeclaredMethod("getVolumeList");
					volumes_getter.setAccessible(true);
					volumes = (StorageVolume[]) volumes_getter.invoke(storage);
				}
				for (StorageVolume volume : volumes) {

					// The getters are looked up once, on the first volume's class, and reused for
					// every volume.
					if (path_getter == null) {
						path_getter = volume.getClass().getDeclaredMethod("getPath");
						path_getter.setAccessible(true);
					}
					String path = (String) path_getter.invoke(volume);

					if (state_getter == null) {
						state_getter = volume.getClass().getDeclaredMethod("getState");
						state_getter.setAccessible(true);
					}
					if (uuid_getter == null) {
						uuid_getter = volume.getClass().getDeclaredMethod("getUuid");
						uuid_getter.setAccessible(true);
					}

					String state = (String) state_getter.invoke(volume);
					String uuid = (String) uuid_getter.invoke(volume);
					boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
					boolean readonly = Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
					// Volumes without a UUID are named "primary" if nothing has been added yet,
					// else "secondary". Unmounted volumes are not counted.
					if (uuid == null) {
						if (paths.size() == 0)
							uuid = "primary";
						else
							uuid = "secondary";
					}

					// use the legacy path instead when it exists before Marshmallow
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						// Every "/0" is replaced, so "/storage/emulated/0" becomes
						// "/storage/emulated/legacy". This is used only if that directory exists.
						File pathFile = new File(path.replace("/0","/legacy"));
						if (pathFile.exists() && pathFile.isDirectory())
							path = pathFile.getPath();
					}
					if (mounted || readonly) {
						if (return_uuid) {
							paths.add(uuid);
						}
						else {
							paths.add(path);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("3c.lib", "Error retrieving storage list", e);
		}

		return paths.toArray(new String[0]);
	}

	/**
	 * Get the URI for a given file. This uses FileProvider on Marshmallow and later
	 * and a raw file Uri on earlier platforms.
	 *
	 * @param context the current caller context
	 * @param file    the file to get the URI
	 * @return the URI
	 */
	public static Uri getFileUri(Context context, File file) {
		try {
			if (!file.getPath().endsWith("/"))
				file = new File(file.getPath() + "/");
			// The authority must match the FileProvider declared for this package.
			return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				? FileProvider.getUriForFile(context, context.getPackageName() +".fileprovider", file)
				: Uri.fromFile(file);
		} catch (Exception e) {
			// fall back to SAF on marshmallow files
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// If FileProvider refuses the file, a SAF document URI is tried before the raw
				// file URI.
				DocumentFile fdoc = getDocumentFile(context, CommonUtils.createFileHandle(file.getPath()));
				if (fdoc != null)
					return fdoc.getUri();
				Log.w("3c.lib", "Failed to get Uri using FileProvider or SAF for " + file.getPath(), e);
			}
			return Uri.fromFile(file);
		}
	}

	/**
	 * Get a temporary file path to use when dealing with files from internal storage.
	 *
	 * @param context The current caller context
	 * @param file The full path of the target file
	 * @return the new temporary location
	 */
	public static FileEntry getTempFileFor(Context context, FileEntry file) {
		return makeTempFile(context, file, file);
	}

	/**
	 * Get a temporary file path to use when dealing with files from internal storage.
	 *
	 * @param context The current caller context
	 * @param target The target file path
	 * @param source The source file path
	 * @return the new temporary location
	 */
	public static FileEntry makeTempFile(Context context, FileEntry target, FileEntry source) {
		String name = target.getName();

		// use the app data directory of the storage holding the source, if any
		String[] paths = StorageUtils.getStoragePaths(context);
		for (String path : paths) {
			// Sources whose path contains "0000-0000" skip this and use a cache directory instead.
			if (source.getAbsolutePath().startsWith(path) && !source.getAbsolutePath().contains("0000-0000")) {
				// For example "/storage/emulated/0/Android/data/<package>/name". Only the target's
				// name is used, so targets with the same name share one temp path.
				String temp = path + "/Android/data/" + context.getPackageName() + "/" + name;
				Log.w("3c.lib", "Using temporary file " + temp + " instead of " + target.getAbsolutePath());
				// the temp file is returned even if it does not exist yet
				return CommonUtils.createFileHandle(temp);
			}
			// same for a source on the legacy path
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (source.getAbsolutePath().startsWith(path.replace("/0","/legacy"))) {
					String temp = path.replace("/0","/legacy") + "/Android/data/" + context.getPackageName() + "/" + name;
					Log.w("3c.lib", "Using temporary file " + temp + " instead of " + target.getAbsolutePath());
					// the temp file is returned even if it does not exist yet
					return CommonUtils.createFileHandle(temp);
				}
			}
		}

		// before Marshmallow, use the internal cache
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			String temp = context.getCacheDir() + "/" + name;
			Log.w("3c.lib", "Using temporary cache file " + temp + " instead of " + target.getAbsolutePath());
			return CommonUtils.createFileHandle(temp);
		}

		// use external cache then
		File dir = context.getExternalCacheDir();
		// getExternalCacheDir returns null when shared storage is unavailable.
		if (dir == null)
			dir = context.getCacheDir();

		String temp = dir.getPath() + "/" + name;
		Log.w("3c.lib", "Using temporary external cache file " + temp + " instead of " + target.getAbsolutePath());
		return CommonUtils.createFileHandle(temp);
	}

	public static boolean isSelinuxEnforcing() {
		// Read once and kept for the life of the process. A missing file or unreadable value
		// counts as not enforcing.
		if (selinuxEnforcing == null) {
			FileEntry enforcing = CommonUtils.createFileHandle("/sys/fs/selinux/enforce");
			boolean enabled = false;
			if (enforcing.exists()) {
				String path = enforcing.getAbsolutePath();
				String value = null;
				int result = 0;
				try {
					value = CommonUtils.getFirstOutputLine(path);
					if (value != null) {
						result = Integer.parseInt(value.trim());
					}
				} catch (NumberFormatException e) {
					Log.e("3c.files", "Cannot parse integer from " + value + " (" + path + ")");
				}
				enabled = (result != 0);
			}
			selinuxEnforcing = enabled;
		}
		return selinuxEnforcing;
	}

	/**
	 * Extract a ZIP file to a directory
	 * @param context the caller context
	 * @param src the full path of the archive to extract
	 * @param prefix an internal crop path to remove from the archive on extraction
	 * @param owner the owner to assign to each individual file
	 * @param perms the chmod perms given to each individual file
	 * @param se the SElinux context to set on each individual file
	 * @param dest a string containing the full path of the directory to extract the to
	 * @param filter an optional filter to only extract some files
	 * @return -1 on failure, and the number of files extracted on success
	 */
	public static int extractZip(Context context, String src, String prefix, String owner, String perms, String se, String dest, FilenameFilter filter) {
		String prefix_path = prefix;
		if (prefix_path == null)
			prefix_path = "";
		int prefix_len = prefix_path.length();

		String destination = dest;
		// One trailing slash is dropped so joined paths get a single separator.
		if (destination.endsWith("/"))
			destination = destination.substring(0, destination.length()-1);

		// Owner, mode and SELinux changes are only applied when the destination is outside every
		// StoragePaths path.
		boolean notOnExternal = true;
		for (String external : new StoragePaths(context).getPaths()) {
			if (destination.startsWith(external)) {
				notOnExternal = false;
				break;
			}
		}

		FileEntry source = CommonUtils.createFileHandle(src);
		if (source.exists()) {
			ZipInputStream zis = null;
			OutputStream fos = null;
			try {
				zis = new ZipInputStream(new BufferedInputStream(source.openInputStream(), 65536));
				ZipEntry ze;
				int count = 0;
				while ((ze = zis.getNextEntry()) != null) {
					String name = ze.getName();
					if (prefix_len == 0 || name.startsWith(prefix_path)) {
						// The prefix is removed by length only, after the startsWith check above.
						String relativeName = name.substring(prefix_len);
						// Entries with a ".." segment are skipped, so no write can climb above
						// destination.
						if (!isRelativeEntryName(relativeName)) {
							Log.w("3c.files", "Skipping ZIP entry " + name + " outside of " + destination);
							continue;
						}
						String destinationPath = destination + "/" + relativeName;

						// skip files we do not want to extract
						if (filter != null && !filter.accept(null, name))
							continue;

						// create parent directory on the fly if needed
						FileEntry destinationFile = CommonUtils.createFileHandle(destinationPath);
						FileEntry destinationParent = destinationFile.getParent();
						if (!destinationParent.exists()) {
							// destination directory not existing
							AbstractFileEntry parentDir = (AbstractFileEntry) destinationParent;
							if (!parentDir.mkdirs()) {
								lib3c_2.makeDir(destinationParent.getAbsolutePath());
								if (notOnExternal) {
									lib3c_2.chmod(true, false, "777", destinationParent.getAbsolutePath());
									if (isSelinuxEnforcing() && se != null)
										lib3c_2.chcon(false, se, destinationParent.getAbsolutePath());
								}
							}
						}
						// extract file to destination
						if (ze.isDirectory()) {
							// create directory, if needed
							if (notOnExternal) {
								if (!destinationFile.exists()) {
									lib3c_2.makeDir(destinationPath);
									if (notOnExternal) {
										lib3c_2.chmod(ShellCommand.useRoot, false, "777", destinationPath);
										if (se != null && isSelinuxEnforcing())
											lib3c_2.chcon(false, se, destinationPath);
									}
								}
								else {
									// replace an existing entry that is not a directory
									AbstractFileEntry destinationDir = (AbstractFileEntry) destinationFile;
									if (!destinationDir.isDirectory()) {
										destinationFile.delete();
										destinationDir.mkdirs();
									}
									lib3c_2.chmod(ShellCommand.useRoot, false, "777", destinationPath);
									if (se != null && isSelinuxEnforcing())
										lib3c_2.chcon(false, se, destinationPath);
								}
							}
							// Directory entries are never counted. On external storage nothing is
							// done for them, and parents are created when a file needs them.
							continue;
						}
						// else create file
						fos = null;
						try {
							OutputStream os = CommonUtils.createFileHandle(destinationPath).openOutputStream();
							if (os != null)
								fos = new BufferedOutputStream(os, 65536);
						}
						catch (Exception ignored) {
						}

						FileEntry target = null;
						// If the destination cannot be opened directly, the entry is written to a
						// temporary file and then moved with the call below.
						if (fos == null) {
							target = makeTempFile(context, destinationFile, destinationFile);
							fos = new BufferedOutputStream(new FileOutputStream(target.getAbsolutePath()), 65536);
						}
						byte[] buffer = new byte[65536];
						int n;
						// read returns -1 at the end of the current entry, which ends the loop.
						while ((n = zis.read(buffer, 0, buffer.length)) > 0) {
							fos.write(buffer, 0, n);
						}
						zis.closeEntry();
						fos.close();

						// move the temporary file into place
						if (target != null && target.exists()) {
							lib3c_2.copy(false, target.getAbsolutePath(), destinationPath);
							target.delete();
						}
						// fix file permissions
						if (notOnExternal) {
							if (owner != null) {
								lib3c_2.chown(true, false, owner, "", destinationPath);
							}
							if (perms != null) {
								lib3c_2.chmod(true, false, perms, destinationPath);
							}
							if (se != null) {
								lib3c_2.chcon(false, se, destinationPath);
							}
						}
						// Only file entries that pass the prefix, name and filter checks are
						// counted.
						count += 1;
					}
				}
				zis.close();

				return count;
			} catch (Exception e) {
				Log.e("3c.files", "Failed to extract content", e);
				if (zis != null) {
					try {
						zis.close();
					} catch (IOException ignored) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
				// Any exception aborts the whole archive, and files already written stay in place.
				return -1;
			}
		}
		else {
			Log.w("3c.files", "Skipping ZIP file " + src + " which do not exists!?");
		}
		// A missing archive returns 0, the same as an archive with nothing extracted.
		return 0;
	}

	private static boolean isRelativeEntryName(String name) {
		// split drops trailing empty strings. "a/../b" is rejected, while "a..b" is accepted.
		for (String segment : name.split("/")) {
			if (segment.equals(".."))
				return false;
		}
		return true;
	}
 }
