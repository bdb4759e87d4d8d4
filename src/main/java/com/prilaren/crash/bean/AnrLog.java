/*
 * Holds an ANR record as the activity name plus its captured stack frames, with a field-by-field
 * comparison and a text rendering of the trace. The JsonIgnore marks keep the derived trace text
 * out of Jackson's JSON.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AnrLog {

    public String activity;
    public StackTraceElement[] stackTracks;

    /**
     * The no-argument constructor lets Jackson create the object before filling the public fields.
     */
    public AnrLog() {
    }

    public AnrLog(String activity, StackTraceElement[] stackTracks) {
        this.activity = activity;
        this.stackTracks = stackTracks;
    }

    /**
     * Two null activities match. Two null frame arrays match, but one null against one non-null
     * does not. Frames must be equal one by one, in the same order.
     */
    @JsonIgnore
    public boolean equalsObj(AnrLog obj) {
        if (activity == null && obj.activity != null) return false;
        if (activity != null && !activity.equals(obj.activity)) return false;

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
        if (stackTracks == null) return "";

        // Each frame adds a tab, "at ", the frame and a newline, so two frames give two indented
        // lines.
        String content = "";
        for (StackTraceElement trace : stackTracks) {
            content = content + "\tat " + trace + "\n";
        }
        return content;
    }
}
