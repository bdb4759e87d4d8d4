package com.prilaren.userresearch.data.model;

/**
 * Body of POST ans/check.
 */
public class CheckSurveyNeededRequest {
    public int sid;
    public String rc;
    public String lc;
}
