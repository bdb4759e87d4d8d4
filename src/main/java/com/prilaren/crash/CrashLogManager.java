package com.prilaren.crash;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.crash.bean.ExceptionLog;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the crash logs that the crash browser lists, as JSON in the app's files dir. The same
 * crash (same exception class, message and stack) is kept once, with a count and the time of its
 * last occurrence.
 */
public class CrashLogManager {

    private static final String TAG = "CrashLogManager";

    /**
     * Records every uncaught exception of the process, then hands it on to the handler that was
     * set before, so the app still ends as usual.
     */
    public static void install(Context context) {
        Context appContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            record(appContext, throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static synchronized void record(Context context, Throwable throwable) {
        // Compared in the form the file keeps (a JSON round trip drops frame details the file
        // doesn't hold), so a crash read back from the file matches the same crash again.
        ExceptionLog exception = JsonUtils.readValue(JsonUtils.writeValueAsString(
                new ExceptionLog(throwable.getClass().getName(), throwable.getMessage(), throwable.getStackTrace())), ExceptionLog.class);
        List<CrashLog> logs = load(context);
        CrashLog found = null;
        for (CrashLog log : logs) {
            if (log.type == CrashLog.CRASH && log.exception != null && log.exception.equalsObj(exception)) {
                found = log;
                break;
            }
        }
        if (found == null) {
            found = new CrashLog();
            found.type = CrashLog.CRASH;
            found.exception = exception;
            logs.add(found);
        }
        found.crashCount++;
        found.lastCrashTime = System.currentTimeMillis();
        // A crash that comes back is no longer resolved.
        found.resolved = false;
        save(context, logs);
    }

    /**
     * The saved logs, oldest first; empty when none are saved or the file can't be read.
     */
    public static synchronized List<CrashLog> load(Context context) {
        File file = getLogFile(context);
        if (file.exists()) {
            try {
                List<CrashLog> logs = JsonUtils.readValue(file, new TypeReference<List<CrashLog>>() {
                });
                if (logs != null) {
                    return logs;
                }
            } catch (IOException e) {
                Log.e(TAG, "load: ", e);
            }
        }
        return new ArrayList<>();
    }

    public static synchronized void save(Context context, List<CrashLog> logs) {
        File file = getLogFile(context);
        try {
            FileUtils.createParentDirs(file);
            JsonUtils.writeValue(file, logs);
        } catch (IOException e) {
            Log.e(TAG, "save: ", e);
        }
    }

    private static File getLogFile(Context context) {
        return new File(context.getFilesDir(), "crash/crash_logs.json");
    }
}
