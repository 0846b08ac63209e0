/*
 * Moves bytes between files and memory: it reads a whole file into an array and writes a Bitmap to
 * a path as JPEG, closing each stream in finally even on failure.
 */
package com.bramezo.sdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
	/**
	 * 读出文件的全部字节
	 */
	public static byte[] convertToBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read returns -1, writing only the n bytes actually read.
			for (int n; (n = in.read(buf)) != -1; )
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 把图片以 JPEG 格式保存到 path
	 */
	public static void saveBitmap(String path, Bitmap bitmap, int quality) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			// The boolean result of compress is ignored; quality is the JPEG quality, from 0 to
			// 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
