// Stand-in for the Amap location options (not served by any registry). The stand-in client
// answers once from the last known location, so mode and interval change nothing.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** 定位间隔, 毫秒 */
    public AMapLocationClientOption setInterval(long interval) {
        return this;
    }

    /** 是否返回地址信息 */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }
}
