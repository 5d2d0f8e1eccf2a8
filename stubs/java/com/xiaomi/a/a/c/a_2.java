// Stand-in: the obfuscated name of the push SDK's logger interface (not served by any registry),
// which APP implements and hands to com.xiaomi.mipush.sdk.b_2.
package com.xiaomi.a.a.c;

public interface a_2 {

    void a(String content, Throwable t);

    void a(String content);
}
