/*
 * Holds three lists of emoticon categories (emoticon categories, stickers and bubbles) in one
 * shared instance that is created on first use, plus a flag for whether the category list has been
 * updated. Callers reach it through getInstance and replace whole lists with the setters. The
 * getters return the stored list objects themselves, so a change made through one caller's
 * reference is seen by every other caller.
 */
package com.velnevex.emoticondiyandroid.util;

import com.velnevex.emoticondiyandroid.dataobject.EmoticonCategory;

import java.util.ArrayList;
import java.util.List;

public class EmoticonList {

    public static EmoticonList instance;
    private List<EmoticonCategory> emoticonCatList;
    private List<EmoticonCategory> stickersList;
    private List<EmoticonCategory> bubbleList;
    /**
     * Starts false and changes only through setCatListUpdate.
     */
    private boolean isCatListUpdate =false;

    public EmoticonList() {
        emoticonCatList = new ArrayList<EmoticonCategory>();
        stickersList = new ArrayList<EmoticonCategory>();
        bubbleList = new ArrayList<EmoticonCategory>();
    }

    /**
     * Creates the shared object on the first call and returns the same one afterwards, unless the
     * public instance field is reassigned.
     */
    public static EmoticonList getInstance() {
        if (instance == null) {
            instance = new EmoticonList();
        }
        return instance;
    }

    public List<EmoticonCategory> getEmoticonCatList() {
        return this.emoticonCatList;
    }

    public void setEmoticonCatList(List<EmoticonCategory> emoticonCatList) {
        this.emoticonCatList = emoticonCatList;
    }

    public List<EmoticonCategory> getStickersList() {
        return stickersList;
    }

    public List<EmoticonCategory> getBubbleList() {
        return bubbleList;
    }

    public void setBubbleList(List<EmoticonCategory> bubbleList) {
        this.bubbleList = bubbleList;
    }

    public void setStickersList(List<EmoticonCategory> stickersList) {
        this.stickersList = stickersList;
    }

    public boolean isCatListUpdate() {
        return isCatListUpdate;
    }

    public void setCatListUpdate(boolean isCatListUpdate) {
        this.isCatListUpdate = isCatListUpdate;
    }

}
