package tcyl.com.citychatapp.entity;

import java.util.ArrayList;

/**
 * 会话中的一条信息 (message[] of /msg/getSessionDetails)
 * side is "OWN" or "OPPOSITE"; type is TEXT, IMG, VOICE, RED or ANSWER; time is epoch ms text.
 * Own messages sent from this device are built with the no-arg constructor and the setters.
 */
public class NewChatMianEntity {

    private String side;// 谁说的话
    private String type;// 信息类型
    private String content;// 内容
    private String time;// 时间
    private String redStat;// 红包状态 INIT/OPEN/USED
    private ArrayList<ChatMainAnswerEntity> answers;// 问题的答案

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRedStat() {
        return redStat;
    }

    public ArrayList<ChatMainAnswerEntity> getAnswers() {
        return answers;
    }
}
