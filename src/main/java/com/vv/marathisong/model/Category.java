package com.vv.marathisong.model;

/**
 * A category of the Categories tab; its id is the sub-category id that its videos carry.
 */
public class Category {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
