package tcyl.com.citychatapp.entity;

/**
 * 问题的一个答案 (answers[] of a question card or a sign-up question)
 */
public class ChatMainAnswerEntity {

    private String id;// 答案id
    private String name;// 答案内容

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
