/*
 * Profile summary for one user, with the same fields as TabLoveEntity. The difference is that sex
 * and album_num are ints here rather than Strings. It does not implement Serializable, unlike the
 * other profile entities.
 */
package tcyl.com.citychatapp.entity;

public class QuestionAnswerEntity {
    private String user_name;
    private String nick_name;
    /**
     * As an int, sex defaults to 0 when it is never set, so an unset value cannot be told apart
     * from an explicit 0.
     */
    private int sex;
    private String avatar;
    private String album;
    /**
     * album_num also defaults to 0, while album holds its own content as a separate String;
     * nothing here keeps the count in step with that content.
     */
    private int album_num;
    /**
     * hobby_list and character_list each hold a whole list in one String, and no splitting happens
     * in this class.
     */
    private String hobby_list;
    private String character_list;
    private String salary_id;
    private String education_id;
    /**
     * Province, salary and education are kept as id strings, not display names.
     */
    private String province_id;
    /**
     * Age, height and birthday are stored as text just as supplied, with no parsing or validation.
     */
    private String age;
    private String user_height;
    private String birthday;


    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    /**
     * Returns the raw int code, which is 0 when it was never set.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Returns 0 when the count was never set.
     */
    public int getAlbum_num() {
        return album_num;
    }

    public void setAlbum_num(int album_num) {
        this.album_num = album_num;
    }

    public String getHobby_list() {
        return hobby_list;
    }

    public void setHobby_list(String hobby_list) {
        this.hobby_list = hobby_list;
    }

    public String getCharacter_list() {
        return character_list;
    }

    public void setCharacter_list(String character_list) {
        this.character_list = character_list;
    }

    public String getSalary_id() {
        return salary_id;
    }

    public void setSalary_id(String salary_id) {
        this.salary_id = salary_id;
    }

    public String getEducation_id() {
        return education_id;
    }

    public void setEducation_id(String education_id) {
        this.education_id = education_id;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getUser_height() {
        return user_height;
    }

    public void setUser_height(String user_height) {
        this.user_height = user_height;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
