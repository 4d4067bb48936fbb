/*
 * Helpers for files in the app's private files directory, addressed by bare name, plus isFile and
 * isDir checks on any path.
 */
package com.obrirex.gotest100.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

public class FileUtil {

	public static String getPrivateFilePath(Context context, String fileName) {
		return context.getFilesDir().getAbsolutePath() + "/" + fileName;
	}

	public static boolean privateFileExist(Context context, String fileName) {
		boolean result = false;
		if (context != null && fileName != null) {
			// Existence is tested by opening the file and closing it again; any exception,
			// including not-found, leaves the result false.
			try {
				FileInputStream fis = context.openFileInput(fileName);
				fis.close();
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static boolean tryRemovePrivateFile(Context context, String fileName) {
		boolean result = false;
		if (context != null && fileName != null) {
			// deleteFile reports false when nothing was deleted, and a null context or name also
			// gives false.
			result = context.deleteFile(fileName);
		}
		return result;
	}
	
	public static boolean isFile(String strFile){
        File f = new File(strFile);
        return f.isFile();
	}
	
	public static boolean isDir(String strDir){
        File f = new File(strDir);
        return f.isDirectory();
	}
}
