/*
 * Serializable profile entry for a nearby user. It has the same String profile fields and isHello
 * flag as TabLoveEntity, but no distance field. Its accessors only store and return values, so all
 * interpretation of the codes and text is left to callers.
 */
package tcyl.com.citychatapp.entity;

import java.io.Serializable;

public class TabNearEntity implements Serializable{

	private String user_name;
	private String nick_name;
	/**
	 * sex is stored as a String, matching TabLoveEntity and differing from the int used in
	 * QuestionAnswerEntity.
	 */
	private String sex;
	private String avatar;
	private String album;
	/**
	 * The album count is kept as text, so callers must parse it before comparing or adding.
	 */
	private String album_num;
	/**
	 * hobby_list and character_list each hold a whole list in one String, and nothing here splits
	 * them.
	 */
	private String hobby_list;
	private String character_list;
	private String salary_id;
	private String education_id;
	/**
	 * Province, salary and education fields hold id codes rather than names.
	 */
	private String province_id;
	/**
	 * Age, height and birthday are plain text with no format checked here.
	 */
	private String age;
	private String user_height;
	private String birthday;
	
	/**
	 * The greeting flag defaults to false, and only setHello changes it.
	 */
	private boolean isHello;// 是否打招呼
	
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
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
	 * Returns the count as text, or null if it was never set.
	 */
	public String getAlbum_num() {
		return album_num;
	}

	public void setAlbum_num(String album_num) {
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

	/**
	 * Reports the flag as last set; a new object reports false.
	 */
	public boolean isHello() {
		return isHello;
	}

	public void setHello(boolean isHello) {
		this.isHello = isHello;
	}

}
