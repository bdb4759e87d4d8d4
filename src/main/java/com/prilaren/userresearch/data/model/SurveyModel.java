package com.prilaren.userresearch.data.model;

import java.util.List;

/**
 * The survey file gzy/&lt;packageName&gt;.json: one survey with its time window, the sampling
 * percentage and one content per channel.
 */
public class SurveyModel {
    public int sid;
    /**
     * Epoch milliseconds.
     */
    public long startTime;
    public long endTime;
    /**
     * Percentage (0..100) of users that are offered the survey.
     */
    public int samplePro;
    public List<SurveyContent> svContents;
}
