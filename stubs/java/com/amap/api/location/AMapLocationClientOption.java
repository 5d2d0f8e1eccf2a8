// Stand-in for the Amap location options (not served by any registry). The stand-in client
// answers once from the last known location, so these values are kept but change nothing.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;
    boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    /** 定位间隔, 毫秒 */
    public AMapLocationClientOption a(long interval) {
        this.interval = interval;
        return this;
    }

    /** 是否返回地址信息 */
    public AMapLocationClientOption a(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }
}
