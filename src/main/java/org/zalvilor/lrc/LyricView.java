/*
 * Shows time-synced lyrics in an Android view, with the line currently sung highlighted and
 * centred. setInfo takes the track record and decides whether a lyric entry exists. initLrc and
 * ReadSDLrc then either parse a local file through read or download the file first on the app's
 * worker thread. read turns LRC timestamp tags into lrc_map, indexed in time order, and sets a
 * display state. SelectIndex(time) picks the current line, and onDraw draws that line with up to
 * two neighbours on each side. Otherwise onDraw shows a status message, the tip bitmap, or a tip
 * string, which takes priority over everything else.
 */
package org.zalvilor.lrc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.data.Constant;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zalvilor.utils.FileUtils;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.ScreenUtil;
import org.zalvilor.utils.StringUtils;

public class LyricView extends View {
	private final String LOGTAG = "LyricView";
	private float mX;
	private float offsetY, touchX, touchY;
	/**
	 * Keys run 0..n-1 in ascending begin time, so a key is a display position, not a timestamp.
	 */
	private TreeMap<Integer, LRCbean> lrc_map;
	private String tips = "";
	private BaseInfo info = null;
	private int maxTextNum = 18;
	/**
	 * Starts at -1, which matches none of the STATE_ constants, so onDraw shows the tip bitmap
	 * until a state is set.
	 */
	private byte state = -1;
	int curTime = 0;
	boolean hasLrc = false;
	/** 没有读SD中的歌词文件 */
	public final static byte STATE_LOADING = 0x0;
	/** 有SD中的歌词文件 */
	public final static byte STATE_NOMAL = 0x1;
	/** 查无歌词 */
	public final static byte STATE_NODATA = 0x2;
	/** 歌词访问错误 */
	public final static byte STATE_FILE_ERR = 0x3;
	/** 加载错误 */
	public final static byte STATE_LOADING_ERR = 0x4;
	/** 没有SD卡 */
	public final static byte STATE_NO_SDCARD = 0x5;
	/** 歌词下载失败 */
	public final static byte STATE_DOWNLOAD_FAIL = 0x6;
	boolean isTips = false;
	private boolean blScrollView = false;
	public LyricView(Context context) {
		super(context);
		init(context);
	}
	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseInfo getInfo() {
		return info;
	}

	/**
	 * 设置歌词和UI显示信息
	 * 
	 * @param info
	 */
	public void setInfo(BaseInfo info) {
		// If the same lyric string arrives again, the method returns here, so the parsed lines and
		// the current position survive.
		if (this.info != null && info != null) {
			Object obj_lrc_cur = this.info.getInfo("lyric");
			Object obj_lrc_in = info.getInfo("lyric");
			if (obj_lrc_cur != null && obj_lrc_in != null) {
				String lrc_cur = (String) obj_lrc_cur;
				String lrc_in = (String) obj_lrc_in;
				if (lrc_cur.equals(lrc_in)) {
					return;
				}
			}
		}
		this.info = info;
		if (this.info != null) {
			Object obj_lrc_cur = this.info.getInfo("lyric");
			if (obj_lrc_cur != null && !((String) obj_lrc_cur).equals("")) {
				hasLrc = true;
			} else {
				hasLrc = false;
			}
		} else {
			hasLrc = false;
		}
		if (lrc_map != null) {
			lrc_map.clear();
		}
		// Runs before the map is refilled. With an empty map and a normal state, the index is
		// clamped back to 0.
		SelectIndex(0);
		initLrc();
		setTip(null);
	}

	/**
	 * 初始化歌词状态
	 */
	public void initLrc() {
		// Storage is checked first, so a missing card wins over a missing track record.
		if (!FileUtils.isHaveSDCard()) {
			setState(STATE_NO_SDCARD);
		} else if (info != null) {
			setState(STATE_LOADING);
			ReadSDLrc(true, false);
		} else {
			setState(STATE_NODATA);
		}
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
		// The redraw is posted rather than called directly, which lets read and the download task
		// change state from a worker thread.
		post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}

		});
	}

	public void setTip(String tips) {
		// A non-empty tip triggers a redraw only when its text changes. Clearing triggers one only
		// if a tip was showing.
		if (tips != null && !tips.equals("")) {
			isTips = true;
			if (!tips.equals(this.tips)) {
				this.tips = tips;
				post(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}

				});
			}
		} else {
			if (isTips) {
				isTips = false;
				post(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}

				});
			}
			this.tips = "";
		}
	}

	protected void onDraw(Canvas canvas) {
		// A tip hides lyrics and status text entirely. super.onDraw is then skipped.
		if (isTips) {
			paint.setTextSize(this.SIZEWORD);
			paint.setAlpha(255);
			canvas.drawText(tips, mX, center, paint);
		} else {
			switch (state) {
			case STATE_NOMAL: {
				paintHL.setTextSize(this.SIZEWORD);
				paintHL.setShadowLayer(3, 2, 1, 0x33000000);
				paint.setTextSize(this.SIZEWORD);
				paint.setShadowLayer(3, 2, 1, 0x33000000);
				// lrcIndex comes from SelectIndex and may have no entry yet, so the lookup is
				// null-checked.
				LRCbean temp = lrc_map.get(lrcIndex);
				int temp_beginTime = -1;
				if (temp != null) {
					canvas.drawText(temp.lrc, mX, center, paintHL);
					temp_beginTime = temp.begintime;
				}

				for (int i = lrcIndex - 1, indext = 0; i >= 0 && indext < 2; i--, indext++) {
					LRCbean temp1 = lrc_map.get(i);
					if (center - (SIZEWORD + INTERVAL) * (lrcIndex - i) < 0) {
						break;
					} else {
						if (temp1 != null) {
							// Earlier lines whose begin time is within 9 ms of the current one are
							// also highlighted. These are wrapped pieces of the same lyric line,
							// which read stamps at consecutive milliseconds.
							if (temp_beginTime != -1
									&& temp1.getBeginTime() - temp_beginTime < 10
									&& temp1.getBeginTime() - temp_beginTime > -10) {
								canvas.drawText(
										temp1.lrc,
										mX,
										center
												- (SIZEWORD + INTERVAL)
												* (lrcIndex - i), paintHL);
							} else {
								canvas.drawText(
										temp1.lrc,
										mX,
										center
												- (SIZEWORD + INTERVAL)
												* (lrcIndex - i), paint);
							}
						}
					}
				}
				// Draws up to two following lines below the current one. Nothing is drawn below
				// the bottom edge of the view.
				for (int i = lrcIndex + 1, indext = 0; i < lrc_map.size()
						&& indext < 2; i++, indext++) {
					LRCbean temp1 = lrc_map.get(i);
					if (center + (SIZEWORD + INTERVAL) * (i - lrcIndex) > getHeight()) {
						break;
					} else {
						if (temp1 != null) {
							canvas.drawText(temp1.lrc, mX, center
									+ (SIZEWORD + INTERVAL) * (i - lrcIndex),
									paint);
						}

					}
				}
				break;

			}
			// When hasLrc is false, each status case skips its break and falls through to the
			// default tip bitmap. NODATA and DOWNLOAD_FAIL go straight there.
			case STATE_NO_SDCARD: {
				if (hasLrc) {
					paint.setTextSize(this.SIZEWORD);
					paint.setAlpha(255);
					canvas.drawText("没有存储卡，歌词暂时无法显示！", mX, center, paint);
					break;
				}
			}
			case STATE_LOADING: {
				if (hasLrc) {
					paint.setTextSize(this.SIZEWORD);
					paint.setAlpha(255);
					canvas.drawText("歌词加载中...", mX, center, paint);
					break;
				}
			}
			case STATE_FILE_ERR: {
				if (hasLrc) {
					paint.setTextSize(this.SIZEWORD);
					paint.setAlpha(255);
					canvas.drawText("歌词文件打开错误", mX, center, paint);
					break;
				}
			}
			case STATE_LOADING_ERR: {
				if (hasLrc) {
					paint.setTextSize(this.SIZEWORD);
					paint.setAlpha(255);
					canvas.drawText("加载错误", mX, center, paint);
					break;
				}
			}
			default: {
				try {
					// Java evaluates arguments left to right, so getBitmap() sets bitmapTipW
					// before the x offset is computed, even on the first draw.
					canvas.drawBitmap(getBitmap(), mX - bitmapTipW / 2, center,
							paint);
				} catch (OutOfMemoryError e) {
					paint.setTextSize(this.SIZEWORD);
					paint.setAlpha(255);
					canvas.drawText("加载失败", mX, center, paint);
				}
				break;
			}
			}
			super.onDraw(canvas);
		}
	}

	public void gc() {
	}

	Bitmap bitmap;
	int bitmapTipW;

	public Bitmap getBitmap() {
		// Decodes lazily and decodes again if the bitmap has been recycled. A decode
		// OutOfMemoryError surfaces in onDraw, which draws text instead.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(getContext()
					.getResources(), R.drawable.player_lrc_tips);
			bitmapTipW = bitmap.getWidth();
		}
		return bitmap;
	}

	private int SIZEWORD = 25;
	private int INTERVAL = 16;
	Paint paint = new Paint(); // 非当前歌词
	Paint paintHL = new Paint(); // 当前歌词

	private void init(Context context) {
		ScreenUtil screenUtil = new ScreenUtil();
		lrc_map = new TreeMap<Integer, LRCbean>();
		offsetY = 320;
		// Text size scales with screen width: a 720-pixel-wide screen gives 36.
		SIZEWORD = screenUtil.getWidth(context) / 20;
		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Lines other than the current one are drawn partly transparent. The highlight paint gets
		// full alpha after its colour is set.
		paint.setAlpha(180);

		paintHL = new Paint();
		paintHL.setTextAlign(Paint.Align.CENTER);
		paintHL.setColor(0x74FF);
		paintHL.setAntiAlias(true);
		paintHL.setAlpha(255);
	}

	int center = 300;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every text line is laid out relative to this vertical middle: earlier lines above it,
		// later lines below it.
		center = getMeasuredHeight() / 2; // 确定字的坐标中心Y点
	}

	public void SetTextSize() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Both paints align to the centre, so mX is the horizontal midpoint of every line.
		mX = w * 0.5f;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private Float SpeedLrc() {
		float speed = 0F;
		// Example: offsetY 320, SIZEWORD 25, INTERVAL 16 and lrcIndex 0 give 320, which is above
		// 220, so the speed is (320 - 220) / 20 = 5.
		if (offsetY + (SIZEWORD + INTERVAL) * lrcIndex > 100 + 120) {
			speed = ((offsetY + (SIZEWORD + INTERVAL) * lrcIndex) - 100 - 120) / 20;
		} else if (offsetY + (SIZEWORD + INTERVAL) * lrcIndex < 100 + 20) {
			speed = 0F;
			Log.i("speed", "speed is too fast!!!");
		}
		return speed;

	}

	public boolean SelectIndex(int time) {
		curTime = time;
		if (state == STATE_NOMAL) {
			int perIndex = lrcIndex;
			LRCbean temp = null;
			lrcIndex = 0;
			// Counts entries that started strictly before time, then subtracts one. With begin
			// times 0, 5000 and 9000, time 6000 counts 2, giving index 1. Time 0 counts 0, and the
			// index is clamped to 0.
			for (int i = 0; i < lrc_map.size(); i++) {
				temp = lrc_map.get(i);
				if (temp != null) {
					if (temp.begintime < time) {
						lrcIndex++;
					}
				}
			}
			lrcIndex = lrcIndex - 1;
			if (lrcIndex < 0) {
				lrcIndex = 0;
			}
			// True only when the current line changed, which callers can use to decide on a
			// redraw.
			return perIndex != lrcIndex;
		}
		return false;
	}

	private int lrcIndex = 0;

	private boolean read(final String file) {
		TreeMap<Integer, LRCbean> lrc_read = new TreeMap<Integer, LRCbean>();
		if (file != null && !file.equals("")) {
			File saveFile = new File(file);
			try {
				// A missing file or a path that is not a plain file sets a state but still returns
				// true, so ReadSDLrc does not retry.
				if (!saveFile.exists()) {
					setState(STATE_DOWNLOAD_FAIL);
					return true;
				} else if (!saveFile.isFile()) {
					setState(STATE_NODATA);
					return true;
				}
				FileInputStream stream = new FileInputStream(saveFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						stream, "UTF-8"));
				String lrcContenet = null;
				String s;
				int i = 0;
				Pattern pattern = Pattern.compile("\\d{2}");
				String tmpstr;
				Matcher matcher = null;
				while ((s = br.readLine()) != null) {
					try {
						// Brackets are rewritten so tags become segments: "[01:02.50]Hello"
						// becomes "01:02.50@Hello", which splits into "01:02.50" and "Hello".
						s = s.replace("[", "");
						s = s.replace("]", "@");
						String splitStrs[] = s.split("@");
						// A line ending in a tag has no text. String.split drops the trailing
						// empty segment, so every segment is a timestamp and each gets an empty
						// entry.
						if (s.endsWith("@")) {
							for (int k = 0; k < splitStrs.length; k++) {
								String str = splitStrs[k];
								str = str.replace(":", ".");
								str = str.replace(".", "@");
								String splitTime[] = str.split("@"); // 将时间分割成一个数字组
								// The minutes field must be exactly two digits. Metadata tags such
								// as "[ti:Title]" split into "ti" and "Title", fail the match, and
								// are skipped.
								matcher = pattern.matcher(splitTime[0]);
								if (splitTime.length > 2
										&& matcher.matches()) {
									int m = Integer.parseInt(splitTime[0]);
									int s2 = Integer.parseInt(splitTime[1]);
									int ms = Integer.parseInt(splitTime[2]);
									// "01@02@50" gives (1*60 + 2)*1000 + 50*10 = 62500 ms, because
									// the third field is read as hundredths of a second.
									int currTime = (m * 60 + s2) * 1000 + ms
											* 10;
									LRCbean item1 = new LRCbean();
									item1.begintime = currTime;
									item1.lrc = "";
									// lrc_read is keyed by time, so a later entry with the same
									// timestamp replaces an earlier one.
									lrc_read.put(currTime, item1);
								} else if (splitTime.length == 2
										&& matcher.matches()) {
									int m = Integer.parseInt(splitTime[0]);
									int s2 = Integer.parseInt(splitTime[1]);
									int currTime = (m * 60 + s2) * 1000;
									LRCbean item1 = new LRCbean();
									item1.begintime = currTime;
									item1.lrc = "";
									lrc_read.put(currTime, item1);
								}
							}

						} else {
							// The text is the last segment. Every tag before it on the same line
							// maps to that same text, so "[00:10.00][00:20.00]Hi" yields two
							// entries.
							lrcContenet = splitStrs[splitStrs.length - 1];
							for (int j = 0; j < splitStrs.length - 1; j++) {
								tmpstr = splitStrs[j];
								tmpstr = tmpstr.replace(":", ".");
								tmpstr = tmpstr.replace(".", "@");
								String splitTime[] = tmpstr.split("@"); // 将时间分割成一个数字组
								matcher = pattern.matcher(splitTime[0]);
								if (splitTime.length > 2
										&& matcher.matches()) {
									int m = Integer.parseInt(splitTime[0]);
									int s2 = Integer.parseInt(splitTime[1]);
									int ms = Integer.parseInt(splitTime[2]);
									int currTime = (m * 60 + s2) * 1000 + ms
											* 10;
									LRCbean item1 = new LRCbean();
									item1.begintime = currTime;
									item1.lrc = lrcContenet;
									int contentLength = lrcContenet.length();
									// Text longer than maxTextNum is wrapped. For 40 characters,
									// ceil(40/18) = 3 pieces, each ceil(40/3) = 14 long: 0-14,
									// 14-28 and 28-40.
									int changeToLineNum = (int)Math.ceil((double)contentLength/maxTextNum);
									if(changeToLineNum<=1){
										lrc_read.put(currTime, item1);
									}else{
										int Textnum = (int)Math.ceil((double)contentLength/changeToLineNum);
										for(int k=1;k<=changeToLineNum;k++){
											LRCbean item2 = new LRCbean();
											// Each piece starts one millisecond after the previous
											// one, which keeps the pieces in order in the TreeMap.
											item2.begintime = currTime + k - 1;
											item2.lrc = lrcContenet.substring(Textnum*(k-1), Textnum*k>contentLength?contentLength:Textnum*k); 
											lrc_read.put(item2.begintime, item2);
										}
									}
									i += 1;
								} else if (splitTime.length == 2
										&& matcher.matches()) {
									int m = Integer.parseInt(splitTime[0]);
									int s2 = Integer.parseInt(splitTime[1]);
									int currTime = (m * 60 + s2) * 1000;
									LRCbean item1 = new LRCbean();
									item1.begintime = currTime;
									item1.lrc = lrcContenet;
									int contentLength = lrcContenet.length();
									int changeToLineNum =  (int)Math.ceil((double)contentLength/maxTextNum);
									if(changeToLineNum<=1){
										lrc_read.put(currTime, item1);
									}else{
										// In the minutes:seconds form, the piece length uses
										// integer division instead of ceil.
										int Textnum = lrcContenet.length()/ changeToLineNum;
										for(int k=1;k<=changeToLineNum;k++){
											LRCbean item2 = new LRCbean();
											item2.begintime = currTime + k - 1;
											item2.lrc = lrcContenet.substring(Textnum*(k-1), Textnum*k>contentLength?contentLength:Textnum*k); 
											lrc_read.put(item2.begintime, item2);
										}
									}
									i += 1;
								}
							}
						}
					} catch (Exception e) {
						LogUtil.e(LOGTAG, "read lrc file Exception");
						LogUtil.e(e);
						// Any parse or index failure on a line marks a file error and deletes the
						// file. It returns false, which lets ReadSDLrc try once more.
						setState(STATE_FILE_ERR);
						saveFile.delete();
						return false;
					}
				}

				stream.close();

				// The TreeMap iterates in ascending time. Each entry is stored at the next index,
				// together with the gap until the following line.
				lrc_map.clear();
				// 按时间顺序编号，并计算每行歌词与下一行的时间差
				int j = 0;
				LRCbean oldval = null, val = null;
				Iterator<?> iterator = lrc_read.keySet().iterator();
				while (iterator.hasNext()) {
					Object ob = iterator.next();
					val = lrc_read.get(ob);
					if (null == oldval) {
						oldval = val;
					} else {

						LRCbean item1 = new LRCbean();
						item1 = oldval;

						// Begin times 1000, 4000 and 6500 give index 0 with timeline 3000 and
						// index 1 with 2500. Index 2 is added by the last-entry check below.
						item1.timeline = val.begintime - oldval.begintime;
						lrc_map.put(new Integer(j), item1);

						oldval = val;
						j++;
					}
					// The final entry has no successor, so it is stored here with its timeline
					// unset. A file with one timestamp takes only this path.
					if(!iterator.hasNext()){
						lrc_map.put(new Integer(j), val);
					}
				}

			} catch (FileNotFoundException e) {
				LogUtil.e(LOGTAG, "read lrc file FileNotFoundException");
				setState(STATE_FILE_ERR);
				saveFile.delete();
				return false;
			} catch (IOException e) {
				LogUtil.e(LOGTAG, "read lrc file IOException");
				setState(STATE_LOADING_ERR);
				saveFile.delete();
				return false;
			}
			// An empty file, or one with no valid tags, leaves the map empty and ends in NODATA.
			if (lrc_map.size() > 0) {
				setState(STATE_NOMAL);
			} else {
				setState(STATE_NODATA);
			}
		} else {
			setState(STATE_DOWNLOAD_FAIL);
		}
		return true;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	private void ReadSDLrc(boolean needDownloadLrc, final boolean isAgin) {
		if (info != null) {
			// A local copy is taken so the background task keeps working on this track even if
			// setInfo replaces the field meanwhile.
			BaseInfo info = this.info;
			Object oLyric = info.getInfo("BR_FNAME_LYRIC");
			String lrcPath = (String) oLyric;
			if (!StringUtils.isEmpty(lrcPath)
					&& !lrcPath.toLowerCase().equals("null") 
					&& FileUtils.isFileExist(lrcPath)) {
				// read deletes the file when it returns false, so the second pass may take the
				// download branch. isAgin stops further retries.
				if (!read(lrcPath) && !isAgin) {
					ReadSDLrc(true, true);
				} else {
					setState(STATE_NOMAL);
				}
			} else {
				setState(STATE_LOADING);
				if (needDownloadLrc) {
					HBaseApp.post2WorkRunnable(new Runnable() {
						@Override
						public void run() {
							// 下载歌词
							HttpDownloader downLoader = new HttpDownloader();
							// The file is saved under the root's lrc folder as the track name plus
							// ".ldat". An empty or null result means no lyric could be fetched.
							String path = downLoader.downfile(
									(String) info.getInfo("lyric"),
									Constant.PAHT_ROOT + "/lrc" + "/",
									(String) info.getInfo("name")
											+ ".ldat");
							if (path == null || path.equals("")) {
								setState(STATE_NODATA);
							} else {
								// The saved path is stored in the record, so later ReadSDLrc calls
								// read it locally instead of downloading again.
								info.saveInfo("BR_FNAME_LYRIC", path);
								if (!read(path)) {
									if (!isAgin) {
										ReadSDLrc(true, true);
									}
								}
							}
						}
					});
				}
			}
		}
	}
}
