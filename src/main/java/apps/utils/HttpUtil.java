package apps.utils;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	private static final String TAG = "HttpUtil";
	/** The body of the last request, "" when it failed. */
	public String httpResponseResult = "";

	public HttpUtil(Context context) {
	}

	public void httpGetReq(String url) {
		httpResponseResult = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(url).openConnection());
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				httpResponseResult = out.toString("UTF-8");
			}
		} catch (Exception e) {
			Logger.e(TAG, "GET " + url + " failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
