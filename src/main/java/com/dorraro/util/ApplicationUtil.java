/*
 * Compares the version in the stored config with the app's versionCode. A manual check downloads
 * the config on a worker thread, then returns to the UI thread to run the check. checkVersion
 * validates the stored file through MyXml, refreshes or deletes files, reads the values through
 * BaseConfig, and shows at most one dialog. Dialogs are skipped once the activity is finishing.
 */
package com.dorraro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.Global.MyXml;
import com.Zalveren.Tiao58.BaseConfig;
import com.Zalveren.Tiao58.R;
import com.dorraro.net.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Update check against baseconfig.xml. A manual check first downloads the file from the
 * ConfigURL of raw basesittings (AreaList downloads it itself before its automatic check). A
 * file that reads as a config is kept as baseconfigbackup.xml, BaseConfig's fallback; one that
 * does not is dropped. When //Config Version is above the app's versionCode, a dialog offers
 * //Config DownloadURL (opened with ACTION_VIEW); a manual check also says when the app is up to
 * date or when the config could not be read.
 */
public class ApplicationUtil {
	private static final String CONFIG_FILE = "baseconfig.xml";
	private static final String BACKUP_FILE = "baseconfigbackup.xml";
	private static final String DEFAULT_CONFIG_URL = "http://mobile.config.example/app/baseconfig.xml";

	private Activity activity;
	private int versionCode;
	/**
	 * When null, showMessage adds no version line.
	 */
	private String versionName;

	public ApplicationUtil(Activity activity, int versionCode) {
		this(activity, versionCode, null);
	}

	public ApplicationUtil(Activity activity, int versionCode, String versionName) {
		this.activity = activity;
		this.versionCode = versionCode;
		this.versionName = versionName;
	}

	public void CheckConfigFile(final boolean manual) {
		// The automatic path runs on the caller's thread, which must be the UI thread because it
		// may show a dialog.
		if (!manual) {
			checkVersion(false);
			return;
		}
		// The network request runs on its own thread, and the result comes back through
		// runOnUiThread because dialogs need the UI thread.
		new Thread() {
			public void run() {
				final boolean downloaded = downloadConfig();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (downloaded) {
							checkVersion(true);
						} else {
							showMessage(R.string.app_update_dialog_mistake_message);
						}
					}
				});
			}
		}.start();
	}

	private void checkVersion(boolean manual) {
		byte[] current = readFile(CONFIG_FILE);
		// A missing file (null) leaves both the config file and the backup untouched.
		if (isConfig(current)) {
			writeFile(BACKUP_FILE, current);
		} else if (current != null) {
			activity.deleteFile(CONFIG_FILE);
		}

		// -1 stands for "no usable version"; it is never above a non-negative versionCode, so no
		// update dialog follows.
		int newVersion = -1;
		try {
			// A missing value makes trim throw, and a non-numeric one makes parseInt throw; both
			// are caught and leave -1.
			newVersion = Integer.parseInt(BaseConfig.GetConfig(activity, "Version").trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String downloadUrl = BaseConfig.GetConfig(activity, "DownloadURL");

		if (newVersion > versionCode && downloadUrl != null && downloadUrl.trim().length() > 0) {
			// The worker thread can post after the screen has closed, and no dialog is shown on a
			// finishing activity.
			if (activity.isFinishing()) {
				return;
			}
			new AlertDialog.Builder(activity)
					.setTitle(R.string.app_update_dialog_title)
					.setMessage(R.string.app_update_dialog_new_found)
					.setPositiveButton(R.string.app_update_dialog_update_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse(downloadUrl.trim())));
								}
							})
					.setNegativeButton(R.string.cancel, null)
					.show();
		} else if (manual) {
			// A manual check with no readable Version shows the mistake message; otherwise it says
			// the app is up to date.
			showMessage(newVersion < 0 ? R.string.app_update_dialog_mistake_message
					: R.string.app_update_dialog_ok_message);
		}
	}

	private void showMessage(int resId) {
		if (activity.isFinishing()) {
			return;
		}
		String message = activity.getString(resId);
		if (versionName != null) {
			// With versionName "2.1", the message ends with a new line and then "V2.1".
			message += "\nV" + versionName;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_update_dialog_title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Fetches baseconfig.xml and stores it when it reads as a config.
	 */
	private boolean downloadConfig() {
		String url = null;
		try {
			MyXml settings = new MyXml();
			settings.loadIS(activity.getResources().openRawResource(R.raw.basesittings), "UTF-8");
			settings.SelectNodeToList("//BaseSittings");
			// Only the first BaseSittings node is read; a missing or blank ConfigURL falls back to
			// DEFAULT_CONFIG_URL.
			if (settings.QueryNode(false) != null) {
				url = settings.GetValueByName("ConfigURL");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (url == null || url.trim().length() == 0) {
			url = DEFAULT_CONFIG_URL;
		}
		try {
			// The body is decoded with its own charset and re-encoded as UTF-8, matching the
			// charset isConfig and later loads use; loadXML ignores the declared encoding.
			byte[] data = HttpUtil.getRequest(url.trim()).getBytes("UTF-8");
			if (isConfig(data)) {
				// The file is written only when the body parses and holds a Config element;
				// otherwise the old file stays and the method returns false.
				return writeFile(CONFIG_FILE, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean isConfig(byte[] data) {
		if (data == null) {
			return false;
		}
		MyXml xml = new MyXml();
		// The short-circuit runs the selection only after a successful parse; one Config element
		// anywhere in the document is enough.
		return xml.loadXML(data, "UTF-8") && xml.SelectNodeToList("//Config")
				&& xml.QueryNode(false) != null;
	}

	private byte[] readFile(String name) {
		try {
			return readAll(activity.openFileInput(name));
		} catch (Exception e) {
			// A missing file gives null, which checkVersion treats as nothing to back up or
			// delete.
			return null;
		}
	}

	private boolean writeFile(String name, byte[] data) {
		try {
			// MODE_PRIVATE replaces any earlier contents of the file.
			FileOutputStream out = activity.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static byte[] readAll(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toByteArray();
	}
}
