// Stand-in for AMap location's result: an android.location.Location plus an error code (0 on
// success) and the address fields Android's Geocoder found for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    private String address = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /**
     * This stub fills the address fields from Android's Geocoder, unlike AMap, which gets them
     * from its own location service.
     */
    void setAddressFields(String address, String country, String province, String city, String district) {
        this.address = address;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
