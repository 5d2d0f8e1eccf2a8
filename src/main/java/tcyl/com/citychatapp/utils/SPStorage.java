/*
 * Wraps Android SharedPreferences so the rest of the app can save and read the logged-in user's
 * profile, partner preferences, location and account flags through typed, named methods instead of
 * raw keys. Each accessor first fetches the "tycl_user" preference file and then does a single put
 * or get on a fixed key. Setters write with commit() and return this, so several calls can be
 * chained. Getters fall back to a fixed default when a key was never written. remove and
 * clearUserInfo delete one key or the whole file.
 */
package tcyl.com.citychatapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import tcyl.com.citychatapp.APP;

/**
 * sp存储的封装
 */
public class SPStorage {
    /**
     * Handle to the current preference file. The constructor opens "tcyl", but every accessor
     * reassigns it to "tycl_user" before touching it. All reads and writes below therefore go
     * through "tycl_user", whatever the field held before the call.
     */
    private SharedPreferences preferences;
    /**
     * Kept so that each accessor can call getSharedPreferences again. It is never null after
     * construction, because a null argument is replaced by the application context.
     */
    private Context context;

    /**
     * Can be built cheaply anywhere, because it holds no cached values. Every getter reads the
     * shared file directly, so two SPStorage instances made from different contexts see each
     * other's writes at once.
     */
    public SPStorage(Context context) {
        this.context = context;//上下文
        // Both the parameter and the field are reassigned. The local reassignment is needed
        // because the getSharedPreferences call a few lines down uses the parameter, not the
        // field, and would otherwise be called on null.
        if (context == null) {
            context = APP.appContext;
            this.context = APP.appContext;
        }//上下文为空时，使用应用的全局上下文
        // This opens the "tcyl" file, which differs from the "tycl_user" file the accessors use.
        // The handle opened here is replaced on the first accessor call, so no value this class
        // manages lives in "tcyl".
        preferences = context.getSharedPreferences("tcyl", Context.MODE_PRIVATE);//读取底层文件
    }

    /**
     * The only public key, so outside code can pass SPStorage.ID to remove(String) to drop the
     * stored id. After that, getId() returns its "0" default again.
     */
    public final static String ID = "id";
    /**
     * The string values, not the constant names, are the keys actually stored on disk. Renaming a
     * constant is harmless, but editing a value such as "ta_Province_neme" or "Province" makes
     * previously saved data unreachable, because keys are matched exactly and case-sensitively.
     * Each value here is distinct, so no two accessors share a slot.
     */
    private final static String PASSWORD = "password",
            NICK_NAME = "nick_name",
            AVATAR = "avatar",
            SEX = "sex",
            AGE = "age",
            USER_HEIGHT = "user_height",
            AREA_ID = "area_id",
            TOKEN = "token",
            MOBILE = "mobile",
            CREDIT_LEVEL = "credit_level",
            FROM_CHANEL_ID = "from_chanel_id",
            PLATFORM = "platform",
            LONGITUDE = "longitude",
            LATITUDE = "latitude",
            CREATE_TIME = "create_time",
            BEANS = "beans",
            SALARY_ID = "salary_id",
            JPUSH_REG_ID = "jpush_reg_id",
            EDUCATION_ID = "education_id",
            COMPLETENESS = "completeness",
            STATUS = "status",
            REAL_NAME = "real_name",
            BIRTHDAY = "birthday",
            ANIMAL_ID = "animal_id",
            CONSTELLATION_ID = "constellation_id",
            USER_WEIGHT = "user_weight",
            CHARM_ID = "charm_id",
            BLOOD_ID = "blood_id",
            WILL_LIVE_PARENT_ID = "will_live_parent_id",
            WILL_SEX_PREMARRY_ID = "will_sex_premarry_id",
            MARRY_ID = "marry_id",
            HAVE_BABY_ID = "have_baby_id",
            WILL_HAVE_BOBY_ID = "will_have_baby_id",
            NATIVE_PLACE_PROVINCE = "native_place_province",
            NATIVE_PLACE_CITY = "native_place_city",
            PROFESSION_ID = "profession_id",
            HAVE_HOUSE_ID = "have_house_id",
            WILL_DISTANCE_LOVE_ID = "will_distance_love_id",
            TYPE_OF_LIKE_ID = "type_of_like_id",
            WILL_INTIMATE_BEHAVIOR_ID = "will_intimate_behavior_id",
            IDENTITY_CARD = "identity_card",
            HOBBY_LIST = "hobby_list",
            CHARACTER_LIST = "character_list",
            MONOLOGUE = "monologue",
            TA_AGE_MIN = "ta_age_min",
            TA_AGE_MAX = "ta_age_max",
            TA_HEIGHT_MIN = "ta_height_min",
            TA_HEIGHT_MAX = "ta_height_max",
            TA_LOWER_EDUCATION_ID = "ta_lower_education_id",
            TA_LOWER_SALARY_ID = "ta_lower_salary_id",
            TA_PROVINCE_ID = "ta_province_id",
            TA_CITY_ID = "ta_city_id",
            TA_AREA_ID = "ta_area_id",
            PROVINCE_NAME = "Province",
            TA_PROVINCE_NAME = "ta_Province_neme",
            CITY_NAME = "city_name",
            AREA_NAME = "area_name",
            ALBUM = "album",
            EMAIL_ENDTIME = "mailEndTime",
            VIP_ENDTIME = "vipEndTime",
            VOICE = "voice",
            QQ = "qq",
            LOGIN_DAYS = "loginDay",
            THREE_DAYS = "three_days",
            IS_BAOYUE = "is_baoyue";
    /**
     * Stored as a String like the other counts. A caller wanting a number must parse the result of
     * getAlbumNum, and must handle the "0" default as well.
     */
    private static final String ALBUM_NUM = "album_num";
    private static final String LIVE_PLACE = "live_place";//居住地
    private static final String JI_GUAN = "ji_guan";//籍贯
    /**
     * The stored key starts with an upper-case letter, "Auth_status", and is distinct from
     * "status", which setSTATUS uses.
     */
    private static final String AUTH_STATUS = "Auth_status";
    /**
     * Unlike most keys here, this one is written with putInt. Reading the same key through
     * getString would fail with a ClassCastException, so it must only be used with
     * setLocationSuccess and getLocationSuccess.
     */
    private static final String LOCATION_SUCCESS = "location_success";

    /**
     * Pattern shared by every String setter below: it re-fetches "tycl_user", writes one key and
     * commits synchronously on the calling thread. It returns this whether or not the commit
     * succeeded. In a chain such as setId("42").setTOKEN("abc") there are two separate commits, so
     * if the second write fails the first is already on disk.
     */
    public SPStorage setId(String id) {
        // Re-fetching on every call is what lets these methods ignore whatever the constructor
        // opened. getSharedPreferences returns the same in-process instance for a given name, so
        // this is a lookup rather than a new file read each time.
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        // Passing null as the value removes the key rather than storing null. A later getId() then
        // returns "0", exactly as if the id had never been set.
        preferences.edit().putString(ID, id).commit();
        return this;
    }

    /**
     * Pattern shared by most String getters: it returns the stored value or "0" when the key is
     * absent. A stored "0" and a missing key look the same to the caller. For example, before any
     * setId the result is "0", and after setId("42") it is "42".
     */
    public String getId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(ID, "0");
    }

    /**
     * Stored as given, with no transformation, in the same private "tycl_user" file as the rest of
     * the profile. clearUserInfo() erases it together with everything else.
     */
    public SPStorage setPASSWORD(String password) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(PASSWORD, password).commit();
        return this;

    }

    /**
     * Returns "0" when no password has been saved. Callers cannot tell that apart from a saved
     * password that happens to be "0".
     */
    public String getPASSWORD() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(PASSWORD, "0");
    }

    /**
     * A null nick name removes the key, after which getNickName() yields "0" rather than null.
     */
    public SPStorage setNickName(String nick_name) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(NICK_NAME, nick_name).commit();
        return this;
    }

    public String getNickName() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(NICK_NAME, "0");
    }

    public SPStorage setAVATAR(String avatar) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(AVATAR, avatar).commit();
        return this;
    }

    /**
     * The default is "0" rather than an empty string. Code that treats the result as an image path
     * or address has to check for "0" itself.
     */
    public String getAVATAR() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(AVATAR, "0");
    }

    public SPStorage setSEX(String sex) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(SEX, sex).commit();
        return this;
    }

    public String getSEX() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(SEX, "0");
    }

    /**
     * Age is kept as text. Callers that compare ages must parse it, and must treat the "0" default
     * as "not set" if needed.
     */
    public SPStorage setAGE(String age) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(AGE, age).commit();
        return this;
    }

    public String getAGE() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(AGE, "0");
    }

    public SPStorage setUserHeight(String user_height) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(USER_HEIGHT, user_height).commit();
        return this;
    }

    public String getUserHeight() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(USER_HEIGHT, "0");
    }

    public SPStorage setAreaId(String area_id) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(AREA_ID, area_id).commit();
        return this;
    }

    public String getAreaId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(AREA_ID, "0");
    }

    /**
     * Written with a synchronous commit, so the new token is on disk before this returns. Any
     * later getTOKEN(), from any SPStorage instance, sees it.
     */
    public SPStorage setTOKEN(String token) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TOKEN, token).commit();
        return this;
    }

    /**
     * Returns "0" when no token is stored, for example before login or after clearUserInfo().
     */
    public String getTOKEN() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TOKEN, "0");
    }

    public SPStorage setMOBILE(String mobile) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(MOBILE, mobile).commit();
        return this;
    }

    public String getMOBILE() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(MOBILE, "0");
    }

    public SPStorage setCreditLevel(String credit_level) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(CREDIT_LEVEL, credit_level).commit();
        return this;
    }

    public String getCreditLevel() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(CREDIT_LEVEL, "0");
    }

    public SPStorage setFromChanelId(String from_chanel_id) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(FROM_CHANEL_ID, from_chanel_id).commit();
        return this;
    }

    public String getFromChanelId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(FROM_CHANEL_ID, "0");
    }

    public SPStorage setPLATFORM(String platform) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(PLATFORM, platform).commit();
        return this;
    }

    public String getPLATFORM() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(PLATFORM, "0");
    }

    /**
     * Coordinates are stored as strings, so no precision is lost or added here. The text passed in
     * is exactly the text getLONGITUDE returns.
     */
    public SPStorage setLONGITUDE(String longitude) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(LONGITUDE, longitude).commit();
        return this;
    }

    public String getLONGITUDE() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(LONGITUDE, "0");
    }

    public SPStorage setLATITUDE(String latitude) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(LATITUDE, latitude).commit();
        return this;
    }

    /**
     * Like getLONGITUDE, this yields "0" when unset. A parsed default of 0.0 cannot be told apart
     * from a real zero coordinate.
     */
    public String getLATITUDE() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(LATITUDE, "0");
    }

    public SPStorage setCreateTime(String create_time) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(CREATE_TIME, create_time).commit();
        return this;
    }

    public String getCreateTime() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(CREATE_TIME, "0");
    }

    public SPStorage setBEANS(String beans) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(BEANS, beans).commit();
        return this;
    }

    public String getBEANS() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(BEANS, "0");
    }

    /**
     * Stored in the same file as the profile, so clearUserInfo() also erases this registration id.
     */
    public SPStorage setJpushRegId(String jpushRegId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(JPUSH_REG_ID, jpushRegId).commit();
        return this;
    }

    /**
     * One of only two String getters whose default is an empty string rather than "0". Callers can
     * test isEmpty() to detect that no id has been saved.
     */
    public String getJpushRegId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(JPUSH_REG_ID, "");
    }

    public SPStorage setSalaryId(String salaryId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(SALARY_ID, salaryId).commit();
        return this;
    }

    /**
     * Like the other "...Id" getters, this returns the id as text, with "0" when unset. The caller
     * maps it to a meaning.
     */
    public String getSalaryId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(SALARY_ID, "0");
    }

    public SPStorage setEducationId(String educationId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(EDUCATION_ID, educationId).commit();
        return this;
    }

    public String getEducationId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(EDUCATION_ID, "0");
    }

    public SPStorage setCOMPLETENESS(String completeness) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(COMPLETENESS, completeness).commit();
        return this;
    }

    /**
     * Saved as text. A caller that displays or compares it must parse it and decide how to treat
     * the "0" default.
     */
    public String getCOMPLETENESS() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(COMPLETENESS, "0");
    }

    /**
     * Uses the key "status", which is separate from "Auth_status" used by setAuthStatus.
     */
    public SPStorage setSTATUS(String status) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(STATUS, status).commit();
        return this;
    }

    public String getSTATUS() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(STATUS, "0");
    }

    public SPStorage setRealName(String realName) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(REAL_NAME, realName).commit();
        return this;
    }

    public String getRealName() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(REAL_NAME, "0");
    }

    /**
     * No date format is enforced. Whatever string is passed comes back unchanged from getBIRTHDAY.
     */
    public SPStorage setBIRTHDAY(String birthday) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(BIRTHDAY, birthday).commit();
        return this;
    }

    public String getBIRTHDAY() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(BIRTHDAY, "0");
    }

    public SPStorage setAnimalId(String animalId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(ANIMAL_ID, animalId).commit();
        return this;
    }

    public String getAnimalId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(ANIMAL_ID, "0");
    }

    public SPStorage setConstellationId(String constellationId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(CONSTELLATION_ID, constellationId).commit();
        return this;
    }

    public String getConstellationId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(CONSTELLATION_ID, "0");
    }

    public SPStorage setUserWeight(String userWeight) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(USER_WEIGHT, userWeight).commit();
        return this;
    }

    public String getUserWeight() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(USER_WEIGHT, "0");
    }

    public SPStorage setCharmId(String charmId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(CHARM_ID, charmId).commit();
        return this;
    }

    public String getCharmId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(CHARM_ID, "0");
    }

    public SPStorage setBloodId(String bloodId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(BLOOD_ID, bloodId).commit();
        return this;
    }

    public String getBloodId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(BLOOD_ID, "0");
    }

    public SPStorage setWillLiveParentId(String willLiveParentId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(WILL_LIVE_PARENT_ID, willLiveParentId).commit();
        return this;
    }

    public String getWillLiveParentId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(WILL_LIVE_PARENT_ID, "0");
    }

    public SPStorage setWillSexPremarryId(String willSexPremarryId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(WILL_SEX_PREMARRY_ID, willSexPremarryId).commit();
        return this;
    }

    public String getWillSexPremarryId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(WILL_SEX_PREMARRY_ID, "0");
    }

    public SPStorage setMarryId(String marryId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(MARRY_ID, marryId).commit();
        return this;
    }

    public String getMarryId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(MARRY_ID, "0");
    }

    public SPStorage setHaveBabyId(String haveBabyId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(HAVE_BABY_ID, haveBabyId).commit();
        return this;
    }

    public String getHaveBabyId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(HAVE_BABY_ID, "0");
    }

    /**
     * The constant name is spelled "BOBY", but the stored key is "will_have_baby_id". It does not
     * collide with "have_baby_id", which setHaveBabyId uses.
     */
    public SPStorage setWillHaveBobyId(String willHaveBobyId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(WILL_HAVE_BOBY_ID, willHaveBobyId).commit();
        return this;
    }

    public String getWillHaveBobyId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(WILL_HAVE_BOBY_ID, "0");
    }

    /**
     * Province and city of origin are stored under separate keys. Updating one leaves the other as
     * it was, so callers must set both to keep them consistent.
     */
    public SPStorage setNativePlaceProvince(String nativePlaceProvince) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(NATIVE_PLACE_PROVINCE, nativePlaceProvince).commit();
        return this;

    }

    public String getNativePlaceProvince() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(NATIVE_PLACE_PROVINCE, "0");
    }

    public SPStorage setNativePlaceCity(String nativePlaceCity) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(NATIVE_PLACE_CITY, nativePlaceCity).commit();
        return this;
    }

    public String getNativePlaceCity() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(NATIVE_PLACE_CITY, "0");
    }


    public SPStorage setProfessionId(String professionId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(PROFESSION_ID, professionId).commit();
        return this;
    }

    public String getProfessionId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(PROFESSION_ID, "0");
    }


    public SPStorage setHaveHouseId(String haveHouseId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(HAVE_HOUSE_ID, haveHouseId).commit();
        return this;
    }

    public String getHaveHouseId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(HAVE_HOUSE_ID, "0");
    }

    public SPStorage setWillDistanceLoveId(String willDistanceLoveId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(WILL_DISTANCE_LOVE_ID, willDistanceLoveId).commit();
        return this;
    }

    public String getWillDistanceLoveId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(WILL_DISTANCE_LOVE_ID, "0");
    }

    public SPStorage setTypeOfLikeId(String typeOfLikeId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TYPE_OF_LIKE_ID, typeOfLikeId).commit();
        return this;
    }

    public String getTypeOfLikeId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TYPE_OF_LIKE_ID, "0");
    }

    public SPStorage setWillIntimateBehaviorId(String willIntimateBehaviorId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(WILL_INTIMATE_BEHAVIOR_ID, willIntimateBehaviorId).commit();
        return this;
    }

    public String getWillIntimateBehaviorId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(WILL_INTIMATE_BEHAVIOR_ID, "0");
    }

    /**
     * Stored as plain text in the private "tycl_user" file and cleared by clearUserInfo().
     */
    public SPStorage setIdentityCard(String identityCard) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(IDENTITY_CARD, identityCard).commit();
        return this;
    }

    public String getIdentityCard() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(IDENTITY_CARD, "0");
    }


    /**
     * The list arrives already serialised into one string. This class neither splits nor validates
     * it, so the caller that reads it back must use the same format it was written in.
     */
    public SPStorage setHobbyList(String hobbyList) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(HOBBY_LIST, hobbyList).commit();
        return this;
    }

    public String getHobbyList() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(HOBBY_LIST, "0");
    }

    /**
     * Like setHobbyList, this stores a caller-built string as-is. getCharacterList returns "0",
     * not an empty list, when nothing was saved.
     */
    public SPStorage setCharacterList(String characterList) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(CHARACTER_LIST, characterList).commit();
        return this;
    }

    public String getCharacterList() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(CHARACTER_LIST, "0");
    }


    public SPStorage setMONOLOGUE(String monologue) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(MONOLOGUE, monologue).commit();
        return this;
    }

    public String getMONOLOGUE() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(MONOLOGUE, "0");
    }

    /**
     * Minimum and maximum are stored independently, with no check that min ≤ max. Calling
     * setTaAgeMin("30") and then setTaAgeMax("25") keeps both values.
     */
    public SPStorage setTaAgeMin(String taAgeMin) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TA_AGE_MIN, taAgeMin).commit();
        return this;
    }

    public String getTaAgeMin() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TA_AGE_MIN, "0");
    }

    public SPStorage setTaAgeMax(String taAgeMax) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TA_AGE_MAX, taAgeMax).commit();
        return this;
    }

    public String getTaAgeMax() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TA_AGE_MAX, "0");
    }

    /**
     * Same as the age range: each bound is saved on its own key, and any ordering check is left to
     * the caller.
     */
    public SPStorage setTaHeightMin(String taHeightMin) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TA_HEIGHT_MIN, taHeightMin).commit();
        return this;
    }

    public String getTaHeightMin() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TA_HEIGHT_MIN, "0");
    }

    public SPStorage setTaHeightMax(String taHeightMax) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TA_HEIGHT_MAX, taHeightMax).commit();
        return this;
    }

    public String getTaHeightMax() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TA_HEIGHT_MAX, "0");
    }

    public SPStorage setTaLowerEducationId(String taLowerEducationId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TA_LOWER_EDUCATION_ID, taLowerEducationId).commit();
        return this;
    }

    public String getTaLowerEducationId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TA_LOWER_EDUCATION_ID, "0");
    }

    public SPStorage setTaLowerSalaryId(String taLowerSalaryId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TA_LOWER_SALARY_ID, taLowerSalaryId).commit();
        return this;
    }

    public String getTaLowerSalaryId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TA_LOWER_SALARY_ID, "0");
    }

    /**
     * The "ta" province, city and area ids are three separate keys. Changing the province does not
     * reset the city or area, so callers should update all three together.
     */
    public SPStorage setTaProvinceId(String taProvinceId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TA_PROVINCE_ID, taProvinceId).commit();
        return this;
    }

    public String getTaProvinceId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TA_PROVINCE_ID, "0");
    }

    public SPStorage setTaCityId(String taCityId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TA_CITY_ID, taCityId).commit();
        return this;
    }

    public String getTaCityId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TA_CITY_ID, "0");
    }

    public SPStorage setTaAreaId(String taAreaId) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TA_AREA_ID, taAreaId).commit();
        return this;
    }

    public String getTaAreaId() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TA_AREA_ID, "0");
    }

    /**
     * The stored key is "Province", with a capital P. It stays separate from "ta_Province_neme",
     * which setTaProName uses.
     */
    public SPStorage setProvinceName(String provinceName) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(PROVINCE_NAME, provinceName).commit();
        return this;
    }

    public String getProvinceName() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(PROVINCE_NAME, "0");
    }

    public SPStorage setCityName(String cityName) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(CITY_NAME, cityName).commit();
        return this;
    }

    public String getCityName() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(CITY_NAME, "0");
    }

    /**
     * Paired with getAreaName, whose default differs from the neighbouring city and province
     * getters.
     */
    public SPStorage setAreaName(String areaName) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(AREA_NAME, areaName).commit();
        return this;
    }

    /**
     * Returns an empty string, not "0", when unset. This is unlike getCityName and
     * getProvinceName, so a "not set" check has to differ between them.
     */
    public String getAreaName() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(AREA_NAME, "");
    }


    /**
     * The album is stored as a single string. Its count is kept separately under "album_num" and
     * is not recomputed here when the album changes.
     */
    public SPStorage setAlbum(String album) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(ALBUM, album).commit();
        return this;
    }

    public String getAlbum() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(ALBUM, "0");

    }
    public SPStorage setAlbumNum(String albumNum) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
         preferences.edit().putString(ALBUM_NUM, albumNum).commit();
        return this;
    }

    public String getAlbumNum() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(ALBUM_NUM, "0");
    }

    /**
     * Writes under the key "ta_Province_neme", exactly as spelled in the constant. Data saved
     * under that spelling is only reachable through this key.
     */
    public SPStorage setTaProName(String taProName) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(TA_PROVINCE_NAME, taProName).commit();
        return this;
    }

    public String getTaProName() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(TA_PROVINCE_NAME, "0");
    }


    /**
     * Place of residence, kept under its own key and independent of the province, city and area
     * name setters.
     */
    public SPStorage setLivePlace(String liveplace) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(LIVE_PLACE, liveplace).commit();
        return this;
    }

    public String getLivePlace() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(LIVE_PLACE, "0");
    }


    /**
     * Place of origin, stored under its own key and not derived from setNativePlaceProvince or
     * setNativePlaceCity.
     */
    public SPStorage setJiGuan(String jiGuan) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(JI_GUAN, jiGuan).commit();
        return this;
    }

    public String getJiGuan() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(JI_GUAN, "0");
    }

    /**
     * Accepts any string. The "0" default from getAuthStatus is what callers see before any status
     * has been saved.
     */
    public SPStorage setAuthStatus(String mAuthStatus) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(AUTH_STATUS, mAuthStatus).commit();
        return this;
    }

    public String getAuthStatus() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(AUTH_STATUS, "0");
    }

    /**
     * Stored with putInt on the "location_success" key, so only getLocationSuccess should read it
     * back.
     */
    public SPStorage setLocationSuccess(int success) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putInt(LOCATION_SUCCESS, success)
                .commit();
        return this;
    }

    /**
     * The default of -1 is distinct from any stored flag such as 0 or 1. For example, a fresh
     * install returns -1, and after setLocationSuccess(1) it returns 1.
     */
    public int getLocationSuccess() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getInt(LOCATION_SUCCESS,-1);
    }


    /**
     * Takes a raw key string. Only ID is public, so other callers must pass the literal stored
     * name, such as "loginOrPk". An unknown key is simply a no-op.
     */
    public void remove(String key) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().remove(key).commit();
    }

    /**
     * Wipes every key in "tycl_user", including the non-profile flags such as loginOrPk,
     * three_days, is_baoyue and location_success. Getters then return their defaults: "0", "", -1,
     * 0 or false.
     */
    public void clearUserInfo() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    /**
     * Uses the literal key "loginOrPk" rather than a constant. Any other code that touches this
     * value must spell it exactly the same way.
     */
    public SPStorage setLoginOrPk(int i) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putInt("loginOrPk", i).commit();
        return this;
    }

    /**
     * Returns 0 when unset, which cannot be told apart from a stored 0.
     */
    public int getLoginOrPk() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getInt("loginOrPk", 0);

    }

    /**
     * The matching getter is spelled getVioce. Both use the "voice" key, so a value written here
     * is what getVioce returns.
     */
    public SPStorage setVoice(String voice) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(VOICE, voice).commit();
        return this;
    }

    public String getVioce() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(VOICE, "0");
    }

    /**
     * The end time is stored as text under "vipEndTime". No parsing or comparison with the current
     * time happens here.
     */
    public SPStorage setVipEndTime(String vipEndTime) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(VIP_ENDTIME, vipEndTime).commit();
        return this;
    }

    public String getVipEndtime() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(VIP_ENDTIME, "0");

    }

    /**
     * The parameter is named vipEndTime, but the value goes under the "mailEndTime" key. It
     * therefore does not overwrite what setVipEndTime stored.
     */
    public SPStorage setEmailEndTime(String vipEndTime) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(EMAIL_ENDTIME, vipEndTime).commit();
        return this;
    }

    /**
     * Returns "0" when nothing has been saved under "mailEndTime".
     */
    public String getEmailEndTime() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(EMAIL_ENDTIME, "0");

    }

    /**
     * Stored as a string, so any leading zeros in the value are kept.
     */
    public SPStorage setQQ(String qq) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(QQ, qq).commit();
        return this;
    }

    public String getQQ() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(QQ, "0");

    }

    /**
     * Stored under "loginDay", singular, as text. Callers must parse it to count.
     */
    public SPStorage setLoginDays(String loginDays) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putString(LOGIN_DAYS, loginDays).commit();
        return this;
    }

    public String getLoginDays() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getString(LOGIN_DAYS, "0");

    }

    /**
     * The parameter is named loginDays, but it is a boolean flag written with putBoolean under
     * "three_days". It is unrelated to the "loginDay" string key.
     */
    public SPStorage setThreeDays(boolean loginDays) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(THREE_DAYS, loginDays).commit();
        return this;
    }

    /**
     * False when never set or after clearUserInfo(). Reading this key as a String would throw a
     * ClassCastException.
     */
    public boolean getThreeDays() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getBoolean(THREE_DAYS, false);

    }

    /**
     * Boolean flag under "is_baoyue". Like every setter here, it commits immediately and returns
     * this.
     */
    public SPStorage setIsBaoyue(boolean IsBaoyue) {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(IS_BAOYUE, IsBaoyue).commit();
        return this;
    }

    /**
     * Defaults to false, so an unset flag and an explicit false look the same to callers.
     */
    public boolean getIsBaoyue() {
        preferences = context.getSharedPreferences("tycl_user", Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_BAOYUE, false);
    }

}
