package com.weltetec.resutil;

/**
 * Live download state of one resource, shared by every task that downloads it. progress runs from
 * 0 to 1.
 */
public class ResState {
    public long resId;
    public volatile boolean downloaded;
    public volatile boolean downloading;
    public volatile float progress;

    @Override
    public String toString() {
        return "ResState{resId=" + resId + ", downloaded=" + downloaded + ", downloading=" + downloading
                + ", progress=" + progress + '}';
    }
}
