/*
 * Posts text, and an optional image URL, to the Tencent Weibo open API as a URL-encoded form, then
 * returns the JSON "ret" value, or -1 on any failure.
 */
package com.jaldevex.zhguofangchanwangvi.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * 腾讯微博开放接口
 */
public class QQWeiboUtil {
	public static int sendQQWeibo(Context context, String content, String imgUrl) {
		try {
			String form = "format=json&content=" + URLEncoder.encode(content, "UTF-8");
			String api = "t/add";
			// A null or empty image URL keeps the plain t/add endpoint; otherwise pic_url is added
			// and t/add_pic_url is used.
			if (!TextUtils.isEmpty(imgUrl)) {
				form += "&pic_url=" + URLEncoder.encode(imgUrl, "UTF-8");
				api = "t/add_pic_url";
			}
			// The qqweibo.api system property overrides the base URL, which must end in a slash
			// because the endpoint is appended directly.
			URLConnection conn = new URL(System.getProperty("qqweibo.api", "https://open.t.qq.com/api/") + api).openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes("UTF-8"));
			// The "\A" delimiter reads the whole response as one token; an empty body, bad JSON or
			// a missing ret throws and gives -1.
			return new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getInt("ret");
		} catch (Exception e) {
			return -1;
		}
	}
}
