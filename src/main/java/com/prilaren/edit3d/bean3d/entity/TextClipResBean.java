/*
 * Text resource for a 3D object that adds the text, font name, alignment, font size, thickness and
 * an optional word transform to the inherited object fields. The constructor tags the inherited
 * type as "Text". copy() builds a fresh instance and fills it through copyValue, which chains to
 * Object3DResBean and from there to ClipResBean before copying the text fields.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.edit3d.bean3d.transform.WordTransform;

public class TextClipResBean extends Object3DResBean {

    public TextClipResBean() {
        type = "Text";
    }

    private String text;
    private String fontName;
    /**
     * Until set or deserialized, alignment is 1, font size 1.0 and thickness 8.0.
     */
    private int textAlignment = 1;
    private float fontSize = 1.0f;

    private float thickness = 8.0f;
    private WordTransform wordTransform;

    /**
     * This overloads rather than overrides the parent copyValue. A TextClipResBean passed through
     * an Object3DResBean-typed reference picks the parent version and skips the text fields.
     */
    @JsonIgnore
    public void copyValue(TextClipResBean bean){
        super.copyValue(bean);
        this.text = bean.getText();
        this.fontName = bean.getFontName();
        this.textAlignment = bean.getTextAlignment();
        this.fontSize = bean.getFontSize();
        this.thickness = bean.getThickness();
        // A null source word transform leaves this bean's own one in place. Otherwise the bean
        // stores the source's copy() result.
        if(bean.getWordTransform() != null){
            this.wordTransform = bean.getWordTransform().copy();
        }
    }

    @JsonIgnore
    public TextClipResBean copy() {
        TextClipResBean ret = new TextClipResBean();
        ret.copyValue(this);
        return ret;
    }

    //region getter/setter
    public String getFontName() {
        return fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getText() {
        return text;
    }

    public WordTransform getWordTransform() {
        return wordTransform;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public float getThickness() {
        return thickness;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setWordTransform(WordTransform wordTransform) {
        this.wordTransform = wordTransform;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    //endregion

}
