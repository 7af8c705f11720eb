/*
 * Fetches a URL with a plain GET and returns the whole body decoded as UTF-8, with a 10-second
 * limit each on connecting and on reading; getContent1 only passes through to getContent.
 */
package com.norderex.android.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTool {

	/** GET 请求，返回 UTF-8 文本；连接或读取失败时抛出异常 */
	public static String getContent(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Runs even when reading throws, and the exception still propagates to the caller.
			conn.disconnect();
		}
	}

	public static String getContent1(String url) throws Exception {
		return getContent(url);
	}
}
