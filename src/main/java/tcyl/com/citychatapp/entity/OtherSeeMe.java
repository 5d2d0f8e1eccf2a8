/*
 * Serializable record of one user who viewed the current user. It combines private fields behind
 * getters and setters with several public fields that callers can also assign directly. Its only
 * logic is in isNew(), which turns the string flag isNew into a boolean.
 */
package tcyl.com.citychatapp.entity;

import java.io.Serializable;

import tcyl.com.citychatapp.utils.AppUtils;

/**
 * 看过我的用户
 * 
 */
public class OtherSeeMe implements Serializable {
	private String userName;
	private boolean isHello;// 是否打招呼
	private String userHeight;
	private String provinceId;
	private String age;
	private String salaryId;
	/**
	 * The field name starts with a capital letter, so its setter assigns it without this., because
	 * the parameter name characterList does not shadow it.
	 */
	private String CharacterList;
	private String hobbyList;
	public String img_url;
	/**
	 * Defaults to "1", and isNew() reports false for that value, so a freshly built object counts
	 * as not new until the flag is set to "2".
	 */
	public String isNew = "1";
	public String extra;
	/**
	 * A long that defaults to 0 when nothing sets it; its unit and epoch depend on the caller.
	 */
	public long seeMeTime;
	public String province_name;
	private String nickName;
	private String sex;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isHello() {
		return isHello;
	}

	public void setHello(boolean isHello) {
		this.isHello = isHello;
	}

	public String getUserHeight() {
		return userHeight;
	}

	public void setUserHeight(String userHeight) {
		this.userHeight = userHeight;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSalaryId() {
		return salaryId;
	}

	public void setSalaryId(String salaryId) {
		this.salaryId = salaryId;
	}

	public String getCharacterList() {
		return CharacterList;
	}

	public void setCharacterList(String characterList) {
		CharacterList = characterList;
	}

	public String getHobbyList() {
		return hobbyList;
	}

	public void setHobbyList(String hobbyList) {
		this.hobbyList = hobbyList;
	}

	/**
	 * Returns true only when the flag equals exactly "2". For example, "1" (the default), "0" and
	 * null all give false.
	 */
	public boolean isNew() {

		return !AppUtils.isNullThis(isNew) && "2".equals(isNew);
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public long getSeeMeTime() {
		return seeMeTime;
	}

	public void setSeeMeTime(long seeMeTime) {
		this.seeMeTime = seeMeTime;
	}

	/**
	 * The extra field is exposed under the names getIsExtra and setIsExtra, even though it is a
	 * plain String and not a flag.
	 */
	public String getIsExtra() {
		return extra;
	}

	public void setIsExtra(String extra) {
		this.extra = extra;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

}
