/*
 * Makes blocking form-encoded POST calls to web-service methods, appending the method name to
 * S.WEBSERVICE and returning the whole reply as UTF-8 text. Each public method only picks the
 * method name and the name/value pairs, and post builds the form body, sends it and reads the
 * reply. Every call sets S.Exception, so callers read it right after the call. On the main thread
 * the platform rejects network access, which ends in the failure path.
 */
package com.drameren.analysis.xml;

import com.drameren.util.S;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 同步调用 web service（在子线程中调用）。返回回复文本；网络失败时 S.Exception 为 true 并返回 ""
 */
public class Interfaces {

	/** 最新版本 */
	public static String getEdition() {
		return post("get_edition");
	}

	/** 使用帮助 */
	public static String getHelpInfo() {
		return post("get_help_info");
	}

	/** 获取验证码，type 为 validate_mobile（注册）或 getback_password（找回密码） */
	public static String getVerificationCode(String phone, String type) {
		// type is used directly as the method name, so it has to be a method the server offers.
		return post(type, "mobile", phone);
	}

	/** 设置密码，type 为 0（注册）或 1（找回密码） */
	public static String getSetPassword(String phone, String password, String type) {
		return post("set_password", "mobile", phone, "password", password, "type", type);
	}

	/** 修改密码 */
	public static String getupdatePassword(String phone, String token, String oldPassword, String newPassword) {
		return post("update_password", "mobile", phone, "token", token, "old_password", oldPassword,
				"new_password", newPassword);
	}

	/**
	 * nameValues alternates names and values; an odd count reads past the array and ends in the
	 * failure path.
	 */
	private static String post(String method, String... nameValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < nameValues.length; i += 2) {
				if (i > 0) {
					form.append('&');
				}
				// Only values are URL-encoded: set_password with 123, a b and 0 sends
				// mobile=123&password=a+b&type=0.
				form.append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(S.WEBSERVICE + method).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			S.Exception = false;
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			S.Exception = true;
			return "";
		}
	}
}
