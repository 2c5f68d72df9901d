/*
 * Model with a numeric code and a nested Obj that holds pageUrl. Its fields have no setters, so
 * they are only filled from outside this class.
 */
package com.sydavex.iaaixzai.nagnpui.entity;

public class PolicyInfoModel {

    private int code;
    private Obj obj;

    public int getCode() {
        return code;
    }

    public Obj getObj() {
        return obj;
    }

    @Override
    public String toString() {
        // Handles a missing obj, so printing the model never throws.
        return "PolicyInfoModel{code=" + code + ", pageUrl=" + (obj == null ? null : obj.pageUrl) + "}";
    }

    public static class Obj {
        private String pageUrl;

        public String getPageUrl() {
            return pageUrl;
        }
    }
}
