/*
 * Keeps the device's saved account list as one JSON array string in the SdkPrefs user record, with
 * the newest account first. Every method starts from load(), changes the in-memory list, then
 * turns the whole list back into a JSONArray with Account.toJsonObject and writes it over the old
 * record. save and remove match entries by userId, update changes only the fields given for a
 * matching userId, and updateBindInfo matches by userName instead. Nothing is merged with the
 * stored copy, so each write replaces what was there.
 */
package com.mt.sdk.oversea.sdk.account;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;

import com.mt.sdk.oversea.sdk.SdkPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountCache {

    /**
     * 保存
     */
    public static void save(Account account) {
        // load() always returns a list, empty when nothing is stored, so a first save starts from
        // an empty list.
        LinkedList<Account> accounts = load();
        if (accounts != null) {
            if (account != null) {
                //1.不为空就添加
                //2.移除相同上一条
                if (!accounts.isEmpty()) {
                    Iterator<Account> iterator = accounts.iterator();
                    while (iterator.hasNext()) {
                        Account entity = iterator.next();
                        // Entries match only when both userIds are non-empty, so an account with
                        // an empty userId removes nothing and is simply added.
                        if (!TextUtils.isEmpty(account.getUserId()) && !TextUtils.isEmpty(entity.getUserId())) {
                            if (account.getUserId().equals(entity.getUserId())) {
                                iterator.remove();
                            }
                        }
                    }
                }
                // Putting the account at the head gives most-recent-first order; for example,
                // saving A over [B, A] gives [A, B].
                accounts.addFirst(account);
            }
        }

        //List转JSONArray后保存
        if (accounts != null && !accounts.isEmpty()) {
            try {
                JSONArray jarr = new JSONArray();
                // Entries for which toJsonObject returns null are left out of the stored record.
                for (int i = 0; i < accounts.size(); i++) {
                    JSONObject jobj = Account.toJsonObject(accounts.get(i));
                    if (jobj != null) {
                        jarr.put(jobj);
                    }
                }
                // If no entry could be serialized, the old record stays as it was instead of being
                // cleared.
                if (jarr.length() > 0) {
                    SdkPrefs.setUserRecord(jarr.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除
     */
    public static void remove(Account account) {
        LinkedList<Account> accounts = load();
        if (accounts != null && !accounts.isEmpty()) {
            // A null account or one with an empty userId leaves the record untouched.
            if (account != null && !TextUtils.isEmpty(account.getUserId())) {
                //移除相同上一条
                Iterator<Account> iterator = accounts.iterator();
                while (iterator.hasNext()) {
                    Account entity = iterator.next();
                    if (!TextUtils.isEmpty(account.getUserId()) && !TextUtils.isEmpty(entity.getUserId())) {
                        if (account.getUserId().equals(entity.getUserId())) {
                            iterator.remove();
                        }
                    }
                }

                //List转JSONArray后保存，列表为空时清空记录
                if (!accounts.isEmpty()) {
                    try {
                        JSONArray jarr = new JSONArray();
                        for (int i = 0; i < accounts.size(); i++) {
                            JSONObject jobj = Account.toJsonObject(accounts.get(i));
                            if (jobj != null) {
                                jarr.put(jobj);
                            }
                        }
                        if (jarr.length() > 0) {
                            SdkPrefs.setUserRecord(jarr.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty string makes load() return an empty list, because it checks
                    // TextUtils.isEmpty before parsing.
                    SdkPrefs.setUserRecord("");
                }
            }
        }
    }

    /**
     * 加载
     */
    public static LinkedList<Account> load() {
        LinkedList<Account> accounts = new LinkedList<>();

        String json = SdkPrefs.getUserRecord();
        if (!TextUtils.isEmpty(json)) {
            try {
                // Malformed JSON, or an element that is not an object, throws into the catch
                // below. Accounts already parsed before the bad element are kept and the rest are
                // dropped.
                JSONArray jarr = new JSONArray(json);
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject obj = jarr.getJSONObject(i);
                    if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                        // parseSimpleJson takes a String, so each element is turned back into text
                        // first, and entries it cannot parse are skipped.
                        Account account = Account.parseSimpleJson(obj.toString());
                        if (account != null) {
                            accounts.addLast(account);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return accounts;
    }

    /**
     * 更新账号缓存信息
     */
    static void update(Account account) {
        LinkedList<Account> accounts = load();
        if (accounts != null && !accounts.isEmpty()) {
            if (account != null && !TextUtils.isEmpty(account.getUserId())) {
                //更新相同一条
                Iterator<Account> iterator = accounts.iterator();
                while (iterator.hasNext()) {
                    Account entity = iterator.next();
                    if (!TextUtils.isEmpty(account.getUserId()) && !TextUtils.isEmpty(entity.getUserId())) {
                        if (account.getUserId().equals(entity.getUserId())) {
                            if (!TextUtils.isEmpty(account.getUserName())) {
                                entity.setUserName(account.getUserName());
                            }
                            if (!TextUtils.isEmpty(account.getPassword())) {
                                entity.setPassword(account.getPassword());
                            }
                        }
                    }
                }
            }
        }

        //List转JSONArray后保存
        if (accounts != null && !accounts.isEmpty()) {
            try {
                JSONArray jarr = new JSONArray();
                for (int i = 0; i < accounts.size(); i++) {
                    JSONObject jobj = Account.toJsonObject(accounts.get(i));
                    if (jobj != null) {
                        jarr.put(jobj);
                    }
                }
                if (jarr.length() > 0) {
                    SdkPrefs.setUserRecord(jarr.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新绑定信息
     */
    static void updateBindInfo(Account account) {
        LinkedList<Account> accounts = load();
        if (accounts != null && !accounts.isEmpty()) {
            //更新相同一条
            Iterator<Account> iterator = accounts.iterator();
            while (iterator.hasNext()) {
                Account entity = iterator.next();
                if (TextUtils.isEmpty(entity.getUserName()) || TextUtils.isEmpty(account.getUserName())) {
                    continue;
                }
                if (entity.getUserName().equals(account.getUserName())) {
                    entity.setPassword(account.getPassword());
                }
            }
        }

        //List转JSONArray后保存
        if (accounts != null && !accounts.isEmpty()) {
            try {
                JSONArray jarr = new JSONArray();
                for (int i = 0; i < accounts.size(); i++) {
                    JSONObject jobj = Account.toJsonObject(accounts.get(i));
                    if (jobj != null) {
                        jarr.put(jobj);
                    }
                }
                if (jarr.length() > 0) {
                    SdkPrefs.setUserRecord(jarr.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
