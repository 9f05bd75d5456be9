/*
 * Sends HTTP requests through HttpURLConnection. httpPostString builds a URL-encoded form body,
 * writes it, and reads the whole reply into a string, while httpGetInputStream hands the open
 * reply stream to its caller. Both go through open, which applies the request headers, and
 * getStream, which wraps gzip-encoded replies in a decompressing stream. isNetwork separately
 * checks whether the device has a connected active network.
 */
package com.calbedor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

/**
 * 网络请求（HttpURLConnection，遵循 JVM 的 http.proxyHost / http.proxyPort 代理设置）
 */
public class HttpUtility {

	/**
	 * 以表单方式 POST 参数，返回响应内容（gzip 响应自动解压）
	 * @param url 地址
	 * @param headers 请求头，可为 null
	 * @param params 表单参数，可为 null
	 * @param encoding 参数与响应的编码，如 "utf-8"
	 * @return 响应内容，不为 null
	 */
	public static String httpPostString(String url, Map<String, String> headers,
			List<NameValuePair> params, String encoding) throws IOException {
		// Each pair becomes name=value, pairs are joined by '&', and both parts are encoded in the
		// given charset. A pair with a null value is sent as "name=" with nothing after it; for
		// example, (a, "x y") and (b, null) give "a=x+y&b=".
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), encoding)).append('=');
				if (pair.getValue() != null) {
					form.append(URLEncoder.encode(pair.getValue(), encoding));
				}
			}
		}
		byte[] body = form.toString().getBytes(encoding);

		HttpURLConnection conn = open(url, headers);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=" + encoding);
		// The body is fully built before connecting, so the request is streamed with a
		// Content-Length of body.length rather than buffered whole.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}

		// Reading starts only after the body has been written and closed. The reply is gathered as
		// raw bytes and decoded once at the end, so a multibyte character split across two reads
		// stays intact.
		InputStream in = getStream(conn);
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			return new String(data.toByteArray(), encoding);
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * GET 请求，返回响应流（由调用者关闭）
	 */
	public static InputStream httpGetInputStream(String url) throws IOException {
		return httpGetInputStream(url, null);
	}

	/**
	 * GET 请求，带请求头，返回响应流（由调用者关闭；gzip 响应自动解压）
	 */
	public static InputStream httpGetInputStream(String url,
			Map<String, String> headers) throws IOException {
		// Unlike httpPostString, nothing here closes the stream or disconnects; the caller owns
		// the returned stream.
		HttpURLConnection conn = open(url, headers);
		conn.setRequestMethod("GET");
		return getStream(conn);
	}

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static HttpURLConnection open(String url, Map<String, String> headers)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return conn;
	}

	/**
	 * 响应流；出错的状态码（4xx、5xx）抛出 IOException
	 */
	private static InputStream getStream(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
			return new GZIPInputStream(in);
		}
		return in;
	}
}
