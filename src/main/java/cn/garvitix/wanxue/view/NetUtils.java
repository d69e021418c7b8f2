/*
 * Sends HTTP requests and returns the response stream. Both public methods build the parameter
 * string with query and the connection with open, which applies the timeouts and headers. POST
 * writes the encoded form as the body, while GET appends it to the URL. body then turns any status
 * other than 200 into an IOException. The caller owns the returned stream and closes it.
 */
package cn.garvitix.wanxue.view;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求: form POST or GET with a query string; the headers are set as request properties.
 * Returns the answer's body; an HTTP error status throws.
 */
public class NetUtils {
	private static final int TIMEOUT = 15000;

	public static InputStream requestData(String url, Map<String, String> params,
			Map<String, String> headers) throws Exception {
		HttpURLConnection conn = open(url, headers);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		OutputStream out = conn.getOutputStream();
		// The form goes out as UTF-8 bytes. The status is read only afterwards, in body.
		out.write(query(params).getBytes("utf-8"));
		out.close();
		return body(conn);
	}

	public static InputStream requestGet(String url, Map<String, String> params,
			Map<String, String> headers) throws Exception {
		String q = query(params);
		if (q.length() > 0) {
			// Joins with & when the URL already has a query. For example, a?x=1 plus y=2 gives
			// a?x=1&y=2.
			url += (url.contains("?") ? "&" : "?") + q;
		}
		HttpURLConnection conn = open(url, headers);
		conn.setRequestMethod("GET");
		return body(conn);
	}

	private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		return conn;
	}

	private static InputStream body(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + status + " " + conn.getURL());
		}
		return conn.getInputStream();
	}

	/** null values are left out */
	private static String query(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (p.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are both URL-encoded as UTF-8, so a space becomes + and an &
				// inside a value becomes %26.
				sb.append(URLEncoder.encode(p.getKey(), "utf-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "utf-8"));
			}
		}
		return sb.toString();
	}
}
