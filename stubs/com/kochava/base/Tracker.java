/*
 * Stand-in for the Kochava attribution service (outside code, a plain stand-in): it sends
 * nothing, and logs what would be sent once configured.
 */
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public class Tracker {
    private static final String TAG = "Tracker";
    private static String appGuid;

    public static void configure(Configuration configuration) {
        appGuid = configuration.appGuid;
    }

    public static void sendEvent(Event event) {
        if (appGuid != null) {
            Log.i(TAG, "event " + event.type + " " + event.name + " " + event.price + " " + event.currency);
        }
    }

    public static class Configuration {
        private String appGuid;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }
    }

    public static class Event {
        private int type;
        private String name;
        private double price;
        private String currency;

        public Event(String name) {
            this.name = name;
        }

        public Event(int type) {
            this.type = type;
        }

        public Event setPrice(double price) {
            this.price = price;
            return this;
        }

        public Event setName(String name) {
            this.name = name;
            return this;
        }

        public Event setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        /**
         * Both arguments are ignored here, whereas the Kochava Tracker attaches the receipt to the
         * event for purchase verification.
         */
        public Event setGooglePlayReceipt(String purchaseData, String signature) {
            return this;
        }
    }
}
