/*
 * Runnable walkthrough: launches the activity, runs InitSDK and waits for NotifyInitFinish, opens
 * Login, taps Guest, then prints every event sent back, one per line.
 */
package com.bralaren.google;

import org.junit.Test;

/**
 * The start: the host launches MainActivity against the server and billing stand-ins, then plays
 * Unity's part (InitSDK, then Login with a tap on Guest) and prints the Unity events it gets.
 * Run with: mvn -B test -Dtest=StartExample
 */
public class StartExample extends SdkTestBase {

    @Test
    public void start() {
        launchAndInit();
        awaitEvent("NotifyInitFinish", 1);
        MTSDKImpl.GetInst().Login();
        // Waits for a showing dialog, because the guest button is looked up in the latest dialog.
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
        click("tn_ova_guest_btn");
        awaitEvent("NotifyLogin", 1);
        for (String event : unityEvents()) {
            System.out.println("Unity <- " + event);
        }
    }
}
