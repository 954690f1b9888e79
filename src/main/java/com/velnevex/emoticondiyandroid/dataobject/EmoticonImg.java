/*
 * Plain mutable record for one emoticon image entry: ten private fields, each exposed through a
 * getter and setter that store or return the value as is, with no validation or other behavior.
 */
package com.velnevex.emoticondiyandroid.dataobject;

import android.widget.ImageView;

import java.util.Date;

public class EmoticonImg {
    private int gifId;
    private int catId;
    private int numOfImage;
    /**
     * The setter keeps the caller's Date object and the getter hands back that same object, so
     * changing either one changes this entry's timestamp too.
     */
    private Date createdAt;
    /**
     * Holds a live Android view; until set it stays null, as do suffix and catType, while the int
     * fields start at 0 and isNew at false.
     */
    private ImageView imgView;
    private int gifResId;
    private String suffix;
    private int priority;
    private String catType;
    private boolean isNew;


    public int getGifId() {
        return gifId;
    }

    public void setGifId(int gifId) {
        this.gifId = gifId;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getNumOfImage() {
        return numOfImage;
    }

    public void setNumOfImage(int numOfImage) {
        this.numOfImage = numOfImage;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public ImageView getImgView() {
        return imgView;
    }

    public void setImgView(ImageView imgView) {
        this.imgView = imgView;
    }

    public int getGifResId() {
        return gifResId;
    }

    public void setGifResId(int gifResId) {
        this.gifResId = gifResId;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getCatType() {
        return catType;
    }

    public void setCatType(String catType) {
        this.catType = catType;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * The boolean follows the isX/setX naming, so the field isNew pairs with isNew() and setNew().
     */
    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
