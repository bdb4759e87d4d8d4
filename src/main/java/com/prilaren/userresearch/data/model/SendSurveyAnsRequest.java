package com.prilaren.userresearch.data.model;

import java.util.List;

/**
 * Body of POST ans/send.
 */
public class SendSurveyAnsRequest {
    public String sid;
    public String cid;
    /**
     * Region and language codes.
     */
    public String rc;
    public String lc;
    public String device;
    public String osVer;
    public List<AnswerModel> answers;
}
