/*
 * Serializable holder for one search result; every value is text or a text array, and only the
 * greeted flag has a setter, so it can be flipped on the held object.
 */
package tcyl.com.citychatapp.entity;

import java.io.Serializable;

/**
 * 搜索结果的用户 (/user/search data[])
 * income holds the salary id (shouru), shown through AppUtils.getSalaryString.
 */
public class SearchDataEntity implements Serializable {

    private String id;
    private String image;// 头像
    private String nickName;
    private String age;
    private String province;// 省份名称
    private String income;// 收入id
    private String height;
    private String[] hobbies;// 兴趣爱好名称
    private boolean isHello;// 是否打招呼

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAge() {
        return age;
    }

    public String getProvince() {
        return province;
    }

    public String getIncome() {
        return income;
    }

    public String getHeight() {
        return height;
    }

    /**
     * Returns the stored array itself, so changes to it show in this entity.
     */
    public String[] getHobbies() {
        return hobbies;
    }

    public boolean isHello() {
        return isHello;
    }

    public void setHello(boolean isHello) {
        this.isHello = isHello;
    }
}
