package tcyl.com.citychatapp.entity;

import java.io.Serializable;

/**
 * 私信列表的一条会话 (/msg/getSessionList data.msg[])
 * id is the session id; passed as the "email" extra to the chat screens.
 */
public class PrivateEmailEntity implements Serializable {

    private String id;// 会话id
    private String img;// 对方头像
    private String nickName;
    private String age;
    private String height;
    private String provience;// 省份名称
    private String lastTime;// 最后一条信息的时间
    private boolean isAdmin;// 是否是管理员信息
    private boolean isNotRead;// 是否未读
    private boolean isNear;// 是否距离最近
    private boolean isRed;// 是否有红包

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getProvience() {
        return provience;
    }

    public String getLastTime() {
        return lastTime;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isNotRead() {
        return isNotRead;
    }

    public boolean isNear() {
        return isNear;
    }

    public boolean isRed() {
        return isRed;
    }
}
