/*
 * Gives the app's feature module its settings header resource and settings activity class, and
 * leaves widget export, path updates and support-file attachment as empty methods.
 */
package lib3c.ui;

import android.content.Context;

import ccc71.bs.R;
import ccc71.bs.settings;
import ccc71.ui.FeatureModule;
import ccc71.ui.Marker;
import ccc71.ui.SupportMailer;

public class lib3c_app_settings implements FeatureModule {
	@Override
	public int getHeaderId() {
		return R.xml.at_hcs_headers;
	}

	@Override
	public Class<?> getSettingsActivity() {
		return settings.class;
	}

	@Override
	public void exportWidgets(Context context) {
	}

	@Override
	public void updatePaths(Context context, String basePath, String format) {
	}

	@Override
	public void addSupportFiles(Context context, SupportMailer email,
			String subject, Marker marker) {
	}

}
