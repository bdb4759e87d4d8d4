package com.prilaren.userresearch.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A choice of a question: a text, or an image when the text is empty.
 */
public class Option {
    public String content;
    public String imgUrl;

    /**
     * Set while the survey is answered; not part of the file.
     */
    @JsonIgnore
    public boolean isSelected;
}
