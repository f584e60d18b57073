/*
 * Builds the support settings screen and gives each entry a click handler, the heaviest being
 * settings export and import. Export runs in a background ProgressTask. It zips the app's internal
 * data directory and its external data folder into two temporary archives, bundles both into one
 * settings archive in the storage directory, then deletes the temporaries. Import extracts that
 * settings archive and unpacks each inner archive back into place. When the archive came from
 * another package name, import also rewrites stored folder paths. Both entries are dropped when
 * the manifest does not request READ_EXTERNAL_STORAGE, and an inapp argument opens the in-app
 * dialog after a delay.
 */
package lib3c.ui.settings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Button;

import ccc71.billing.InAppPurchases;
import app.report.CommonUtils;
import app.model.DrawableRes;
import app.model.ResourceIds;
import app.model.MiscRes;
import app.model.TestDirectoryTask;
import app.model.Confirmation;
import ccc71.ui.UiUtils;
import app.dialog.InAppDialog;
import app.dialog.ConfirmDialog;
import ccc71.donate.DonateDialog;
import ccc71.progress.ProgressTask;
import app.base.SupportRequestTask;
import ccc71.settings.DebugLogTask;
import app.storage.FileEntry;
import app.storage.CopyPlan;
import app.storage.PlanItem;
import app.storage.StorageUtils;
import app.storage.AbstractFileEntry;
import app.storage2.StoragePaths;
import ccc71.shell.ShellCommand;
import app.base.ThemedSettingsActivity;
import ccc71.prefs.PrefsStore;
import app.prefs.AppPrefs;
import app.prefs.PrefKeys;

import java.io.File;

import lib3c.lib3c_2;
import lib3c.ui.settings.activities.lib3c_versioning;

public class lib3c_help_fragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(MiscRes.at_hcs_support);

		final ThemedSettingsActivity lib3cSettingsActivity = (ThemedSettingsActivity)getActivity();
		if (lib3cSettingsActivity != null) {
			final PreferenceScreen prefs = this.getPreferenceScreen();

			Preference preference = prefs.findPreference("support_rate");
			preference.setOnPreferenceClickListener(preference4 -> {
				String url = getString(
						InAppPurchases.isProUnlocked(getActivity()) ? ResourceIds.text_paid_url : ResourceIds.text_rate_app_url);
				UiUtils.openUrl(getActivity(), url);
				return false;
			});

			preference = prefs.findPreference("support_donate");
			preference.setOnPreferenceClickListener(preference14 -> {
				new DonateDialog(getActivity()).show();
				return false;
			});

			Preference preference10 = prefs.findPreference("support_inapp");
			// The in-app entry is removed when pro is already unlocked or when no product IDs
			// exist, so it shows only if both checks pass.
			if (InAppPurchases.isProUnlocked(getActivity()))
				prefs.removePreference(preference10);
			else
				preference10.setOnPreferenceClickListener(preference13 -> {
					new InAppDialog(getActivity(), null).show();
					return false;
				});

			if (InAppPurchases.getProducts().getAllIDs().length == 0)
				prefs.removePreference(preference10);

			preference = prefs.findPreference("support_version");
			preference.setOnPreferenceClickListener(clicked -> {
				Intent intent = new Intent(getActivity(), lib3c_versioning.class);
				// Opens the versioning screen with its donate option turned off, in a new task.
				intent.putExtra("show_donate", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return false;
			});


			preference = prefs.findPreference("support_request");
			preference.setOnPreferenceClickListener(clicked -> {
				Context context = getActivity();
				// Runs through executeSerial, unlike the export and import tasks, which use
				// executeParallel.
				new SupportRequestTask(context, context.getString(ResourceIds.text_preparing), DrawableRes.sms, context).executeSerial(new Void[0]);
				return false;
			});

			final Preference debugPref = prefs.findPreference("support_debug");
			debugPref.setOnPreferenceClickListener(clicked -> {
				// The debug entry disappears after one click. It is not offered at all while
				// CommonUtils.debugLogProcess is set.
				new DebugLogTask(this);
				prefs.removePreference(debugPref);
				return false;
			});
			if (CommonUtils.debugLogProcess != null)
				prefs.removePreference(debugPref);

			final Preference exportPref = prefs.findPreference("support_export");
			exportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference p) {
					String permissions[] = new String[] {
							"android.permission.READ_EXTERNAL_STORAGE",
							"android.permission.WRITE_EXTERNAL_STORAGE"
					};
					CommonUtils.requestPermissions(lib3cSettingsActivity, permissions, ResourceIds.permission_read_external, 0);
					new ProgressTask(getActivity(),ResourceIds.exporting_settings,DrawableRes.shortcut_backups, false, false) {
						// Set by doWork to the final settings archive and read in onPostExecute to
						// open its folder.
						public FileEntry tmpSettings;
						// Stays true only if all three createZipArchive calls succeed.
						public boolean result;
						
						@Override
						public void onPostExecute(Object result) {
							super.onTaskCompleted((Void) result);
							
							final Activity activity = lib3c_help_fragment.this.getActivity();
							// The work ran in the background, so by now the fragment may be
							// detached or the activity finishing; nothing is shown then.
							if (activity == null || activity.isFinishing())
								return;
							
	        				if (this.result) {
	        					// A positive answer opens the file explorer at the folder holding
	        					// the settings archive. No dialog appears when any archive failed.
	        					ConfirmDialog confirmDialog = new ConfirmDialog(activity, Confirmation.PERMANENT, lib3c_help_fragment.this.getString(ResourceIds.exported_settings), choice -> {
									if (choice)
										CommonUtils.openInExplorer(activity, tmpSettings.getParent());
								}, true, false, false);
								// The buttons are relabelled after creation: the negative one
								// reads OK, and the positive one takes the explorer label, which
								// is also stored in buttonLabel.
								confirmDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(android.R.string.ok);

								Button positive = confirmDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
								confirmDialog.buttonLabel = confirmDialog.dialog.getContext().getString(ResourceIds.activity_explorer);
								positive.setText(confirmDialog.buttonLabel);
	        				}
						}

						@Override
						public void doWork() {
							Context context = lib3c_help_fragment.this.getActivity().getApplicationContext();
							
							// create global zip file
							FileEntry tmpApp = CommonUtils.createFileHandle(CommonUtils.joinPath(StoragePaths.getStorageDir(context).getPath(),"toolbox_internal.zip"));
							// First plan: the destination is the temporary internal archive in the
							// storage directory.
							CopyPlan zipPlan = new CopyPlan(null, false, tmpApp, false, false);

							// zip files
							FileEntry tmp = CommonUtils.createFileHandle(context.getApplicationInfo().dataDir).getCanonicalFile();
							zipPlan.addItem(tmp);

							// Six named subfolders of the data directory are appended to the
							// plan's files list, alongside the root item.
							FileEntry other = CommonUtils.createFileHandle(CommonUtils.joinPath(tmp.getAbsolutePath(),"cache"));
							zipPlan.files.add(other);

							other = CommonUtils.createFileHandle(CommonUtils.joinPath(tmp.getAbsolutePath(),"binaries"));
							zipPlan.files.add(other);

							other = CommonUtils.createFileHandle(CommonUtils.joinPath(tmp.getAbsolutePath(),"code_cache"));
							zipPlan.files.add(other);

							other = CommonUtils.createFileHandle(CommonUtils.joinPath(tmp.getAbsolutePath(),"files"));
							zipPlan.files.add(other);

							other = CommonUtils.createFileHandle(CommonUtils.joinPath(tmp.getAbsolutePath(),"app_textures"));
							zipPlan.files.add(other);

							other = CommonUtils.createFileHandle(CommonUtils.joinPath(tmp.getAbsolutePath(),"app_webview"));
							zipPlan.files.add(other);
							result = CommonUtils.createZipArchive(context, zipPlan, this);

							// export widgets
							UiUtils.getAppSettingsProvider().exportWidgets(context);

							// create another global zip file
							FileEntry tmpData = CommonUtils.createFileHandle(CommonUtils.joinPath(StoragePaths.getStorageDir(context).getPath(),"toolbox_data.zip"));
							zipPlan = new CopyPlan(null, false, tmpData, false, false);
							// The second plan covers this package's folder under the external data
							// root, with its cache and files subfolders added the same way.
							tmp = CommonUtils.createFileHandle(CommonUtils.joinPath(StoragePaths.getDataRoot(context), context.getPackageName()));
							zipPlan.items.add(new PlanItem(null, tmp));

							other = CommonUtils.createFileHandle(CommonUtils.joinPath(tmp.getAbsolutePath(),"cache"));
							zipPlan.files.add(other);

							other = CommonUtils.createFileHandle(CommonUtils.joinPath(tmp.getAbsolutePath(),"files"));
							zipPlan.files.add(other);
							// The & keeps result true only when this archive and the earlier one
							// both succeeded.
							result = CommonUtils.createZipArchive(context, zipPlan, this) & result;

							// create root zip file
							tmpSettings = CommonUtils.createFileHandle(CommonUtils.joinPath(StoragePaths.getStorageDir(context).getPath(),context.getString(ResourceIds.settings_file)));
							zipPlan = new CopyPlan(null, false, tmpSettings, false, false);
							// The settings archive holds the two temporary archives by name;
							// import looks for toolbox_internal.zip and toolbox_data.zip after
							// unpacking it.
							zipPlan.items.add(new PlanItem(null, tmpApp));
							zipPlan.items.add(new PlanItem(null, tmpData));

							result = CommonUtils.createZipArchive(context, zipPlan, this) & result;


							// The temporaries are deleted whether or not the zips succeeded, so
							// only the settings archive remains.
							lib3c_2.remove(false, tmpApp.getAbsolutePath());
							lib3c_2.remove(false, tmpData.getAbsolutePath());


						}
					}.executeParallel(new Void[0]);
					
					return false;
				}
			});
			final Preference importPref = prefs.findPreference("support_import");
			importPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference p) {
					String permissions[] = new String[] {
							"android.permission.READ_EXTERNAL_STORAGE",
							"android.permission.WRITE_EXTERNAL_STORAGE"
					};
					CommonUtils.requestPermissions(lib3cSettingsActivity, permissions, ResourceIds.permission_read_external, 0);
					
					new ProgressTask(getActivity(), ResourceIds.importing_settings, DrawableRes.shortcut_backups, false, false) {
						public boolean result;
						public FileEntry settingsFile;
						
						@Override
						public void onPostExecute(Object result) {
							super.onTaskCompleted((Void) result);
							
							Activity activity = lib3c_help_fragment.this.getActivity();
							if (activity == null || activity.isFinishing())
								return;
							
	        				// result is set only at the end of a successful doWork, so any earlier
	        				// exit leads to the TestDirectoryTask branch.
	        				if (this.result) {
	        					// The confirmation callback ignores its argument and ends the
	        					// process with System.exit(0).
	        					new ConfirmDialog(activity, lib3c_help_fragment.this.getString(ResourceIds.imported_settings),confirmed -> System.exit(0), false, false);
	        				} else { // failed to import
	        					// settingsFile is assigned at the start of doWork, before
	        					// anything that can fail.
								new TestDirectoryTask(activity, settingsFile.getAbsolutePath(), ResourceIds.text_no_access, ResourceIds.permission_read_external).executeParallel(new Void[0]);
	        				}
						}

						@Override
						public void doWork() {
							Context context = lib3c_help_fragment.this.getActivity().getApplicationContext();
							String path = StoragePaths.getStorageDir(context).getPath();
							
 							// extract root zip file
 							settingsFile = CommonUtils.createFileHandle(CommonUtils.joinPath(path,context.getString(ResourceIds.settings_file)));
    						long extractedSize;
							// Unpacks the settings archive into the storage directory itself,
							// which recreates the two inner archives there. A return of -1 is
							// treated as failure and leaves result false.
							extractedSize = StorageUtils.extractZip(context, settingsFile.getAbsolutePath(), "", null, null, null, path, null);

							if (extractedSize != -1) {
	    						// extract data
	    						String newPackage = context.getPackageName();
	    						
	    						// check if the package changed
	    						String oldPackage = newPackage;
	    						String tmpName = CommonUtils.joinPath(path,"toolbox_internal.zip");
	    						if (!CommonUtils.createFileHandle("zip://"+tmpName+":"+newPackage).exists()) {
	    							FileEntry[] tmp;
	    							String[] list;
									AbstractFileEntry zip = (AbstractFileEntry) CommonUtils.createFileHandle("zip://"+tmpName);
									tmp = zip.listFiles(null);
									int li = 0;
									if (tmp != null) {
										list = new String[tmp.length];
										for (FileEntry file : tmp)
											list[li++] = file.getName();
									} else {
										list = new String[0];
									}
		    						// An empty or unlistable archive leaves oldPackage equal to
		    						// newPackage.
		    						if (list.length>0)
		    							oldPackage = list[0];
	    						}
	    						
	    						// internal
								StorageUtils.extractZip(context, tmpName, oldPackage, null, null, null, CommonUtils.createFileHandle(context.getApplicationInfo().dataDir).getCacheKey(), null);
								lib3c_2.remove(false, tmpName);
								
	    						// data
								tmpName = CommonUtils.joinPath(path,"toolbox_data.zip");
								String srcDir = StoragePaths.getDataRoot(context);
								// External data lands under the new package's folder even when it
								// was stored under the old name.
								String destDir = CommonUtils.joinPath(srcDir, newPackage);
								StorageUtils.extractZip(context, tmpName, oldPackage,
										null, null,
										null, destDir, null);
								lib3c_2.remove(false, tmpName);
								
								// fix paths if the package changed
								if (!oldPackage.equals(newPackage)) {
									// Preferences may not be loaded yet in this background
									// context, so the store is created here to let the getters
									// below work.
									if (AppPrefs.prefs == null) {
										// make sure preferences are available
										AppPrefs.prefs = new PrefsStore(context.getApplicationContext());
									}

									// set data directory location
									String path2 = AppPrefs.getDataDirectory(context);
									// Rewrites only paths that still name the old package and not
									// the new one. replace swaps every occurrence, so
									// /Android/data/pkg.old/x becomes /Android/data/pkg.new/x.
									if (path2.contains(oldPackage) && !path2.contains(newPackage))
										AppPrefs.setDataDirectory(path2.replace(oldPackage, newPackage));

									// set backup location
									Context lib3cContext = lib3c_2.getAppContext();
									path2 = AppPrefs.getPrefs().getString(lib3cContext.getString(PrefKeys.PREFSKEY_BACKUP_LOCATION), null);
									// A stored backup location is only given a trailing slash when
									// it lacks one.
									if (path2 != null) {
										if (!path2.endsWith("/")) {
											path2 = path2 + "/";
											AppPrefs.setBackupLocation(lib3cContext, path2);
										}
									} else {
										// default to the backups folder of the storage directory
										path2 = StoragePaths.getStorageDir(lib3cContext).getPath() + "/backups";
										// prepare fallback default
										File backupFolder = new File(AppPrefs.getDataDirectory(lib3cContext) + "/backups");
										// If the fallback lies in this package's Android/data
										// folder and exists, a shell command moves it to the
										// target when the target is absent, then moves its
										// contents into the target. ShellCommand.useSu selects how
										// the command runs, and run is given 15000. Otherwise the
										// fallback path itself becomes the backup location.
										if (backupFolder.getPath().endsWith("/Android/data/" + lib3cContext.getPackageName() + "/backups")) {
											if (backupFolder.exists()) {
												// move existing backups
												String cmd = new StringBuilder("[ -e ").append(path2).append(" ] || mv ")
														.append(backupFolder.getPath())
														.append(" ")
														.append(path2)
														.append("\n")
														.append("mv ")
														.append(backupFolder.getPath())
														.append("/* ")
														.append(path2)
														.append("/\n")
														.toString();
												ShellCommand sc = new ShellCommand(cmd, ShellCommand.useSu);
												sc.run(15000);
											}
										} else
											path2 = backupFolder.getPath();

										if (!path2.endsWith("/"))
											path2 = path2 + "/";
										AppPrefs.setBackupLocation(lib3cContext, path2);
									}
									// then change the one we found
									if (path2.contains(oldPackage) && !path2.contains(newPackage))
										AppPrefs.setBackupLocation(context, path2.replace(oldPackage, newPackage));

									// set secondary backup location
									lib3cContext = lib3c_2.getAppContext();
									path2 = AppPrefs.getPrefs().getString(lib3cContext.getString(PrefKeys.PREFSKEY_SECONDARY_BACKUP_LOCATION), null);
									// The secondary location follows the same trailing-slash step,
									// but no default is created when it is unset.
									if (path2 != null) {
										if (!path2.endsWith("/")) {
											path2 = path2 + "/";
											SharedPreferences.Editor edit2 = AppPrefs.edit2();
											edit2.putString(lib3cContext.getString(PrefKeys.PREFSKEY_SECONDARY_BACKUP_LOCATION), path2);
											AppPrefs.saveEditor(edit2);
										}
									} else {
										path2 = AppPrefs.getPrefs().getString(lib3cContext.getString(PrefKeys.PREFSKEY_SECONDARY_BACKUP_LOCATION), null);
									}
									// then change the one we found
									if (path2 != null && path2.contains(oldPackage) && !path2.contains(newPackage)) {
										path2 = path2.replace(oldPackage, newPackage);
										SharedPreferences.Editor edit2 = AppPrefs.edit2();
										edit2.putString(context.getString(PrefKeys.PREFSKEY_SECONDARY_BACKUP_LOCATION), path2);
										AppPrefs.saveEditor(edit2);
									}
									
									// Lets the app's settings provider rewrite its own stored
									// paths from oldPackage to newPackage.
									UiUtils.getAppSettingsProvider().updatePaths(context, oldPackage, newPackage);

									lib3cSettingsActivity.applyTheme();
								}

								// Reached whenever the settings archive extracted; the inner
								// extraction results are not checked.
								result = true;
							}
						}
					}.executeParallel(new Void[0]);
					
					return false;
				}
			});
			// check permission
			boolean enable = false;
			try {
				// Reads the permissions the package's manifest requests. Any exception, including
				// a null requestedPermissions array when nothing is requested, leaves enable
				// false.
				PackageInfo info = lib3cSettingsActivity.getPackageManager().getPackageInfo(lib3cSettingsActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
				for (String permission : info.requestedPermissions) {
					if (permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
						enable = true;
						break;
					}
				}
			} catch (Exception e) {
			}
			// Without READ_EXTERNAL_STORAGE in the manifest, the export and import entries are
			// hidden.
			if (!enable) {
				prefs.removePreference(exportPref);
				prefs.removePreference(importPref);
			}
		}

		Bundle bundle = getArguments();
		// An inapp argument of true opens the in-app dialog 500 ms later, through a Handler on the
		// current thread's looper. The activity is captured when the call is scheduled.
		if (bundle != null && bundle.getBoolean("inapp")) {
			final Activity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				// show in-app pane
				new Handler().postDelayed(() -> {
					InAppDialog dialog = new InAppDialog(activity, null);
					dialog.show();
				}, 500);
			}
		}
	}
}
