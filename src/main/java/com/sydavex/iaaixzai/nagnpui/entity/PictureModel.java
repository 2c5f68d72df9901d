/*
 * LitePal record of a saved picture that stores its folder name and file path. PictureAdapter
 * loads picPath for display.
 */
package com.sydavex.iaaixzai.nagnpui.entity;

import org.litepal.crud.LitePalSupport;

public class PictureModel extends LitePalSupport {

    private String folderName;
    private String picPath;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
