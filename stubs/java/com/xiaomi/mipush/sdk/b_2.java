// Stand-in for the push SDK's logger holder (obfuscated name, as APP calls it): keeps the
// logger that the push stand-in writes its few lines to.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.a.a.c.a_2;

public class b_2 {

    private static a_2 logger;

    /** 设置日志 */
    public static void a(Context context, a_2 l) {
        logger = l;
    }

    /** 日志文件开关: the stand-in writes no log file */
    public static void a(Context context) {
    }

    static void log(String s) {
        a_2 l = logger;
        if (l != null) {
            l.a(s);
        }
    }
}
