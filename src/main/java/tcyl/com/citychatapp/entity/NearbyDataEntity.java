/*
 * Serializable holder for one nearby user; distance, age and height stay text, and the greeted
 * flag is the only field with a setter.
 */
package tcyl.com.citychatapp.entity;

import java.io.Serializable;

/**
 * 附近的人 (/yuanfen/getNearbyList data[])
 * distance is in metres; nickname is lower-case as the server sends it.
 */
public class NearbyDataEntity implements Serializable {

    private String id;
    private String avatar;// 头像
    private String nickname;
    private String distance;// 距离(米)
    private String age;
    private String height;
    /**
     * getTags returns this array itself, so changes made to the returned array show in this
     * entity.
     */
    private String[] tags;// 标签
    private boolean isGreet;// 是否打招呼

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDistance() {
        return distance;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String[] getTags() {
        return tags;
    }

    public boolean isGreet() {
        return isGreet;
    }

    /**
     * Lets the greeted state be flipped on an object already held, rather than reading the user
     * again.
     */
    public void setGreet(boolean isGreet) {
        this.isGreet = isGreet;
    }
}
