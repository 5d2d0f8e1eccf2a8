// Stand-in: the obfuscated name under which Activity_Login uses the Amap location client
// (see AMapLocationClient), with the obfuscated listener d_2 and option setter a(option).
package com.amap.api.location;

import android.content.Context;

public class b_2 extends AMapLocationClient {

    public b_2(Context context) {
        super(context);
    }

    /** 设置定位回调 (obfuscated listener) */
    public void a(final d_2 listener) {
        a(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                listener.a(new a_2(location));
            }
        });
    }

    /** 设置定位参数 */
    public void a(AMapLocationClientOption option) {
        setLocationOption(option);
    }
}
