package com.mellemex.cloud.common;

import com.mellemex.cloud.common.entity.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Performs a device login by posting form parameters to a list of candidate hosts and parsing the
 * first successful reply as a Response. GetDecoderIP builds each host address from the shared port
 * and delegates the network work to postRequest. postRequest returns the response body only for
 * HTTP 200, otherwise null. That null is what makes GetDecoderIP move on to the next host.
 */
public class QueryUtil {
	public static String TAG="QueryUtil";
	/**
	 * Mutable and shared. Changing it affects every later GetDecoderIP call.
	 */
	public static int port = 8001;

	public static Response GetDecoderIP(String[] deivceIP, String  device_id,String device_version,String app_version){
		Response res;
		String strURL="http://%s:%d/app/device_login/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", device_id);
		// Concatenating with "" turns a null version into the text "null" instead of a missing
		// value.
		params.put("device_version", "" + device_version);
		params.put("app_version", "" + app_version);

		try {
			// Hosts are tried in array order. A host that times out or answers with a status other
			// than 200 is skipped. The first 200 reply is parsed, and a JSONException then ends
			// the whole call with null without trying the remaining hosts. An empty array also
			// gives null.
			for (String ip : deivceIP) {
				String url = String.format(strURL, ip, port);
				String result = postRequest(url, params);
				if (result != null) {
					res = JSONHelper.parseObject(result, Response.class);
					return res;
				}
			}
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	public static String postRequest(String url, Map<String, String> rawParams) {
		String ret = null;
		HttpClient httpClient = new DefaultHttpClient();
		// Connect and read timeouts of 2000 ms each bound every host attempt to roughly 4 seconds.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				2000);
		try {
			// 声明http post
			HttpPost request = new HttpPost(url);
			// 拼接参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// 将rawParams插入到params中
			for (String key : rawParams.keySet()) {
				params.add(new BasicNameValuePair(key, rawParams.get(key)));
			}
			// Parameters are sent form-encoded as UTF-8, and the map's iteration order decides
			// their order in the body.
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			request.setEntity(requestHttpEntity);
			// 响应对象
			HttpResponse response = httpClient.execute(request);
			// 判断是否请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得返回的结果
				ret = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		} finally {
			// Runs on every path, so each call builds and discards its own client and no
			// connection is reused across calls.
			httpClient.getConnectionManager().shutdown();
		}
		return ret;
	}

}
