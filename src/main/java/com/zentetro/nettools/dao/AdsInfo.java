/*
 * Mutable holder for one ad record: each field is read and written only through its own getter and
 * setter, with no validation, defaults or values derived from other fields.
 */
package com.zentetro.nettools.dao;

/**
 * Until a setter runs, the String fields are null and the numeric ones 0, so a partly filled
 * object gives null, not an empty string.
 */
public class AdsInfo {

    private String id;
    private String adsId;
    private String adsName;
    private int adsPosition;
    private String appId;
    private int adsRequestNum;
    /**
     * The status, type and show fields are plain ints; nothing here limits their range or gives
     * meaning to any value, so callers decide how to read them.
     */
    private int closeButtonStatus;
    private int adButtonStatus;
    private int adsType;
    /**
     * Kept as a double, so prices carry binary rounding, e.g. 0.1 is not stored exactly.
     */
    private double adsPrice;
    private int isShow;

    public String getId() {
        return id;
    }

    public String getAdsId() {
        return adsId;
    }

    public String getAdsName() {
        return adsName;
    }

    public int getAdsPosition() {
        return adsPosition;
    }

    public String getAppId() {
        return appId;
    }

    public int getAdsRequestNum() {
        return adsRequestNum;
    }

    public int getCloseButtonStatus() {
        return closeButtonStatus;
    }

    public int getAdButtonStatus() {
        return adButtonStatus;
    }

    public int getAdsType() {
        return adsType;
    }

    public double getAdsPrice() {
        return adsPrice;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }

    public void setAdsName(String adsName) {
        this.adsName = adsName;
    }

    public void setAdsPosition(int adsPosition) {
        this.adsPosition = adsPosition;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAdsRequestNum(int adsRequestNum) {
        this.adsRequestNum = adsRequestNum;
    }

    public void setCloseButtonStatus(int closeButtonStatus) {
        this.closeButtonStatus = closeButtonStatus;
    }

    public void setAdButtonStatus(int adButtonStatus) {
        this.adButtonStatus = adButtonStatus;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    public void setAdsPrice(double adsPrice) {
        this.adsPrice = adsPrice;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
}
