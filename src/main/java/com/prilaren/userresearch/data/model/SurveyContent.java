package com.prilaren.userresearch.data.model;

import java.util.List;

/**
 * The questions of one channel (contentId is the cid the server hands out).
 */
public class SurveyContent {
    public int contentId;
    public String title;
    public String desc;
    public List<RvQuestionItem> quesList;
    /**
     * Shown under the last question, above the submit button.
     */
    public String endText;
    /**
     * Shown on the result page once the answers are sent.
     */
    public String afterSubmitText;
}
