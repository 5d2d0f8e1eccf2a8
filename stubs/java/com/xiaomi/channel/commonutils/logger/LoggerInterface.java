// Stand-in: the push SDK's logger interface (not served by any registry), which APP implements
// and hands to com.xiaomi.mipush.sdk.Logger.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void log(String content, Throwable t);

    void log(String content);
}
