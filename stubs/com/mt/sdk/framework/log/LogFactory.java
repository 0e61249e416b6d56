/* Stand-in for the maker's framework (outside code): makes TNLog instances. */
package com.mt.sdk.framework.log;

public final class LogFactory {
    private LogFactory() {
    }

    public static TNLog getLog(String tag, boolean enabled) {
        return new TNLog(tag, enabled);
    }
}
