// Stand-in for the push client of the Xiaomi push SDK (not served by any registry). Registration
// makes an id once and keeps it on the device (SharedPreferences); no pushes ever arrive.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {

    private static final String PREFS = "push_stand_in";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ALIAS = "alias";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 注册推送: the first call makes the id, later calls keep it */
    public static synchronized void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = prefs(context);
        if (sp.getString(KEY_REG_ID, null) == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_REG_ID, id).commit();
            Logger.log("registered, regId " + id);
        }
    }

    /** 注册id, null before the first registration */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    /** 设置别名 (kept on the device only) */
    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        Logger.log("alias " + alias);
    }
}
