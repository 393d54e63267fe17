package com.brinofen.ivrclient.activity.My;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.ToastUtil;

/**
 * Local photo album: lets the user pick a picture from the device's albums and returns it to the caller
 * as a file Uri string in the result intent's action (RESULT_OK). A picture that has no readable
 * file of its own is first copied to the path given in the "output" extra.
 */
public class PhotoAblumActivity extends Activity {

	private static final String LOGTAG = "PhotoAblumActivity";
	private static final int PICK_PICTURE = 1;

	private String outputPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		outputPath = getIntent().getStringExtra("output");
		// After a re-creation the picker is already open.
		if (savedInstanceState == null) {
			openAlbum();
		}
	}

	/**
	 * Opens the system album; where none answers ACTION_PICK, any app that gives images.
	 */
	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		try {
			startActivityForResult(intent, PICK_PICTURE);
		} catch (ActivityNotFoundException e) {
			LogUtil.e(e);
			ToastUtil.showMessage(this, R.string.image_open_error);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PICTURE) {
			return;
		}
		String path = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			path = getPicturePath(data.getData());
		}
		if (path != null) {
			Intent result = new Intent(Uri.fromFile(new File(path)).toString());
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * The picture's own file when it can be read, else a copy in outputPath; null when neither
	 * works.
	 */
	private String getPicturePath(Uri uri) {
		String path = null;
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (path != null && new File(path).canRead()) {
			return path;
		}
		if (outputPath != null && copyTo(uri, outputPath)) {
			return outputPath;
		}
		LogUtil.e(LOGTAG, "picture not readable: " + uri);
		return null;
	}

	private boolean copyTo(Uri uri, String path) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			out = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
}
