package tcyl.com.citychatapp.entity;

import java.util.ArrayList;

/**
 * 会话详情 (/msg/getSessionDetails data)
 * id is the session id, uid the other member's id; message runs oldest to newest.
 */
public class HeardNewChatMainEntity {

    private String id;// 会话id
    private String uid;// 对方id
    private String img;// 对方头像
    private String nickName;
    private String distance;// 距离(米)
    private boolean isIntercept;// 是否拦截回复
    private ArrayList<NewChatMianEntity> message;// 信息列表

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getImg() {
        return img;
    }

    public String getNickName() {
        return nickName;
    }

    public String getDistance() {
        return distance;
    }

    public boolean isIntercept() {
        return isIntercept;
    }

    public ArrayList<NewChatMianEntity> getMessage() {
        return message;
    }
}
