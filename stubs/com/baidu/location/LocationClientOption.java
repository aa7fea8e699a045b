/* Stand-in for Baidu's location SDK, which no registry here serves: only what this app calls. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    public enum BDLocationPurpose { SignIn }

    String coorType;
    /**
     * Null until set, which makes the stub client read the network provider; Baidu's option
     * defaults to high accuracy.
     */
    LocationMode locationMode;
    BDLocationPurpose purpose;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needDeviceDirect;
    boolean needLocationPoiList;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setLocationPurpose(BDLocationPurpose purpose) {
        this.purpose = purpose;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setIsNeedLocationPoiList(boolean needLocationPoiList) {
        this.needLocationPoiList = needLocationPoiList;
    }
}
