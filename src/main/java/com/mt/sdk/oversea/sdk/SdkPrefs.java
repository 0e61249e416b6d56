/*
 * Holds SDK session and device state in two tiers: static in-memory fields that last only as long
 * as the process, and a few values persisted in the PREFS_NAME preference store. Every persisted
 * value except the advertising id goes through TNEncrypt.encryptInfo on write and
 * TNEncrypt.decryptInfo on read. Because of that, each getter must be paired with its own setter
 * rather than reading the store directly. All state is static and unsynchronized, so every caller
 * in the process reads and overwrites the same values. clear() resets only in-memory session
 * fields and never touches the persisted ones.
 */
package com.mt.sdk.oversea.sdk;

import com.mt.sdk.framework.safe.TNEncrypt;
import com.mt.sdk.framework.utils.SPUtils;
import com.mt.sdk.oversea.sdk.account.Account;

public class SdkPrefs {
  private static final String PREFS_NAME = "tn_oversea_sdk";

  private static final String VISITOR_DATA_KEY = "visitor_data";
  private static final String LAST_LOGIN_USER_KEY = "last_login_user";
  private static final String DUID_KEY = "duid";
  private static final String GOOGLE_ADID_KEY = "google_adid";
  private static final String USER_RECORD_KEY = "user_record";

  /**
   * Created once at class load; every persisted getter and setter below shares this single store.
   */
  private static final SPUtils prefs = SPUtils.getInstance(PREFS_NAME);

  /**
   * Fields from here down are memory only: nothing writes them to prefs, so they start out null or
   * false again in a new process.
   */
  private static String token = null;
  private static String productId = null;
  private static String userId = null;
  private static String userName = null;
  private static String password = null;
  private static String bindId = null;
  private static Account account = null;
  private static boolean autoLogin = false;

  private static boolean rememberMe = false;
  private static String nickname = null;
  private static String email = null;
  private static String phone = null;
  private static String address = null;
  private static String country = null;
  private static String language = null;
  private static String region = null;
  private static String channel = null;
  private static String deviceModel = null;
  private static String osVersion = null;
  private static String appVersion = null;
  private static String sessionKey = null;
  private static boolean loggedIn = false;
  private static String lastCheckTime = null;

  /**
   * Decrypts whatever setVisitorData stored with the matching one-argument encryptInfo.
   * Account.saveVisitor and loadVisitor use this pair alongside their own file copy.
   */
  public static String getVisitorData() {
    String encrypted = prefs.getString(VISITOR_DATA_KEY);
    return TNEncrypt.decryptInfo(encrypted);
  }

  public static void setVisitorData(String data) {
    prefs.put(VISITOR_DATA_KEY, TNEncrypt.encryptInfo(data));
  }

  public static String getLastLoginUser() {
    String encrypted = prefs.getString(LAST_LOGIN_USER_KEY);
    return TNEncrypt.decryptInfo(encrypted);
  }

  public static void setLastLoginUser(String user) {
    prefs.put(LAST_LOGIN_USER_KEY, TNEncrypt.encryptInfo(user));
  }

  /**
   * The device id survives clear() and is decrypted on every call; nothing keeps it in memory.
   */
  public static String getDuid() {
    String encrypted = prefs.getString(DUID_KEY);
    return TNEncrypt.decryptInfo(encrypted);
  }

  public static void setDuid(String duid) {
    prefs.put(DUID_KEY, TNEncrypt.encryptInfo(duid));
  }

  /**
   * Stored in plain text, unlike the other persisted keys, and read with an empty-string default,
   * so a missing id comes back as "" without passing through decryption.
   */
  public static String getGoogleAdid() {
    return prefs.getString(GOOGLE_ADID_KEY, "");
  }

  public static void setGoogleAdId(String adId) {
    prefs.put(GOOGLE_ADID_KEY, adId);
  }

  /**
   * Resets the in-memory session, but productId, rememberMe and loggedIn keep their current
   * values. Nothing in prefs is removed, so visitor data, last login user, duid and user record
   * all survive a clear().
   */
  public static void clear() {
    token = null;
    userId = null;
    userName = null;
    password = null;
    bindId = null;
    account = null;
    autoLogin = false;
    nickname = null;
    email = null;
    phone = null;
    address = null;
    country = null;
    language = null;
    region = null;
    channel = null;
    deviceModel = null;
    osVersion = null;
    appVersion = null;
    sessionKey = null;
    lastCheckTime = null;
  }

  /**
   * Drops only the cached Account; token, userId and the other session fields stay set.
   */
  public static void clearAccount() {
    account = null;
  }

  public static String getToken() {
    return token;
  }

  public static void setToken(String value) {
    token = value;
  }

  public static String getProductId() {
    return productId;
  }

  public static void setProductId(String value) {
    productId = value;
  }

  public static String getUserId() {
    return userId;
  }

  public static void setUserId(String value) {
    userId = value;
  }

  public static String getUserName() {
    return userName;
  }

  public static void setUserName(String value) {
    userName = value;
  }

  public static String getPassword() {
    return password;
  }

  public static void setPassword(String value) {
    password = value;
  }

  public static String getBindId() {
    return bindId;
  }

  public static void setBindId(String value) {
    bindId = value;
  }

  public static Account getAccount() {
    return account;
  }

  public static void setAccount(Account value) {
    account = value;
  }

  public static boolean isAutoLogin() {
    return autoLogin;
  }

  public static void setAutoLogin(boolean value) {
    autoLogin = value;
  }

  /**
   * Like productId and loggedIn, left unchanged by clear().
   */
  public static boolean getRememberMe() {
    return rememberMe;
  }

  public static void setRememberMe(boolean value) {
    rememberMe = value;
  }

  public static String getNickname() {
    return nickname;
  }

  public static void setNickname(String value) {
    nickname = value;
  }

  public static String getEmail() {
    return email;
  }

  public static void setEmail(String value) {
    email = value;
  }

  public static String getPhone() {
    return phone;
  }

  public static void setPhone(String value) {
    phone = value;
  }

  public static String getAddress() {
    return address;
  }

  public static void setAddress(String value) {
    address = value;
  }

  public static String getCountry() {
    return country;
  }

  public static void setCountry(String value) {
    country = value;
  }

  public static String getLanguage() {
    return language;
  }

  public static void setLanguage(String value) {
    language = value;
  }

  public static String getRegion() {
    return region;
  }

  public static void setRegion(String value) {
    region = value;
  }

  public static String getChannel() {
    return channel;
  }

  public static void setChannel(String value) {
    channel = value;
  }

  public static String getDeviceModel() {
    return deviceModel;
  }

  public static void setDeviceModel(String value) {
    deviceModel = value;
  }

  public static String getOsVersion() {
    return osVersion;
  }

  public static void setOsVersion(String value) {
    osVersion = value;
  }

  public static String getAppVersion() {
    return appVersion;
  }

  public static void setAppVersion(String value) {
    appVersion = value;
  }

  public static String getSessionKey() {
    return sessionKey;
  }

  public static void setSessionKey(String value) {
    sessionKey = value;
  }

  /**
   * clear() leaves this flag as it is; only setLoggedIn changes it.
   */
  public static boolean getLoggedIn() {
    return loggedIn;
  }

  public static void setLoggedIn(boolean value) {
    loggedIn = value;
  }

  public static String getLastCheckTime() {
    return lastCheckTime;
  }

  public static void setLastCheckTime(String value) {
    lastCheckTime = value;
  }

  /**
   * Uses the same encrypt-on-write, decrypt-on-read scheme as the visitor data, under
   * USER_RECORD_KEY.
   */
  public static String getUserRecord() {
    String encrypted = prefs.getString(USER_RECORD_KEY);
    return TNEncrypt.decryptInfo(encrypted);
  }

  public static void setUserRecord(String record) {
    prefs.put(USER_RECORD_KEY, TNEncrypt.encryptInfo(record));
  }
}
