/*
 * Wraps the client's server calls. The request methods check connectivity, build a JSON body
 * (usually starting from getBaseInfoJOSN), send it through post(), parse the reply and fill one
 * HttpResult. Callers read status, message, up to three result objects, a total count and a
 * monthly flag from that result. Caught JSON and transport failures become status 9000 (no
 * connection), 9002 (request build failed), 9003 (transport failed) or 9004 (reply unreadable)
 * through the setHttpResult*ERR helpers. Some lists are cached in the TB_TEMP table by saveTemp
 * and getTemp under integer type keys, and offline or failed calls hand back the cached copy.
 * Replies become BaseInfo maps and lists through parseResultListOfJson, getBaseInfoFromJSON and
 * parseJsonToInfo.
 */
package com.brinofen.ivrclient.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.data.ConstantTools;
import com.brinofen.ivrclient.data.HttpConstant;
import com.brinofen.ivrclient.data.RSAHttpTools;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.db.DBTableInfo;
import com.brinofen.ivrclient.db.SQLiteManager;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.ivrclient.net.HttpUtils;
import com.brinofen.ivrclient.net.SHTException;
import com.brinofen.xlzs03ivrclient.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvilor.encryption.MD5;
import org.zalvilor.utils.BASE64Encoder;
import org.zalvilor.utils.CommFunc;
import org.zalvilor.utils.DeviceUtil;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PhoneDeviceUtil;
import org.zalvilor.utils.PreferencesUtils;
import org.zalvilor.utils.StringUtils;
import org.zalvilor.view.Tips;

/**
 *	描    述:HTTP请求管理类
*/
public class HttpManager {
	/**
	 * Tag passed to LogUtil for this class's output, including the up and down dumps of request
	 * bodies and replies in several methods.
	 */
	public static final String LOGTAG = "HttpManger";
	/**
	 * Shared instance, created lazily by getInstance and cleared by destroy; both static methods
	 * are synchronized on the class, so they never interleave.
	 */
	private static HttpManager instance = null;

	/**
	 * Candidate values for the second Tips constructor argument. parseStringToTips picks one per
	 * tag by taking a random number modulo this array's length, so entries can be added or removed
	 * without changing that code.
	 */
	int[] mColor = {-10120508, -14324297, -5390632, -12885624, -14855281};
	/**
	 * Candidate values for the third Tips argument, chosen the same way as mColor; with three
	 * entries the index is a random 0..99 reduced modulo 3.
	 */
	int[] mSize = {20,16,13};
	/**
	 * Creates the manager on the first call; the synchronized keyword means two threads racing on
	 * that first call still share one instance.
	 */
	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;

	}

	/**
	 * Drops the shared instance so the next getInstance builds a new one; callers that still hold
	 * the old reference can keep using it, since it carries no state beyond the two lookup arrays.
	 */
	public static synchronized void destroy() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	* 函数功能说明  解析JSON的列表格式
	*  @param json_arr        JSON数组
	*  @return list            BaseInfo列表，数组为空时返回null
	*/
	
	public List<BaseInfo> parseResultListOfJson(JSONArray json_arr) {
		// Starts as null, so an empty array yields null rather than an empty list; callers that
		// display or cache these lists must handle null as well as a filled list.
		List<BaseInfo> list = null;
		try {
			if (json_arr.length() > 0) {
				list = new ArrayList<BaseInfo>();
				JSONObject json;
				// Each element must be a JSON object. If one is not, getJSONObject throws, the
				// empty catch below swallows it, and only the elements converted before it are
				// returned. For [{"a":"1"},5] the result holds one BaseInfo.
				for (int i = 0; i < json_arr.length(); i++) {
					json = json_arr.getJSONObject(i);
					list.add(getBaseInfoFromJSON(json));
				}
			}
		} catch (JSONException e) {
		}
		return list;
	}
	/**
	* 函数功能说明  将JSON解析为BaseInfo
	*  @param json 
	*  @return BaseInfo 对象
	 * @throws JSONException 
	*/
	
	public BaseInfo getBaseInfoFromJSON(JSONObject json) throws JSONException {
		BaseInfo baseInfo = new BaseInfo();
		// Walks every key and stores a converted value. Nested arrays recurse through
		// parseResultListOfJson, giving a List<BaseInfo> or null when empty. Nested objects
		// recurse into another BaseInfo, and anything else is stored as its string form. For
		// {"id":3,"items":[]} this saves id as "3" and items as null.
		Iterator<?> it = json.keys();
		Object o = null;
		while (it.hasNext()) {
			String key = it.next().toString();
			if (json.get(key) instanceof JSONArray) {
				o = parseResultListOfJson(json.getJSONArray(key));
			} else if (json.get(key) instanceof JSONObject) {
				o = getBaseInfoFromJSON(json.getJSONObject(key));
			} else {
				o = json.getString(key);
			}
			baseInfo.saveInfo(key, o);
		}
		return baseInfo;
	}
	/**
	* 函数功能说明  生成基础请求参数
	* 封装了 imei 通道号 用户名 密码
	*  @return JSONObject
	 * @throws JSONException 
	*/
	
	public JSONObject getBaseInfoJOSN(Context context) throws JSONException{
		// Builds the common request body from the device IMEI, the channel code, and the phone and
		// password held in the application's SysCfg. Most request methods start from this object
		// and add their own keys. A later put with the same key replaces the value set here, as
		// searchList does with channelcode.
		JSONObject reqJsonData = new JSONObject();
		reqJsonData.put("imei", PhoneDeviceUtil.getIMEI(context));
		reqJsonData.put("channelcode", ConstantTools.getChannelCode(context));
		reqJsonData.put("user", MyApplication.getInstance().getSysCfg().getPhone());
		reqJsonData.put("password", MyApplication.getInstance().getSysCfg().getPassWord());
		return reqJsonData;
	}
	/**
	* 函数功能说明  JSON解析错误的返回封装
	*  @param httpResult        请求返回的数据
	*  @return HttpResult 封装后的请求返回实体
	*/
	private HttpResult setHttpResultJsonERR(HttpResult httpResult,
			Context context) {
		// Short form with no payload; because setHttpResult's four-argument form always writes
		// resultObject, this clears any result already set.
		return setHttpResultJsonERR(httpResult, null, context);
	}
	
	private HttpResult setHttpResultJsonERR(HttpResult httpResult,
			Object resultObject, Context context) {
		// Sets status 9004 with the json_error text and puts the given fallback, often a cached
		// list, in resultObject.
		return setHttpResult(httpResult,
				9004,
				context.getString(R.string.json_error), resultObject);
	}
	/**
	* 函数功能说明  封装JOSN解析异常的类
	*  @param httpResult
	*  @param json_result
	*  @return HttpResult 封装后的请求返回实体对象
	*/
	private HttpResult setHttpResultJsonERR(HttpResult httpResult,
			int state, String json_result,Context context) {
		HttpResult ret;
		// With no cached text there is nothing to replay, so only the status and the json_error
		// text are set and resultObject is cleared.
		if(json_result == null||json_result.equals("")){
			ret= setHttpResult(httpResult,
					state,
					context.getString(R.string.json_error),null);
			return ret;
		}
		try {
			// The cached text must be a full reply object, as saved for keys 11, 17, 101 and 201,
			// not a bare array. Its resultlist becomes resultObject and its other top-level fields
			// become resultObject2 through parseJsonToInfo. Its total becomes totalNum, or 0 when
			// total is missing or empty. The seven-argument setHttpResult layers these onto the
			// result.
			JSONObject json = new JSONObject(json_result);
			ret= setHttpResult(httpResult,
					state,
					context.getString(R.string.json_error),
					parseResultListOfJson(json.getJSONArray("resultlist")),
					parseJsonToInfo(json), null,
					json.optString("total").equals("") ? 0 : Integer.parseInt(json.getString("total")));
			return ret;
		} catch (JSONException e1) {
			// If the cached text is not valid JSON or lacks a resultlist array, the status and
			// message are still set, but no cached data comes back.
			e1.printStackTrace();
			ret= setHttpResult(httpResult,
					state,
					context.getString(R.string.json_error));
			return ret;
		}
	}
	/**
	* 函数功能说明  网络异常的返回封装
	*  @param httpResult
	*  @return HttpResult
	*/
	private HttpResult setHttpResultNetERR(HttpResult httpResult,
			Context context) {
		// Used when NetWorkTool reports no connection; passing no payload clears resultObject.
		return setHttpResultNetERR(httpResult, null, context);
	}
	private HttpResult setHttpResultNetERR(HttpResult httpResult,
			Object resultObject, Context context) {
		// Status 9000 with the net_connect_error text plus an optional fallback payload, such as a
		// cached list.
		return setHttpResult(httpResult, 9000,
				context.getString(R.string.net_connect_error), resultObject);
	}
	/**
	* 函数功能说明  网络异常时将缓存的JSON数据解析后封装到结果中
	*  @param httpResult
	*  @param json_result
	*  @return HttpResult
	*/
	private HttpResult setHttpResultNetERR(HttpResult httpResult,
			int state, String json_result,Context context) {
		// Replays cached full-reply text like the 9004 variant, but with the connection-error
		// text. Callers also pass a server errorcode as state, so the code is kept while the
		// message is replaced. Example: getHomeMainList page 1 with errorcode 5 returns status 5,
		// the net_connect_error text, and the cached first page.
		HttpResult ret;
		if (json_result == null || json_result.equals("")) {
			ret = setHttpResult(httpResult, state,
					context.getString(R.string.net_connect_error), null);
			return ret;
		}
		try {
			JSONObject json = new JSONObject(json_result);
			ret = setHttpResult(httpResult, state,
					context.getString(R.string.net_connect_error),
					parseResultListOfJson(json.getJSONArray("resultlist")),
					parseJsonToInfo(json), null,
					json.optString("total").equals("") ? 0 : Integer.parseInt(json.getString("total")));
			return ret;
		} catch (JSONException e1) {
			e1.printStackTrace();
			ret = setHttpResult(httpResult, state,
					context.getString(R.string.net_connect_error));
			return ret;
		}
	}
	/**
	* 函数功能说明  HTTP加载异常
	*  @param httpResult
	*  @return HttpResult 
	*/
	private HttpResult setHttpResultHttpERR(HttpResult httpResult,
			Context context) {
		return setHttpResultHttpERR(httpResult, null, context);
	}
	
	private HttpResult setHttpResultHttpERR(HttpResult httpResult,
			Object resultObject, Context context) {
		// Status 9003 with the http_error text; the request methods use it when post() throws
		// SHTException.
		return setHttpResult(httpResult, 9003, context.getString(R.string.http_error),
				resultObject);
	}
	/**
	* 函数功能说明  请求参数组装异常
	*  @param httpResult
	*  @return HttpResult
	*/
	private HttpResult setHttpResultSendERR(HttpResult httpResult,
			Context context) {
		return setHttpResultSendERR(httpResult, null, context);
	}
	
	/**
	 * Status 9002 with the send_error text, for failures while building the request JSON. Unlike
	 * its siblings, this overload is public.
	 */
	public HttpResult setHttpResultSendERR(HttpResult httpResult,
			Object resultObject, Context context) {
		return setHttpResult(httpResult, 9002, context
				.getString(R.string.send_error), resultObject);
	}
	/**
	* 函数功能说明  设置请求返回的结果
	*  @param httpResult
	*  @param status
	*  @param msg
	*  @return HttpResult
	*/
	private HttpResult setHttpResult(HttpResult httpResult, int status,
			String msg) {
		// Passes a null payload, so it also resets resultObject. Request methods call it right
		// after reading errorcode and set their result objects afterwards, which keeps that order
		// important.
		return setHttpResult(httpResult, status, msg, null);
	}

	private HttpResult setHttpResult(HttpResult httpResult, int status,
			String msg, Object resultObject) {
		// A null HttpResult is handed back as null. A status of -1 or a null message leaves that
		// field alone, but resultObject is always overwritten, even with null.
		if (httpResult == null) {
			httpResult = null;
		} else {
			if (status != -1) {
				httpResult.setStatus(status);
			}
			if (msg != null) {
				httpResult.setErrorMsg(msg);
			}

			httpResult.setResultObject(resultObject);
		}

		return httpResult;
	}

	private HttpResult setHttpResult(HttpResult httpResult, int status,
			String msg, Object resultObject, Object resultObject2,
			Object resultObject3, int totalNum) {
		// Unlike the four-argument form, a null result object or a totalNum of -1 leaves the
		// existing value in place, so this form only adds data. The cache-replay helpers rely on
		// this to lay cached fields over a result that already has a status.
		if (httpResult == null) {
			httpResult = null;
		} else {
			if (status != -1) {
				httpResult.setStatus(status);
			}
			if (msg != null) {
				httpResult.setErrorMsg(msg);
			}
			if (resultObject != null) {
				httpResult.setResultObject(resultObject);
			}
			if (resultObject2 != null) {
				httpResult.setResultObject2(resultObject2);
			}
			if (resultObject3 != null) {
				httpResult.setResultObject3(resultObject3);
			}
			if (totalNum != -1) {
				httpResult.setTotalNum(totalNum);
			}
		}
		return httpResult;
	}
	/**
	* 函数功能说明  请求HTTP post
	*  @param urlKey 路径
	*  @param param 封装的参数
	*  @return String 返回的请求结果
	 * @throws SHTException 
	*/
	private String post(String urlKey, String param, Context context) throws SHTException {
		String url = null;
		// With HttpConstant.isTest set, the reply is read from the asset www/<urlKey>.json instead
		// of the network, so every endpoint used in that mode needs a matching asset file.
		if (HttpConstant.isTest) {
			return postDemo(context,urlKey);
		} else {
			// SysConfig.bNewVersion picks the base URL. The newer form is built from the
			// ivr.server system property and ends in a cmd= query, so urlKey becomes that
			// parameter's value. Otherwise urlKey is appended to HttpConstant.URL_PATH.
			url = SysConfig.bNewVersion ? "http://" + System.getProperty("ivr.server", "api.example") + "/isc/dingzhiprovision/index.php?cmd="
					: HttpConstant.URL_PATH;
			return HttpUtils.post(url + urlKey, param);	
		}
		
	}
	/**
	* 函数功能说明  检查版本更新
	*  @return HttpResult
	*/
	public HttpResult checkVersion(Context context) {
		// Sends the app version, IMEI and channel code only, without the user and password that
		// getBaseInfoJOSN adds for other calls.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				try {
					reqJsonData = new JSONObject();
					reqJsonData.put("version",
							DeviceUtil.getAppVersionName(context));
					reqJsonData.put("imei", PhoneDeviceUtil.getIMEI(context));
					reqJsonData.put("channelcode",
							ConstantTools.getChannelCode(context));
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("appupdate", reqJsonData
						.toString(), context);
				JSONObject json;
				try {
					// errorcode and errormessage are both required; if either is missing, the
					// catch below reports 9004.
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						// A forced update stores the whole raw reply in the application's
						// preferences under the force_updata_info string key, so it can be read
						// again after this call returns.
						if (json.has("forceupdate")
								&& json.getString("forceupdate").equals("1")) {
							PreferencesUtils.putString(MyApplication
									.getInstance(), MyApplication.getInstance()
									.getApplicationContext().getString(
											R.string.force_updata_info),
									json_result);
						}
						// parseCheckVersion needs needupdate and updateurl. If either is missing
						// it throws, and the whole result becomes a 9004 error even though
						// errorcode was 0.
						httpresult.setResultObject(parseCheckVersion(json));
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	/**
	* 函数功能说明  获取分类信息接口
	*  @return HttpResult  解析后的返回结果集
	*/
	public HttpResult getCategoryList(Context context) {
		// Uses TB_TEMP key 10, which holds only the resultlist array text. Every failure path
		// returns getBaseInfosFromSQLite(10) as resultObject, so the caller can still show the
		// last good list.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,
					getBaseInfosFromSQLite(10), context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult,
							getBaseInfosFromSQLite(10),
							context);
					return httpresult;
				}
				String json_result = post("category", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					// errorcode is read as text and converted, so the reply may carry it either
					// quoted or as a JSON number.
					int errorcode = Integer.valueOf(json.getString("errorcode"));
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total")
								&& !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json
									.getString("total")));
						}
						// getString on an array yields its JSON text, which is what
						// getBaseInfosFromSQLite later parses back with new JSONArray.
						String result = json.getString("resultlist");
						saveTemp(10, result);
						httpresult.setResultObject(parseResultListOfJson(json
								.getJSONArray("resultlist")));
					} else {
						// On a server error the message is the server's own, but the list shown is
						// the cached one.
						httpresult.setResultObject(getBaseInfosFromSQLite(10));
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							getBaseInfosFromSQLite(10),
							context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult,
						getBaseInfosFromSQLite(10),
						context);
			}
		}
		return httpresult;
	}
	/**
	* 函数功能说明  在线广播列表
	*  @param pageIndex
	*  @return HttpResult
	*/
	public HttpResult getRadioList(Context context, int pageIndex) {
		// No cache is kept for this list, so every failure comes back with a null payload; each
		// page holds 20 items at the given pageIndex.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, null, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("pageSize", 20);
					reqJsonData.put("pageIndex", pageIndex);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, null, context);
					return httpresult;
				}
				String json_result = post("radio", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total")
								&& !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json
									.getString("total")));
						}
						httpresult.setResultObject(parseResultListOfJson(json
								.getJSONArray("resultlist")));
					} else {
						httpresult.setResultObject(null);
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					httpresult.setResultObject(null);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, null, context);
			}
		}
		return httpresult;
	}
	/**
	 * 函数功能说明  反馈信息
	 *  @param list        反馈内容列表
	 *  @return httpresult
	 */
	public HttpResult SubmitFeedBack(Context context, List<BaseInfo> list) {
		// Each BaseInfo in the list contributes only its content and contact values. A null or
		// empty list still sends an empty feed_list array, along with the app version under ver.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				JSONArray feed_list = new JSONArray();
				
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("ver", DeviceUtil.getAppVersionName(MyApplication.getInstance()));
					if (list != null && list.size() > 0) {
						for (int i = 0;i<list.size();i++) {
								JSONObject object1 = new JSONObject();
								object1.put("content",list.get(i).getInfo("content"));
								object1.put("contact", list.get(i).getInfo("contact"));
								feed_list.put(object1);
						}
					}
					reqJsonData.put("feed_list", feed_list);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult,context);
					return httpresult;
				}
				String json_result = post("user_feedback", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					// Only the status and message come back; a successful reply carries no payload
					// for the caller.
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	/**
	 * 函数功能说明  专题广告
	 *  @return httpresult
	 */
	public HttpResult getSpecialAdList(Context context) {
		// Uses cache key 102 in the same array-only format as getCategoryList, and every failure
		// path falls back to that cached list.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,
					getBaseInfosFromSQLite(102), context);
		} else {
			try {
				String param;
				try {
					param = getBaseInfoJOSN(context).toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult,
							getBaseInfosFromSQLite(102),
							context);
					return httpresult;
				}
				String json_result = post("subject_adlist", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						httpresult.setResultObject(parseResultListOfJson(json
								.getJSONArray("resultlist")));
						// Here the list is parsed before saveTemp runs, so a resultlist that is
						// not an array throws first and is never cached.
						saveTemp(102, json
								.getString("resultlist"));
					} else {
						httpresult.setResultObject(getBaseInfosFromSQLite(102));
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							getBaseInfosFromSQLite(102),
							context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult,
						getBaseInfosFromSQLite(102),
						context);
			}
		}
		return httpresult;
	}
	
	
	/**
	 * 函数功能说明  滚动广告
	 *  @return httpresult
	 */
	public HttpResult getAdList(Context context) {
		// Same flow as getSpecialAdList, but against the adlist endpoint with cache key 15.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,
					getBaseInfosFromSQLite(15), context);
		} else {
			try {
				String param;
				try {
					param = getBaseInfoJOSN(context).toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult,
							getBaseInfosFromSQLite(15),
							context);
					return httpresult;
				}
				String json_result = post("adlist", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						httpresult.setResultObject(parseResultListOfJson(json
								.getJSONArray("resultlist")));
						saveTemp(15, json.getString("resultlist"));
					} else {
						httpresult.setResultObject(getBaseInfosFromSQLite(15));
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							getBaseInfosFromSQLite(15), context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult,
						getBaseInfosFromSQLite(15), context);
			}
		}
		return httpresult;
	}
	/**
	* 函数功能说明  录音文件列表
	*  @param id
	*  @param pageIndex
	*  @param type 小于3时一次取全部
	*  @return HttpResult
	*/
	public HttpResult getRecordList(Context context, String id, int pageIndex, int type) {
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("id", id);
					// A type below 3 asks for everything in one page: pageSize 1000 and pageIndex
					// 0. Otherwise the request is 20 per page at the caller's pageIndex. Example:
					// type 2, page 4 sends 1000 and 0; type 5, page 4 sends 20 and 4.
					reqJsonData.put("pageSize", type < 3 ? 1000 : 20);
					reqJsonData.put("pageIndex", type < 3 ? 0 : pageIndex);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				LogUtil.d(LOGTAG, "getRecordList:up:"+param);
				String json_result = post("voicelist", param, context);
				LogUtil.d(LOGTAG, "getRecordList:down:"+json_result);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total")
								&& !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json
									.getString("total")));
						}
						if (json.has("monthly")
								&& !json.getString("monthly").equals("")) {
							httpresult.setMonthly(json.getString("monthly"));
						}
						if (json.has("monthlyprice")
								&& !json.getString("monthlyprice").equals("")) {
							// monthlyprice is written into the shared SysCfg rather than the
							// result, so it outlives this call and other code reads it from there.
							MyApplication.getInstance().getSysCfg().setMonthlyPrice(json.getString("monthlyprice"));
						}
						httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
						httpresult.setResultObject2(parseJsonToInfo(json));
						// resultObject2 holds the reply's top-level fields except resultlist, and
						// the requested id is echoed as resultObject3, so the caller can tell
						// which id this page belongs to.
						httpresult.setResultObject3(id);
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	
	/**
	 * 函数功能说明  首页模块列表
	 *  @param pageIndex        页码，第一页会缓存
	 *  @return httpresult
	 */
	public HttpResult getHomeMainList(Context context, final int pageIndex) {
		// Only page 1 is cached, under key 11 as the full reply text. Offline, error and failure
		// paths for page 1 replay it through the cache-aware helpers, while other pages get no
		// cached payload.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,9000,
					pageIndex == 1 ? getTemp(11) : null, context);
			LogUtil.print(5, LOGTAG, "getHomeMainList isNetworkAvailable == false");
		} else {
			try {
				String param;
				try {
					JSONObject reqJsonData = getBaseInfoJOSN(context);
					// The page size depends on SysConfig.bNewVersion: 20 for the newer server, 30
					// otherwise.
					if (SysConfig.bNewVersion) {
						reqJsonData.put("pageSize", 20);
					}else{
						reqJsonData.put("pageSize", 30);
					}
					
					reqJsonData.put("pageIndex", pageIndex);
					param = reqJsonData.toString();
					LogUtil.e(LOGTAG, "上行参数："+param);
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,9004,
							pageIndex == 1 ? getTemp(11) : null,context);
					return httpresult;
				}
				String json_result = post("home_main", param, context);
				LogUtil.d(LOGTAG, "getHomeMainList down:"+ json_result);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					// Set before setHttpResult because the three-argument form clears only
					// resultObject; resultObject2 survives it.
					httpresult.setResultObject2(parseJsonToInfo(json));
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total")
								&& !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json
									.getString("total")));
						}
						if (json.has("monthly")
								&& !json.getString("monthly").equals("")) {
							httpresult.setMonthly(json.getString("monthly"));
						}
						if (json.has("monthlyprice")
								&& !json.getString("monthlyprice").equals("")) {
							MyApplication.getInstance()
									.getSysCfg()
									.setMonthlyPrice(
											json.getString("monthlyprice"));
						}
						httpresult.setResultObject(parseResultListOfJson(json
								.getJSONArray("resultlist")));
						
						if (pageIndex == 1) {
							// The whole reply is cached, not just resultlist, because the replay
							// helpers also read total and the other top-level fields from it.
							saveTemp(11, json_result);
						}
					}else{
						if (pageIndex == 1) {
							// On a server error for page 1, the status keeps errorcode, but the
							// message becomes the connection-error text and the cached page is
							// returned. For later pages the server's own message stays and no list
							// is set.
							httpresult = setHttpResultNetERR(httpresult, errorcode,
									pageIndex == 1 ? getTemp(11) : null, context);
						}
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,9004,
							pageIndex == 1 ? getTemp(11) : null, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				// Transport failures are reported as 9003 through the connection-error variant
				// rather than setHttpResultHttpERR, so that the page-1 cache can be replayed.
				httpresult = setHttpResultNetERR(httpresult,
						9003, pageIndex == 1 ? getTemp(11) : null,context);
			}
		}
		return httpresult;
	}
	
	
	public HttpResult getMagazineDetail(Context context, String id) {
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("id", id);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post(
						"magazine_detail", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						BaseInfo baseInfo = new BaseInfo();
						// Copies every top-level field as a string, including errorcode and
						// errormessage. A nested recommendlist is first stored here as its JSON
						// text and is parsed into a list separately below.
						Iterator<?> it = json.keys();
						while (it.hasNext()) {
							String key = it.next().toString();
							String value = json.getString(key);
							// callNum is also saved under playNum, so code reading playNum finds
							// the same value for this reply.
							if(key.equals("callNum")){
								baseInfo.saveInfo("playNum", value);
							}
							baseInfo.saveInfo(key, value);
						}
						httpresult.setResultObject(baseInfo);
						if (json.has("recommendlist")) {
							httpresult.setResultObject2(parseResultListOfJson(json
									.getJSONArray("recommendlist")));
						}
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}

	/**
	 * 
	 * 函数功能说明  关键字
	 *  @param context
	 *  @return httpresult
	 */
	public HttpResult getHotTags(Context context) {
		// All failures, including having no connection, are reported as 9004, with the cached tags
		// from key 14 turned into Tips as the payload.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultJsonERR(httpresult,
					parseStringToTips(getTemp(14)), context);;
		} else {
			try {
				String param;
				try {
					param = getBaseInfoJOSN(context).toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							parseStringToTips(getTemp(14)), context);
					return httpresult;
				}
				// Calls HttpUtils.post directly on HttpConstant.URL_PATH, so neither the isTest
				// asset mode nor the bNewVersion URL choice in post() applies to this endpoint.
				String json_result = HttpUtils.post(HttpConstant.URL_PATH + "tags", param);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						String tags = json.getString("tags");
						// tags is one comma-separated string. It is cached raw and split into Tips
						// each time it is read, so its values are drawn again on every read.
						saveTemp(14, tags);
						httpresult.setResultObject(parseStringToTips(tags));
					}else{
						httpresult = setHttpResultJsonERR(httpresult,
								parseStringToTips(getTemp(14)), context);
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							parseStringToTips(getTemp(14)), context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultJsonERR(httpresult,
						parseStringToTips(getTemp(14)), context);
			}
		}
		return httpresult;
	}

	/**
	 * 函数功能说明  缓存的关键字
	 *  @param type 缓存类型
	 *  @return Tips列表
	 */
	public List<Tips> getTipsFromSQLite(int type) {
		// Returns null when nothing is cached under type. Each call makes new random draws, so
		// repeated calls can pick different mColor and mSize values for the same tags.
		return parseStringToTips(getTemp(type));
	}
	/**
	 * 函数功能说明  字符串分割tips
	 *  @param tags
	 *  @return            随机颜色和字号的Tips列表
	 */
	private List<Tips> parseStringToTips(String tags) {
		List<Tips> mTips = null;
		if (tags != null && !tags.equals("")) {
			mTips = new ArrayList<Tips>();
			Tips tip;
			// split drops trailing empty strings, so "a,b," yields two tips, while "a,,b" yields
			// three with an empty middle one.
			String[] tipsArray = tags.split(",");
			int length = tipsArray.length;
			int clength = mColor.length;
			int slength = mSize.length;
			for (int i = 0; i < length; i++) {
				// Each index is a random 0..99 reduced modulo the array length, with separate
				// draws for the two arrays. Example: draws of 0.734 and 0.21 give 73 % 5 = 3 and
				// 21 % 3 = 0.
				tip = new Tips(tipsArray[i], mColor[(int) (Math.random() * 100) % clength],
						mSize[(int) (Math.random() * 100) % slength]);
				mTips.add(tip);
			}
		}
		
		return mTips;
	}

	/**
	 * 函数功能说明  二次行为  保存多条数据
	 *  @param context
	 *  @param list
	 *  @return httpresult
	 */
	public HttpResult saveBehaviour(Context context, List<BaseInfo> list) {
		// Uploads a batch of behaviour records. The body carries channel code, IMEI and app
		// version but not the getBaseInfoJOSN fields; each record supplies its own user and
		// password instead.
		HttpResult httpresult = new HttpResult();
		httpresult.setResultObject(list);
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = new JSONObject();
					reqJsonData.put("channelcode", ConstantTools
							.getChannelCode(context));
					reqJsonData.put("imei", PhoneDeviceUtil.getIMEI(context));
					reqJsonData.put("ver", DeviceUtil.getAppVersionName(MyApplication.getInstance()));
					BaseInfo info;
					JSONArray jArray = new JSONArray();
					// The list's size is read directly, so it must not be null. Each record
					// contributes its id, flag, type, user and password entries, in that shape, to
					// one array element.
					for (int i = 0; i < list.size(); i++) {
						JSONObject jObject = new JSONObject();
						info = list.get(i);
						jObject.put("id", info.getInfo("id"));
						jObject.put("flag", info.getInfo("flag"));
						jObject.put("type", info.getInfo("type"));
						jObject.put("user", info.getInfo("user"));
						jObject.put("password", info.getInfo("password"));
						// Records with flag "1" also get the IMSI (empty when unavailable),
						// manufacturer, device, OS version, screen pixel string and a phone
						// number. The phone is the SysCfg one, falling back to the SIM's number
						// when that is null or empty.
						if (info.getInfo("flag").equals("1")) {
							jObject.put("imsi", PhoneDeviceUtil
									.getIMSI(context) == null ? ""
									: PhoneDeviceUtil.getIMSI(context));
							jObject.put("mac", DeviceUtil.getManufacturer());
							jObject.put("ua", DeviceUtil.getDevice());
							jObject.put("sys", DeviceUtil.getOSVersion());
							jObject
									.put("res", CommFunc.getInstance()
											.getScreenPixel(context));
							String phone = MyApplication.getInstance().getSysCfg().getPhone();
							if (phone == null || phone.equals("")) {
								phone = PhoneDeviceUtil
										.getNativePhoneNumber(context);
							}
							jObject.put("phone", phone);
						}
						jArray.put(jObject);
					}
					// behavlist is sent as a string holding the array's JSON text, not as a nested
					// array, so the server receives it encoded inside the body.
					reqJsonData.put("behavlist", jArray.toString());
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("behaviour", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					// The three-argument setHttpResult also clears resultObject, so the list set
					// at the start is lost here and is put back after the try block.
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		// BehaviorManager frees and deletes the uploaded rows by this list.
		httpresult.setResultObject(list);
		return httpresult;
	}
	
	public HttpResult searchList(Context context, String keyword, int pageIndex, int type) {
		HttpResult httpresult = new HttpResult();
		// No setter used below touches resultObject3, so the keyword comes back on every path and
		// the caller can match each reply to its search.
		httpresult.setResultObject3(keyword);
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("pageSize", 20);
					reqJsonData.put("pageIndex", pageIndex);
					reqJsonData.put("type",type+"");
					// The keyword is Base64-encoded from its bytes in the platform default
					// charset. channelcode is overwritten with a fixed value, replacing the one
					// from getBaseInfoJOSN.
					reqJsonData.put("keyword", BASE64Encoder.encode(keyword.getBytes()));
					reqJsonData.put("channelcode","6012");
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				LogUtil.d(LOGTAG, "searchList:up:"+param);
				String json_result = post("search_list", param, context);
				LogUtil.d(LOGTAG, "searchList:down"+json_result);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total") && !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						if (json.has("monthly")
								&& !json.getString("monthly").equals("")) {
							httpresult.setMonthly(json.getString("monthly"));
						}
						if (json.has("monthlyprice")
								&& !json.getString("monthlyprice").equals("")) {
							MyApplication.getInstance().getSysCfg().setMonthlyPrice(json.getString("monthlyprice"));
						}
						httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
						// total is also returned as text in resultObject2. This line needs total,
						// so a reply without it goes to the 9004 path even though the list was
						// already parsed.
						httpresult.setResultObject2(json.getString("total"));
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	//cp杂志列表
	public HttpResult getCPList(Context context, String cpId, int pageIndex) {
		// Pages of 20 magazines for one content provider id. Like the other list calls, it copies
		// total, monthly and monthlyprice when they are present and non-empty.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("id", cpId);
					reqJsonData.put("pageSize", 20);
					reqJsonData.put("pageIndex", pageIndex);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("cp_magazine_list", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total") && !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						if (json.has("monthly")
								&& !json.getString("monthly").equals("")) {
							httpresult.setMonthly(json.getString("monthly"));
						}
						if (json.has("monthlyprice")
								&& !json.getString("monthlyprice").equals("")) {
							MyApplication.getInstance().getSysCfg().setMonthlyPrice(json.getString("monthlyprice"));
						}
						httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	

	/**
	* 函数功能说明  从sql中获取列表数据
	*  @param type
	*  @return BaseInfo列表
	*/
	
	public List<BaseInfo> getBaseInfosFromSQLite(int type) {
		// Reads a cache entry that must be a bare JSON array, as stored under keys 10, 15 and 102.
		// Malformed text is logged and gives null, and an empty array also gives null through
		// parseResultListOfJson.
		List<BaseInfo> list = null;
		String result = getTemp(type);
		if (result != null && !result.equals("")) {
			
			JSONArray json_arr;
			try {
				json_arr = new JSONArray(result);
			} catch (JSONException e) {
				LogUtil.e(e);
				return list;
			}
			list = parseResultListOfJson(json_arr);
		}
		return list;
	}
	/**
	* 函数功能说明  从sql数据库查询数据
	*  @param type  查询的数据类型，以此为标志
	*  @return String 返回JSON封装的数据
	*/
	
	public String getTemp(int type) {
		String[] col = { "COL_TEMP_DATA", "COL_TEMP_TYPE" };
		// The type is quoted as text in the where clause, matching the way saveTemp stores it with
		// type + "".
		BaseInfo baseInfo = SQLiteManager.getInstance().getBaseInfo("TB_TEMP", col,
				"COL_TEMP_TYPE='" + type + "'");
		if (baseInfo == null) {
			return null;
		} else {
			// The cast expects the data column as a String, which is how saveTemp writes it.
			return (String) baseInfo.getInfo("COL_TEMP_DATA");
		}
	}
	
	/**
	* 函数功能说明  sql数据的保存，先删除同类型的数据
	*  @param type  数据保存分类的标志
	*  @param result  要保存的字符串
	*/
	public void saveTemp(int type, String result) {
		// Null, empty, and the text "null" (what getString returns for a JSON null field) are not
		// cached, so an earlier good copy under this type is kept.
		if (result != null && !result.equals("") && !result.equals("null")) {
			// Rows of the same type are deleted before the insert, so getTemp finds a single entry
			// per type.
			SQLiteManager.getInstance().deteleBaseInfo("TB_TEMP",
					"COL_TEMP_TYPE='" + String.valueOf(type) + "'");
			BaseInfo baseInfo = new BaseInfo();
			baseInfo.saveInfo("COL_TEMP_TYPE", type + "");
			baseInfo.saveInfo("COL_TEMP_DATA", result + "");
			SQLiteManager.getInstance().saveDate("TB_TEMP", baseInfo);
		}
	}
	
	public HttpResult getLoginCode(Context context, String phone) {
		// Requests a code for the given phone with only IMEI and channel code attached; just the
		// status and message come back.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = new JSONObject();
					reqJsonData.put("imei", PhoneDeviceUtil.getIMEI(context));
					reqJsonData.put("channelcode", ConstantTools
							.getChannelCode(context));
					reqJsonData.put("phone", phone);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("register_code", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = Integer.valueOf(json
							.getString("errorcode"));
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	public HttpResult getLogin(Context context, String phone, String code) {
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					// The IMSI is sent as an empty string when the device gives none, so the key
					// is always present in the body.
					reqJsonData.put("imsi", PhoneDeviceUtil
							.getIMSI(context) == null ? ""
							: PhoneDeviceUtil.getIMSI(context));
					reqJsonData.put("phone", phone);
					reqJsonData.put("code", code);
					reqJsonData.put("ver", DeviceUtil.getAppVersionName(MyApplication.getInstance()));
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				LogUtil.d(LOGTAG, "getLogin up:"+ param);
				String json_result = post("login", param, context);
				LogUtil.d(LOGTAG, "getLogin down:"+ json_result);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = Integer.valueOf(json
							.getString("errorcode"));
					String errormsg = json.getString("errormessage");
					String resultType = null;
					if (json.has("type")) {
						resultType = json.getString("type");
					}
					// errorcode 999 keeps its code, but its message is replaced by the
					// http_system_maintain text.
					if (errorcode == 999) {
						errormsg = context.getString(R.string.http_system_maintain);
					}
					if (json.has("monthly")
							&& !json.getString("monthly").equals("")) {
						httpresult.setMonthly(json.getString("monthly"));
					}
					if (json.has("monthlyprice")
							&& !json.getString("monthlyprice").equals("")) {
						MyApplication.getInstance().getSysCfg().setMonthlyPrice(
								json.getString("monthlyprice"));
					}
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					// resultObject carries the reply's type field, or null when it is absent. The
					// setHttpResult call just before this cleared resultObject, so this line must
					// come after it.
					httpresult.setResultObject(resultType);
					Object obj = json.opt("resultlist");
					// resultlist is used only when it is an object; its fields become
					// resultObject2. A non-empty listenrecord becomes resultObject3 and is stored
					// in SysCfg as the last record. A listenrecord that is present but not an
					// object makes getJSONObject throw, and the call returns 9004.
					if (obj != null && obj instanceof JSONObject) {
						JSONObject json2 = json.getJSONObject("resultlist");
						httpresult.setResultObject2(parseJsonToInfo(json2));
						if (json2.has("listenrecord")&&
								json2.get("listenrecord") != null&& 
								!json2.get("listenrecord").equals("")) {
							BaseInfo info = parseJsonToInfo(json2.getJSONObject("listenrecord")); 
							httpresult.setResultObject3(info);
							MyApplication.getInstance().getSysCfg().setLastRecord(info);
						}
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	

	
	/**
	 * Turns the version reply into a string map for the update check; the JSONException it throws
	 * is handled by checkVersion.
	 */
	@SuppressLint("NewApi")
	private Map<String, String> parseCheckVersion(JSONObject json)
			throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		// needupdate and updateurl are required. forceupdate is stored under forceUpdate with a
		// capital U, which readers of the map must use.
		map.put("needupdate", ""+ json.getString("needupdate"));
		if (json.has("forceupdate")) {
			map.put("forceUpdate", ""+ json.getString("forceupdate"));
		}
		if (json.has("new_version")) {
			map.put("new_version", ""+ json.getString("new_version"));
		}
		if(json.has("detail")){
			String desc = ""+json.getString("detail");
			String desc1 = "";
			try {
				// detail arrives as Base64 text and is decoded, then read as UTF-8.
				desc1 = new String(Base64.decode(desc.getBytes(),Base64.DEFAULT),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}
			// Turns literal backslash escapes left in the text into real control characters: a
			// backslash followed by n becomes a newline, and likewise for r and t. Example: the
			// text Fix\nCrash, shown as one line, becomes two lines.
			map.put("detail",desc1.replaceAll("\\\\r", "\r").replaceAll("\\\\n", "\n").replaceAll("\\\\t", "\t"));
		}
		map.put("updateurl", json.getString("updateurl"));
		
		return map;
	}
	public HttpResult getUserUrl(Context context) {
		// On success, resultObject holds all top-level reply fields except resultlist as one
		// BaseInfo.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				String param;
				try {
					param = getBaseInfoJOSN(context).toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("user_xieyi", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = Integer.valueOf(json
							.getString("errorcode"));
					String errormsg = json.getString("errormessage");

					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						httpresult.setResultObject(parseJsonToInfo(json));
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	public BaseInfo parseJsonToInfo(JSONObject json) throws JSONException{
		// Flattens a single level. Every value except resultlist is stored through String.valueOf,
		// so numbers become text, nested objects or arrays become their JSON text, and a JSON null
		// becomes "null". Callers parse resultlist separately.
		BaseInfo baseInfo = new BaseInfo();
		Iterator<?> it = json.keys();
		while (it.hasNext()) {
			String key = it.next().toString();
			if(key.equals("resultlist")){
				continue;
			}
			Object value = json.get(key);
			baseInfo.saveInfo(key, String.valueOf(value));
		}
		return baseInfo;
	}
	
	public HttpResult getOneCategoryList(Context context, String id ,int page ,String type){
		// Pages of 20 items for one category id and type. resultObject is the parsed resultlist
		// and totalNum is the reported total when present.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("id", id);
					reqJsonData.put("pageSize", 20);
					reqJsonData.put("pageIndex", page);
					reqJsonData.put("type", type);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("category_list", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total")
								&& !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						httpresult.setResultObject(parseResultListOfJson(json
								.getJSONArray("resultlist")));
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	public HttpResult getMediaList(Context context, int page ,String id ,String date){
		// Sends page, id and date to the madia endpoint. On success, resultObject2 keeps the
		// reply's other top-level fields beside the list.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("pageSize", 20);
					reqJsonData.put("pageIndex", page);
					reqJsonData.put("id", id);
					reqJsonData.put("date", date);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("madia", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total") && !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
						httpresult.setResultObject2(parseJsonToInfo(json));
					} 
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	public HttpResult getMediaDetail(Context context, String id){
		// On success, the detail fields become resultObject, and titlelist, when present, becomes
		// resultObject2 as a BaseInfo list.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("id", id);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("madia_detail", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if(json.has("total") && !json.getString("total").equals("")){
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						if(json.has("titlelist")){
							httpresult.setResultObject2(parseResultListOfJson(json.getJSONArray("titlelist")));
						}
						httpresult.setResultObject(parseJsonToInfo(json));
					} 
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	public HttpResult getUserModify(Context context, String username){
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					// Newlines are stripped before Base64 encoding, so the name is sent as a
					// single line; username must not be null here.
					username = username.replace("\n", "");
					reqJsonData.put("username", BASE64Encoder.encode(username.getBytes()));
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("user_modify", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						httpresult.setResultObject(parseJsonToInfo(json));
					} 
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
		
	}
	
	public HttpResult getUserCollection(Context context, int page ,String type){
		// Pages of 20 collected items of the given type, with totalNum copied when the reply
		// carries a non-empty total.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("type", type);
					reqJsonData.put("pageSize", 20);
					reqJsonData.put("pageIndex", page);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("user_collection", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if(json.has("total") && !json.getString("total").equals("")){
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
					} 
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	public HttpResult submitCollection(Context context, BaseInfo info){
		HttpResult httpresult = new HttpResult();
		// None of the setters used here touch resultObject2, so the caller gets info back on every
		// path. resultObject is true only when errorcode is 0.
		httpresult.setResultObject2(info);
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("id", info.getInfo("id"));
					reqJsonData.put("flag", info.getInfo("flag"));
					reqJsonData.put("type", info.getInfo("type"));
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("submit_collection", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						httpresult.setResultObject(true);
					} 
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	/**
	 * 函数功能说明  本地获取json
	 *  @return            assets中对应文件的内容
	 * @throws SHTException 
	 */
	public String postDemo(Context context,String fileName) throws SHTException {
		// Reads assets/www/<fileName>.json. An IOException becomes SHTException with code 9003, so
		// callers handle it as a transport failure.
		try {
			InputStream is = context.getAssets().open("www/"+fileName+".json");
			return readContentByInputStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SHTException("io error",9003);
		}
	}

	/**
	 * 函数功能说明  读取输入流内容
	 *  @param is
	 *  @return            去掉每行首尾空白后拼接的内容，读取失败返回null
	 */
	public String readContentByInputStream(InputStream is) {
		BufferedReader reader = null;
		try {
			StringBuilder sb = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			// Each line is trimmed and joined with no separator. This keeps JSON valid but also
			// drops line breaks inside string values. Example: the lines "{ ", then two spaces and
			// "a": 1, then "}" give {"a": 1}.
			while ((line = reader.readLine()) != null) {
				sb.append(line.trim());
			}
			return sb.toString().trim();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after a read error, so callers get null in place of content.
		return null;
	}
	
	public HttpResult getNumUpdate(Context context,String id,String type){
		// On success, resultObject holds the reply's top-level fields plus the requested type, so
		// the caller knows which type the numbers answer.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("id", id);
					reqJsonData.put("type", type);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				LogUtil.d(LOGTAG, "getNumUpdate up" + param);
				String json_result = post("num_update", param, context);
				LogUtil.d(LOGTAG, "getNumUpdate down" + json_result);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("monthly") && !json.getString("monthly").equals("")) {
							httpresult.setMonthly(json.getString("monthly"));
						}
						if (json.has("monthlyprice")&& !json.getString("monthlyprice").equals("")) {
							MyApplication.getInstance().getSysCfg().setMonthlyPrice(json.getString("monthlyprice"));
						}
						BaseInfo info = parseJsonToInfo(json);
						info.saveInfo("type", type);
						httpresult.setResultObject(info);
					} 
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	public HttpResult getSpecialList(Context context,int pageIndex){
		// Cache key 101 holds the full first-page reply. It is replayed when offline, on server
		// errors (status kept, message replaced by the connection-error text), and on parse or
		// transport failures.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, 9000,
					pageIndex == 1 ? getTemp(101) : null, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("pageSize", 20);
					reqJsonData.put("pageIndex", pageIndex);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,9004,
							pageIndex == 1 ? getTemp(101) : null,context);
					return httpresult;
				}
				String json_result = post("subject", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = Integer.valueOf(json.getString("errorcode"));
					String errormsg = json.getString("errormessage");

					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if(json.has("total") && !json.getString("total").equals("")){
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						// The page-1 reply is cached before resultlist is parsed, so a reply whose
						// list then fails to parse is still stored.
						if(pageIndex == 1){
							saveTemp(101, json_result);
						}
						httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
					}else{
						// This runs for every page, but only page 1 gets the cached copy; later
						// pages keep the errorcode with the connection-error text and no payload.
						httpresult = setHttpResultNetERR(httpresult, errorcode,
								pageIndex == 1 ? getTemp(101) : null, context);
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,9004,
							pageIndex == 1 ? getTemp(101) : null, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultNetERR(httpresult,
						9003,
						pageIndex == 1 ? getTemp(101) : null, context);
			}
		}
		return httpresult;
	}
	
	public HttpResult getSpecialDetail(Context context,String id,int pageIndex,int type){
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("id", id);
					// A type below 3 raises the page size to 1000, but unlike getRecordList, the
					// caller's pageIndex is still sent.
					reqJsonData.put("pageSize", type < 3 ? 1000 : 20);
					reqJsonData.put("pageIndex", pageIndex);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				String json_result = post("subject_detail", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total") && !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
						httpresult.setResultObject2(parseJsonToInfo(json));
						httpresult.setResultObject3(id);
					} 
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	
	
	public HttpResult getMessagePush(Context context){
		// Always asks for the first 20 messages. Its failure paths set status and message without
		// calling LogUtil.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				String json_result = null;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("pageSize",20);
					reqJsonData.put("pageIndex", 1);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					httpresult = setHttpResultSendERR(httpresult, context);
					return httpresult;
				}
				json_result = post("push_message", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if(json.has("resultlist")){
							httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
						}
					} 
				} catch (JSONException e) {
					httpresult = setHttpResultJsonERR(httpresult, context);
				}
			} catch (SHTException e) {
				httpresult = setHttpResultHttpERR(httpresult, context);
			}
		}
		return httpresult;
	}
	/**
	 * 获得SP信息
	 * @param context
	 * @return
	 */
	public HttpResult getSPInfo(Context context){
		// When offline, resultObject falls back to the TB_SP_INFO row and no status or message is
		// set. A failure while building the request returns this fresh result with no payload.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
						//直接在SQLITE取数据
						httpresult.setResultObject(
								SQLiteManager.getInstance().getBaseInfo("TB_SP_INFO",
								DBTableInfo.COL_SP_INFO, null));
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					return httpresult;
				}
				LogUtil.d(LOGTAG, "getSPInfo:up"+param);
				String json_result = post("sp_info", param, context);
				LogUtil.d(LOGTAG, "getSPInfo:down"+json_result);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						BaseInfo spInfo = parseJsonToInfo(json);
						// The fixed id "1" is stored with the reply fields before saving to
						// TB_SP_INFO; the fallbacks read that table back with no where clause.
						spInfo.saveInfo("id", "1");
						SQLiteManager.getInstance().saveDate("TB_SP_INFO", spInfo);
						httpresult.setResultObject(spInfo);
					}
				} catch (JSONException e) {
					//直接在SQLITE取数据
					httpresult.setResultObject(
							SQLiteManager.getInstance().getBaseInfo("TB_SP_INFO",
							DBTableInfo.COL_SP_INFO, null));
					LogUtil.e(e);
					return httpresult;
				}
			} catch (SHTException e) {
				//直接在SQLITE取数据
				httpresult.setResultObject(
						SQLiteManager.getInstance().getBaseInfo("TB_SP_INFO",
						DBTableInfo.COL_SP_INFO, null));
				LogUtil.e(e);
			}
		}
		return httpresult;
	}
	
	//免费音频市场
	/**
	 * @param context
	 * @param pageIndex
	 * @param type
	 * @return
	 */
	public HttpResult getFrssList(Context context, int pageIndex, String type) {
		// Pages of 20 items for the given type. Failures carry a null payload, and monthlyprice,
		// when present, goes into SysCfg.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,null, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("pageSize", 20);
					reqJsonData.put("pageIndex", pageIndex);
					reqJsonData.put("type", type);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult,null, context);
					return httpresult;
				}
				String json_result = post("free_list", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total") && !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						if (json.has("monthly") && !json.getString("monthly").equals("")) {
							httpresult.setMonthly(json.getString("monthly"));
						}
						if (json.has("monthlyprice") && !json.getString("monthlyprice").equals("")) {
							MyApplication.getInstance().getSysCfg().setMonthlyPrice(json.getString("monthlyprice"));
						}
						if(json.has("resultlist")){
							httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
						}
					} 
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,null, context);
					return httpresult;
				}
			} catch (SHTException e) {
				httpresult = setHttpResultHttpERR(httpresult,null, context);
				LogUtil.e(e);
			}
		}
		return httpresult;
	}
	
	/**
	 * 获取密钥，结果为返回的pi_key
	 * @return
	 */
	public HttpResult getKey(Context context){
		// Sends the getBaseInfoJOSN body to the ppk endpoint; no cache is kept and offline returns
		// 9000 with no payload.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,
					9000,null, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult,null, context);
					return httpresult;
				}
				LogUtil.e(LOGTAG, "getKey()  上行"+param);
				String json_result = post("ppk", param, context);
				LogUtil.e(LOGTAG, "getKey()  返回");
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					// pi_key is taken whenever it is present, even with a non-zero errorcode, so
					// callers can see a key alongside an error status.
					if (json.has("pi_key")) {
						httpresult.setResultObject(json.getString("pi_key"));
					}
				} catch (JSONException e) {
					httpresult = setHttpResultJsonERR(httpresult, context);
					LogUtil.e(e);
				}
			} catch (SHTException e) {
				httpresult = setHttpResultHttpERR(httpresult, context);
				LogUtil.e(e);
			}
		}
		return httpresult;
	}
	/**
	 * 
	 * @param context
	 * @param ID
	 * @param type
	 * @param captcha
	 * @param payType 请求的接口名
	 * @return
	 */
	public HttpResult getPay(Context context,String ID,String type,String captcha,String payType){
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,
					9000,null, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = new JSONObject();
					int random = ConstantTools.get6Random();
					
					String imei = PhoneDeviceUtil.getIMEI(context);
					String channel = ConstantTools.getChannelCode(context);
					
					// A fixed prefix is joined with channel, IMEI, phone, ID, type, captcha, app
					// version and the ConstantTools.get6Random value by semicolons. The string is
					// MD5-hashed and then encrypted through RSAHttpTools as queen_userkey. Null
					// channel, IMEI, ID or captcha become empty text, so the field positions stay
					// fixed.
					String key ="examplecorp;"
							+(channel==null?"":channel)
							+ ";"+ (imei==null?"":imei)
							+ ";"+ MyApplication.getInstance().getSysCfg().getPhone()
							+ ";"+ (ID == null?"":ID)
							+ ";"+ type
							+ ";"+ (captcha == null?"":captcha)
							+ ";"+ DeviceUtil.getAppVersionName(context)
							+ ";"+ random;
					LogUtil.d(LOGTAG, "PAY:KEY generated");
					reqJsonData.put("queen_userkey",RSAHttpTools.strEncrypt(MD5.encode(key)));
					// queen carries the same fields joined by commas, with the stored password
					// added after the phone, encrypted the same way. Both parts share one random
					// value, so they describe the same request.
					reqJsonData.put("queen",
							RSAHttpTools.strEncrypt((channel==null?"":channel)
									+ ","+ (imei==null?"":imei)
									+ "," + MyApplication.getInstance().getSysCfg().getPhone()
									+ ","+MyApplication.getInstance().getSysCfg().getPassWord()
									+ ","+ (ID == null?"":ID)
									+ ","+ type
									+ ","+ (captcha == null?"":captcha)
									+ ","+ DeviceUtil.getAppVersionName(context)
									+ ","+ random));
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultSendERR(httpresult,null, context);
					return httpresult;
				}
				LogUtil.e(LOGTAG, "getPay()  上行"+payType+param);
				// payType is itself the endpoint name, so one method serves several payment
				// commands with the same body.
				String json_result = post(payType, param, context);
				LogUtil.e(LOGTAG, "getPay()  返回："+json_result);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					// A captcha in the reply becomes resultObject whatever the errorcode. Type
					// "100" with errorcode 0 marks the result monthly "1".
					if (json.has("captcha")) {
						httpresult.setResultObject(json.getString("captcha"));
					}
					if (errorcode == 0 && type.equals("100")) {
						httpresult.setMonthly("1");
					}
				} catch (JSONException e) {
					httpresult = setHttpResultJsonERR(httpresult, context);
					LogUtil.e(e);
				}
			} catch (SHTException e) {
				httpresult = setHttpResultHttpERR(httpresult, context);
				LogUtil.e(e);
			}
		}
		return httpresult;
	}
	
	/**
	 * 函数功能说明  获取杂志列表
	 * @param context
	 * @param pageIndex
	 * @return
	 */
	public HttpResult getMagazineList(Context context,int pageIndex) {
		// Cache key 17 holds the full first-page reply and is saved only when it contains
		// resultlist. Transport failures report 9004 with the connection-error text so that the
		// page-1 cache can be replayed.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,
					9000,
					pageIndex == 1 ? getTemp(17) : null, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("pageSize", 20);
					reqJsonData.put("pageIndex", pageIndex);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004,
							pageIndex == 1 ? getTemp(17) : null, context);
					return httpresult;
				}
				String json_result = post("magazine_list", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total") && !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						if (json.has("resultlist")) {
							httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
							if (pageIndex == 1) {
								saveTemp(17, json_result);
							}
						}
					}else if (pageIndex == 1) {
						httpresult = setHttpResultNetERR(httpresult, errorcode,
								pageIndex == 1 ? getTemp(17) : null, context);
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004,
							pageIndex == 1 ? getTemp(17) : null, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultNetERR(httpresult,
						9004,
						pageIndex == 1 ? getTemp(17) : null, context);
			}
		}
		return httpresult;
	}
	
	/**
	 * 获取用户已购资源
	 * @param context
	 * @param pageIndex
	 * @param type
	 * @return
	 */
	public HttpResult getUserPurchased(Context context, int pageIndex,int type) {
		// Same flow as getMagazineList with cache key 201 and a type field. Page 1 of whatever
		// type was last requested is what the cache holds.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,
					9000,
					pageIndex == 1 ? getTemp(201) : null, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("pageSize", 20);
					reqJsonData.put("pageIndex", pageIndex);
					reqJsonData.put("type", type);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004,
							pageIndex == 1 ? getTemp(201) : null, context);
					return httpresult;
				}
				LogUtil.d(LOGTAG, "getUserPurchased:up:" + param);
				String json_result = post("user_purchased", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total") && !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						if (json.has("resultlist")) {
							httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
							if (pageIndex == 1) {
								saveTemp(201, json_result);
							}
						}
					}else if (pageIndex == 1) {
						httpresult = setHttpResultNetERR(httpresult, errorcode,
								pageIndex == 1 ? getTemp(201) : null, context);
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004,
							pageIndex == 1 ? getTemp(201) : null, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultNetERR(httpresult,
						9004,
						pageIndex == 1 ? getTemp(201) : null, context);
			}
		}
		return httpresult;
	}
	
	/**
	 * 函数功能说明  已购页全部请求
	 * @param context
	 * @param type
	 * @return
	 */
	public HttpResult getAllUserPurchased(Context context,int type){
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,
					9000,
					null, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					// pageSize Integer.MAX_VALUE with page 1 asks for every purchase in one reply.
					// Nothing is cached, and a server error keeps its code with the
					// connection-error text.
					reqJsonData.put("pageSize", Integer.MAX_VALUE);
					reqJsonData.put("pageIndex", 1);
					reqJsonData.put("type", type);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004,
							null, context);
					return httpresult;
				}
				String json_result = post("user_purchased", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("total") && !json.getString("total").equals("")) {
							httpresult.setTotalNum(Integer.parseInt(json.getString("total")));
						}
						if (json.has("resultlist")) {
							httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
						}
					}else{
						httpresult = setHttpResultNetERR(httpresult, errorcode, null, context);
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004,
							null, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultNetERR(httpresult,
						9004,
						null, context);
			}
		}
		return httpresult;
	}
	
	
	
	/**
	 * 函数功能说明 包月状态接口
	 * @return
	 */
	public HttpResult getUserMonthly(Context context){
		// Queries user_purchased with type 2 for the first 20 entries and returns the raw reply
		// JSONObject on success. Failures replay the key 201 text, which getUserPurchased writes
		// for page 1 of its last requested type.
		HttpResult httpresult = new HttpResult();//[UserPurchased]
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,
					9000,
					getTemp(201), context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("pageSize", 20);
					reqJsonData.put("pageIndex", 1);
					reqJsonData.put("type", 2);
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004,
							getTemp(201), context);
					return httpresult;
				}
				LogUtil.d(LOGTAG, "getUserPurchased:up:" + param);
				String json_result = post("user_purchased", param, context);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						httpresult.setResultObject(json);
					}else{
						httpresult = setHttpResultNetERR(httpresult, errorcode, getTemp(201), context);
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004,
							getTemp(201), context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultNetERR(httpresult,
						9004,
						getTemp(201), context);
			}
		}
		return httpresult;
	}
	
	
	
	public HttpResult getAuthentication(Context context){
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,
					9000,
					null, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = new JSONObject();
					reqJsonData.put("imei", PhoneDeviceUtil.getIMEI(context));
					reqJsonData.put("channelcode", ConstantTools
							.getChannelCode(context));
					// Uses the SysCfg phone, or the SIM's number when that is null or empty. If
					// both are blank, the method returns 9000 without contacting the server.
					String phone = MyApplication.getInstance().getSysCfg().getPhone();
					if(phone == null || phone.equals("")){
						phone = PhoneDeviceUtil.getNativePhoneNumber(context);
					}
					if(StringUtils.isBlank(phone)){
						httpresult = setHttpResultNetERR(httpresult, 9000, null, context);
						return httpresult;
					}
					reqJsonData.put("user", phone);
					reqJsonData.put("password", MyApplication.getInstance().getSysCfg().getPassWord());
					param = reqJsonData.toString();
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004,
							null, context);
					return httpresult;
				}
				LogUtil.d(LOGTAG, "getAuthentication上行"+param);
				String json_result = post("authentication", param, context);
				LogUtil.d(LOGTAG, "getAuthentication下行"+json_result);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004,
							null, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultNetERR(httpresult, 9004,
						null, context);
			}
		}
		return httpresult;
	}
	public HttpResult getRadioDetail(Context context, String id,String type) {
		// Sends id and type. On success, resultObject is the parsed resultlist when present; a
		// server error keeps its code but takes the connection-error text and no payload.
		HttpResult httpresult = new HttpResult();
		if (!NetWorkTool.isNetworkAvailable(context)) {
			httpresult = setHttpResultNetERR(httpresult,
					9000, null, context);
		} else {
			try {
				JSONObject reqJsonData = null;
				String param;
				try {
					reqJsonData = getBaseInfoJOSN(context);
					reqJsonData.put("id", id);
					reqJsonData.put("type", type);
					param = reqJsonData.toString();
						
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004, null, context);
					return httpresult;
				}
				LogUtil.e(LOGTAG, "上行参数radio_detail："+param);
				String json_result = post(
						"radio_detail", param, context);
				LogUtil.e(LOGTAG, "下行参数radio_detail："+json_result);
				JSONObject json;
				try {
					json = new JSONObject(json_result);
					int errorcode = json.getInt("errorcode");
					String errormsg = json.getString("errormessage");
					httpresult = setHttpResult(httpresult, errorcode, errormsg);
					if (errorcode == 0) {
						if (json.has("resultlist")) {
							httpresult.setResultObject(parseResultListOfJson(json.getJSONArray("resultlist")));
						}
					} else {
						httpresult = setHttpResultNetERR(httpresult, errorcode, null, context);
					}
				} catch (JSONException e) {
					LogUtil.e(e);
					httpresult = setHttpResultJsonERR(httpresult,
							9004, null, context);
					return httpresult;
				}
			} catch (SHTException e) {
				LogUtil.e(e);
				httpresult = setHttpResultNetERR(httpresult, 9004, null,
						context);
			}
		}
		return httpresult;
	}
	
}
