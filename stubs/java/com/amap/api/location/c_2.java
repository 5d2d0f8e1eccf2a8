// Stand-in: the obfuscated name under which Activity_Login uses the Amap location options
// (see AMapLocationClientOption); c_2.a_2.Hight_Accuracy names the same mode.
package com.amap.api.location;

public class c_2 extends AMapLocationClientOption {

    /** Alias of AMapLocationClientOption.AMapLocationMode */
    public static final class a_2 {
        public static final AMapLocationMode Hight_Accuracy = AMapLocationMode.Hight_Accuracy;

        private a_2() {
        }
    }

    /** 设置定位模式 */
    public c_2 a(AMapLocationMode mode) {
        setLocationMode(mode);
        return this;
    }
}
