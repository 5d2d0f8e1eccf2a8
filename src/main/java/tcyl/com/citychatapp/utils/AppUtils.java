package tcyl.com.citychatapp.utils;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.common.LocationFileJson;
import tcyl.com.citychatapp.entityd.Area;
import tcyl.com.citychatapp.entityd.City;
import tcyl.com.citychatapp.entityd.Province;

/**
 * 工具类：校验、提示、时间文本、选项目录（LocationFileJson）、地区名称，
 * 以及保存登录和注册返回的账户数据。
 */
public class AppUtils {

    private Context context;
    private SPStorage spStorage;
    private BaseStorage baseStorage;

    public AppUtils(Context context) {
        this.context = context;
        this.spStorage = new SPStorage(context);
        this.baseStorage = new BaseStorage(context);
    }

    /**
     * 判断是否为空：null、"" 和 "0"（SPStorage 的默认值）都算未设置。
     */
    public static boolean isNullThis(String str) {
        return str == null || str.length() == 0 || str.equals("0");
    }

    public static void toastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 时间显示：毫秒时间戳文本（如 "1467012345678"）转为 "yyyy-MM-dd HH:mm"。
     * 不是数字的文本原样返回。
     */
    public static String toTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * 当前时间：与服务器给的消息时间同一形式（毫秒时间戳文本），
     * 本地添加的消息也同样经过 toTime。
     */
    public static String getNowTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 根据生日("yyyy-MM-dd")得到星座, e.g. "1990-04-01" gives "白羊座"; "" if it cannot be read.
     */
    public static String getConstellation(String birthday) {
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
                "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] firstDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        try {
            String[] parts = birthday.split("-");
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            return day < firstDays[month - 1] ? names[month - 1] : names[month];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 渠道号：读自已安装 apk 中的条目 "META-INF/channel_<id>"；没有则为 ""。
     */
    public static String getMyAppChannel() {
        String channel = "";
        try (ZipFile zipFile = new ZipFile(APP.appContext.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("META-INF/channel_")) {
                    channel = name.substring("META-INF/channel_".length());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 打包时间：已安装 apk 中 classes.dex 的时间，格式 "yyyy-MM-dd HH:mm:ss"；未知则为 ""。
     */
    public static String getZIPAppTimes() {
        String times = "";
        try (ZipFile zipFile = new ZipFile(APP.appContext.getApplicationInfo().sourceDir)) {
            ZipEntry entry = zipFile.getEntry("classes.dex");
            if (entry != null) {
                times = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(entry.getTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * 男版选项列表, e.g. readLocationMaleText("like_sex") gives [{id, name}, ...].
     */
    public JSONArray readLocationMaleText(String key) throws JSONException {
        return new JSONObject(LocationFileJson.male_ques).getJSONArray(key);
    }

    /**
     * 女版选项列表
     */
    public JSONArray readLocationFamaleText(String key) throws JSONException {
        return new JSONObject(LocationFileJson.famale_ques).getJSONArray(key);
    }

    /**
     * 根据id得到选项名称. The id is looked up in the list of that key in famale_ques, then in
     * male_ques, the lists the option dialogs offer.
     * "" if not found.
     */
    public String getOptionName(String id, String key) {
        String[] sources = {LocationFileJson.famale_ques, LocationFileJson.male_ques};
        for (String source : sources) {
            try {
                JSONArray array = new JSONObject(source).getJSONArray(key);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item.optString("id").equals(id)) {
                        return item.optString("name");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 收入id转为显示文字
     */
    public String getSalaryString(String salaryId) {
        return getOptionName(salaryId, "shouru");
    }

    /**
     * 根据省份id得到省份名称 (area.txt); "" if not found.
     */
    public String getProName(String provinceId) {
        for (Province province : getProvinces()) {
            if (province.id.equals(provinceId)) {
                return province.name;
            }
        }
        return "";
    }

    /**
     * 根据省市区id得到地名, the names found joined, e.g. "广东广州"; an id that is not found adds
     * nothing.
     */
    public String getLivePlce(String provinceId, String cityId, String areaId) {
        String place = "";
        for (Province province : getProvinces()) {
            if (!province.id.equals(provinceId)) {
                continue;
            }
            place += province.name;
            if (province.cityList == null) {
                break;
            }
            for (City city : province.cityList) {
                if (!city.id.equals(cityId)) {
                    continue;
                }
                place += city.name;
                if (city.areaList != null) {
                    for (Area area : city.areaList) {
                        if (area.id.equals(areaId)) {
                            place += area.name;
                        }
                    }
                }
            }
        }
        return place;
    }

    private List<Province> getProvinces() {
        if (APP.provinces != null) {
            return APP.provinces;
        }
        return BaseAreaManager.getBaseArea(context).provinces;
    }

    /**
     * 资料完整度 0-100：22 项资料中已填项所占的比例，与资料编辑页的计法相同
     * （基本资料 8 项，兴趣和性格，详细资料 12 项）。
     */
    public int getCompleteness() {
        String[] items = {
                spStorage.getNickName(), spStorage.getBIRTHDAY(), spStorage.getAGE(),
                spStorage.getConstellationId(), baseStorage.getLivePlace(),
                baseStorage.getUserHeight(), baseStorage.getUserWeight(), baseStorage.getBooldModle(),
                spStorage.getNativePlaceProvince(), spStorage.getEducationId(),
                spStorage.getProfessionId(), spStorage.getSalaryId(), spStorage.getCharmId(),
                spStorage.getMarryId(), spStorage.getHaveHouseId(), spStorage.getWillDistanceLoveId(),
                spStorage.getTypeOfLikeId(), spStorage.getWillIntimateBehaviorId(),
                spStorage.getWillLiveParentId(), spStorage.getWillHaveBobyId()};
        String[] lists = {spStorage.getHobbyList(), spStorage.getCharacterList()};
        int filled = 0;
        for (String item : items) {
            if (!isNullThis(item)) {
                filled++;
            }
        }
        for (String list : lists) {
            if (!isNullThis(list) && !list.equals("[]")) {
                filled++;
            }
        }
        return filled * 100 / (items.length + lists.length);
    }

    /**
     * 保存用户信息：/login/login 和 /login/register 返回的 data。列表（兴趣、性格、相册）
     * 存为 JSON 数组文本，如 "[3,7]"。星座按生日算出，与资料编辑页保存的一致。
     */
    public void saveUserData(JSONObject data) {
        spStorage.setId(data.optString("id"))
                .setPASSWORD(data.optString("password"))
                .setTOKEN(data.optString("token"))
                .setSEX(data.optString("sex"))
                .setAGE(data.optString("age"))
                .setNickName(data.optString("nickName"))
                .setAVATAR(data.optString("avatar"))
                .setBIRTHDAY(data.optString("birthday"))
                .setConstellationId(getConstellation(data.optString("birthday")))
                .setProvinceName(data.optString("province"))
                .setCityName(data.optString("city"))
                .setAreaName(data.optString("area"))
                .setAreaId(data.optString("areaId"))
                .setUserHeight(data.optString("userHeight"))
                .setUserWeight(data.optString("userWeight"))
                .setBloodId(data.optString("blood"))
                .setNativePlaceProvince(data.optString("nativeProvince"))
                .setNativePlaceCity(data.optString("nativeCity"))
                .setEducationId(data.optString("educationId"))
                .setProfessionId(data.optString("professionId"))
                .setSalaryId(data.optString("salaryId"))
                .setCharmId(data.optString("charmId"))
                .setMarryId(data.optString("marryId"))
                .setHaveHouseId(data.optString("haveHouseId"))
                .setTypeOfLikeId(data.optString("typeOfLikeId"))
                .setWillIntimateBehaviorId(data.optString("willIntimateBehaviorId"))
                .setWillLiveParentId(data.optString("willLiveParentId"))
                .setWillDistanceLoveId(data.optString("willDistanceLove"))
                .setWillHaveBobyId(data.optString("willHaveBabyId"))
                .setHobbyList(data.optString("hobbies"))
                .setCharacterList(data.optString("characters"))
                .setAlbum(data.optString("album"))
                .setAlbumNum(data.optString("albumNum"))
                .setMOBILE(data.optString("mobile"))
                .setQQ(data.optString("qq"))
                .setVoice(data.optString("voice"))
                .setTaProvinceId(data.optString("taProvinceId"))
                .setTaProName(data.optString("taProName"))
                .setTaAgeMin(data.optString("taAgeMin"))
                .setTaAgeMax(data.optString("taAgeMax"))
                .setTaHeightMin(data.optString("taHeightMin"))
                .setTaHeightMax(data.optString("taHeightMax"))
                .setTaLowerEducationId(data.optString("taLowerEducationId"))
                .setTaLowerSalaryId(data.optString("taLowerSalaryId"))
                .setCreateTime(data.optString("createTime"))
                .setLoginDays(data.optString("loginDays"))
                .setVipEndTime(data.optString("vipEndTime"))
                .setEmailEndTime(data.optString("mailEndTime"))
                .setBEANS(data.optString("beans"))
                .setAuthStatus(data.optString("authStatus"))
                .setRealName(data.optString("realName"));
        // 资料页读取的是BaseStorage
        baseStorage.setUserHeight(data.optString("userHeight"))
                .setUserWeight(data.optString("userWeight"))
                .setBooldModle(data.optString("blood"))
                .setLivePlace(data.optString("province") + data.optString("city") + data.optString("area"));
    }
}
