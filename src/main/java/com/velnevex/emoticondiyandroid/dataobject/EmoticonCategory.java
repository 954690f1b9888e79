/*
 * Carries one category's fields, each with a getter and a setter and no other logic. Names and
 * descriptions come in three language variants; price and priority are plain numbers, and
 * emoImgList holds the category's images. Until set, numbers are 0, flags are false and all other
 * fields are null.
 */
package com.velnevex.emoticondiyandroid.dataobject;

import java.sql.Timestamp;
import java.util.List;

/**
 * Plain holder for one category of the catalogue, as the service and the database give it. The
 * dates are Timestamps, since the database stores their toString and reads them back with
 * Timestamp.valueOf.
 */
public class EmoticonCategory {
    private int catId;
    private String catType;
    private float price;
    private String previewImgName;
    private int priority;
    /**
     * The getter is isNew and the setter setNew, by the bean naming of boolean fields.
     */
    private boolean isNew;
    private String nameEn;
    private String nameZhhk;
    private String nameCn;
    private String descEn;
    private String descZhhk;
    private String descCn;
    /**
     * Null until set; nothing here checks whether the category has expired.
     */
    private Timestamp expiredAt;
    private Timestamp createdAt;
    private Timestamp lastUpdatedAt;
    /**
     * The setter keeps the list it is given and the getter returns that same list, so changes made
     * through either one show in the other.
     */
    private List<EmoticonImg> emoImgList;
    /**
     * Read with isUpdated and written with setUpdated.
     */
    private boolean isUpdated;

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public String getCatType() {
        return catType;
    }

    public void setCatType(String catType) {
        this.catType = catType;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getPreviewImgName() {
        return previewImgName;
    }

    public void setPreviewImgName(String previewImgName) {
        this.previewImgName = previewImgName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameZhhk() {
        return nameZhhk;
    }

    public void setNameZhhk(String nameZhhk) {
        this.nameZhhk = nameZhhk;
    }

    public String getNameCn() {
        return nameCn;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public String getDescEn() {
        return descEn;
    }

    public void setDescEn(String descEn) {
        this.descEn = descEn;
    }

    public String getDescZhhk() {
        return descZhhk;
    }

    public void setDescZhhk(String descZhhk) {
        this.descZhhk = descZhhk;
    }

    public String getDescCn() {
        return descCn;
    }

    public void setDescCn(String descCn) {
        this.descCn = descCn;
    }

    public Timestamp getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(Timestamp expiredAt) {
        this.expiredAt = expiredAt;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public Timestamp getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public void setLastUpdatedAt(Timestamp lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }

    public List<EmoticonImg> getEmoImgList() {
        return emoImgList;
    }

    public void setEmoImgList(List<EmoticonImg> emoImgList) {
        this.emoImgList = emoImgList;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }
}
