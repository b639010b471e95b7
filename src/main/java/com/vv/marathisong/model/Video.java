/*
 * Holds one video as plain fields. Gson fills them by field name from the service's JSON through
 * ApiClient's converter. Being Serializable lets a Video travel as an intent extra.
 */
package com.vv.marathisong.model;

import java.io.Serializable;

/**
 * One song video as the web service sends it; passed between screens as an intent extra.
 */
public class Video implements Serializable {
    private String id;
    private String title;
    private String description;
    private int categoryId;
    /**
     * Compared with Category ids when the Categories tab asks for videos; the tests also pass it
     * when recording a watch.
     */
    private int subCategoryId;
    private String videoCode;
    /**
     * Written through setYtcode; this class has no getter for it.
     */
    private String ytcode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public void setYtcode(String ytcode) {
        this.ytcode = ytcode;
    }
}
