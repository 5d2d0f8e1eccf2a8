/*
 * Plain data holder for a user's profile and partner preferences. Every field is a public, mutable
 * String that callers read and write directly, with no getters, setters or checks. Numeric values
 * such as age, height and weight, and the many `_id` codes, are stored as text exactly as
 * supplied, so any parsing or range checking is left to callers.
 */
package tcyl.com.citychatapp.entity;

/**
 * @ClassName: BaseInfo
 * @Description: 基本Info
 * 
 */
public class BaseInfo {

	/**
	 * All fields start as null, so code reading them must allow for values that were never set.
	 */
	public String age;
	public String city_name;
	public String city_id;
	public String monologue;
	public String province_id;
	public String province_name;
	public String area_name;
	public String area_id;
	public String native_place_province;// 自己本地省
	public String native_place_city;// 自己本地市
	public String profession_id;// 职业
	public String have_house_id;// 是否买房
	public String salary_id;// 薪资
	public String education_id;// 学历
	public String charm_id;// 魅力
	public String nick_name;
	public String user_name;// 用户名
	public String qq;// qq 号码
	public String birthday;// 生日
	public String wechat;// 微信号
	public String user_height;// 身高
	public String user_weight;// 体重
	public String marry_id;// 婚姻状况
	public String will_live_parent_id;// 与父母同住
	public String will_intimate_behavior_id;// 是否接受亲密行为
	public String blood_id;// 血型
	/**
	 * ta_age_min and ta_age_max form a pair held as text; nothing here checks that the minimum is
	 * not above the maximum. The same holds for ta_height_min and ta_height_max.
	 */
	public String ta_age_min;
	public String ta_age_max;
	public String ta_height_min;
	public String ta_height_max;
	public String ta_lower_salary_id;
	public String ta_live_place;
	public String type_of_like_id;
	public String will_distance_love_id;// 愿意异地恋
	public String will_have_baby_id;// 是否要孩子
	public String ta_lower_education_id;
	/**
	 * character_list and hobby_list each hold a whole list in one String; any splitting into items
	 * happens outside this class.
	 */
	public String character_list;
	public String hobby_list;
}
