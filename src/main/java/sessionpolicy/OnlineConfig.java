package sessionpolicy;

import android.content.Context;

/**
 * Online parameters of the report policy. This app gets none from a server, so every parameter
 * is unset and its reader's default applies.
 */
public class OnlineConfig {
    private static OnlineConfig instance = null;
    private ConfigParams params = new ConfigParams(0L, 0);

    private OnlineConfig() {
    }

    public static synchronized OnlineConfig getInstance(Context ctx) {
        if (instance == null) {
            instance = new OnlineConfig();
        }
        return instance;
    }

    public ConfigParams getParams() {
        return params;
    }

    /**
     * Report interval (ms) and latent window (ms); 0 means unset.
     */
    public static class ConfigParams {
        private long reportInterval;
        private int latentWindow;

        public ConfigParams(long reportInterval, int latentWindow) {
            this.reportInterval = reportInterval;
            this.latentWindow = latentWindow;
        }

        public long getReportInterval(long defaultValue) {
            return reportInterval > 0 ? reportInterval : defaultValue;
        }

        public int getLatentWindow(int defaultValue) {
            return latentWindow > 0 ? latentWindow : defaultValue;
        }
    }
}
