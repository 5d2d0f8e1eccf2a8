// Stand-in for the location result of the Amap location SDK (not served by any registry).
// A plain android.location.Location plus the location type, the error code and info, and the
// address parts the app reads: country, address, province, city and district.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    int locationType;
    int errorCode;
    String errorInfo = "";
    String country = "";
    String address = "";
    String province = "";
    String city = "";
    String district = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    /** 定位类型: 1 = GPS, 2 = any other provider, 0 = no fix */
    public int getLocationType() {
        return locationType;
    }

    /** 错误码, 0 = 成功 */
    public int getErrorCode() {
        return errorCode;
    }

    /** 错误信息 */
    public String getErrorInfo() {
        return errorInfo;
    }

    /** 国家 */
    public String getCountry() {
        return country;
    }

    /** 地址 */
    public String getAddress() {
        return address;
    }

    /** 省 */
    public String getProvince() {
        return province;
    }

    /** 市 */
    public String getCity() {
        return city;
    }

    /** 区 */
    public String getDistrict() {
        return district;
    }
}
