// Stand-in: the obfuscated name of the Amap location callback that Activity_Login implements
// (see AMapLocationListener).
package com.amap.api.location;

public interface d_2 {

    void a(a_2 location);
}
