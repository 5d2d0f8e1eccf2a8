// Stand-in for the Amap location callback (not served by any registry): gets each result.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
