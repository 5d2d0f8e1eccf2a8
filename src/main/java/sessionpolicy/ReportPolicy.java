/*
 * Decides whether a report is due from the time since the session's last report, using thresholds
 * that online configuration can change. getInstance builds one shared instance and passes it the
 * current config through applyConfig. shouldReport picks one of two time bands and records a
 * sample bucket, which getSampleBucket returns afterwards. The bucket is only meaningful after
 * shouldReport has returned true.
 */
package sessionpolicy;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.b;
import com.umeng.analytics.h;

public class ReportPolicy implements ConfigListener {
    private static ReportPolicy instance = null;
    private Context context;
    private h analytics;
    private SessionInfo session;
    /**
     * Both bounds are milliseconds, as they are compared with currentTimeMillis differences:
     * 1296000000 ms is 15 days and 129600000 ms is 1.5 days.
     */
    private final long maxInterval = 1296000000;
    private final long minInterval = 129600000;
    private final int maxLatentWindow = 1800000;
    private final int defaultLatentWindow = 10000;
    private long reportInterval = maxInterval;
    private int latentWindow = defaultLatentWindow;
    private long sampleBucket = 0;
    private long lastCheckTime = 0;

    private ReportPolicy(Context ctx, SessionInfo session) {
        this.context = ctx;
        this.analytics = h.a(ctx);
        this.session = session;
    }

    /**
     * Only the first call's context and session are kept; later calls return that instance and
     * ignore their arguments.
     */
    public static synchronized ReportPolicy getInstance(Context ctx, SessionInfo session) {
        if (instance == null) {
            instance = new ReportPolicy(ctx, session);
            instance.applyConfig(OnlineConfig.getInstance(ctx).getParams());
        }
        return instance;
    }

    public boolean shouldReport() {
        boolean result = false;
        // With defaults, 2 days elapsed is above 1.5 days but not above 15, so the bucket becomes
        // 0 and the result is true; 1 day elapsed returns false and leaves both fields unchanged.
        if (!this.analytics.i() && !this.session.isSuppressed()) {
            long interval = System.currentTimeMillis() - this.session.getLastReportTime();
            if (interval > this.reportInterval) {
                String identifier = DeviceIds.getDeviceId(this.context);
                this.sampleBucket = b.a(this.latentWindow, identifier);
                this.lastCheckTime = interval;
                result = true;
            } else if (interval > minInterval) {
                this.sampleBucket = 0L;
                this.lastCheckTime = interval;
                result = true;
            }
        }
        return result;
    }

    public long getSampleBucket() {
        return this.sampleBucket;
    }

    @Override // sessionpolicy.ConfigListener
    public void applyConfig(OnlineConfig.ConfigParams config) {
        this.reportInterval = config.getReportInterval(maxInterval);
        int latentWindow = config.getLatentWindow(0);
        // A config value of 0 means unset: the static AnalyticsConfig value is used only if it
        // lies in 1..1800000, else 10000; a nonzero config value is taken without that range
        // check.
        if (latentWindow == 0) {
            if (AnalyticsConfig.sLatentWindow > 0 && AnalyticsConfig.sLatentWindow <= maxLatentWindow) {
                this.latentWindow = AnalyticsConfig.sLatentWindow;
            } else {
                this.latentWindow = defaultLatentWindow;
            }
        } else {
            this.latentWindow = latentWindow;
        }
    }
}
