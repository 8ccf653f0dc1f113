/*
 * Turns JSON strings into model objects, with one static method per model type. Every method
 * follows the same steps: it builds a throwaway instance only to get its runtime class, creates a
 * new Gson, and returns what fromJson produces for that class. The methods share no state, so they
 * can be called in any order. Malformed JSON is not caught here; Gson's unchecked
 * JsonSyntaxException reaches the caller.
 */
package com.drameren.analysis.xml;

import com.google.gson.Gson;
import com.drameren.model.BackPassword;
import com.drameren.model.ChangeUserInfo;
import com.drameren.model.Help;
import com.drameren.model.Organization;
import com.drameren.model.OrganizationDetail1;
import com.drameren.model.SetPassword;
import com.drameren.model.SystemVersion;
import com.drameren.model.UserInfo;
import com.drameren.model.VerificationCode;

public class Gsons {

	/***
	 * 获取推荐列表
	 */
	public static Organization getRecommend(String string) {
		// The instance exists only so getClass() can name the target type. It is replaced by the
		// fromJson result, so its field defaults never reach the caller.
		Organization organization = new Organization();
		Gson gson = new Gson();
		// A null string makes fromJson return null instead of an Organization, so callers must
		// check for null before using the result.
		organization = gson.fromJson(string, organization.getClass());
		return organization;
	}

	/**
	 * Follows the same steps as getRecommend, with OrganizationDetail1 as the target type.
	 */
	public static OrganizationDetail1 getOrganizationDetail1(String string) {
		OrganizationDetail1 organizationDetail1 = new OrganizationDetail1();
		Gson gson = new Gson();
		organizationDetail1 = gson.fromJson(string, organizationDetail1.getClass());
		return organizationDetail1;
	}

	/***
	 * 获取系统版本
	 */
	public static SystemVersion getSystemVersion(String string) {
		SystemVersion systemVersion = new SystemVersion();
		Gson gson = new Gson();
		systemVersion = gson.fromJson(string, systemVersion.getClass());
		return systemVersion;
	}

	/***
	 * 获取帮助信息
	 */
	public static Help getHelpInfo(String string) {
		Help help = new Help();
		Gson gson = new Gson();
		help = gson.fromJson(string, help.getClass());
		return help;
	}
	
	/***
	 * 获取验证码
	 */
	public static VerificationCode getVerificationCode(String string) {
		VerificationCode code = new VerificationCode();
		Gson gson = new Gson();
		code = gson.fromJson(string, code.getClass());
		return code;
	}
	
	/***
	 * 设置密码
	 */
	public static SetPassword setPassword(String string) {
		SetPassword setPassword = new SetPassword();
		Gson gson = new Gson();
		setPassword = gson.fromJson(string, setPassword.getClass());
		return setPassword;
	}

	public static BackPassword getBackPassword(String string) {
		BackPassword backPassword = new BackPassword();
		Gson gson = new Gson();
		backPassword = gson.fromJson(string, backPassword.getClass());
		return backPassword;
	}
	
	/***
	 * 获取用户信息
	 */
	public static UserInfo getUserInfo(String string) {
		UserInfo userInfo = new UserInfo();
		Gson gson = new Gson();
		userInfo = gson.fromJson(string, userInfo.getClass());
		return userInfo;
	}

	/**
	 * 修改个人信息
	 **/
	public static ChangeUserInfo getChangeUserInfo(String string){
		ChangeUserInfo changeUserInfo = new ChangeUserInfo();
		Gson gson = new Gson();
		changeUserInfo = gson.fromJson(string, changeUserInfo.getClass());
		return changeUserInfo;
	}
}
