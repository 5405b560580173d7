/*
 * Fetches a URL's body as UTF-8 text over HttpURLConnection, either blocking or on an AsyncTask
 * whose result comes back on the main thread. Any failure becomes an empty string, and the async
 * path then skips the callback. This includes an error status, since getInputStream throws for it.
 */
package com.torvolix.myvideocollection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	public interface CallBack {

		void onRequestComplete(String result);

	}

	// 请求失败时返回空字符串
	public static String doGet(String urlStr) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int len; (len = in.read(buf)) != -1;) {
				out.write(buf, 0, len);
			}
			in.close();
			conn.disconnect();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e("HttpUtils", "doGet " + urlStr, e);
			return "";
		}
	}

	// 在后台线程请求，成功后在主线程回调
	public static void doGetAsyn(final String urlStr, final CallBack callBack) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return doGet(urlStr);
			}

			@Override
			protected void onPostExecute(String result) {
				// A successful response with an empty body is handled the same way as a failure,
				// so the callback is not called for it either.
				if (!result.equals("")) {
					callBack.onRequestComplete(result);
				}
			}

		}.execute();
	}

}
