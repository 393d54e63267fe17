/*
 * Groups the app's message codes as integer constants: user login and account events, table and
 * network changes, storage mount events, radio playback, player events, downloads and file
 * uploads. It also holds string constants for login types, music notification names, download
 * states and stored preference keys. Related codes sit in numeric blocks, with the radio codes
 * between 7000 and 7100 and the player codes between 6000 and 6100, so a code can be sorted by
 * comparing it with a block's bounds.
 */
package com.brinofen.ivrclient.data;

/**
 * Every member is a public static final constant, so callers read the values through the class
 * name and never need an instance.
 */
public class MsgKey
{
	/***************** 用户操作事件 --begin ********************/
	public static final int STATUS_LOGIN_BEGIN = 1000;
	/**
	 * The login and account codes run one after another from STATUS_LOGIN_BEGIN at 1000 up to
	 * STATUS_LOGIN_CANCEL at 1011.
	 */
	public static final int STATUS_LOGIN_SUCCESS = 1001;
	public static final int STATUS_LOGIN_FAIL = 1002;
	public static final int STATUS_REGISTER_SUCCESS = 1003;
	public static final int STATUS_REGISTER_FAIL = 1004;
	public static final int STATUS_PHOTO_CHANGED = 1005;
	public static final int STATUS_USER_MODIFY_SUCCESS = 1006; //修改用户信息成功
	public static final int STATUS_USER_MODIFY_FAIL = 1007; //修改用户信息失败
	public static final int STATUS_GET_CODE_SUCCESS = 1008;   //获取 验证码成功
	public static final int STATUS_GET_CODE_FAIL = 1009;       //获取验证码失败
	public static final int STATUS_GET_SMS_ACTION = 1010;    //接收到验证码
	public static final int STATUS_LOGIN_CANCEL = 1011;    //取消登录

	/***************** 用户操作事件 --end ********************/
	
	
	/***************** 表变化事件 --begin ********************/
	public static final int STATUS_LOGIN_END = 200;
	/**
	 * STATUS_LOGIN_END and STATUS_TABLE_CHANGED use 200 and 201, so a range test on the 1000–1011
	 * login block does not match them.
	 */
	public static final int STATUS_TABLE_CHANGED = 201;

	/***************** 表变化事件 --end ********************/
	
	/***************** 网络状态变化事件 --begin ********************/
	public static final int STATUS_NET_NOT_CONNECT = 3000;
	public static final int STATUS_NET_CONNECT = 3001;

	/***************** 网络状态变化事件 --end ********************/
	/**
	 * 加载事件
	 * */
	public static final int STATUS_SD_MOUNT = 4000; // sd挂载，需要重新加载图片
	public static final int STATUS_SD_REMOVE = 4001; // sd移除

	public static final int STATUS_UPDATE_PICTURE = 5000; // 刷新图片
	
	/**
	 * ERR_OPEN_URL is 7009, inside the bounds set by STATUS_RADIO_BEGIN (7000) and
	 * STATUS_RADIO_END (7100), so a range check for radio codes also matches it.
	 */
	public static final int ERR_OPEN_URL = 7009; // 地址打开错误
	
	/**
	 * 电台播放事件开始
	 * */
	public static final int STATUS_RADIO_BEGIN = 7000; // 电台播放
	/**电台加载慢*/
	public static final int STATUS_LOAD_SLOW = 7001; //电台缓冲慢
	/**电台加载失败*/
	public static final int STATUS_LOAD_FAIL = 7002; // 电台缓冲错误或加载失败；
	/**电台开始播放*/
	public static final int STATUS_START = 7003; //电台第一次开始播放；
	/**电台开始加载*/
	public static final int STATUS_CONNECTING = 7004; //电台连接中；
	/**电台加载中*/
	public static final int STATUS_LOADING = 7005; //电台播放加载中；
	/**电台恢复播放*/
	public static final int STATUS_PLAYING = 7006; //播放
	/**电台停止播放*/
	public static final int STATUS_STOP = 7007; //停止播放
	/**电台开始*/
	public static final int STATUS_BEGINING = 7008; //开始播放电台
	/*** 电台统计连接错误 */
	public static final int STATUS_NET_ERROR_RADIO = 7013; //电台连接错误
	/**电台播放事件结束*/
	public static final int STATUS_RADIO_END = 7100;
	 /** 电台列表变化*/
	public static final int STATUS_RADIO_LIST_CHANGE = 11111;
	/**
	 * 统计事件
	 * */
	public static final int STATUS_REPORT = 7010; // 加载统计结束
	/**
	 * STATUS_REPORT, STATUS_RESUME and STATUS_FINISHED (7010–7012) fall inside the 7000–7100 radio
	 * bounds, as does STATUS_NET_ERROR_RADIO at 7013, while STATUS_RADIO_LIST_CHANGE at 11111
	 * falls outside them.
	 */
	public static final int STATUS_RESUME = 7011; //重新播放
	public static final int STATUS_FINISHED = 7012; //结束播放
	
	/****************** 增加下载任务 *************/
	public static final int STATUS_ADD_DOWN_FINISH = 8000; //增加下载任务完成
	
	/***************** 播发器事件 *********************/

	public static final int EVT_PLAY_BEGIN = 6000;  //开始播发
	/**
	 * The player codes lie between EVT_PLAY_BEGIN (6000) and EVT_PLAY_END (6100), and 6010 is left
	 * out, so the values do not form an unbroken run.
	 */
	public static final int EVT_PREPARE = 6001; //准备播发
	public static final int EVT_COMPLETE = 6002; // 播发音乐完成
	public static final int EVT_PROGRESS = 6003; // 播发进度
	public static final int EVT_ERROR = 6004; // 播发出错
	public static final int EVT_UPDATE_BUFFER_PROGRESS = 6005;
	public static final int EVT_LOADING = 6006;
	public static final int EVT_LOAD_SLOW = 6007;
	public static final int EVT_LOAD_FAIL = 6008;
	public static final int EVT_NET_ERROR = 6009; //网络连接不可用
	public static final int EVT_RESET_UI = 6011;
	public static final int EVT_SHOW_LOADING = 6012;
	public static final int EVT_MUSIC_CHANGED = 6013;
	public static final int EVT_CURMUSIC_CHANGED = 6014;
	public static final int EVT_MUSICLIST_NULL = 6015;
	public static final int EVT_MUSIC_STATE_PAUSE = 6016;
	public static final int EVT_MUSIC_STATE_PLAY = 6017;
	public static final int EVT_MUSIC_STATE_FEE = 6018;
	
	/**
	 * EVT_PLAY_END closes the player block at 6100, below the 7000 start of the radio block, so
	 * the two blocks do not overlap.
	 */
	public static final int EVT_PLAY_END = 6100;
	//登录登录方式
	/**先注册即进入登录 (已注册 但未登录状态   未注册--》未登录状态)*/
	public static final String LoginType_register = "1";
	/**由登陆界面进入登录*/
	public static final String LoginType_login = "2";
	
	/**
	 * The three music notification names share one dotted prefix and differ only in their last
	 * segment: control, next and null.
	 */
	public static final String NOTIFY_MUSIC_CONTROL = "com.brinofen.ivrclient.music.control";
	public static final String NOTIFY_MUSIC_NEXT = "com.brinofen.ivrclient.music.next";
	public static final String NOTIFY_MUSIC_NULL = "com.brinofen.ivrclient.music.null";
	
	
	    /**添加本地正在下载任务*/
	    public static final String STATE_DOWNLOAD_ING = "4";//4:表示已加入下载任务列表
	    /**
	     * The download states are strings rather than ints, so a comparison needs equals: "4"
	     * marks a task added to the download list and "2" a finished download.
	     */
	    public static final String STATE_DOWNLOAD_SUCCESS = "2";//2:表示已下载成功
	    
	  //音乐业务类型
	    public static final int TYPE_YYZZ = 1;//音乐周周
	    /**
	     * The business type codes 1 to 8 form a separate small set and do not clash with the event
	     * codes, which all start at 200 or above.
	     */
	    public static final int TYPE_JPYY = 2;//精品有优
	    public static final int TYPE_MTHD_CONTENT = 3;//每天好多歌之各类歌曲的内容界面
	    public static final int TYPE_DQ = 4;//电台
	    public static final int TYPE_MTHD = 5;//每天好多歌
	    public static final int TYPE_ZT = 6;//专题
	    public static final int TYPE_AD = 7;//广告
	    public static final int TYPE_RADIO = 8;//正在播放的电台
	    
	    //*********************** 文件上传******* ***/
	    
	    /** 文件不存在。 */
	    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 302;
	    /** 文件服务器错误。 */
	    public static final int UPLOAD_SERVER_ERROR_CODE = 303;
	    /**上传成功*/
	    public static final int UPLOAD_SUCCESS_CODE = 301;
	    /**准备上传*/
	    public static final int UPLOAD_PREPARE_TO_UPLOAD = 304;
	    /**正在上传*/
	    public static final int UPLOAD_PROGRESS = 305;
	    
	    
	    /**SharePreferences*/
	    /**登录和注册前的数据管理*/
	    public static final String pre_is_first_main = "pre_is_first_main"; //主界面
	    public static final String pre_is_first_regist = "pre_is_first_regist"; //注册主界面
	    public static final String pre_nopromt = "pre_nopromt"; //提交反馈后，弹出评论提示，以后不再提示
	    /**
	     * pre_is_first_voice_collect holds the same string as pre_is_first_home, so both names
	     * read and write one stored entry.
	     */
	    public static final String pre_is_first_voice_collect = "pre_is_first_home"; //收藏设置
	    public static final String pre_is_first_home = "pre_is_first_home";
	    public static final String pre_is_first_yewu_collect = "pre_is_first_yewu_collect"; //精品业务有优
	    public static final String tag_collect_position = "tag_collect_position";
	    
	    /**
	     * Apart from pre_is_first_voice_collect, each preference key's value is its own field
	     * name, so a stored entry can be traced back to its constant by text search.
	     */
	    public static final String pre_recent_record = "pre_recent_record"; //最近记录
	    public static final String pre_need_show_monthly = "pre_need_show_monthly";
	    public static final String player_is_first = "player_is_first"; //第一次允许播发
	    /**播放列表新手引导*/
	    public static final String pre_is_first_play_list = "pre_is_first_play_list";
	    
	    /**更多功能*/
	    public static final String more_date_clear_cache = "more_date_clear_cache"; //清除缓存记录常量
	    
	    /**键值布尔*/
	    public static final String tag_key_boolean = "tag_key_boolean"; //键值布尔
}
