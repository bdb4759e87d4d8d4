package com.prilaren.userresearch.data.model;

/**
 * Answer of ans/send: resultCode 100 with data 1 means the answers were stored.
 */
public class SendSurveyAnsResponse {
    public int resultCode;
    public int data;
}
