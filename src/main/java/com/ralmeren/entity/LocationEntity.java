/*
 * Plain address record that goes from country down through province, city and area to a free-form
 * address line. Each field is an independent string with no validation.
 */
package com.ralmeren.entity;

/**
 * 地址
 */
public class LocationEntity {
    private String country;
    private String province;
    private String city;
    private String area;
    /**
     * Detail line below area; nothing in this class joins it with the other levels into one
     * address.
     */
    private String address;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
