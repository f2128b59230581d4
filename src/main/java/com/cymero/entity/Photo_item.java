/*
 * Serializable holder for one image path and three UI flags: real, selected and shown. All three
 * flags are false on construction, and path stays null until setPath is called. Each accessor
 * reads or writes one field without validation.
 */
package com.cymero.entity;

import java.io.Serializable;

/**
 * Photo_item: 一张照片的信息
 */
public class Photo_item implements Serializable {

    private static final long serialVersionUID = 1L;
    private String path;
    private boolean isReal = false;
    private boolean isSelected = false;
    private boolean isShow = false;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isReal() {
        return isReal;
    }

    public void setReal(boolean isReal) {
        this.isReal = isReal;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

}
