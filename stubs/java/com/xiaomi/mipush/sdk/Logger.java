// Stand-in for the push SDK's logger holder: keeps the logger that the push stand-in writes its
// few lines to.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;

    /** 设置日志 */
    public static void setLogger(Context context, LoggerInterface l) {
        logger = l;
    }

    /** 日志文件开关: the stand-in writes no log file */
    public static void disablePushFileLog(Context context) {
    }

    static void log(String s) {
        LoggerInterface l = logger;
        if (l != null) {
            l.log(s);
        }
    }
}
