/*
 * Stand-in for Play Core's Task (com.google.android.play:core is only on Google's Maven). The
 * asset-pack stand-in answers at once, so a task here is created already complete with its
 * result; like Play, listeners are called on the main thread.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
