/*
 * Describes one display style by its id, name, default content, font colour, a fix string, and
 * background and money image URLs. Field and accessor names keep their underscores, so each getter
 * and setter pair maps one-to-one onto a single field with no conversion. All fields default to
 * null or zero until set.
 */
package com.seldator.space.bean;

import java.io.Serializable;

public class RedEnvListStyle implements Serializable{
    private static final long serialVersionUID = -2242730194850763930L;
    private String default_content;
    private String money_img_url;
    private String font_color;
    private String style_name;
    private String fix;
    private String bg_img_url;
    /**
     * The only numeric field; every other style value is a string stored exactly as passed in.
     */
    private int style_id;
    public String getDefault_content() {
        return default_content;
    }
    public void setDefault_content(String default_content) {
        this.default_content = default_content;
    }
    public String getMoney_img_url() {
        return money_img_url;
    }
    public void setMoney_img_url(String money_img_url) {
        this.money_img_url = money_img_url;
    }
    public String getFont_color() {
        return font_color;
    }
    public void setFont_color(String font_color) {
        this.font_color = font_color;
    }
    public String getStyle_name() {
        return style_name;
    }
    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }
    public String getFix() {
        return fix;
    }
    public void setFix(String fix) {
        this.fix = fix;
    }
    public String getBg_img_url() {
        return bg_img_url;
    }
    public void setBg_img_url(String bg_img_url) {
        this.bg_img_url = bg_img_url;
    }
    public int getStyle_id() {
        return style_id;
    }
    public void setStyle_id(int style_id) {
        this.style_id = style_id;
    }
}
