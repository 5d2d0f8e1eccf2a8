package tcyl.com.citychatapp.entity;

import java.io.Serializable;

/**
 * 缘分列表的用户 (/yuanfen/getYuanfen data[])
 * Passed in an Intent as part of the "other" list, so it is Serializable.
 */
public class FateLoveEntity implements Serializable {

    private String id;
    private String image;// 头像
    private boolean isHello;// 是否打招呼

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public boolean isHello() {
        return isHello;
    }

    public void setHello(boolean isHello) {
        this.isHello = isHello;
    }
}
