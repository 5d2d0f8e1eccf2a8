// Stand-in: the obfuscated name under which Activity_Login receives an Amap location result
// (see AMapLocation). A thin subclass made from the client's result.
package com.amap.api.location;

public class a_2 extends AMapLocation {

    public a_2(AMapLocation location) {
        super(location);
    }
}
