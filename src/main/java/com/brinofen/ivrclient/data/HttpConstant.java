/*
 * Gathers the server URLs, query-parameter names, command values and page sizes for requests to
 * the provisioning service as static constants. A request URL is formed by appending a CMD_ value
 * to URL_PATH or URL_PATH_NEWVERSION, with KEY_ names as parameter keys. All URL strings are built
 * once, when the class is first initialized, so later changes to their inputs do not affect them.
 */
package com.brinofen.ivrclient.data;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.config.SysConfig;

import org.zalvilor.utils.DeviceUtil;
import org.zalvilor.utils.PhoneDeviceUtil;

public class HttpConstant {

	/**
	 * The host is read from the "ivr.server" system property at class load, with a built-in
	 * default, and always gets "/isc/" appended, so the property must be set before this class is
	 * first touched.
	 */
	private static final String SERVER_ADDRESS = System.getProperty("ivr.server", "ivrservice.example") + "/isc/";
	public static final String URL_PATH =   SysConfig.bNewVersion ? 
											"http://" + SERVER_ADDRESS  + "dingzhiprovision/index.php?cmd="
											: "http://" + SERVER_ADDRESS + "/provision/index.php?cmd=";
	/**
	 * Equals the new-version branch of URL_PATH whatever the flag says.
	 */
	public static final String URL_PATH_NEWVERSION = "http://" + SERVER_ADDRESS + "dingzhiprovision/index.php?cmd=";
	/**
	 * Built during static initialization from MyApplication.getInstance(), so the application
	 * instance must exist before the first access to this class; callers append the share id after
	 * the trailing "id=".
	 */
	public static final String SHARE_URL_PATH = "http://" + SERVER_ADDRESS + "wap/share.php?version="+DeviceUtil.getAppVersionName(MyApplication.getInstance())
			+"&imei="+PhoneDeviceUtil.getIMEI(MyApplication.getInstance())
			+"&channelcode="+ConstantTools.getChannelCode(MyApplication.getInstance())
			+"&id=";
	
	/** key参数 */
	public final static String KEY_TYPE = "type";
	/**
	 * A channel value, unlike KEY_CHANNELCODE, which is the parameter name it would be sent under.
	 */
	public final static String CHANNELCODE = "6012";
	public final static String KEY_VERSION = "version";
	public final static String KEY_MONTHLY = "monthly";
	public final static String KEY_IMEI = "imei";
	public final static String KEY_IMSI = "imsi";
	public final static String KEY_PHONE = "phone";
	public final static String KEY_MONTHLY_DAY = "monthlyday";
	public final static String KEY_PASSWORD = "password";
	public final static String KEY_CHANNELCODE = "channelcode";
	public final static String KEY_MONTHLY_PRICE = "monthlyprice";
	public final static String KEY_PAGE_SIZE = "pageSize";
	public final static String KEY_PAGE_INDEX = "pageIndex";
	public final static String KEY_TOTAL = "total";
	public final static String KEY_RESULT_LIST = "resultlist";
	public final static String KEY_ID = "id";
	public final static String KEY_DATE = "date";
	public final static String KEY_VER = "ver";
	public final static String KEY_KEY = "queen_userkey";
	public final static String KEY_CODE = "code";
	public final static String KEY_CAPTCHA = "captcha";
	public final static String KEY_RANDOM = "random";
	public final static String KEY_USER = "user";
	public final static String KEY_USERNAME = "username";

	/**
	 * Page sizes for list requests: 20 for ordinary lists, 30 for the home page, and 1000 as the
	 * upper limit for special listings.
	 */
	public static final int PAGE_SIZE_VALUE = 20;// 向服务器每次请求的数据条数
	public static final int PAGE_SIZE_HOME_VALUE = 30;// 向服务器每次请求的数据条数
	public static final int PAGE_SIZE_SPECIAL_MAX = 1000;// 向服务器每次请求的数据条数最大值
	public final static String KEY_ERR_CODE = "errorcode";

	public final static String KEY_ERR_MSG = "errormessage";

	/** 请求参数命令 */

	public final static String CMD_CATEGORY = "category"; // 获取一级栏目

	public final static String CMD_USER_XIEYI = "user_xieyi";// 服务协议

	public final static String CMD_PI_KEY = "pi_key"; // 选栏目

	public final static String CMD_REGISTERCODE = "register_code"; // 获取验证码

	public final static String CMD_TAGS = "tags"; // 获取标签

	public final static String CMD_USER_MODIFY = "user_modify";// 修改用户信息

	public final static String CMD_USER_FEEDBACK = "user_feedback";// 用户反馈

	public final static String CMD_BEHAVIOUR = "behaviour";// 用户行为统计

	/**
	 * Holds the same command string as CMD_USER_PURCHASED, so the two names send identical
	 * requests.
	 */
	public final static String CMD_USER_MONTHLY = "user_purchased";// 获取包月选项

	public final static String CMD_USER_COLLECTION = "user_collection";// 获取收藏列表

	public final static String CMD_APPUPDATE = "appupdate"; // 获取版本信息

	public final static String CMD_NUM_UPDATE = "num_update"; // 获取版本更新次数

	public static final String CMD_KEY = "ppk"; // 获取最新的推荐专辑列表

	public static final String CMD_LOGIN = "login"; // 用户登录

	public static final String CMD_USER_PURCHASED = "user_purchased";

	public static final String CMD_MADIA_DETAIL = "madia_detail"; // 获取视频详情

	public static final String CMD_MADIA = "madia"; // 获取多个视频

	public static final String CMD_VOICELIST = "voicelist"; // 获取多个视频的播放路径

	public static final String CMD_RADIODETAIL = "radio_detail"; // 获取音频详情

	public static final String CMD_RADIO = "radio"; // 获取多个音频

	public static final String CMD_SUBJECT_DETAIL = "subject_detail"; // 获取专辑详情

	public static final String CMD_SUBJECT = "subject"; // 获取多个专辑

	/**
	 * Several commands from here on are billing-related: monthly payment, SP info, SMS charging
	 * and authentication login.
	 */
	public static final String CMD_PAY = "pay"; //包月 

	public static final String CMD_SP_INFO = "sp_info";
	
	public static final String CMD_PAYFREE = "payFree"; //随E行短信计费接口
	
	public static final String CMD_AUTHENTICATION = "authentication"; // 和天地融合计费认证登陆接口
	
	public static final String CMD_SEARCH_LIST = "search_list"; // 标签or关键字查询内容
	
	public static final String CMD_CATEGORY_LIST = "category_list"; // 二级分类查询内容

	/**
	 * The command value reads "submit", while the existing comment describes cancelling a
	 * favourite.
	 */
	public final static String CMD_SUBMIT_COLLECTION = "submit_collection";// 取消收藏
	
	public final static String CMD_SPECIAL_ADLIST = "subject_adlist";// 专辑页面顶部Ad

	public final static String CMD_FREE_LIST = "free_list"; //专区

	public final static String CMD_CP_LIST= "cp_magazine_list"; //CP节目查询
	
	public final static String CMD_MAGAZINE_LIST= "magazine_list"; //所有期刊列表查询
	
	public final static String CMD_MAGAZINE_DETAIL= "magazine_detail"; //期刊内容数据接口
	
	public final static String CMD_HOME_MAIN = "home_main"; //home页组合接口
	
	public final static String CMD_ADLIST= "adlist"; //首页广告
	
	/**
	 * Prefixed DEMO rather than CMD, but it is a plain command value like the others.
	 */
	public static final String DEMO_FINDCATEGORY= "findcategory";

	/** 测试模式 */
	public static boolean isTest = false;

	/** 内部版 */
	public static final boolean isInner = false;
	
	/**
	 * Non-final and empty at start, so it holds a root path only after code assigns one at
	 * runtime.
	 */
	public static String FILE_ROOT = "";

}
