// Stand-in for the Alipay auth task (billing; not served by any registry). It never authorises:
// authV2 answers "cancelled" (resultStatus 6001) in the map shape AuthResult reads. Only a test's
// own call to setNextResult may make it answer otherwise; nothing in the app calls that.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static Map<String, String> nextResult;

    public AuthTask(Activity activity) {
    }

    /** For tests only: the answer of every later authV2 call; null restores the unpaid answer. */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result == null ? null : new HashMap<String, String>(result);
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        synchronized (AuthTask.class) {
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
