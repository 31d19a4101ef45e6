/*
 * Holds one service's descriptive data as a plain mutable bean: an ID, title, description,
 * category text and integer code, a default and a custom color string, an icon id and a dark-text
 * flag. Every field is a String, int or boolean, so default Java serialization writes the whole
 * object wherever a Serializable is accepted. No method checks or derives anything; each getter
 * returns exactly what its setter or a constructor last stored.
 */
package com.i.am.karnevale.subify.subscription.manager.models;

import java.io.Serializable;

public class Services implements Serializable {
    private String serviceID, serviceTitle, serviceDescription, serviceColorHexString, serviceCategory, serviceCustomHexColorString;
    private int serviceCategoryEnum, iconID;
    private boolean useDarkText;

    /**
     * Leaves every String null, both ints 0 and useDarkText false; fields are filled through the
     * setters.
     */
    public Services(){

    }

    /**
     * Sets only ID, title, default color and icon; description, category, category code and custom
     * color stay null or 0 until set.
     */
    public Services(String serviceID, String serviceTitle, String serviceColorHexString, int iconID){
        this.serviceID = serviceID;
        this.serviceTitle = serviceTitle;
        this.serviceColorHexString = serviceColorHexString;
        this.iconID = iconID;
    }

    public boolean isUseDarkText() {
        return useDarkText;
    }

    public void setUseDarkText(boolean useDarkText) {
        this.useDarkText = useDarkText;
    }

    public String getServiceCustomHexColorString() {
        return serviceCustomHexColorString;
    }

    public void setServiceCustomHexColorString(String serviceCustomHexColorString) {
        this.serviceCustomHexColorString = serviceCustomHexColorString;
    }

    public String getServiceColorHexString() {
        return serviceColorHexString;
    }

    public void setServiceColorHexString(String serviceColorHexString) {
        this.serviceColorHexString = serviceColorHexString;
    }

    public String getServiceCategory() {
        return serviceCategory;
    }

    public void setServiceCategory(String serviceCategory) {
        this.serviceCategory = serviceCategory;
    }

    public int getServiceCategoryEnum() {
        return serviceCategoryEnum;
    }

    public void setServiceCategoryEnum(int serviceCategoryEnum) {
        this.serviceCategoryEnum = serviceCategoryEnum;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }
}
