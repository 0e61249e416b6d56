/* Stand-in for the maker's framework (outside code): a tagged logger that can be switched off. */
package com.mt.sdk.framework.log;

import android.util.Log;

public class TNLog {
    private final String tag;
    private final boolean enabled;

    TNLog(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    /**
     * Writes the message at debug level under this logger's tag, if enabled.
     */
    public void print(String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
