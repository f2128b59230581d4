/*
 * Serializable record for one capture, which can hold several image names, plus the folder and
 * checked flags used when it is listed. Its fields are package-private and are exposed through
 * plain getters and setters. The full constructor fills every field except rotepath, which only
 * setRotepath sets.
 */
package com.cymero.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Photo_info: 一次拍照获取的照片信息（可有多张照片）
 */
public class Photo_info implements Serializable {
    /**
     * Fixed so that the serialized form stays readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;
    boolean folder;
    String name;
    String showname;
    String time;
    long realtime;
    /**
     * Kept separately from imageNames; nothing in this class keeps the two consistent.
     */
    int imageNum;
    boolean checked;
    ArrayList<String> imageNames;
    String rotepath;

    public Photo_info() {
    }

    public Photo_info(String name, String showname, String time, long realtime, int num, ArrayList<String> image_name, boolean checked, boolean folder) {
        super();
        this.name = name;
        this.time = time;
        this.showname = showname;
        this.imageNum = num;
        // Stores the caller's list by reference, so later changes to that list show through
        // getImage_name.
        this.imageNames = image_name;
        this.checked = checked;
        this.folder = folder;
        this.realtime = realtime;
    }

    /**
     * isCheck and setCheck read and write the checked field.
     */
    public boolean isCheck() {
        return checked;
    }

    public void setCheck(boolean checked) {
        this.checked = checked;
    }

    public ArrayList<String> getImage_name() {
        return imageNames;
    }

    public void setImage_name(ArrayList<String> image_name) {
        this.imageNames = image_name;
    }

    public int getImage_num() {
        return imageNum;
    }

    public void setImage_num(int image_num) {
        this.imageNum = image_num;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean beFolder) {
        this.folder = beFolder;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRealtime() {
        return realtime;
    }

    public void setRealtime(long realtime) {
        this.realtime = realtime;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public String getRotepath() {
        return rotepath;
    }

    public void setRotepath(String rotepath) {
        this.rotepath = rotepath;
    }

}
