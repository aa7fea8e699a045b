/*
 * Holds the per-request options parsed from JavaScript as plain values, starting from defaults:
 * bd09ll coordinates, the high-accuracy mode text and every extra result field off.
 * BdMapLocation.setOption fills it from JSON and maps its strings onto the SDK option, and the
 * listener reads the flags to pick the returned fields.
 */
package com.dorralor;

public class CustOption {
	private String coorType;
	private String locationMode;
	private boolean isNeedAddress;
	private boolean isNeedLocationDescribe;
	private boolean isNeedDeviceDirect;
	private boolean isNeedLocationPoiList;
    public CustOption(){
    	coorType = "bd09ll";
    	// setOption only tests for the two other modes, so this text reaches the high-accuracy
    	// fallback.
    	locationMode = "HIGHT_ACCURACY";
    	isNeedAddress = false;
    	isNeedLocationDescribe = false;//可选，设置是否需要地址描述
    	isNeedDeviceDirect = false;//可选，设置是否需要设备方向结果
    	isNeedLocationPoiList = false;//可选，设置是否需要POI结果
    }
	public String getCoorType() {
		return coorType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
	public String getLocationMode() {
		return locationMode;
	}

	public void setLocationMode(String locationMode) {
		this.locationMode = locationMode;
	}
	public boolean isNeedAddress() {
		return isNeedAddress;
	}

	public void setNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public boolean isNeedLocationDescribe() {
		return isNeedLocationDescribe;
	}

	public void setNeedLocationDescribe(boolean isNeedLocationDescribe) {
		this.isNeedLocationDescribe = isNeedLocationDescribe;
	}

	public boolean isNeedDeviceDirect() {
		return isNeedDeviceDirect;
	}

	public void setNeedDeviceDirect(boolean isNeedDeviceDirect) {
		this.isNeedDeviceDirect = isNeedDeviceDirect;
	}

	public boolean isNeedLocationPoiList() {
		return isNeedLocationPoiList;
	}

	public void setNeedLocationPoiList(boolean isNeedLocationPoiList) {
		this.isNeedLocationPoiList = isNeedLocationPoiList;
	}


}
