/*
 * Represents one user account and converts it to and from several JSON shapes: a compact
 * userName/userId/userPwd form, a server token response, and a bind form with optional password
 * and binding fields. The constructor is private, so instances come only from the static parse
 * methods. Each parser returns null on empty input or when a required key is missing. Separately,
 * the static visitor helpers keep a visitor string both in SdkPrefs and in an encrypted file on
 * external storage. They read prefs first, so the file serves only as a fallback.
 */
package com.mt.sdk.oversea.sdk.account;

import android.os.Environment;
import android.text.TextUtils;

import com.mt.sdk.framework.safe.TNEncrypt;
import com.mt.sdk.framework.utils.DeviceUtils;
import com.mt.sdk.framework.utils.FileUtils;
import com.mt.sdk.framework.utils.SDCardUtils;
import com.mt.sdk.oversea.sdk.SdkPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
  private String token = null;
  private String userId = null;
  private String userName = null;
  private String password = null;
  private String bindId;
  /**
   * Defaults to "0". The JSON writers treat "0" like an empty value, leaving it out or writing "",
   * and the parsers keep "0" when the input has no non-empty bind type.
   */
  private String bindType = "0";

  /**
   * Key for the two-argument TNEncrypt calls used only on the visitor file. The prefs copy is
   * encrypted by SdkPrefs with the one-argument overload, so the file and prefs ciphertexts are
   * produced differently.
   */
  private static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";
  private static final String VISITOR_SUFFIX = "_Visitor";
  /**
   * Public and mutable: changing it moves the folder that both readVisitorFile and
   * writeVisitorFile use, so a file written under the old folder is no longer found.
   */
  public static String visitorDir = ".US_mt";

  /**
   * Private, so every Account comes from one of the parse methods below.
   */
  private Account() {
  }

  /**
   * Returns null unless userId, userName and password are all non-empty. It writes the password
   * under "userPwd", the same keys parseSimpleJson reads, so its output parses back to the same
   * three values.
   */
  public static JSONObject toJsonObject(Account account) {
    if (account == null || TextUtils.isEmpty(account.getUserId()) || TextUtils.isEmpty(account.getUserName()) || TextUtils.isEmpty(account.getPassword())) {
      return null;
    }
    try {
      JSONObject json = new JSONObject();
      json.put("userName", account.getUserName());
      json.put("userId", account.getUserId());
      json.put("userPwd", account.getPassword());
      return json;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Each getString throws JSONException when its key is missing, and the catch turns that into
   * null. A parsed account with any empty field also yields null, so a non-null result always has
   * all three values set.
   */
  public static Account parseSimpleJson(String data) {
    if (TextUtils.isEmpty(data)) {
      return null;
    }
    try {
      JSONObject json = new JSONObject(data);
      Account account = new Account();
      account.userName = json.getString("userName");
      account.userId = json.getString("userId");
      account.password = json.getString("userPwd");
      if (!TextUtils.isEmpty(account.getUserId()) && !TextUtils.isEmpty(account.getPassword()) && !TextUtils.isEmpty(account.getUserName())) {
        return account;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * token, uid and uname are required, and a missing one throws and returns null; unlike
   * parseSimpleJson, empty values for them are accepted. upwd, bid and btype are taken only when
   * present and non-empty. Example: {"token":"t","uid":"7","uname":"a","btype":""} gives a null
   * password and bindId, with bindType still "0".
   */
  public static Account parseTokenJson(String data) {
    if (TextUtils.isEmpty(data)) {
      return null;
    }
    try {
      Account account = new Account();
      JSONObject json = new JSONObject(data);
      account.token = json.getString("token");
      account.userId = json.getString("uid");
      account.userName = json.getString("uname");
      if (json.has("upwd") && !TextUtils.isEmpty(json.getString("upwd"))) {
        account.password = json.getString("upwd");
      }
      if (json.has("bid") && !TextUtils.isEmpty(json.getString("bid"))) {
        account.bindId = json.getString("bid");
      }
      if (json.has("btype") && !TextUtils.isEmpty(json.getString("btype"))) {
        account.bindType = json.getString("btype");
      }
      return account;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Reads the same keys toJson writes, so toJson output round-trips: a bindType of "0" that toJson
   * omitted comes back as the default "0". No token is read, so the result's token is null.
   */
  public static Account parseBindJson(String data) {
    if (TextUtils.isEmpty(data)) {
      return null;
    }
    try {
      Account account = new Account();
      JSONObject json = new JSONObject(data);
      account.userId = json.getString("userId");
      account.userName = json.getString("userName");
      if (json.has("userPassword") && !TextUtils.isEmpty(json.getString("userPassword"))) {
        account.password = json.getString("userPassword");
      }
      if (json.has("bindId") && !TextUtils.isEmpty(json.getString("bindId"))) {
        account.bindId = json.getString("bindId");
      }
      if (json.has("bindType") && !TextUtils.isEmpty(json.getString("bindType"))) {
        account.bindType = json.getString("bindType");
      }
      return account;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // Kept in preferences and mirrored to an encrypted file on external storage.
  public static void saveVisitor(String data) {
    SdkPrefs.setVisitorData(data);
    writeVisitorFile(getDeviceName() + VISITOR_SUFFIX, data);
  }

  /**
   * Prefs win over the file, which is read only when the prefs copy is empty. When both are
   * missing the result is "", never null.
   */
  public static String loadVisitor() {
    String visitor = SdkPrefs.getVisitorData();
    if (!TextUtils.isEmpty(visitor)) {
      return visitor;
    }
    String fileData = readVisitorFile(getDeviceName() + VISITOR_SUFFIX);
    if (!TextUtils.isEmpty(fileData)) {
      return fileData;
    }
    return "";
  }

  /**
   * Base of the visitor file name; an empty manufacturer string falls back to "Device", giving
   * "Device_Visitor". Read and write both build the name here, so on one device they agree on the
   * file.
   */
  private static String getDeviceName() {
    String deviceName = DeviceUtils.getManufacturer();
    if (TextUtils.isEmpty(deviceName)) {
      deviceName = "Device";
    }
    return deviceName;
  }

  /**
   * Returns null when storage is not mounted, when the file is empty, or when any step throws.
   */
  private static String readVisitorFile(String fileName) {
    String result = "";
    try {
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        File file = getVisitorFile(fileName);
        BufferedReader reader = null;
        try {
          // If getVisitorFile returned null, constructing the FileReader throws. The inner catch
          // absorbs it, result stays "", and the method returns null.
          reader = new BufferedReader(new FileReader(file));
          String line;
          while ((line = reader.readLine()) != null) {
            // Line breaks are dropped while joining: lines "ab" and "cd" become "abcd" before
            // decryption.
            result = result + line;
          }
          reader.close();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (reader != null) {
            try {
              reader.close();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        if (result.equals("")) {
          return null;
        }
        // Decrypts with the same ENCRYPT_KEY that writeVisitorFile encrypts with.
        return TNEncrypt.decryptInfo(ENCRYPT_KEY, result);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private static void writeVisitorFile(String fileName, String data) {
    try {
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        try {
          File file = getVisitorFile(fileName);
          // append is false, so each save replaces the whole file. A null from getVisitorFile
          // throws here and is caught, leaving only the prefs copy written.
          FileWriter writer = new FileWriter(file.getAbsolutePath(), false);
          writer.write(TNEncrypt.encryptInfo(ENCRYPT_KEY, data));
          writer.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null for an empty name or when SDCardUtils reports no card. Otherwise the path is
   * <card path>/<visitorDir>/<fileName>, and a File is returned only when
   * FileUtils.createOrExistsFile returns true.
   */
  private static File getVisitorFile(String fileName) {
    if (TextUtils.isEmpty(fileName) || !SDCardUtils.isSDCardEnable()) {
      return null;
    }
    try {
      String filePath = SDCardUtils.getSDCardPath() + File.separator + visitorDir + File.separator + fileName;
      if (FileUtils.createOrExistsFile(filePath)) {
        return new File(filePath);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Always writes userId and userName. password and bindId are written only when non-empty, and
   * bindType only when it is neither empty nor "0". The token is never included; parseBindJson
   * reads this shape back.
   */
  public String toJson() {
    try {
      JSONObject json = new JSONObject();
      json.put("userId", userId);
      json.put("userName", userName);
      if (!TextUtils.isEmpty(password)) {
        json.put("userPassword", password);
      }
      if (!TextUtils.isEmpty(bindId)) {
        json.put("bindId", bindId);
      }
      if (!TextUtils.isEmpty(bindType) && !bindType.equals("0")) {
        json.put("bindType", bindType);
      }
      return json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Builds exactly the same JSON as toJson, field for field.
   */
  public String toVisitorJson() {
    try {
      JSONObject json = new JSONObject();
      json.put("userId", userId);
      json.put("userName", userName);
      if (!TextUtils.isEmpty(password)) {
        json.put("userPassword", password);
      }
      if (!TextUtils.isEmpty(bindId)) {
        json.put("bindId", bindId);
      }
      if (!TextUtils.isEmpty(bindType) && !bindType.equals("0")) {
        json.put("bindType", bindType);
      }
      return json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Unlike toJson, always emits bindId and bindType, writing "" when they are unset or when
   * bindType is the default "0". It includes the token and never the password.
   */
  public String getTokenJson() {
    try {
      JSONObject json = new JSONObject();
      json.put("token", token);
      json.put("userId", userId);
      json.put("userName", userName);
      if (!TextUtils.isEmpty(bindId)) {
        json.put("bindId", bindId);
      } else {
        json.put("bindId", "");
      }
      if (!TextUtils.isEmpty(bindType) && !bindType.equals("0")) {
        json.put("bindType", bindType);
      } else {
        json.put("bindType", "");
      }
      return json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
      return "";
    }
  }

  public String getToken() {
    return token;
  }

  public String getUserId() {
    return userId;
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }

  public String getBindId() {
    return bindId;
  }

  public String getBindType() {
    return bindType;
  }

  public void setBindId(String bindId) {
    this.bindId = bindId;
  }

  public void setBindType(String bindType) {
    this.bindType = bindType;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
