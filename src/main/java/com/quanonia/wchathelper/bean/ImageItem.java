package com.quanonia.wchathelper.bean;

import java.io.Serializable;

/**
 * One picture or video of a grid: its path and the day it belongs to. The day serves as the name,
 * the header title and the key of the header number, so a day's items share one header.
 */
public class ImageItem implements Serializable {
    private String path;
    private String date;
    private int headerId;

    public ImageItem(String path, String date) {
        this.path = path;
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return date;
    }

    public String getHeaderTitle() {
        return date;
    }

    public long getHeaderId() {
        return headerId;
    }

    public void setIndex(int index) {
        this.headerId = index;
    }

    public void setSection(int section) {
        this.headerId = section;
    }
}
