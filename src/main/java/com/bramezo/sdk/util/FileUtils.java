/*
 * Deletes a folder's contents recursively, emptying each subfolder first because File.delete
 * removes only empty directories; failed deletes are ignored.
 */
package com.bramezo.sdk.util;

import java.io.File;

public class FileUtils {
	/**
	 * 删除文件夹里的全部内容，文件夹本身保留
	 */
	public static void clearFileWithPath(String path) {
		File[] files = new File(path).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				clearFileWithPath(f.getPath());
			f.delete();
		}
	}
}
