// Stand-in for the location result of the Amap location SDK (not served by any registry).
// A plain android.location.Location plus the error code/info and the address parts the app
// reads under their one-letter names: a() type, b() error code, c() error info, d() country,
// e() address, f() province, g() city, h() district.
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

    /** Copies the fix and every field of another result. */
    public AMapLocation(AMapLocation l) {
        super(l);
        locationType = l.locationType;
        errorCode = l.errorCode;
        errorInfo = l.errorInfo;
        country = l.country;
        address = l.address;
        province = l.province;
        city = l.city;
        district = l.district;
    }

    /** 定位类型: 1 = GPS, 2 = any other provider, 0 = no fix */
    public int a() {
        return locationType;
    }

    /** 错误码, 0 = 成功 */
    public int b() {
        return errorCode;
    }

    /** 错误信息 */
    public String c() {
        return errorInfo;
    }

    /** 国家 */
    public String d() {
        return country;
    }

    /** 地址 */
    public String e() {
        return address;
    }

    /** 省 */
    public String f() {
        return province;
    }

    /** 市 */
    public String g() {
        return city;
    }

    /** 区 */
    public String h() {
        return district;
    }
}
