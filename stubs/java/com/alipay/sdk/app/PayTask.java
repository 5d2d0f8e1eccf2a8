// Stand-in for the Alipay app-pay task (billing; not served by any registry). It never pays:
// payV2 answers "cancelled" (resultStatus 6001) in the map shape PayResult reads. Only a test's
// own call to setNextResult may make it answer otherwise; nothing in the app calls that.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of every later payV2 call; null restores the unpaid answer. */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result == null ? null : new HashMap<String, String>(result);
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            if (nextResult != null) {
                return new HashMap<String, String>(nextResult);
            }
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
