package tcyl.com.citychatapp.entity;

/**
 * 用户详细资料 (/user/userDetail data)
 * conditions, info1 and info2 are display texts composed by the server.
 */
public class PersonallInfoEntity {

    private String nickName;
    private String avatar;// 头像
    private String conditions;// 征友条件
    private String info1;// 基本资料
    private String info2;// 更多资料
    private String albumNum;// 相册数量
    private String[] album;// 相册地址
    private String[] tags;// 标签

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getConditions() {
        return conditions;
    }

    public String getInfo1() {
        return info1;
    }

    public String getInfo2() {
        return info2;
    }

    public String getAlbumNum() {
        return albumNum;
    }

    public String[] getAlbum() {
        return album;
    }

    public String[] getTags() {
        return tags;
    }
}
