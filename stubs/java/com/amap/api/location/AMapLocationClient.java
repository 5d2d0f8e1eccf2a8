// Stand-in for the Amap location client (not served by any registry). Started with
// startLocation(), it takes the newest last known location of any provider from Android's
// LocationManager, asks Android's Geocoder for its province (admin area), city (locality) and
// district (sub-locality), and hands the result to the listener on the main thread; onDestroy()
// cancels an answer not yet given and lets the listener go. Error codes: 0 success, 12 no
// location permission, 13 no provider has a last known location. All clients of one application
// share one Geocoder (getGeocoder), so a run can set its answers.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private static Geocoder geocoder;
    private static Context geocoderContext;

    private final Context context;
    private final Handler handler;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            AMapLocation result = locate();
            if (listener != null) {
                listener.onLocationChanged(result);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(context.getMainLooper());
    }

    /** 设置定位回调 */
    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** 开始定位: the answer comes once, posted to the main thread */
    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    /** 停止定位并释放 */
    public void onDestroy() {
        handler.removeCallbacks(locate);
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            if (manager != null) {
                for (String provider : manager.getAllProviders()) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                }
            }
        } catch (SecurityException e) {
            return error(12, "缺少定位权限: " + e.getMessage());
        }
        if (best == null) {
            return error(13, "没有可用的位置 (no last known location)");
        }

        AMapLocation result = new AMapLocation(best);
        result.locationType = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? 1 : 2;
        if (option.needAddress) {
            try {
                List<Address> addresses = getGeocoder(context)
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    result.province = text(a.getAdminArea());
                    result.city = text(a.getLocality());
                    result.district = text(a.getSubLocality());
                    result.country = text(a.getCountryName());
                    result.address = a.getMaxAddressLineIndex() >= 0 ? text(a.getAddressLine(0)) : "";
                }
            } catch (IOException e) {
                // no address: the fix is still given, with empty names
            }
        }
        return result;
    }

    /** The Geocoder the stand-in asks, one per application. */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation result = new AMapLocation("");
        result.errorCode = code;
        result.errorInfo = info;
        return result;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
