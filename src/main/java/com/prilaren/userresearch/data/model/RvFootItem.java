/*
 * Data for the last list row; an empty endText hides its text.
 */
package com.prilaren.userresearch.data.model;

public class RvFootItem extends RvBaseItem {
    public String endText;
}
