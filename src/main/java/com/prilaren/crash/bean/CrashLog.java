/*
 * One stored crash or ANR entry. type selects which nested log is meaningful; it sits alongside a
 * repeat count, the last occurrence time in epoch milliseconds and a resolved flag that the list
 * UI toggles.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CrashLog {

    public static final int CRASH = 0;
    public static final int ANR = 1;

    public int type;

    public ExceptionLog exception;
    public AnrLog anr;

    public int crashCount;

    public long lastCrashTime;

    public boolean resolved;

    @JsonIgnore
    public String getStackTraceContent() {
        // Returns an empty string when the matching nested log is null or when type is neither
        // constant.
        if (type == CRASH && exception != null) {
            return exception.getStackTraceContent();
        } else if (type == ANR && anr != null) {
            return anr.getStackTraceContent();
        }
        return "";
    }
}
