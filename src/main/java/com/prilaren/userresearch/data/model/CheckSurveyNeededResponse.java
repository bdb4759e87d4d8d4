package com.prilaren.userresearch.data.model;

/**
 * Answer of ans/check: resultCode 100 is success; data says whether this user is asked and with
 * which content (cid).
 */
public class CheckSurveyNeededResponse {
    public int resultCode;
    public Data data;

    public static class Data {
        public boolean enabled;
        public int cid;
        public int sid;
    }
}
