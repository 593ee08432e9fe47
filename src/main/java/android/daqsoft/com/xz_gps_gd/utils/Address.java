/*
 * Holds a device position as four string fields (address text, latitude, longitude and position
 * time), with a getter and setter for each. Nothing here parses or checks values, so coordinates
 * and time stay exactly as the strings they were set to.
 */
package android.daqsoft.com.xz_gps_gd.utils;

/**
 * @类名：Address
 * @描述：设备实时位置
 */
public class Address {

    private String address;
    private String lat;
    private String lng;
    private String pstionTime;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getPstionTime() {
        return pstionTime;
    }

    public void setPstionTime(String pstionTime) {
        this.pstionTime = pstionTime;
    }
}
