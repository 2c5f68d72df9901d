/*
 * A LitePal model storing one string column, img, through its getter and setter.
 */
package com.sydavex.iaaixzai.nagnpui.entity;

import org.litepal.crud.LitePalSupport;

public class RecordModel extends LitePalSupport {

    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
