/*
 * Holds the relative endpoint paths and the default server root that request URLs are built from.
 * UrlParamsBuilder joins the root and a path with one slash.
 */
package com.mt.sdk.oversea.http;

public class ApiConstants {
	
	public static final String PATH_INIT = "gatinit/mterrace";
	/**
	 * Several request classes repeat these paths as string literals, so editing a constant here
	 * does not change the path those requests use.
	 */
	public static final String PATH_VISITER_REG = "yk/visiterreg";
	public static final String PATH_BIND_VISITER = "bind/visiter";
	public static final String PATH_SELF_LOGIN_REG = "self/loginreg";
	public static final String PATH_ORDER_MBUY = "order/mbuy";
	public static final String PATH_ORDER_SBUY = "order/sbuy";
	public static final String PATH_GOOGLE_ANSWER = "answer/index/google";
	public static final String PATH_USER_LOGIN = "user/login";
	public static final String PATH_USER_REG = "user/reg";

	/**
	 * Not final, but UrlParamsBuilder copies it once when that class loads, so reassigning it
	 * later does not change request URLs; UrlParamsBuilder.setBaseUrl does.
	 */
	public static String BASE_URL = "https://api.sdk.example";
}
