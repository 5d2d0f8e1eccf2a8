package sessionpolicy;

/**
 * What the report policy reads about a session: when it last reported (epoch ms, 0 = never) and
 * whether its reports are suppressed.
 */
public class SessionInfo {
    private long lastReportTime;
    private boolean suppressed;

    public SessionInfo(long lastReportTime, boolean suppressed) {
        this.lastReportTime = lastReportTime;
        this.suppressed = suppressed;
    }

    public long getLastReportTime() {
        return lastReportTime;
    }

    public void setLastReportTime(long lastReportTime) {
        this.lastReportTime = lastReportTime;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }
}
