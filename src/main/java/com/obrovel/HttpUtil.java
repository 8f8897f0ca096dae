/*
 * Reads a URL's whole body as GBK text through Commons IO, rethrowing any IOException unchecked
 * with the URL in its message.
 */
package com.obrovel;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class HttpUtil {

	/**
	 * 以 GET 方式读取网址内容，按 GBK 解码
	 */
	public static String getUrlContent(String url) {
		try {
			return IOUtils.toString(new URL(url), "GBK");
		} catch (IOException e) {
			throw new RuntimeException("读取网址出错：" + url, e);
		}
	}
}
