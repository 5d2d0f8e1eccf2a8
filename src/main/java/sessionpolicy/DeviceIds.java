package sessionpolicy;

import android.content.Context;
import android.provider.Settings;

/**
 * The device identifier the report policy draws its sample bucket with.
 */
public class DeviceIds {
    private DeviceIds() {
    }

    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
