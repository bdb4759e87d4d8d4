/*
 * Data for the first list row; an empty desc hides the description.
 */
package com.prilaren.userresearch.data.model;

public class RvHeadItem extends RvBaseItem {
    public String title;
    public String desc;
}
