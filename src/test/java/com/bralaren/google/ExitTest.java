/*
 * Checks the exit dialog that ExitGame opens, and the standalone TipsDialog. Continue only
 * dismisses the dialog and sends no NotifyExitGame, even after settle lets posted work run. Exit
 * sends one event with result_code 401.
 */
package com.bralaren.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mt.sdk.oversea.sdk.dialog.TipsDialog;

import org.junit.Test;

public class ExitTest extends SdkTestBase {

    @Test
    public void continueStaysAndExitReports401() {
        launchAndInit();
        MTSDKImpl.GetInst().ExitGame();
        click("tn_continue_btn");
        assertFalse(latestDialog().isShowing());
        // settle gives any late event time to appear before the count of 0 is checked.
        settle();
        assertEquals(0, count("NotifyExitGame"));

        MTSDKImpl.GetInst().ExitGame();
        assertTrue(latestDialog().isShowing());
        click("tn_exit_btn");
        assertEquals("{\"result_code\":\"401\"}", awaitEvent("NotifyExitGame", 1));
    }

    @Test
    public void tipsDialogShowsItsTextAndConfirmCloses() {
        // launch without InitSDK is enough here, because TipsDialog.showText only needs the
        // activity.
        launch();
        TipsDialog.showText(activity, "Binding failed.");
        assertEquals("Binding failed.", this.<TextView>view("tn_ova_tips_tv").getText().toString());
        click("tn_ova_confirm_btn");
        assertFalse(latestDialog().isShowing());
    }
}
