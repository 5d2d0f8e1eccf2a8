/*
 * Holds one recommended user: an id, an avatar address and a greeted flag, which alone has a
 * setter so it can change after loading.
 */
package tcyl.com.citychatapp.entity;

/**
 * 推荐的用户 (RecommendUserAdapter)
 */
public class RecommenUserEntity {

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
