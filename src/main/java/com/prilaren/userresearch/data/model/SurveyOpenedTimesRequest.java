package com.prilaren.userresearch.data.model;

/**
 * Body of POST ans/oc/m, sent when the survey is opened.
 */
public class SurveyOpenedTimesRequest {
    public int sid;
    public int cid;
}
