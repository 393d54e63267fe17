/*
 * Gathers the app's shared constant values: broadcast action names, preference keys, storage
 * paths, database list ids, content and fee type codes, playback intent actions, behavior-report
 * codes, multipart upload pieces and error codes. Nearly every field is a compile-time constant
 * that the compiler copies into the code reading it, so reading one does not load this class. Only
 * PAHT_ROOT, PATH_APP_DOWNLOAD and BOUNDARY are computed at run time, when the class initializes,
 * which happens the first time one of those three is read.
 */
package com.brinofen.ivrclient.data;

import android.os.Environment;

import com.brinofen.ivrclient.MyApplication;

import java.io.File;
import java.util.UUID;

public class Constant {

	
	/**
	 * Broadcast action names carry the app package as a prefix, unlike the MUSIC_* actions below,
	 * which use a shorter prefix.
	 */
	public static final String ACTION_GET_REGISTER_CODE = "com.brinofen.ivrclient.broadcast.getRegisterCode";
	public static final String ACTION_GET_REGISTER_SUCCESS = "com.brinofen.ivrclient.broadcast.registerSuccess";
	
	
	public static final String DOWN_NUM_KEY = "down_num_key";
	public static final String PRE_IMPORT_URL = "importURL";
	public static final String PRE_IMPORT_SIZE = "importSIZE";
	public static final String PRE_SHOW_POPUP_KEY = "showPopup";

	/**
	 * These subfolder names start with a slash, so they can be appended to a directory path such
	 * as PAHT_ROOT without adding a separator.
	 */
	public static final String PAHT_PIC = "/pic";
	public static final String PAHT_VOICE = "/sdata";
	public static final String PAHT_LRC = "/lrc";
	/**
	 * Evaluated once, during class initialization, from the external storage directory and the
	 * file name supplied by MyApplication. So MyApplication.getInstance() must already return a
	 * usable instance by then, or initialization fails and every later read of this field also
	 * fails. For a file name "ivr" the root is the external directory plus "/ivr", and
	 * PATH_APP_DOWNLOAD is that root plus "/app".
	 */
	public static final String PAHT_ROOT = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ MyApplication.getInstance().getFileName();
	/**
	 * app下载保存地址
	 */
	public static final String PATH_APP_DOWNLOAD = PAHT_ROOT + "/app";
	
	public static final int SQLITE_SPECAIL_LIST = 101;
	public static final int SQLITE_SPECAIL_ADLIST = 102;

	public static final int SQLITE_CATEGORY = 10;
	public static final int SQLITE_HOMEMAIN = 11;
	public static final int SQLITE_RADIO = 15;
	public static final int SQLITE_ADLIST = 15;
	public static final int SQLITE_HOT_TAGS = 14;

	public static final int SQLITE_FEEDBACK = 16;
	public static final int SQLITE_VOICEMAGAZINE = 17;
	//已经购买
	public static final int SQLITE_MYPURCHASED = 201;

	/*
	 * 1-资产类型 2-精品有声
	 */
	public static final int TYPE_YYZZ = 1;
	/**
	 * Content type codes run from 1 to 8 with no repeats, so they can serve as distinct switch
	 * cases within this group.
	 */
	public static final int TYPE_JPYY = 2;
	public static final int TYPE_GET_BY_PAGE = 3;
	public static final int TYPE_DQ = 4;
	public static final int TYPE_MTHD = 5;
	public static final int TYPE_ZT = 6;
	public static final int TYPE_AD = 7;
	public static final int TYPE_RADIO = 8;

	/**
	 * The three refresh modes are 0, 1 and 2: first load, pull from the top, and load more at the
	 * foot.
	 */
	public static final int REFRESH_FIRST = 0;

	public static final int REFRESH_TOP = 1;

	public static final int REFRESH_FOOT = 2;

	/**
	 * These values repeat numbers used by the TYPE_* codes above, so compare them only against
	 * values from their own group.
	 */
	public static final int TYPE_AGREEMENT = 1;
	public static final int TYPE_MTHD_CONTENT = 3;

	/**
	 * TYPE_MONTHLY_INT and TYPE_MONTHLY hold the same code, one as an int and one as a string;
	 * change both together so int and string comparisons keep matching.
	 */
	public static final int TYPE_MONTHLY_INT = 100; // 包月资源

	public static final String TYPE_MONTHLY = "100"; // 包月资源

	public static final int NUMBER_TYPE_COLLECT = 1; // 一键下载

	public static final int NUMBER_TYPE_PLAY = 2; // 播放

	public static final int NUMBER_TYPE_DOWN = 3; // 个版的下载

	public static final int NUMBER_TYPE_DIAL = 4;
	
	public static final int NUMBER_TYPE_LISTEN = 5; 

	public static final int IC_USER_HIGH = 94; // 广告,专题会场,专辑详情个版

	public static final int IC_USER_WIDTH = 94;

	public static final int TAG_TYPE_AWARD = 1; // 奖项 精品有声

	public static final int TAG_TYPE_NEW = 2; // 新品首发 精品有声

	public static final int TAG_TYPE_HOT = 3; // 热播排行 精品有声

	public static final int TAG_TYPE_FREE = 4; // 限时免费 精品有声

	/**
	 * Opaque ARGB color int: the leading 0xff byte is full alpha.
	 */
	public static final int HIGH_LIGHT_COLOR = 0xffff6600;

	public static final String SPECIAL_TYPE_ISMUSIC = "1";

	/**
	 * Holds the same string, "2", as RES_OFFLINE further down.
	 */
	public static final String RESOURCE_IS_OFFLINE = "2";

	// 当前是包月收费还是免费
	// 免费
	public static final String FEE_FLAG_FREE = "1";
	// 限免
	public static final String FEE_FLAG_LIMIT_FREE = "2";
	// 已购买，包月用户
	public static final String FEE_FLAG_BOUGHT = "3";
	// 收费
	public static final String FEE_FLAG_NORMAL = "4";

	// 收费标识，当前播放能否完整播放。
	public static final String FEE_FLAG_PLAY_FREE = "1";
	// 收费
	public static final String FEE_FLAG_PLAY_NORMAL = "2";

	/**
	 * 0-未收藏 1-已收藏
	 */
	public static final String COLLECT_TYPE_NO = "0";
	public static final String COLLECT_TYPE_YES = "1";

	/**
	 * 电台状态 1-播放，2-暂停
	 */
	public static final String RADIO_STATUS_ON = "1";
	public static final String RADIO_STATUS_OFF = "2";

	/**
	 * Version service steps are 1, 2 and 3, in the order init, download, install.
	 */
	public static final int VERSION_SERVICE_INIT = 1;

	public static final int VERSION_SERVICE_DOWN_APP = 2;

	public static final int VERSION_SERVICE_INSTALL_APP = 3;

	/**
	 * Message ids for the version check and file download results take the values 110 to 116.
	 */
	public static final int MESSAGE_HAVE_NEW_VERSION = 110;

	public static final int MESSAGE_NO_NEW_VERSION = 111;

	// 文件下载
	public static final int MESSAGE_FILE_DOWNLOAD_FAIL = 112;

	public static final int MESSAGE_FILE_DOWNLOAD_SUCCESS = 113;

	public static final int MESSAGE_FILE_IS_EXIST = 114;

	public static final int MESSAGE_FILE_IS_DOWNLOADING = 115;

	// 没有网络的时候
	public static final int MESSAGE_NO_CONNECT = 116;

	public static final int HAS_CONTARCT = 222;

	public static final int NO_CONTARCT = 111;

	// 有音乐
	public static final int HAS_MUSIC = 1001;

	// 没音乐
	public static final int NO_MUSIC = 1000;

	// 继续播放
	public static final String MUSIC_START = "com.music.start";

	// 暂停
	public static final String MUSIC_PAUSE = "com.music.pause";

	// 停止
	public static final String MUSIC_STOP = "com.music.stop";
	// 下一首
	public static final String MUSIC_NEXT = "com.music.next";
	// 错误
	public static final String MUSIC_ERR = "com.music.err";
	// 总时间
	public static final String MUSIC_DURATION = "com.music.duration";

	// 当前时间
	public static final String MUSIC_CURRENT = "com.music.currentTime";

	// 更新
	public static final String MUSIC_UPDATE = "com.music.update";

	// 下一首
	public static final String NOTIFY_MUSIC_NEXT = "com.brinofen.ivrclient.music.next";

	// 播放控制
	public static final String NOTIFY_MUSIC_CONTROL = "com.brinofen.ivrclient.music.control";

	/**
	 * Playback notification actions use the app package prefix, so they are separate from the
	 * com.music.* actions above.
	 */
	public static final String NOTIFY_MUSIC_NULL = "com.brinofen.ivrclient.music.null";

	/**
	 * Resource state strings: "1" is online and "2" is offline.
	 */
	public static final String RES_ONLINE = "1";

	public static final String RES_OFFLINE = "2";

	/**
	 * Behavior-report codes are decimal strings from "1" to "44". Some numbers, such as 7, 8 and
	 * 32 to 38, have no constant here.
	 */
	public static final String BEHAVIOR_PV = "1"; // PV

	public static final String BEHAVIOR_DIAL = "2"; // 点击订购

	public static final String BEHAVIOR_FREE = "3"; // 点击试听

	public static final String BEHAVIOR_ZJ_PV = "4"; // 专辑PV

	public static final String BEHAVIOR_SONG_PLAY = "5"; // 单曲播放

	public static final String BEHAVIOR_SONG_DOWN = "6"; // 单曲下载

	public static final String BEHAVIOR_PLAY_ALL = "9"; // 专辑播放全部

	public static final String BEHAVIOR_DOWN_ALL = "10"; // 专辑下载全部

	// 大背景
	public static final String BEHAVIOR_AD = "11";

	// 包时长，订购
	public static final String BEHAVIOR_MTHD_DIAL = "12";

	// 包时长，免费
	public static final String BEHAVIOR_MTHD_FREE = "13";

	// 个人网厅访问
	public static final String BEHAVIOR_YW_PV = "14";

	// 引导页
	public static final String BEHAVIOR_GUIDE_HOME = "15";

	public static final String BEHAVIOR_GUIDE_MY = "16";

	public static final String BEHAVIOR_GUIDE_SORT = "17";

	public static final String BEHAVIOR_GUIDE_ZT = "18";

	public static final String BEHAVIOR_GUIDE_RADIO = "19";

	public static final String BEHAVIOR_GUIDE_MORE = "20";

	public static final String BEHAVIOR_SORT_CLICK = "21";

	public static final String BEHAVIOR_HOME_CLICK = "22";

	// 专题广告点击
	public static final String BEHAVIOR_ZT_AD_CLICK = "23";

	public static final String BEHAVIOR_ZT_TJ_CLICK = "24";

	// 专题pv
	public static final String BEHAVIOR_ZT_PV = "25";

	public static final String BEHAVIOR_ZT_PLAY_ALL = "26";

	// 微信分享
	public static final String BEHAVIOR_WEIXIN_SHARE = "27";

	public static final String BEHAVIOR_FRIEND_SHARE = "28";

	// 电台访问
	public static final String BEHAVIOR_RADIO_PLAY = "29";

	// 精品有声 引导页
	public static final String BEHAVIOR_GUIDE_JPYY = "30";

	// 引导页
	public static final String BEHAVIOR_GUIDE_YYZZ = "31";

	//页面支付
	public static final String BEHAVIOR_PAY_BUTTON = "39";
	
	/**
	 * Codes 40 to 44 report unpaid play and download attempts and the confirm steps for a song, an
	 * album and a monthly plan.
	 */
	public static final String BEHAVIOR_UNPAY_PLAY_SONG="40";
	
	public static final String BEHAVIOR_UNPAY_DOWN_SONG="41";
	
	public static final String BEHAVIOR_SONG_CONFIRM="42";
	
	public static final String BEHAVIOR_ALBUM_CONFIRM="43";
	
	public static final String BEHAVIOR_MONTHLY_CONFIRM="44";


	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	public static final String CHARSET = "UTF-8";
	public static final String LINE_END = "\r\n";
	public static final String PREFIX = "--";
	/**
	 * Drawn from a random UUID once, during class initialization, so every multipart body built in
	 * one process uses the same boundary. Under the multipart/form-data format a part delimiter
	 * line is PREFIX + BOUNDARY + LINE_END, and the closing line adds PREFIX again after the
	 * boundary.
	 */
	public static final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
	public static final String uploadUrl = "";
	public static final String CONTENT_TYPE = "multipart/form-data";
	
	public static final String MD5_KEY = "YOUR_MD5_KEY"; 

	public static final String PRE_PROMT = "promt"; 
	
	/**
	 * Server result codes: 0 means success and 100004 marks an ended session.
	 */
	public static final int HTTP_SESSIONOUT = 100004;
	public static final int HTTP_SUCCESS = 0;
	public static final int HTTP_RESULT = 10000; //服务器返回来的数据
	public static final int DEBUG_TEST = 1; //是否可以输出  0 需要输出，1不输出
	/**
	 * In three of the four pairs the value is 3/8 of the number in the name, for example 480 * 3 /
	 * 8 = 180; SCREEN_540 is 200 rather than 202.5.
	 */
	public static final int SCREEN_320 = 120;
	public static final int SCREEN_480 = 180;
	public static final int SCREEN_540 = 200;
	public static final int SCREEN_720 = 270;
	
	/**错误状态码定义*/
	public static final int ERROR_NET_NOT_CONNECTEED = 9000; 
	/**
	 * Client-side failure codes fall in the 9000 to 9006 range, apart from the server codes that
	 * follow.
	 */
	public static final int ERROR_OTHER = 9001;
	public static final int ERROR_SEND_PARAM = 9002;
	public static final int ERROR_HTTP_EXCEPTION = 9003;
	public static final int ERROR_JSON_EXCEPTION = 9004;
	public static final int ERROR_SQL_EXCEPTION = 9005;
	
	public static final int ERROR_NO_LOGIN = 9006;
	
	
	public static final int ERROR_SYSTEM_MAINTAIN = 999;
	/**
	 * Server business error codes mostly fall in the 800000 to 800026 range. ERROR_TIMES_OUT, at
	 * 200005, lies outside it.
	 */
	public static final int ERROR_NOT_MOBILE = 800000;
	public static final int ERROR_ALL_BLACK_LIST = 800001;
	
	public static final int ERROR_BLACK_LIST = 800002;
	public static final int ERROR_PUNISHMENT = 800003;
	public static final int ERROR_BUG_LIMIT = 800004;
	
	public static final int ERROR_PUNISHMENT_AND_BUG_LIMIT = 800005;
	public static final int ERROR_TIMES_OUT = 200005;
	
	public static final int ERROR_AUTHENTICATION_FAILURE = 800010;
	public static final int ERROR_BUG_PAYCODE = 800011;
	
	public static final int ERROR_BUG_SPID = 800012;
	public static final int ERROR_BUG_PHONE = 800013;
	
	public static final int ERROR_BUG_EMPTY = 800014;
	public static final int ERROR_BUG_PAYED = 800015;
	
	public static final int ERROR_BUG_AUTHENTICATION = 800016;
	public static final int ERROR_BUG_BASEINFO = 800017;
	
	public static final int ERROR_BUG_LIMIT2 = 800018;
	
	public static final int ERROR_BUG_CANTBUY_ERRO_30D = 800019;
	public static final int ERROR_BUG_LIMIT_ERRO_100D = 800020;
	
	public static final int ERROR_BUG_CANTBUY_ERRO_100D = 800021;
	public static final int ERROR_BUG_LIMIT_ERRO_300M = 800022;
	
	public static final int ERROR_BUG_CANTBUY_ERRO_300M = 800023;
	public static final int ERROR_BUG_LIMIT_ERRO2_300M= 800024;
	
	public static final int ERROR_BUG_CANTBUY_ERRO2_300M= 800025;
	public static final int ERROR_BUG_LIMIT_FREE = 800026;
	
	public static final int CLICK_INTERVAL = 2000;
	public static final int MAXNUM = 9999;
	public static final int LIST_CHANGE = 1; 	//列表中的item是否改变,改变，标识需要更新UI，如50首歌，一首收费，其余免费，免费到收费列表改变
	public static final int LIST_NOT_CHANGE = 2;//列表中的item是否改变，无改变，不需更新UI.

	/**
	 * Fixed literal path, unlike PAHT_ROOT, which asks Environment for the external storage
	 * directory at run time.
	 */
	public static final String SD_PATH = "/mnt/sdcard/";

	// 下载状态
	public static final String STATE_DOWNLOAD_SUCCESS = "2";
	/**
	 * Download states are strings; "2" marks success and "4" marks a download in progress.
	 */
	public static final String STATE_DOWNLOAD_ING = "4";

	/**
	 * Live-state ints run from 1 to 3: offline, waiting, live.
	 */
	public static final int STATE_OFFLINE = 1;
	public static final int STATE_WAIT = 2;
	public static final int STATE_LIVE = 3;
	
	
}
