package com.obrirex.gotest100.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PMUtil {

	/**
	 * Returns null when the package's version name can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens the package installer on the given file of the app's private files.
	 */
	public static void install(Context context, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + FileUtil.getPrivateFilePath(context, fileName)),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
