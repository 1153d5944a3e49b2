/*
 * Plain holder for device and app details, one string field each, filled through setters and read
 * through getters. No constructor sets anything, so every field is null until its setter runs, and
 * setters store values as given with no checks.
 */
package com.telbeza.lonestar.models;

public class DeviceInformation {

    /**
     * Fields have package access, so other classes in the models package can read and write them
     * without the accessors.
     */
    String osVersion;
    String appVersion;
    String model;
    String screenSize;
    String buildNumber;
    String brand;
    String carrier;
    String manufacturer;
    String language;
    String networkType;
    String deviceId;
    String timeZone;

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getModel() {
        return model;
    }

    /**
     * Screen size is kept as a string, so whatever form it takes is left to the code that fills
     * it.
     */
    public String getScreenSize() {
        return screenSize;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getBrand() {
        return brand;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getLanguage() {
        return language;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
