package sessionpolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ReportPolicy.getInstance(ctx, session).shouldReport() and getSampleBucket(), a public call. */
@RunWith(RobolectricTestRunner.class)
public class ReportPolicyTest {
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void decidesOnTheTimeSinceTheLastReport() {
        SessionInfo session = new SessionInfo(System.currentTimeMillis() - 16 * DAY, false);
        ReportPolicy policy = ReportPolicy.getInstance(RuntimeEnvironment.getApplication(), session);
        assertSame(policy, ReportPolicy.getInstance(RuntimeEnvironment.getApplication(), new SessionInfo(0, true)));

        // Past the 15-day report interval: due, with a bucket drawn from the 10 s latent window
        // (the analytics library rarely gives a device bucket of 128000 or more instead).
        assertTrue(policy.shouldReport());
        long bucket = policy.getSampleBucket();
        assertTrue(String.valueOf(bucket), bucket >= 0 && (bucket < 10000 || bucket >= 128000));

        // Past 1.5 days but within the interval: due with bucket 0.
        session.setLastReportTime(System.currentTimeMillis() - 2 * DAY);
        assertTrue(policy.shouldReport());
        assertEquals(0, policy.getSampleBucket());

        // Within 1.5 days: not due.
        session.setLastReportTime(System.currentTimeMillis() - DAY);
        assertFalse(policy.shouldReport());

        // Never while the session is suppressed, however long ago it reported.
        session.setLastReportTime(System.currentTimeMillis() - 30 * DAY);
        session.setSuppressed(true);
        assertFalse(policy.shouldReport());
    }
}
