/*
 * Read-only holder for one daily-pick user; age is kept as text, and no field has a setter.
 */
package tcyl.com.citychatapp.entity;

/**
 * 每日精选的用户 (/login/getPK data[])
 */
public class FiveUserEntity {

    private String id;
    private String name;// 昵称
    private String age;
    private String image;// 头像

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getImage() {
        return image;
    }
}
