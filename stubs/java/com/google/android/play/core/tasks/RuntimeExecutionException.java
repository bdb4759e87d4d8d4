/*
 * Stand-in for Play Core's RuntimeExecutionException, which Task.getResult throws for a failed
 * task. The asset-pack stand-in's tasks do not fail, so nothing here throws it; callers catch it.
 */
package com.google.android.play.core.tasks;

public class RuntimeExecutionException extends RuntimeException {
}
