package org.zalvilor.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File and directory helpers for the app's storage (Constant.PAHT_ROOT on external storage).
 */
public final class FileUtils {
	/** Free space below this many bytes on external storage counts as not enough. */
	private static final long MIN_AVAILABLE_BYTES = 10L * 1024 * 1024;

	private FileUtils() {
	}

	/**
	 * True when external storage is mounted read-write.
	 */
	public static boolean isHaveSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when external storage has at least MIN_AVAILABLE_BYTES free.
	 */
	public static boolean getAvailaleDisk() {
		File root = Environment.getExternalStorageDirectory();
		return root != null && root.getUsableSpace() >= MIN_AVAILABLE_BYTES;
	}

	public static boolean isFileExist(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.isFile();
	}

	public static boolean isFolderExist(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.isDirectory();
	}

	public static void creatDir(String path) {
		new File(path).mkdir();
	}

	public static void creatDirs(String path) {
		new File(path).mkdirs();
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		deleteRecursive(new File(path));
	}

	private static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * Size in bytes of the file at path, 0 when it does not exist.
	 */
	public static long getFileSize(String path) {
		if (path == null || path.length() == 0) {
			return 0;
		}
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}

	/**
	 * Readable size of a byte count, e.g. "512B", "12.5K", "5.2M", "1.1G".
	 */
	public static String getLocalFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return String.format(Locale.US, "%.1fK", size / 1024f);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fM", size / (1024f * 1024f));
		}
		return String.format(Locale.US, "%.1fG", size / (1024f * 1024f * 1024f));
	}

	/**
	 * Writes the stream to path + fileName (creating the directory), closes the stream and
	 * returns the written file's path.
	 */
	public static String write2SDFromInput(String path, String fileName, InputStream input)
			throws IOException {
		File file = new File(path + fileName);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
			try {
				input.close();
			} catch (IOException e) {
				LogUtil.e(e);
			}
		}
		return file.getPath();
	}
}
