package com.prilaren.userresearch.data.model;

/**
 * The answer to one question: its type and title, and the chosen option texts (or the typed
 * text for type 3).
 */
public class AnswerModel {
    public int type;
    public String title;
    public String[] selOp;
}
