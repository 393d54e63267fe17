/*
 * Static helpers shared across the client: they build storage paths by naming files with
 * AES.encrypt of an id, pick sizes from the default display width, dial an item's number and
 * record the call, and validate phone input. checkImport runs the import scan. It decrypts the
 * names in the sdata folder and collects the repeated ones. It then drops any whose .pdat record
 * names a row already in TB_DOWNLOAD_LIST, and passes the rest to setImportUrlList, which writes
 * each voiceurl to preferences as importURL0, importURL1 and so on, with the count under
 * importSIZE. No state is kept here; shared state lives in preferences, MyApplication and the
 * global BehaviorManager.
 */
package com.brinofen.ivrclient.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.BehaviorManager;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.BaseInfoInputStream;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvilor.utils.AES;
import org.zalvilor.utils.JSONUtils;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.TimeUtils;
import org.zalvilor.utils.ToastUtil;

public class ConstantTools {

	/**
	 * Yields a value in 100000..999999: Math.random() in [0,1) is scaled to [1,10), multiplied by
	 * 100000 and truncated, e.g. 0.5 gives 5.5*100000 = 550000.
	 */
	public static int get6Random(){
		return (int)((Math.random()*9+1)*100000);
	}
	
	/**
	 * The data file is PAHT_ROOT/sdata/<encrypted id>.dat, and getInfoPath uses the same folder
	 * and base name with .pdat, so a pair decrypts to one id once checkImport strips the
	 * extensions.
	 */
	public static String getMusicPath(String musicId) throws Exception {
		return new StringBuilder(String.valueOf(Constant.PAHT_ROOT))
				.append("/sdata").append("/")
				.append(AES.encrypt(musicId)).append(".dat").toString();
	}

	public static String getInfoPath(String musicId) throws Exception {
		return new StringBuilder(String.valueOf(Constant.PAHT_ROOT))
				.append("/sdata").append("/")
				.append(AES.encrypt(musicId)).append(".pdat").toString();
	}

	/**
	 * Pictures go under PAHT_ROOT/pic rather than sdata, so checkImport never scans them.
	 */
	public static String getPicPath(String musicId) throws Exception {
		return new StringBuilder(String.valueOf(Constant.PAHT_ROOT))
				.append("/pic").append("/")
				.append(AES.encrypt(musicId)).append(".pdat").toString();
	}

	 /**
	  * Maps the default display width in pixels to a bucket string: up to 320 gives "1", up to 480
	  * gives "2", up to 540 gives "3", and anything wider gives "4"; e.g. a width of 720 yields
	  * "4".
	  */
	 public static String getAdPath() {
		 WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);

		 Display display = wm.getDefaultDisplay();
		 int screenWidth = display.getWidth();
		 if (screenWidth <= 320) 
		 {
			   return "1";
		 } 
		 else if (screenWidth <= 480)
		 {
			  return "2";
		 } 
		 else if (screenWidth <=540) 
		 {
			  return "3";
		 } 
		 else if(screenWidth > 540)
		 {
			  return "4";
		 }
		 return "4";
		 
	}
	 
	/**
	 * Ad height in pixels uses fixed steps up to a width of 720, then scales by 270/720 with
	 * integer math, multiplying first; e.g. 1080 gives 1080*270/720 = 405.
	 */
	public static int getADHeight() {
		WindowManager wm = (WindowManager) MyApplication.getInstance()
		.getSystemService(Context.WINDOW_SERVICE);

		// 得到屏幕的分辨率
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		if (screenWidth <= 320) {
			return 120;
		} else if (screenWidth <= 480) {
			return 180;
		} else if (screenWidth <= 540) {
			return 200;
		} else if (screenWidth <= 720) {
			return 270;
		} else {
			int x = (screenWidth*270)/720;
			return x;
		}
	}
	 
	/**
	 * A null item, a null ivrcode or an empty ivrcode only shows the empty-number toast; otherwise
	 * ACTION_CALL starts with a tel: URI before any bookkeeping happens.
	 */
	public static void call(Context context, BaseInfo baseInfo){
		
		if (null == baseInfo) 
		{
			ToastUtil.showMessage(context, R.string.dial_number_is_null);
		}
		else
		{
			if (null == baseInfo.getInfo("ivrcode")) 
			{
				ToastUtil.showMessage(context, R.string.dial_number_is_null);
			} 
			else
			{
				String ivrNum = (String) baseInfo.getInfo("ivrcode");
				
				if (!ivrNum.equals("")) 
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + ivrNum));
					// 通过Intent调用拨打电话activity
					context.startActivity(intent);
					String type = (String)baseInfo.getInfo("type");
					
					// The BehaviorManager comes from the HBaseApp global registry and must be
					// registered there before a type "1" or "3" item reaches saveBehavior.
					BehaviorManager m_behaviorManager= (BehaviorManager) HBaseApp
							.getGlobalObjs(BehaviorManager.class.getName());
						
					// Type "1" records behavior (id, "1", "2"), keeps the item's field map as JSON
					// under pre_recent_record and sets it as the last record in SysConfig; type
					// "3" only records (id, "3", "12"); other types record nothing.
					if(type != null && type.equals("1")){
							m_behaviorManager.saveBehavior((String)baseInfo.getInfo("id"), "1", "2");
							//保存最近拨打的数据
							JSONUtils jsonutils = JSONUtils.getInstance();
							String jsonString = jsonutils.toJson(baseInfo.getInfoMap());
							PreferencesUtils.putString(context, context.getString(R.string.pre_recent_record), jsonString);
							MyApplication.getInstance().getSysCfg().setLastRecord(baseInfo);
							
						}else if(type != null && type.equals("3")){
							m_behaviorManager.saveBehavior((String)baseInfo.getInfo("id"), "3", "12");
						}
				} 
				else
				{
					ToastUtil.showMessage(context, R.string.dial_number_is_null);
				}
			}
			
		}
		
	}
	/**
	 * 读取清除缓存的时间
	 * @param context
	 * @return
	 */
	public static String getCacheTime(Context context)
	{
		// The stored value is a millisecond timestamp as text; Long.valueOf throws on anything
		// else.
		String time = PreferencesUtils.getString(context, "more_date_clear_cache");
		String str = "";
		if (null!=time && !time.equals("")) 
		{
			long nowLong = TimeUtils.getCurrentTimeInLong();
			long preLong = Long.valueOf(time);
			
			// Whole days elapsed, truncated at 86400000 ms per day, e.g. a gap of 3.5 days gives
			// 3.
			int days = (int)((nowLong-preLong)/(24*3600*1000));
			
			int tmp = 999;
			// The literal "days" in the resource text is replaced by the count, capped at 999;
			// with no stored time the result is an empty string.
			str = context.getString(R.string.more_clear_cache_time).replace("days", days>tmp?tmp+"":days+"");
		}
		
		
		return str;
	}
	
	/**
	 * Uses the same width-to-height table as getADHeight; the height read does not affect the
	 * result.
	 */
	public static int getScreen() {
		WindowManager wm = (WindowManager) MyApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);

		// 得到屏幕的分辨率
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHigh = display.getHeight();
		if (screenWidth <= 320) {
			return 120;
		} else if (screenWidth <= 480) {
			return 180;
		} else if (screenWidth <= 540) {
			return 200;
		} else if (screenWidth <= 720) {
			return 270;
		} else {
			int x = (screenWidth*270)/720;
			return x;
		}
	}
	
	/**
	 * Both patterns must match the whole string and each needs 11 digits: the first is 1, one of
	 * the listed two-digit prefixes, then eight digits; the second is 1, 34, a digit from 0 to 8,
	 * then seven digits. A match on either is enough.
	 */
	public static boolean isMobileNO(String mobiles) {
		String regMobileStr = "^1(([3][56789])|(47)|([5][012789])|([8][2387]))[0-9]{8}$";

		String regMobileStr1 = "^1(([3][4][0-8]))[0-9]{7}$";

		Pattern p = Pattern.compile(regMobileStr);
		Pattern p1 = Pattern.compile(regMobileStr1);
		Matcher m = p.matcher(mobiles);
		Matcher m1 = p1.matcher(mobiles);
		return m.matches() || m1.matches();
	}
	
	/**
	 * Returns true for an 11-character string that passes isMobileNO, or for any 11-character
	 * string when SysConfig.bNewVersion is set; each failing case shows its own toast and returns
	 * false.
	 */
	public static boolean checkPhone(String phone, Context context) {

		boolean result = false;
		if ((phone == null) || phone.equals("")) {
			ToastUtil.showMessage(context, "电话号码不能为空");
		} else {

			if (phone.length() != 11) {
				ToastUtil.showMessage(context, "请输入正确的手机号码");
			} else {
				boolean tmpResult = false;
				if(SysConfig.bNewVersion){
					tmpResult = true;
				}else {
				if (isMobileNO(phone)) {
					tmpResult = true;
				}
				}
				if (tmpResult) {
					result = true;
				} else {
					ToastUtil.showMessage(context,
							context.getResources().getString(R.string.login_tip_err_not_cm));
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads the integer CHANNEL meta-data of the splash activity in this app's package; a missing
	 * component, or a stored value of -1, yields an empty string.
	 */
	public static String getChannelCode(Context ctx) {
		 int channelCode = -1;
		 ActivityInfo appInfo;
		 try {
		 appInfo = ctx.getPackageManager() 
		 .getActivityInfo(new ComponentName(MyApplication.getInstance().getNamePackage(), "com.brinofen.ivrclient.activity.SplashActivity"), PackageManager.GET_META_DATA);
		 channelCode = (Integer) appInfo.metaData.get("CHANNEL"); 
		 } catch (PackageManager.NameNotFoundException e) {
		 e.printStackTrace();
		 } 
		 return (channelCode == -1?"":channelCode+"");
	}
	
	/**
	 * 将统一格式的数据List<TB_DOWNLOAD_LIST字段>转换为请求分享的服务器json格式
	 * @param dataList
	 * @return json 数组，每项附加local与net字段
	 */
	public static JSONArray listToJsonArray(List<BaseInfo> dataList){
		// Each element is the item's field map as a JSON object plus local = BR_FNAME and net =
		// voiceurl. Any exception ends the loop silently, so the array keeps only the items
		// converted before it, and a null list gives an empty array.
		JSONArray json = new JSONArray();
		try{
			for (int i = 0; i < dataList.size(); i++) {
				json.put(JSONUtils.getInstance()
						.toJsonObj(dataList.get(i).getInfoMap())
						.put("local",dataList.get(i).getInfo("BR_FNAME"))
						.put("net",dataList.get(i).getInfo("voiceurl")));
			}
		}catch (Exception e) {
		}
		return json;
	}
	
	/**
	 * 将json数据转换为TB_DOWNLOAD_LIST字段
	 * @param jsonObject
	 * @return BaseInfo
	 */
	public static BaseInfo parseJsonToBaseInfo(JSONObject jsonObject){
		// Copies every key into a new BaseInfo as text, since getString renders numbers and
		// booleans as strings; null input returns null.
		if(null==jsonObject){
			return null;
		}else{
		BaseInfo  mInfo = new BaseInfo();
         String result = null;  
         Iterator<?> ite = jsonObject.keys();  
         while(ite.hasNext()){
             String key = ite.next().toString();
             try {
                 result = jsonObject.getString(key); 
             } catch (JSONException e) {
                 e.printStackTrace();
             }           
         mInfo.saveInfo(key, result);
         }
         return mInfo ;
		}
	}
	/**
	 * Reads the display size but returns 0 in every case.
	 */
	public static int getDefault() {
		WindowManager wm = (WindowManager) MyApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);

		// 得到屏幕的分辨率
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHigh = display.getHeight();
		
		return 0;
	}
	
	/**
	 * 检测SD卡中的sdata文件夹中是否存在重复的音视频文件，如果有则将重复的筛选出来放入到指定的name数组中
	 * @param context
	 * @return
	 */
	public static List checkImport(Context context) {
		List importList = new ArrayList();
		File dataFile = new File(Constant.PAHT_ROOT+"/sdata");
		List list = new ArrayList();
		if(dataFile.exists())
		{
			if(dataFile.listFiles().length>0)
			{
				try{
					File[] sdFile = dataFile.listFiles();
					for (int i = 0; i < sdFile.length; i++) {
						String name = sdFile[i].getName();
						int index = name.lastIndexOf('.');
						// Strips the last extension and decrypts the rest, so x.dat and x.pdat
						// become the same id, and a name with no dot is kept as is. A decrypt
						// failure jumps to the catch before anything reaches importList.
						String fileName =(index > -1) && (index < name.length()) ? AES.decrypt(name.substring(0, index)) : name;
						list.add(fileName);
					}
						// The pairwise scan adds the re-encrypted name once for each later equal
						// entry, so a name seen three times is added three times; e.g. only a.dat
						// and a.pdat give one entry. The HashSet steps below fold the repeats.
						for (int i = 0; i < list.size(); i++) {
							for (int j = i+1; j < list.size(); j++) {
								String first = (String) list.get(i);
								String second = (String) list.get(j);
								if(first.equals(second)){
									importList.add(AES.encrypt(first));
								}
							}
						}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(importList.size()>0)
		{
			List removeList = new ArrayList();
			String importStr = null;
			// All download-list rows are loaded so that any candidate whose .pdat name is already
			// in the table can be left out.
			List baseinfoList = SQLiteManager.getInstance().getBaseInfoList(
					"TB_DOWNLOAD_LIST", DBTableInfo.COL_BUSINESS_DETAIL_RECORD); 
			if(baseinfoList == null || baseinfoList.size()==0)
			{
				//当前表中没有任何东西，全部恢复到下载列表中
			}else
			{
				//对比库中的下载列表，如果表中包含有此文件名，则不进行恢复
				for (int i = 0; i < importList.size(); i++) {
					try {
						//数组中包含的AES加密后的字符串
						importStr = (String) importList.get(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
					//信息文件中记录的名称
					String fileName = getMusicName(importStr);
					for (int j = 0; j < baseinfoList.size(); j++) {
						String musicName = (String) ((BaseInfo)baseinfoList.get(j)).getInfo("name");
						if(fileName != null && fileName.equals(musicName))
						{
							removeList.add(importStr);
						}
					}
				}
				if(removeList.size()>0)
				{
					importList.removeAll(removeList);
				}
				// If every candidate is already in the table, null is returned before any
				// preference is written.
				if(importList.size()>0)
				{
					Set set = new HashSet(importList);  
					importList = new ArrayList(set); 
				}else
				{
					return null;
				}
			}
			//去除相同的数据
			Set set = new HashSet(importList);  
			importList = new ArrayList(set); 
			// The keys follow the set's iteration order, not file order, and importSIZE records
			// the full list size even when setImportUrlList stops early.
			setImportUrlList(importList,context);
			PreferencesUtils.putString(context, "importSIZE", importList.size()+"");
			
		}
		else
		{
			// No sdata folder or no repeated names gives null rather than an empty list.
			importList = null;
		}
		
		return importList;
	}
	/**
	 * 根据name.pdat读取name的值
	 * @param string
	 * @return
	 */
	private static String getMusicName(String string) {
		// Reads the first serialized BaseInfo from sdata/<encrypted>.pdat through
		// BaseInfoInputStream and returns its name; a missing file or any read error returns null.
		InputStream in = null;
		ObjectInputStream objectIn = null;
		File file = new File(new StringBuilder(String.valueOf(Constant.PAHT_ROOT))
		.append("/sdata").toString(), string + ".pdat");
		try {
			if (file.exists()) {
				in = new FileInputStream(file);
				objectIn = new BaseInfoInputStream(in);
				return (String) ((BaseInfo)objectIn.readObject()).getInfo("name");
			}
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The streams are closed only when both were opened.
				if (null != in && null != objectIn) {
					in.close();
					objectIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 根据最终可以存在的value值，共存放到pre下的importURL#中，通过SIZE来读取Value值
	 * @param importList
	 * @param context
	 */
	private static void setImportUrlList(List importList, Context context) {
	    // Entry i goes to key importURL+i with the voiceurl from its .pdat. A read error skips
	    // only that key, while a missing .pdat returns at once and leaves the later keys
	    // unwritten.
	    int importSize = importList.size();
		String string = null;
		InputStream in = null;
		ObjectInputStream objectIn = null;
		for (int i = 0; i < importSize; i++) {
			string = (String)importList.get(i);
		File file = new File(new StringBuilder(String.valueOf(Constant.PAHT_ROOT))
		.append("/sdata").toString(), string + ".pdat");
		try {
			if (file.exists()) {
				in = new FileInputStream(file);
				objectIn = new BaseInfoInputStream(in);
				String value = (String) ((BaseInfo)objectIn.readObject()).getInfo("voiceurl");
				PreferencesUtils.putString(context, "importURL"+i, value);
			} else {
				// 信息文件不存在时停止处理后续文件
				return;
			}
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != in && null != objectIn) {
					in.close();
					objectIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		}
	}
	
	
	/**
	 * Builds "label count 次" with the label chosen by type (1 收藏, 2 播放, 3 下载, 4 拨打, 5 试听; any
	 * other type gives an empty label). A null or empty number shows 0, a numeric value above 9999
	 * shows 9999+ (e.g. 12000), and other text is shown unchanged.
	 */
	public static void showDisplayNumber(TextView v,String number, int type)
	{
		String typeStr = "";
		switch (type) {
		case 1:
			typeStr = "收藏";
			break;
		case 2:
			typeStr = "播放";
			break;
		case 3:
			typeStr = "下载";
			break;
		case 4:
			typeStr = "拨打";
			break;
		case 5:
			typeStr = "试听";
			break;
		default:
			break;
		}
		if (number == null || number.equals("")) {
			v.setText(typeStr + " " + "0" + "次");
			return;
		}
		if (isNumeric(number) && (Integer.parseInt(number) > 9999)) {
			v.setText(typeStr + " " + 9999 + "+" + "次");
		} else {
			v.setText(typeStr + " " + number + "次");
		}
	}
	
	/**
	 * Scans from the end and accepts only the characters 0-9 (codes 48 to 57), so a sign or a
	 * decimal point fails; an empty string returns true and null throws.
	 */
	public static boolean isNumeric(String str) {
	for (int i = str.length(); --i >= 0;) {
	int chr = str.charAt(i);
	if (chr < 48 || chr > 57) {
	return false;
	}
	}
	return true;

	}
	
}
