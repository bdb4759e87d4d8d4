/*
 * Records a thrown exception as its class name, message and stack frames. It offers the same
 * comparison and rendering helpers as the ANR record, except that here the message is part of
 * both. Jackson fills the public fields through the no-argument constructor.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ExceptionLog {
    public String exceptionClass;
    public String message;
    public StackTraceElement[] stackTracks;

    public ExceptionLog() {
    }

    public ExceptionLog(String exceptionClass, String message, StackTraceElement[] stackTracks) {
        this.exceptionClass = exceptionClass;
        this.message = message;
        this.stackTracks = stackTracks;
    }

    /**
     * Class name and message each match only when both are null or both are equal. The frame
     * arrays must both be null, or have equal elements in the same order.
     */
    @JsonIgnore
    public boolean equalsObj(ExceptionLog obj) {
        if (exceptionClass == null && obj.exceptionClass != null) return false;
        if (exceptionClass != null && !exceptionClass.equals(obj.exceptionClass)) return false;

        if (message == null && obj.message != null) return false;
        if (message != null && !message.equals(obj.message)) return false;

        if (stackTracks == null && obj.stackTracks != null) return false;
        if (stackTracks == null || obj.stackTracks == null) return stackTracks == obj.stackTracks;
        if (stackTracks.length != obj.stackTracks.length) return false;

        for (int i = 0; i < stackTracks.length; i++) {
            if (!stackTracks[i].equals(obj.stackTracks[i])) return false;
        }
        return true;
    }

    @JsonIgnore
    public String getStackTraceContent() {
        // With no frames the result is empty, even when a message exists.
        if (stackTracks == null) return "";

        // The message comes first, then a blank line, then one tab-indented "at" line per frame.
        String content = message + "\n\n";
        for (StackTraceElement trace : stackTracks) {
            content = content + "\tat " + trace + "\n";
        }
        return content;
    }
}
