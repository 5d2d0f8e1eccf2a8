// Stand-in for the push SDK's message (not served by any registry): a Serializable holder whose
// getContent() returns what setContent put in. No pushes arrive, so only tests make one.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    /** 消息内容 */
    public String getContent() {
        return content;
    }
}
