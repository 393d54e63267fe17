/*
 * Sends a form POST whose only field, "requestParams", carries the whole parameter string, and
 * accepts only an HTTP 200 reply. The reply body must parse as a JSON object. As a side effect, a
 * non-empty "monthly" value (only while logged in) and a non-empty "monthlyprice" value are pushed
 * into the application singleton. The raw body text is then returned. Failures become SHTException
 * with code E_HTTP or E_JSON. The short overload supplies a 30-second connect timeout.
 */
package com.brinofen.ivrclient.net;

import com.brinofen.ivrclient.MyApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvilor.utils.LogUtil;

public class HttpUtils 
{
    private HttpUtils()
    {
        
    }
    
    /**
     * In seconds; multiplied by 1000 when applied, so 30 becomes 30000 ms.
     */
    private final static int REQUEST_CONNECTION_TIMEOUT = 30;
    private static String LOGTAG = HttpUtils.class.getSimpleName();
    public static String post(String posturl, String params) throws 
    	SHTException 
    {
    	try {
			return post(posturl, params, REQUEST_CONNECTION_TIMEOUT);
		} catch (SHTException e) {
			LogUtil.e(e);
			// A new exception is built from the message and code only, so the original stack trace
			// survives only in the log.
			throw new SHTException(e.getMessage(),e.getCode());
		}
    }
    public static String post(String posturl, String params,int timeout) throws
    	SHTException 
    {
        
        LogUtil.d(LOGTAG, "["+posturl+"]接口上行参数：");
        LogUtil.d(LOGTAG, params);
        
        String url = posturl;
        ArrayList<NameValuePair>postdata = new ArrayList<NameValuePair>();
        // A null params fails here with NullPointerException, which is not converted to
        // SHTException.
        String jsonstr = params.toString();
        postdata.add(new BasicNameValuePair("requestParams",jsonstr));
        HttpPost httpPost = new HttpPost(url);
        
        try {
            // UTF-8 form encoding percent-encodes any non-ASCII text in the parameter string as
            // UTF-8 bytes.
            httpPost.setEntity(new UrlEncodedFormEntity(postdata, HTTP.UTF_8));
        }catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
            throw new SHTException("httppost error",SHTException.E_HTTP);
        }
        String resultString = null;
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        defaultHttpClient.getParams().setParameter(
            CoreConnectionPNames.CONNECTION_TIMEOUT, timeout * 1000);// 连接超时
        // The read timeout is fixed at 15 s whatever timeout the caller passes; only the connect
        // timeout follows the argument.
        defaultHttpClient.getParams().setParameter(
            CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);// 设置超时时间，接收超时（读取超时）
        HttpResponse httpResponse;
        try 
        {
            
            httpResponse = defaultHttpClient.execute(httpPost);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            
            LogUtil.v(LOGTAG,posturl + "ResponseCode:"+responseCode);
            // Any other status, such as 204 or 500, is thrown as E_HTTP without reading the body.
            if (responseCode == 200) 
            {   
                resultString = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                // A body that is a JSON array or not JSON at all throws JSONException;
                // resultString already holds the text, so the catch below can log it.
                JSONObject jsonobj = new JSONObject(resultString);
                LogUtil.e(LOGTAG,posturl +" 接口返回的初始值json:" + jsonobj.toString());
                // "monthly" is applied only while the login flag is set, and an empty string is
                // ignored, so it never clears a stored value.
                if(MyApplication.getInstance().getSysCfg().isLoginSuccess)
                {
                	if(jsonobj.has("monthly") && !(jsonobj.getString("monthly")).equals("")) 
                	{
                		MyApplication.getInstance().changeMonthly(jsonobj.getString("monthly"));
                	}
                }
            	// Unlike "monthly", the price is stored regardless of login state.
            	if(jsonobj.has("monthlyprice") && !(jsonobj.getString("monthlyprice")).equals(""))
            	{
            		MyApplication.getInstance().getSysCfg().setMonthlyPrice(jsonobj.getString("monthlyprice"));
            	}
            }
            else
            {
                // SHTException matches none of the catch clauses below, so it leaves the method
                // unchanged.
                throw new SHTException("http error",SHTException.E_HTTP);
            }
            
        } catch (ClientProtocolException e) 
        {
            LogUtil.e(e);
            throw new SHTException("protocol error",SHTException.E_HTTP);
        } catch (IOException e) 
        {
            LogUtil.e(e);
            throw new SHTException("io error",SHTException.E_HTTP);
        } catch (JSONException e) 
        {
            LogUtil.e(e);
            LogUtil.e(LOGTAG," 接口返回的初始值 json error:" + resultString);
            throw new SHTException("json error",SHTException.E_JSON);
        }
        // Reached only when no exception was thrown; every failure above leaves through a throw
        // before this point.
        httpPost.abort();
        defaultHttpClient.getConnectionManager().shutdown();
        
        
        
        // Returns the text, not the parsed object, so callers parse it again.
        return resultString;
    }
    
    
    
    
    
    
}
