package tcyl.com.citychatapp.entity;

import java.util.ArrayList;

/**
 * 注册时回答的问题 (/login/get5questions data[])
 * tag and userId (the asker) are sent back with the chosen answer.
 */
public class RegistQuestionAnswerEntity {

    private String tag;// 问题类别
    private String question;// 问题内容
    private String image;// 提问者头像
    private String userId;// 提问者id
    private ArrayList<ChatMainAnswerEntity> answers;// 答案

    public String getTag() {
        return tag;
    }

    public String getQuestion() {
        return question;
    }

    public String getImage() {
        return image;
    }

    public String getUserId() {
        return userId;
    }

    public ArrayList<ChatMainAnswerEntity> getAnswers() {
        return answers;
    }
}
