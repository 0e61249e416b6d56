/*
 * Checks how AccountCache keeps saved logins. Saving the same user again leaves one entry and
 * moves it to the front. An account parsed from token JSON, which has no password, is not kept.
 * Removing every entry also empties the raw record in SdkPrefs. An update replaces the password of
 * the entry with the same user id.
 */
package com.mt.sdk.oversea.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mt.sdk.oversea.sdk.SdkPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountCacheTest {

    /**
     * Builds an account from simple-login JSON with a fixed password, so entries differ only by id
     * and name.
     */
    private static Account account(String id, String name) {
        return Account.parseSimpleJson("{\"userId\":\"" + id + "\",\"userName\":\"" + name + "\",\"userPwd\":\"pw\"}");
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Account account : AccountCache.load()) {
            names.add(account.getUserName());
        }
        return names;
    }

    @Test
    public void keepsOneEntryPerUserNewestFirstAndOnlyWithAPassword() {
        AccountCache.save(account("1", "ann"));
        AccountCache.save(account("2", "ben"));
        // Saving ann a second time moves her ahead of ben instead of adding a duplicate, which
        // gives the expected order ann, ben.
        AccountCache.save(account("1", "ann"));
        AccountCache.save(Account.parseTokenJson("{\"token\":\"t\",\"uid\":\"3\",\"uname\":\"fb3\"}"));
        assertEquals(List.of("ann", "ben"), names());

        AccountCache.remove(account("1", "ann"));
        assertEquals(List.of("ben"), names());
        AccountCache.remove(account("2", "ben"));
        assertTrue(AccountCache.load().isEmpty());
        // Once the last account is gone, the stored record itself is the empty string, not just an
        // empty parsed list.
        assertEquals("", SdkPrefs.getUserRecord());
    }

    @Test
    public void updateChangesTheStoredPasswordAndKeepsTheUserId() {
        AccountCache.save(account("1", "ann"));
        AccountCache.update(Account.parseSimpleJson("{\"userId\":\"1\",\"userName\":\"ann\",\"userPwd\":\"new\"}"));
        // The update has to replace the entry in place: the only stored account still has id 1 but
        // now has the new password.
        Account stored = AccountCache.load().getFirst();
        assertEquals("1", stored.getUserId());
        assertEquals("new", stored.getPassword());
    }
}
