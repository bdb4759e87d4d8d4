package com.prilaren.userresearch.data.model;

/**
 * A row of the survey list: the head, a question or the foot.
 */
public abstract class RvBaseItem {
}
