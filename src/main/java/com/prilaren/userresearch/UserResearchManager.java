/*
 * Forms a thin entry point over com.prilaren.userresearch.manager.UserResearchManager, created
 * lazily as a singleton that forwards init, release and survey display to that manager's
 * singleton. The app name must be set with setAppName before init; if it is missing, init logs and
 * passes an empty name. openSurvey forwards only after init has run on this instance, and
 * otherwise logs and does nothing. isReady and isSurveyAvailable return the inner manager's
 * suppressed and able-to-start flags.
 */
package com.prilaren.userresearch;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

public class UserResearchManager {

    private String appName;

    /**
     * volatile together with the second null check in getInstance means only one instance is
     * created and other threads see it fully built.
     */
    private static volatile UserResearchManager instance;

    private UserResearchManager() {
    }

    /**
     * Set by init and never cleared, not even by release.
     */
    private boolean initialized;

    public static UserResearchManager getInstance() {
        if (instance == null) {
            synchronized (UserResearchManager.class) {
                if (instance == null) {
                    instance = new UserResearchManager();
                }
            }
        }
        return instance;
    }

    public boolean isReady() {
        // UserResearchActivity sets this flag after a survey submission completes.
        return com.prilaren.userresearch.manager.UserResearchManager.getInstance().isSuppressed();
    }

    public boolean isSurveyAvailable() {
        return com.prilaren.userresearch.manager.UserResearchManager.getInstance().isAbleToStart();
    }

    public void init(boolean ignoreRepeatSender, Context context,
                     @Nullable com.prilaren.userresearch.manager.UserResearchManager.SurveyCallback callback) {
        if (appName == null) {
            Log.e("UserResearchManager", "gzyName初始化失败");
            appName = "";
        }
        com.prilaren.userresearch.manager.UserResearchManager.getInstance()
                .init(context, appName, ignoreRepeatSender, callback);
        // Set even when the name was missing, so openSurvey will still forward after an init with
        // an empty name.
        initialized = true;
    }

    /**
     * must be set before init
     */
    public void setAppName(String name) {
        this.appName = name;
    }

    public void release() {
        com.prilaren.userresearch.manager.UserResearchManager.getInstance().release();
    }

    public void openSurvey(Activity activity, @Nullable Consumer<Boolean> callback,
                           @Nullable Consumer<Integer> action) {
        if (initialized) {
            com.prilaren.userresearch.manager.UserResearchManager.getInstance()
                    .showSurvey(activity, callback, action);
        } else {
            Log.e("UserResearchManager", "用户调研初始化状态：未初始化");
        }
    }

}
