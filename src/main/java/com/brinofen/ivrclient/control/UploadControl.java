package com.brinofen.ivrclient.control;

import android.content.Context;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.data.Constant;
import com.brinofen.ivrclient.data.HttpConstant;
import com.brinofen.ivrclient.data.MsgKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Observable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;

/**
 * Avatar upload: sends the picture to the server as multipart/form-data and tells the observers
 * the outcome (EvtInfo 301 with the server's JSON answer in mExtra, 303 when the upload failed).
 */
public class UploadControl extends Observable {

	private static final String LOGTAG = "UploadControl";
	private static final int REQUEST_CONNECTION_TIMEOUT = 30;
	private static final String FILE_NAME = "avatar.jpg";

	private Context context;

	public UploadControl(Context context) {
		this.context = context;
	}

	private void postNotify(EvtInfo evt) {
		if (countObservers() > 0) {
			setChanged();
			notifyObservers(evt);
		}
	}

	/**
	 * Uploads the JPEG bytes on the work thread, together with the user's base request
	 * parameters, and reports the outcome to the observers.
	 */
	public void uploadFile(final byte[] data) {
		HBaseApp.post2WorkRunnable(new Runnable() {

			@Override
			public void run() {
				EvtInfo evt = new EvtInfo();
				try {
					String result = post(getUrl(), data);
					evt.mEvt = MsgKey.UPLOAD_SUCCESS_CODE;
					evt.mExtra = result;
				} catch (Exception e) {
					LogUtil.e(e);
					evt.mEvt = MsgKey.UPLOAD_SERVER_ERROR_CODE;
				}
				postNotify(evt);
			}
		});
	}

	/**
	 * Same address as the other requests (HttpManager.post), with the user-modify command.
	 */
	private String getUrl() {
		String url = SysConfig.bNewVersion ? "http://" + System.getProperty("ivr.server", "api.example") + "/isc/dingzhiprovision/index.php?cmd="
				: HttpConstant.URL_PATH;
		return url + HttpConstant.CMD_USER_MODIFY;
	}

	/**
	 * Body: a "requestParams" part with the base request JSON, then a "file" part holding the
	 * picture, each opened by PREFIX + BOUNDARY and the whole closed by PREFIX + BOUNDARY + PREFIX.
	 */
	private byte[] buildBody(byte[] data) throws IOException, JSONException {
		String params = HttpManager.getInstance().getBaseInfoJOSN(context).toString();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.PREFIX).append(Constant.BOUNDARY).append(Constant.LINE_END);
		sb.append("Content-Disposition: form-data; name=\"requestParams\"").append(Constant.LINE_END);
		sb.append("Content-Type: text/plain; charset=").append(Constant.CHARSET).append(Constant.LINE_END);
		sb.append(Constant.LINE_END);
		sb.append(params).append(Constant.LINE_END);
		sb.append(Constant.PREFIX).append(Constant.BOUNDARY).append(Constant.LINE_END);
		sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(FILE_NAME).append("\"")
				.append(Constant.LINE_END);
		sb.append("Content-Type: image/jpeg").append(Constant.LINE_END);
		sb.append(Constant.LINE_END);
		out.write(sb.toString().getBytes(Constant.CHARSET));
		out.write(data);
		out.write(Constant.LINE_END.getBytes(Constant.CHARSET));
		out.write((Constant.PREFIX + Constant.BOUNDARY + Constant.PREFIX + Constant.LINE_END).getBytes(Constant.CHARSET));
		return out.toByteArray();
	}

	/**
	 * Returns the answer's text on HTTP 200; any other status or failure throws.
	 */
	private String post(String url, byte[] data) throws IOException, JSONException {
		LogUtil.d(LOGTAG, "[" + url + "] upload " + data.length + " bytes");
		HttpPost httpPost = new HttpPost(url);
		ByteArrayEntity entity = new ByteArrayEntity(buildBody(data));
		entity.setContentType(Constant.CONTENT_TYPE + "; boundary=" + Constant.BOUNDARY);
		httpPost.setEntity(entity);

		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		defaultHttpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_CONNECTION_TIMEOUT * 1000);
		defaultHttpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);
		try {
			HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if (responseCode != 200) {
				throw new IOException("http error " + responseCode);
			}
			String result = EntityUtils.toString(httpResponse.getEntity(), Constant.CHARSET);
			LogUtil.d(LOGTAG, "upload result: " + result);
			return result;
		} finally {
			httpPost.abort();
			defaultHttpClient.getConnectionManager().shutdown();
		}
	}
}
