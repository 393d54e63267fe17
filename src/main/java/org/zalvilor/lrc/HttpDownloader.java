/*
 * Downloads a URL's content into a file unless that file already exists, and returns the file's
 * path or null.
 */
package org.zalvilor.lrc;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;

public class HttpDownloader {
	private URL url;
	public static final String PATH_MUSIC = "";

	/**
	 * 下载URL指向的文件
	 */
	public String downfile(String urlStr, String path, String fileName) {
		String res = null;
		// A null or empty file name returns null before any file check or network access.
		if (fileName == null || fileName.equals("")) return res;

		// The path and file name are joined directly, so the path needs its trailing separator, as
		// in "/sdcard/lrc/" + "a.lrc".
		if (FileUtils.isFileExist(path + fileName)) {
			res = path + fileName;
		} else {
			try {
				InputStream input = getInputStream(urlStr);
				if (input != null) {
					res = FileUtils.write2SDFromInput(path, fileName, input);
				}
			} catch (IOException e) {
				// Read or write errors are logged and leave the result null.
				LogUtil.e(e);
			}
		}

		return res;
	};

	public InputStream getInputStream(String urlStr) throws IOException {
		InputStream is = null;
		try {
			if (urlStr != null && !urlStr.equals("")) {
				// The url field is overwritten on each call.
				url = new URL(urlStr);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

				is = urlConn.getInputStream();
			} else {
				LogUtil.e("HttpDownloader", "getInputStream:urlStr is null");
				return null;
			}
		} catch (MalformedURLException e) {
			LogUtil.e(e);
		}
		return is;
	}
}
