/*
 * Downloads one URL into a local file and supports resuming. The number of bytes already saved
 * (DL_CNUM) is read from the TB_DOWNLOAD_LIST table, an HTTP Range request asks for the rest, and
 * each chunk is written at the matching file offset. The state field (INIT, DOWNLOADING, PAUSE,
 * WAIT, ERROR) is shared between the caller's thread and the worker thread: pause() sets it and
 * the worker stops at its next chunk. Progress and failure go to mHandler as messages 1 and 2, and
 * the byte count is written back to the database when the worker ends.
 */
package com.brinofen.ivrclient.down;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.ToastUtil;

public class Downloader {
	public static final int INIT = 1, DOWNLOADING = 2, PAUSE = 3, WAIT = 4,
			ERROR = 5;
	private String urlstr;
	private String localfile;
	private Handler mHandler;
	private MyThread thread;
	private int state = INIT;
	private Context context;
	private int fileSize, completeSize;

	/**
	 * fileSize is also the end of the requested byte range; completeSize is replaced from the
	 * database when the download starts.
	 */
	Downloader(String urlstr, String localfile, Context context,
			Handler mHandler, int fileSize, int completeSize) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.mHandler = mHandler;
		this.context = context;
		this.fileSize = fileSize;
		this.completeSize = completeSize;
		init();
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	public boolean isWaiting() {
		return state == WAIT;
	}

	public boolean isPause() {
		return state == PAUSE;
	}

	public boolean isError() {
		return state == ERROR;
	}

	/**
	 * Re-creates the placeholder file if needed, then loads the saved byte count for this URL;
	 * single quotes in the URL are doubled for the SQL text. A missing row or an empty or null
	 * value gives 0, while a non-numeric value makes parseInt throw.
	 */
	public void getDownloaderInfors() {
		init();
		String C_Num = "0";
		BaseInfo info = SQLiteManager.getInstance().getBaseInfo(
				"TB_DOWNLOAD_LIST",
				DBTableInfo.COL_BUSINESS_DETAIL_RECORD,
				"voiceurl='" + urlstr.replace("'", "''") + "'");
		if (info != null) {
			C_Num = (String) info.getInfo("DL_CNUM");
		}
		if (C_Num == null || C_Num.equals("")) {
			C_Num = "0";
		}
		completeSize = Integer.parseInt(C_Num);
	}

	/**
	 * Only when external storage is present and the file is missing, creates the folder and a
	 * one-byte file, so that later writes at an offset have a file to open. Errors are only
	 * logged.
	 */
	private void init() {
		try {
			if (FileUtils.isHaveSDCard()) {
				File file = new File(localfile);
				if (!file.exists()) {
					MyApplication.getInstance().createFileDir();
					file.createNewFile();
					RandomAccessFile fileaccess = new RandomAccessFile(file,
							"rwd");
					fileaccess.setLength(1);
					fileaccess.close();
				}
			}

		} catch (IOException e) {
			LogUtil.e(e);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Does nothing while already DOWNLOADING; otherwise the setup and start run on the HBaseApp
	 * worker instead of the caller's thread.
	 */
	public void download() {
		if (state != DOWNLOADING) {
			state = DOWNLOADING;
			HBaseApp.post2WorkRunnable(new Runnable() {

				@Override
				public void run() {
					DownloadProgress.getInstance().setStatus(urlstr);
					// If the local file is gone, the saved count is reset to 0 in the table and
					// the list so the download starts over; getDownloaderInfors then recreates the
					// file and reads that 0.
					if (FileUtils.isHaveSDCard()
							&& !FileUtils.isFileExist(localfile)) {
						ContentValues values = new ContentValues();
						values.put("DL_CNUM", "0");
						SQLiteManager.getInstance().updateBaseInfo(
								"TB_DOWNLOAD_LIST", values,
								"BR_FNAME='" + localfile.replace("'", "''") + "'");
						MyApplication.getInstance().getDownLoaderList()
								.changeHaveDown(urlstr, 0);
						getDownloaderInfors();
					} else {
						getDownloaderInfors();
						MyApplication.getInstance().getDownLoaderList()
								.changeHaveDown(urlstr, completeSize);
					}
					// Interrupts any earlier worker; it stops at its next chunk without sending an
					// error message.
					if (thread != null) {
						thread.interrupt();
						thread = null;
					}
					// Starts at position 0 and ends at fileSize, resuming from completeSize bytes
					// in.
					thread = new MyThread(0, fileSize, completeSize, urlstr);
					thread.start();
				}
			});
		}
	}

	/**
	 * pause, error, reset and waitDown only change state and notify listeners; a running worker
	 * reacts only to PAUSE.
	 */
	public void pause() {
		state = PAUSE;
		DownloadProgress.getInstance().setStatus(urlstr);
	}

	public void error() {
		state = ERROR;
		DownloadProgress.getInstance().setStatus(urlstr);
	}

	public void reset() {
		state = INIT;
		DownloadProgress.getInstance().setStatus(urlstr);
	}

	public void waitDown() {
		state = WAIT;
		DownloadProgress.getInstance().setStatus(urlstr);
	}

	public class MyThread extends Thread {
		private String urlstr;
		private int startPos;
		private int endPos;
		private int compeleteSize;

		/**
		 * 下载线程构造方法
		 * 
		 * @param urlstr
		 *            下载地址
		 * @param startPos
		 *            本线程开始下载的位置
		 * @param endPos
		 *            本线程结束的位置
		 * */
		public MyThread(int startPos, int endPos, int compeleteSize,
				String urlstr) {
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
		}

		@Override
		public void run() {
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				URL url = new URL(urlstr);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				// Example: fileSize 1000 and 400 bytes saved give "bytes=400-1000", and the file
				// is written from offset 400.
				connection.setRequestProperty("Range", "bytes="
						+ (startPos + compeleteSize) + "-" + endPos);
				// 设置获取实体数据的范围 如果超过了实体数据的大小会自动返回实际的数据大小
				randomAccessFile = new RandomAccessFile(localfile, "rwd");
				randomAccessFile.seek(startPos + compeleteSize);
				// 获取文件下载流同步写入文件内
				is = connection.getInputStream();
				// 4096-byte buffer; each chunk is checked and then written before the next read.
				byte[] buffer = new byte[1024 << 2];
				int length = -1;
				while ((length = is.read(buffer)) != -1) {
					// These checks come after the read, so the chunk just read is not written when
					// the loop stops.
					if (state == PAUSE) {
						break;
					}
					if (isInterrupted()) {
						break;
					}
					// A missing card or a full disk shows a toast, sets PAUSE and throws, so the
					// catch sends message 2 but keeps the PAUSE state.
					if (!FileUtils.isHaveSDCard()) {
						ToastUtil.showMessage(context,
								context.getString(R.string.no_sdcard));
						state = PAUSE;
						throw new Exception();
					}
					if (!FileUtils.getAvailaleDisk()) {
						ToastUtil
								.showMessage(
										context,
										context.getString(R.string.not_enough_sdcard));
						state = PAUSE;
						throw new Exception();
					}
					randomAccessFile.write(buffer, 0, length);
					compeleteSize += length;
					if (mHandler != null) {
						Message message = Message.obtain();
						// arg1 is the size of this chunk, not the running total.
						message.what = 1;
						message.obj = urlstr;
						message.arg1 = length;
						mHandler.sendMessage(message); // 不要阻塞
					}

				}

			} catch (Exception e) {
				LogUtil.e(e);
				// An interrupted worker returns without a message, although finally still saves
				// the count.
				if (isInterrupted()) {
					return;
				}
				// Any other failure becomes ERROR unless the state is already PAUSE.
				if (state != PAUSE) {
					state = ERROR;
				}
				if (mHandler != null) {
					Message message = Message.obtain();
					message.what = 2;
					message.obj = urlstr;
					mHandler.sendMessage(message); // 不要阻塞
				}
			} finally {
				if (randomAccessFile != null) {
					try {
						randomAccessFile.close();
					} catch (IOException e) {
						LogUtil.e(e);
					}
				}
				// Saves the byte count on every exit (finished, paused, interrupted or failed), so
				// the next start resumes from it.
				SQLiteManager.getInstance().updateLoadingNum(urlstr,
						compeleteSize);
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						LogUtil.e(e);
					}
				}

			}
		}
	}
}
