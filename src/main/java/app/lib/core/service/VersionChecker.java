package app.lib.core.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallerio.badboy.android.activity.ServerConfig;
import com.tianjiandao.android.R;

import app.service.DialogUtil;
import app.service.HttpUtil2;

import org.json.JSONObject;

/**
 * Compares the installed version with the newest one the site names in its version file
 * {versionCode, versionName, url} and offers the download when it is newer.
 */
public class VersionChecker {
	private final Activity activity;

	public VersionChecker(Activity activity) {
		this.activity = activity;
	}

	public void check() {
		try {
			String body = HttpUtil2.get(ServerConfig.siteUrl + "version");
			JSONObject newest = new JSONObject(body);
			int installed = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionCode;
			if (newest.getInt("versionCode") <= installed) {
				DialogUtil.showMessage(activity, R.string.app_name, R.string.soft_update_no);
				return;
			}
			final Uri download = Uri.parse(newest.getString("url"));
			Handler opener = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, download));
				}
			};
			DialogUtil.showChoiceDialog(activity, activity.getString(R.string.soft_update_title),
					activity.getString(R.string.soft_update_info, newest.getString("versionName")),
					R.string.soft_update_updatebtn, opener.obtainMessage(),
					R.string.soft_update_cancel, null);
		} catch (Exception e) {
			// no answer, an unreadable one, or no package info
			DialogUtil.showMessage(activity, R.string.app_name, R.string.soft_update_failed);
		}
	}
}
