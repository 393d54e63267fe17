/*
 * Imports serialized BaseInfo records from files on external storage into the TB_DOWNLOAD_LIST
 * table, then reports the outcome on the same screen. Pressing the confirm button starts a
 * one-second timer that advances the progress bar. It also hands the import to
 * HBaseApp.post2WorkRunnable, which builds the file list, deserializes the records, sorts them by
 * id and saves them. Every path ends by sending message 1 to the handler, which shows the finished
 * panel and branches on import_flag, where -1 means failure. The skip and finished buttons both
 * open IVRClientActivity and close this one; the back key is swallowed.
 */
package com.brinofen.ivrclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.data.Constant;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.BaseInfoInputStream;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.PreferencesUtils;

/**
 * The activity is its own click listener; initView registers it on the confirm, skip and finished
 * controls, and onClick dispatches by view id.
 */
public class IVRClientImportActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * intent标志
	 */
	private int INTENT_FLAG = 1;
	/**
	 * 进度条
	 */
	private ProgressBar progressBar;
	/**
	 * 进度
	 */
	private int progress = 0;
	/**
	 * 返回标志
	 */
	private long import_flag = 1;
	/**
	 * 控件
	 */
	private ImageView import_text_01, import_text_02, import_text_03;
	private TextView import_Number, import_fail_text;
	private Button import_sure;
	private Button finished;
	private TextView import_skip;
	private TextView goto_downloaded1, goto_downloaded2, goto_downloaded3;
	/**
	 * 导入版块
	 */
	private RelativeLayout import_progress, import_finished;
	/**
	 * 进度计时器
	 */
	private Timer timer;

	/**
	 * 需要导入Bean文件的list
	 */
	private List needToImportFileList;

	/**
	 * 导入的数据
	 */
	private List importList;

	/**
	 * Built with the no-argument constructor while the activity is created, so it runs on that
	 * thread's looper; the timer and the import work reach the views only by sending message 2 and
	 * message 1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			/** 导入结束更改相应的文本 */
			if (msg != null && msg.what == 1) {
				import_text_02.setVisibility(View.GONE);
				import_progress.setVisibility(View.GONE);
				import_finished.setVisibility(View.VISIBLE);
				import_text_03.setVisibility(View.VISIBLE);
				// -1 is set directly when no SD card is found or the file list is empty; any other
				// value, including the initial 1 or whatever saveDate returned, takes the success
				// branch.
				if ((int) import_flag == -1) {
					MyApplication.getInstance();
					List urlList = new ArrayList();
					String size = "0";
					// The count is stored as a string under importSIZE and defaults to "0", so
					// with no entry both loops do nothing; with "2" the URLs come from importURL0
					// and importURL1.
					if (PreferencesUtils.getString(IVRClientImportActivity.this, "importSIZE") != null) {
						size = PreferencesUtils.getString(IVRClientImportActivity.this, "importSIZE");
					}
					int intSize = Integer.valueOf(size);
					for (int i = 0; i < intSize; i++) {
						String importURL = PreferencesUtils.getString(IVRClientImportActivity.this, "importURL" + i);
						urlList.add(importURL);
					}

					for (int i = 0; i < urlList.size(); i++) {
						String url = (String) urlList.get(i);
						// Only URLs already present in TB_DOWNLOAD_LIST are deleted, matched on
						// voiceurl, when the import is reported as failed.
						if (SQLiteManager.getInstance().isHasInfors("TB_DOWNLOAD_LIST", url)) {
							// 转义单引号，防止拼接出错误的条件语句
							SQLiteManager.getInstance().deteleBaseInfo("TB_DOWNLOAD_LIST",
									"voiceurl='" + String.valueOf(url).replace("'", "''") + "'");
						}
					}
					import_text_03.setBackgroundResource(R.drawable.import_text_04);
					finished.setBackgroundResource(R.drawable.btn_sure);
					import_Number.setText("导入失败，新增0首内容");
					goto_downloaded1.setVisibility(View.GONE);
					goto_downloaded2.setVisibility(View.GONE);
					goto_downloaded3.setVisibility(View.GONE);
					import_fail_text.setVisibility(View.VISIBLE);
					// showPopup ends up true after a failure, the same as after a skip, and false
					// after a success.
					PreferencesUtils.putBoolean(IVRClientImportActivity.this, "showPopup", true);
				} else {
					PreferencesUtils.putBoolean(IVRClientImportActivity.this, "showPopup", false);
					// importList is the sorted list; when readFromSD returned null it became an
					// empty list, so this branch can still report 0 new items.
					import_Number.setText("导入完毕，新增" + importList.size() + "首内容");
					import_text_03.setBackgroundResource(R.drawable.import_text_03);
				}

			}

			/** 导入进度 */
			if (msg != null && msg.what == 2) {
				// Sets the bar to the value before incrementing, so ticks at 0, 1, 2 and 3 seconds
				// set 0, 1, 2 and 3; after the fourth tick progress is 4 and the timer stops with
				// the bar at its max.
				progressBar.setProgress(progress++);
				if (progress == 4) {
					timer.cancel();
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import);
		initView();
	}

	private void initView() {
		import_text_01 = (ImageView) findViewById(R.id.import_text_01);
		import_text_02 = (ImageView) findViewById(R.id.import_text_02);
		import_text_03 = (ImageView) findViewById(R.id.import_text_03);
		import_Number = (TextView) findViewById(R.id.import_Number);
		import_fail_text = (TextView) findViewById(R.id.import_fail_text);
		import_sure = (Button) findViewById(R.id.import_sure);
		import_skip = (TextView) findViewById(R.id.import_skip);
		finished = (Button) findViewById(R.id.finished);
		import_progress = (RelativeLayout) findViewById(R.id.import_progress);
		import_finished = (RelativeLayout) findViewById(R.id.import_finished);
		progressBar = (ProgressBar) findViewById(R.id.import_progressBar);
		goto_downloaded1 = (TextView) findViewById(R.id.goto_downloaded1);
		goto_downloaded2 = (TextView) findViewById(R.id.goto_downloaded2);
		goto_downloaded3 = (TextView) findViewById(R.id.goto_downloaded3);
		// A max of 3 pairs with the four timer ticks and the 3000 ms sleep after saving, so the
		// bar fills in about the time the worker waits.
		progressBar.setMax(3);
		progressBar.setProgress(0);
		finished.setOnClickListener(this);
		import_sure.setOnClickListener(this);
		import_skip.setOnClickListener(this);
	}

	/** 获得要导入的Bean文件的File集合 */
	private List getImportList() {
		List needToImportFileList = new ArrayList();
		List importList = ConstantTools.checkImport(this);
		// Each name from ConstantTools.checkImport maps to name + ".pdat" in the sdata folder
		// under Constant.PAHT_ROOT; a null or empty result yields an empty list, which the worker
		// treats as failure.
		if (importList != null && importList.size() > 0) {
			for (int i = 0; i < importList.size(); i++) {
				String fileName = (String) importList.get(i);
				needToImportFileList.add(new File(Constant.PAHT_ROOT + "/sdata", fileName + ".pdat"));
			}
		} else {
			return needToImportFileList;
		}

		return needToImportFileList;
	}

	/** 读取文件 */
	public List readFromSD(List needToImportFileList) {
		// Reads only the first object from each file, in list order; a missing file or any read
		// error discards everything read so far and returns null.
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		List importList = new ArrayList();
		try {
			for (int i = 0; i < needToImportFileList.size(); i++) {
				File ordfile = (File) needToImportFileList.get(i);
				if (ordfile.exists()) {
					fis = new FileInputStream(ordfile);
					ois = new BaseInfoInputStream(fis);

					try {
						BaseInfo baseInfo = (BaseInfo) ois.readObject();
						importList.add(baseInfo);
					} catch (Exception e1) {
						e1.printStackTrace();
						return null;
					}

				} else {
					return null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null && ois != null) {
				try {
					fis.close();
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return importList;

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/** 点击跳过 */
		case R.id.import_skip:
			// Skipping sets showPopup to true, as a failed import does, and leaves without
			// importing anything.
			PreferencesUtils.putBoolean(IVRClientImportActivity.this, "showPopup", true);
			Intent intent3 = new Intent(IVRClientImportActivity.this, IVRClientActivity.class);
			startActivity(intent3);
			finish();
			break;

		/** 点击确定 */
		case R.id.import_sure:
			import_text_01.setVisibility(View.GONE);
			import_sure.setVisibility(View.GONE);
			import_skip.setVisibility(View.GONE);
			import_progress.setVisibility(View.VISIBLE);
			import_text_02.setVisibility(View.VISIBLE);

			// Without an SD card, no timer or work is started and the failure screen is shown at
			// once.
			if (FileUtils.isHaveSDCard()) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				}, 0, 1000);
				HBaseApp.post2WorkRunnable(new Runnable() {

					@Override
					public void run() {
						// The SD card is checked again here because it can be removed between the
						// click and the moment this runs.
						if (FileUtils.isHaveSDCard()) {
							needToImportFileList = getImportList();
							if (needToImportFileList != null && needToImportFileList.size() > 0) {
								importList = readFromSD(needToImportFileList);
								importList = sortImportlist(importList);
								import_flag = SQLiteManager.getInstance().saveDate("TB_DOWNLOAD_LIST", importList);
								try {
									// Holds back the finish message for 3 seconds, so the progress
									// bar can reach its end before the handler hides it.
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								// An empty file list counts as failure and returns before the
								// shared send below.
								import_flag = -1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
								return;

							}

							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} else {
							import_flag = -1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							return;

						}
					}
				});
			} else {
				import_flag = -1;
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}

			break;

		/** 完成的点击事件 */
		case R.id.finished:
			Intent intent2 = new Intent(IVRClientImportActivity.this, IVRClientActivity.class);
			startActivity(intent2);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 对传入的list集合里面的Baseinfo进行重新排序
	 * 
	 * @param list
	 * @return
	 */
	protected List<BaseInfo> sortImportlist(List<BaseInfo> list) {
		// Returns a new list; null or empty input gives an empty list, which is how a null from
		// readFromSD reaches saveDate as an empty list.
		List<BaseInfo> reList = new ArrayList<BaseInfo>();
		if (list != null && list.size() > 0) {
			HashMap<String, BaseInfo> sortmap = new HashMap<String, BaseInfo>();
			List<String> sortList = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				BaseInfo baseInfo = list.get(i);
				String id = (String) baseInfo.getInfo("id");
				// 构成 map 映射表
				sortmap.put(id, baseInfo);
				// 构成 list 集合，对 id 进行排序
				sortList.add(id);
			}
			// This is a string sort, so ids "9", "10" and "2" come out as "10", "2", "9".
			// Duplicate ids keep only the last BaseInfo in the map, and that record then appears
			// once per duplicate.
			Collections.sort(sortList);
			for (int i = 0; i < sortList.size(); i++) {
				BaseInfo baseInfo = sortmap.get(sortList.get(i));
				reList.add(baseInfo);
			}
			sortmap.clear();
			sortList.clear();
			return reList;
		} else {
			return reList;
		}
	}

	/** 屏蔽手机返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, leaving the skip and finished buttons as the only
		// ways off this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
