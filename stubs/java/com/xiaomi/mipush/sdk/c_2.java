// Stand-in: the obfuscated name under which APP calls the push client (see MiPushClient).
package com.xiaomi.mipush.sdk;

public class c_2 extends MiPushClient {
}
