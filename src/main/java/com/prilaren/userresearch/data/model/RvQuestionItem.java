package com.prilaren.userresearch.data.model;

import java.util.List;

/**
 * A question of the survey file.
 */
public class RvQuestionItem extends RvBaseItem {
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_TEXT = 3;

    /**
     * 1 single choice, 2 multiple choice, 3 free text.
     */
    public int type;
    public String title;
    /**
     * The choices of types 1 and 2.
     */
    public List<Option> options;
    public boolean requireAsk;
    /**
     * Shuffle the options before showing them.
     */
    public boolean random;
}
