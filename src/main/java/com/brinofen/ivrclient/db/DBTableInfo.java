/*
 * Gathers the names of the local database tables and their columns as shared string constants,
 * along with string arrays that list the columns of several tables in a fixed order. The class has
 * no methods and no state beyond these values. Every name and every array order is therefore a
 * contract with whatever code creates the tables, builds queries and reads rows. Many constants in
 * different groups hold the same string, such as "id", "content", "status" or "name", so one
 * column name serves several tables. Because every String field is a static final literal, Java
 * inlines its value into the classes that use it, and a change here only reaches them when they
 * are recompiled.
 */
package com.brinofen.ivrclient.db;

/**
 * Used only through its static fields. It declares no constructor, so Java supplies a public
 * no-argument one, but an instance holds nothing.
 */
public class DBTableInfo {
	/**
	 * The value is the upper-case literal "_ID". It is a separate name from the lower-case "id"
	 * that most row groups below use as their identifier column.
	 */
	public static final String _ID = "_ID";// 表格主键标识字段
	
	/** table ****************************************************************/
	/*
	 * TB_PLAYLIST -  播放列表表
	 * TB_TEMP - 临时数据表
	 * TB_USER - 用户信息表
	 * TB_DOWNLOAD_INFO - 特殊下载未完成传递存储表
	 * TB_SP_INFO - SP信息表
	 * TB_BEHAVIOR - 音波行为表
	 */
	public final static String TB_PLAYLIST = "TB_PLAYLIST";                 	// 播放列表数据表
	public final static String TB_TEMP = "TB_TEMP";
	/**
	 * This table name is not listed in the summary comment above, though it is declared alongside
	 * the others.
	 */
	public final static String TB_DOWNLOAD_LIST = "TB_DOWNLOAD_LIST";          // 下载列表数据表
	/**
	 * The constant is named TB_USER_INFO but its value is "TB_USER", so SQL built from it refers
	 * to a table called TB_USER.
	 */
	public final static String TB_USER_INFO = "TB_USER"; //用户信息表
	/**
	 * Unlike the other table names, this value is lower case and does not start with TB_, so it is
	 * the only table name here written as "download_info".
	 */
	public final static String TB_DOWNLOAD_INFO = "download_info";// 特殊下载未完成传递存储表
	public final static String TB_SP_INFO = "TB_SP_INFO";//SP信息表
	public final static String TB_BEHAVIOR = "TB_BEHAVIOR";//音波行为表
	public final static String TB_RECORD_JP = "TB_RECORD_JP";//精品曲谱
	public final static String TB_RECORD_ZZ = "TB_RECORD_ZZ";//专辑
	public final static String TB_SUBSCRIBE = "TB_SUBSCRIBE";//个性化订阅表
	public final static String TB_FEEDBACK= "TB_FEEDBACK";//意见反馈表
	
	/**言论 **/
	public final static String COL_FEEDBACK_CONTENT = "content";
	public final static String COL_FEEDBACK_CONTACT = "contact";
	/**
	 * Lists the two feedback columns in this order: content at index 0, contact at index 1.
	 */
	public final static String[] COL_FEEDBACK = { COL_FEEDBACK_CONTENT,COL_FEEDBACK_CONTACT };
	
	/** radio columns *******************************************************/  
	public final static String RADIO_ID = "id";                                                 // 节目id 
	public final static String RADIO_URL = "radio_url";                                         // 节目url 
	public final static String RADIO_PIC_PATH = "radio_pic_path";
	public final static String RADIO_PLAY_NUM = "play_num";                              // 节目播放或者下载数量
	public final static String RADIO_STATUS = "status";
	public final static String RADIO_DESC = "desc";
	/**
	 * "content" is also the value of COL_FEEDBACK_CONTENT, RADIO_DETAIL_CONTENT and
	 * COL_MESSAGE_CONTENT, so a row from any of those groups stores its text under the same column
	 * name.
	 */
	public final static String RADIO_CONTENT = "content";
	
	/** radio detail columns *****************************************************/
	public final static String RADIO_DETAIL_START = "start";
	public final static String RADIO_DETAIL_END = "end";
	public final static String RADIO_DETAIL_ONLINE = "online";
	public final static String RADIO_DETAIL_CONTENT = "content";
	
	/** message columns **********************************************************/
	public final static String COL_MESSAGE_CONTENT = "content";                  // 说说的内容
	public final static String COL_MESSAGE_ID = "id";
	public final static String COL_MESSAGE_TYPE = "message_type";                    // 节目类型
	public final static String COL_MESSAGE_TITLE = "title";                  // title             
	
	
	/** download columns *************************************************************/
	public final static String COL_DOWNLOAD_INFO_ID = "thread_id";                // 下载线程id
	public final static String COL_DOWNLOAD_INFO_COMPELETE_SIZE = "compelete_size";    // 已完成的大小
	public final static String COL_DOWNLOAD_INFO_POS_START = "start_pos";              // 起始位置
	public final static String COL_DOWNLOAD_INFO_POS_END = "end_pos";                 // 结束位置
	public final static String COL_DOWNLOAD_INFO_URL = "url";
	/**
	 * The array order differs from the declaration order. Index 0 is thread_id, 1 is start_pos, 2
	 * is end_pos, 3 is compelete_size and 4 is url. Any positional use of this array must follow
	 * that order.
	 */
	public final static String[] COL_DOWNLOAD_INFO = { COL_DOWNLOAD_INFO_ID,COL_DOWNLOAD_INFO_POS_START,COL_DOWNLOAD_INFO_POS_END,COL_DOWNLOAD_INFO_COMPELETE_SIZE,COL_DOWNLOAD_INFO_URL };
	
	
	
	/** table columns column_name ************************************************************/
	public final static String COLUMN_NAME = "column_name";                    // 字段名字
	
	public final static String COL_TEMP_ID = "COL_TEMP_ID";     // 存的项id
	public final static String COL_TEMP_TYPE = "COL_TEMP_TYPE";  // 存的项id类型
	public final static String COL_TEMP_DATA = "COL_TEMP_DATA";	// 存的具体数据
	/**
	 * Holds the three temp columns: id, type and data, in that order.
	 */
	public final static String[] COL_TEMP = { COL_TEMP_ID,COL_TEMP_TYPE,COL_TEMP_DATA };
	
	/* 用户信息表 */
	public final static String COL_USER_ID = "id";
	public final static String COL_USER_PHONE = "phone";
	public final static String COL_USER_USERNAME = "username";
	public final static String COL_USER_SEX = "sex";
	public final static String COL_USER_AGE = "age";
	public final static String COL_USER_PHOTO_URL = "photo_url";
	public final static String COL_USER_MONEY = "money";
	public final static String COL_USER_ADDERSS = "adderss";
	public final static String COL_USER_STATUS = "status";
	public final static String COL_USER_DETAIL = "detail";
	public final static String COL_USER_MONTHLY = "monthly";
	/**
	 * This constant and the next are stored values of the monthly column, "0" and "1", not column
	 * names. For that reason neither appears in COL_USER_INFO.
	 */
	public final static String COL_USER_NOTMONTHLY = "0";
	public final static String COL_USER_ISMONTHLY = "1";
	public final static String COL_USER_LOCAL_PHOTO = "photo_path";
	public final static String COL_USER_PHOTO_UPLOAD_STATE = "photo_upload_state";
	
	/**
	 * Lists 13 columns, which is all of the user constants except the two monthly flag values.
	 * Phone comes first and id second, which is the reverse of their declaration order, and
	 * monthly comes last.
	 */
	public final static String[] COL_USER_INFO = {COL_USER_PHONE,COL_USER_ID,COL_USER_USERNAME,COL_USER_SEX,COL_USER_AGE,COL_USER_PHOTO_URL,
												  COL_USER_MONEY,COL_USER_ADDERSS,COL_USER_STATUS,COL_USER_DETAIL,COL_USER_LOCAL_PHOTO,
												  COL_USER_PHOTO_UPLOAD_STATE,COL_USER_MONTHLY
												  };

	
	//付费协议返回的URL
	public final static String FeeAgreement_feeurl = "feeurl";
	//隐私权声明
	public final static String FeeAgreement_privacyurl = "privacyurl";
	
	/* SP信息表 */
	public final static String COL_SP_ID = "id";//SP ID
	public final static String COL_SP_SPLASH_ICON = "splashicon";//SP闪屏的广告
	public final static String COL_SP_GENERALIZE_ICON = "spicon";//SP推广位的icon
	public final static String COL_SP_DESC = "spdesc";//SP的描述
	public final static String COL_SP_NAME = "spname";//SPname
	public final static String COL_SP_TEL = "sptel";//SP 电话
	/**
	 * Lists all six SP columns in the order they are declared.
	 */
	public final static String[] COL_SP_INFO = {COL_SP_ID,COL_SP_SPLASH_ICON,COL_SP_GENERALIZE_ICON,
												COL_SP_DESC,COL_SP_NAME,COL_SP_TEL};
	//个性化订阅表
	public final static String COL_SUBSCRIBE_ID="categoryid",COL_SUBSCRIBE_NAME="categoryname",COL_SUBSCRIBE_ICON="sub_categoryicon",
							   COL_SUBSCRIBE_ICON_SUB="categoryicon",COL_SUBSCRIBE_SELECTED="is_mysubscribe";
	/**
	 * Go by the values here: COL_SUBSCRIBE_ICON holds "sub_categoryicon" and
	 * COL_SUBSCRIBE_ICON_SUB holds "categoryicon". The array order is categoryid,
	 * sub_categoryicon, categoryicon, categoryname, is_mysubscribe.
	 */
	public final static String[] COL_SUBSCRIBE = {COL_SUBSCRIBE_ID,COL_SUBSCRIBE_ICON,COL_SUBSCRIBE_ICON_SUB,COL_SUBSCRIBE_NAME,COL_SUBSCRIBE_SELECTED};
	
	/* 广告 */
	public final static String COL_AD_ID = "id";
	public final static String COL_AD_PIC = "pic";
	public final static String COL_AD_PICLIST = "piclist";
	
	/* 收藏 */
	public final static String COL_COLLECT_ID = "id";
	/**
	 * The collect columns carry the same strings as the behavior columns below (id, flag, type,
	 * user, password). The behavior group adds addtime.
	 */
	public final static String COL_COLLECT_FLAG = "flag";
	public final static String COL_COLLECT_TYPE = "type";
	public final static String COL_COLLECT_USER = "user";
	public final static String COL_COLLECT_PASSWORD = "password";
	
	public final static String CP_NAME = "cp_name";
	public final static String TAG_TYPE = "tagType";
	public final static String TYPE = "type";
	
	
	/**行为数据库表*/
	public final static String COL_BEHAV_ID = "id";                 
	public final static String COL_BEHAV_FLAG = "flag";
	public final static String COL_BEHAV_TYPE = "type";   
	public final static String COL_BEHAV_TIME = "addtime";                                                 
	public final static String COL_BEHAV_USER = "user";                 
	public final static String COL_BEHAV_PASSWORD = "password";  
	/**
	 * Lists all six behavior columns, with addtime fourth, between type and user.
	 */
	public final static String[] COL_BEHAV = {COL_BEHAV_ID,COL_BEHAV_FLAG,COL_BEHAV_TYPE,COL_BEHAV_TIME,COL_BEHAV_USER,COL_BEHAV_PASSWORD};
	
	
	/** 音波音乐 和ME_METTING**************************************************************/                                                   
	public final static String COL_MADIA_ID = "id";   
	public final static String COL_MADIA_IVRCODE = "ivrcode";
	public final static String COL_MADIA_NAME = "name";
	public final static String COL_MADIA_ICON = "icon";      
	public final static String COL_MADIA_DESC = "desc";  
	public final static String COL_MADIA_COLLECT_NUM = "collectNum"; 
	/**
	 * Shares the value "iscollected" with COL_SPECIAL_IS_COLLECTED and COL_BUSINESS_IS_COLLECTED.
	 */
	public final static String COL_MADIA_IS_COLLECT = "iscollected";//是否已经收藏
	
	public final static String COL_MADIA_CALL_NUM = "callNum";      
	public final static String COL_MADIA_TEST_NUM = "testNum";   
	public final static String COL_MADIA_STATUS = "status";   
	public final static String COL_MADIA_PRICE = "price"; 
	public final static String COL_MADIA_FREE = "free";  
	public final static String COL_MADIA_TEL = "tel";   
	public final static String COL_MADIA_SP_NAME = "spname";   
	public final static String COL_MADIA_CP = "cp";   
	public final static String COL_MADIA_CPID = "cpid";  
	public final static String COL_MADIA_TITLE = "title";
	public final static String COL_MADIA_TITLE_LIST = "titlelist";

	public final static String COL_MADIA_GIFT = "gift";   
	public final static String COL_MADIA_START_TIME = "startTime";     
	public final static String COL_MADIA_END_TIME = "endTime";   
	

	
	/** 音波铃声表 */ 
	//除了MADIA用到的其余的
	public final static String COL_BUSINESS_CALL_ID = "id";                        
	public final static String COL_BUSINESS_CALL_NAME = "name";            
	public final static String COL_BUSINESS_CALL_CP = "cp";  
	public final static String COL_BUSINESS_CALL_IMAGE = "icon";          
	public final static String COL_BUSINESS_CALL_PRICE = "price";                   
	public final static String COL_BUSINESS_CALL_ADDTIME = "add_time";          
	public final static String COL_BUSINESS_CALL_FREE = "free";      	         
	public final static String COL_BUSINESS_CALL_MADIA_TIME_START = "startTime";
	public final static String COL_BUSINESS_CALL_MADIA_TIME_END = "endTime"; 
	public final static String COL_BUSINESS_CALL_MADIA_TV_NAME = "tv_name";
	public final static String COL_BUSINESS_CALL_MADIA_STATE = "status";
	public final static String COL_BUSINESS_CALL_MADIA_TIME_CUR = "curtime";
	public final static String COL_BUSINESS_CALL_CODE = "ivrcode";
	public final static String COL_BUSINESS_CALL_AD_ID = "ad_id";
	/**
	 * Holds only the first seven of the thirteen call constants: id, name, cp, icon, price,
	 * add_time and free. The start and end times, tv_name, status, curtime, ivrcode and ad_id are
	 * declared above but left out of this array.
	 */
	public final static String[] COL_BUSINESS_DETAIL_CALL = { COL_BUSINESS_CALL_ID,COL_BUSINESS_CALL_NAME,COL_BUSINESS_CALL_CP,
		COL_BUSINESS_CALL_IMAGE,COL_BUSINESS_CALL_PRICE,COL_BUSINESS_CALL_ADDTIME,COL_BUSINESS_CALL_FREE };
	
	
	/** 精品专集表*/
	public final static String COL_SPECIAL_ID = "id";                        
	public final static String COL_SPECIAL_NAME = "name";            
	public final static String COL_SPECIAL_DESC = "desc";   
	public final static String COL_SPECIAL_IS_COLLECTED = "iscollected";   
	public final static String COL_SPECIAL_COLLECT_NUM = "collectNum";   
	public final static String COL_SPECIAL_TOTAL_NUM = "total";   
	/**
	 * The constant name says TYPE but the stored column is "ismusic". In the same way,
	 * COL_SPECIAL_URL on the next line stores the column "icon".
	 */
	public final static String COL_SPECIAL_TYPE = "ismusic";   
	public final static String COL_SPECIAL_URL = "icon";   
	
	/** 音波曲谱表*/
	//除了MADIA用到的其余的
	public final static String COL_BUSINESS_RECORD_ID = "id";  
	public final static String COL_BUSINESS_NAME = "name";  
	public final static String COL_BUSINESS_CP = "cp";  
	public final static String COL_BUSINESS_RECORD_SINGER = "singer";                       
	public final static String COL_BUSINESS_RECORD_PRICE = "price";      
	public final static String COL_BUSINESS_RECORD_URL = "voiceurl"; 
	public final static String COL_BUSINESS_RECORD_LYRIC = "lyric";
	/**
	 * This and the DL_ values below are upper-case names. The other record fields use lower-case
	 * or camelCase names.
	 */
	public final static String COL_BUSINESS_RECORD_FILENAME = "BR_FNAME"; 
	public final static String COL_BUSINESS_RECORD_FILENAME_LYRIC = "BR_FNAME_LYRIC";
	public final static String COL_BUSINESS_RECORD_NUM_DOWNLOAD = "downNum";   
	public final static String COL_BUSINESS_RECORD_NUM_PLAY = "playNum";  
	/**
	 * Holds the same "name" value as COL_BUSINESS_NAME, so either constant refers to one column.
	 */
	public final static String COL_BUSINESS_RECORD_NAME = "name";  
	/**
	 * Despite its name, the value is "cp", the same as COL_BUSINESS_CP.
	 */
	public final static String COL_BUSINESS_RECORD_BUSSINESS_ID = "cp";  
	public final static String COL_BUSINESS_RECORD_CP_ID = "cpid";
	public final static String COL_BUSINESS_RECORD_DOWNLOAD_CURNUM = "DL_CNUM";       //当前下载数量             
	public final static String COL_BUSINESS_RECORD_DOWNLOAD_STATE = "DL_STATE";       //下载状态
	public final static String COL_BUSINESS_RECORD_DOWNLOAD_FILESIZE = "downfilesize";       //文件大小
	public final static String COL_BUSINESS_RECORD_DOWNLOAD_THREAD_NUM = "DL_TNUM";   //下载线程数量 
	public final static String COL_BUSINESS_RECORD_PUNISHMENT = "punishment";
	public final static String COL_BUSINESS_RECORD_ALBUM_ID = "albumid"; 
	public final static String COL_BUSINESS_RECORD_ALBUM_NAME = "albumname";    
	public final static String COL_BUSINESS_RECORD_ALBUM_ICON = "albumicon";    
	public final static String COL_BUSINESS_RECORD_ALBUM_FLAG = "albumflag"; 
	public final static String COL_BUSINESS_RECORD_CATEGORY = "category";                        
	public final static String COL_BUSINESS_RECORD_PLAYFREE= "playfree";
	public final static String COL_BUSINESS_ICON= "icon";
	/**
	 * Holds "playNum", the same value as COL_BUSINESS_RECORD_NUM_PLAY, so both refer to one
	 * column.
	 */
	public final static String COL_BUSINESS_PlAY_NUM = "playNum";    
	public final static String COL_BUSINESS_COLLECT_NUM = "collectNum";    
	public final static String COL_BUSINESS_IS_COLLECTED = "iscollected";
	
	public final static String COL_BUSINESS_RECORD_ALBUM_PRICE = "albumprice";                        
	public final static String COL_BUSINESS_RECORD_STATE = "status";
	public final static String COL_BUSINESS_RECORD_ORIGINALPRICE = "originalprice";
	/**
	 * Holds "collectNum", the same value as COL_BUSINESS_COLLECT_NUM, COL_MADIA_COLLECT_NUM and
	 * COL_SPECIAL_COLLECT_NUM.
	 */
	public final static String COL_BUSINESS_RECORD_NUM_COLLECT = "collectNum";
	public final static String COL_BUSINESS_RECORD_TOTAL_NUM = "total";   
	public final static String COL_BUSINESS_RECORD_FLAG= "flag";
	
	public final static String COL_BUSINESS_DESC = "desc"; 
    /**
     * Holds "category", the same value as COL_BUSINESS_RECORD_CATEGORY.
     */
    public final static String COL_BUSINESS_CATEGORY = "category";
    public final static String COL_BUSINESS_ID = "id";

    /**
     * Lists 26 column names, and each string appears only once, even though several constants
     * above share values. Both "name" and "cp" are listed once, through COL_BUSINESS_NAME and
     * COL_BUSINESS_CP. The columns downNum, playNum, collectNum, iscollected, total and desc are
     * declared above but are not in this array.
     */
    public final static String[] COL_BUSINESS_DETAIL_RECORD = { COL_BUSINESS_RECORD_ID,COL_BUSINESS_NAME,
    	                                                        COL_BUSINESS_CP,COL_BUSINESS_RECORD_SINGER,
    	                                                        COL_BUSINESS_RECORD_PRICE,COL_BUSINESS_RECORD_URL,
    	                                                        COL_BUSINESS_RECORD_LYRIC,COL_BUSINESS_RECORD_FILENAME,
    	                                                        COL_BUSINESS_RECORD_FILENAME_LYRIC,
    															COL_BUSINESS_RECORD_DOWNLOAD_CURNUM,COL_BUSINESS_RECORD_DOWNLOAD_STATE,
    															COL_BUSINESS_RECORD_DOWNLOAD_FILESIZE,
    															COL_BUSINESS_RECORD_DOWNLOAD_THREAD_NUM,
    															COL_BUSINESS_RECORD_CP_ID,COL_BUSINESS_RECORD_ALBUM_ID,
    															COL_BUSINESS_RECORD_ALBUM_NAME,
    															COL_BUSINESS_RECORD_ALBUM_ICON,COL_BUSINESS_RECORD_ALBUM_FLAG,
    															COL_BUSINESS_RECORD_PUNISHMENT,
    															COL_BUSINESS_RECORD_ALBUM_PRICE,
    															COL_BUSINESS_RECORD_FLAG,COL_BUSINESS_RECORD_CATEGORY,
    															COL_BUSINESS_RECORD_ORIGINALPRICE,COL_BUSINESS_RECORD_PLAYFREE,
    															COL_BUSINESS_RECORD_STATE,COL_BUSINESS_ICON};
    
    
}
