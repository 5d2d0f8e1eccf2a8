/*
 * Static helpers that build and show profile and preference picker dialogs. Numeric pickers
 * generate their choice lists in code. Option pickers load a JSON array through AppUtils, or for
 * the area picker straight from the area.txt asset, and hand it to StringKvsDialog or
 * StringOccupationDialog with a title and the caller's callback. Every asset-backed method catches
 * any exception, prints it and shows no dialog.
 */
package tcyl.com.citychatapp.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcyl.com.citychatapp.callback.SixStringCallback;
import tcyl.com.citychatapp.callback.StringCallback;
import tcyl.com.citychatapp.callback.TwoStringCallback;
import tcyl.com.citychatapp.view.AreaDialog;
import tcyl.com.citychatapp.view.BirthdayDialog;
import tcyl.com.citychatapp.view.DoubleStringDialog;
import tcyl.com.citychatapp.view.ModifyNicknameDialog;
import tcyl.com.citychatapp.view.StringDialog;
import tcyl.com.citychatapp.view.StringKvsDialog;
import tcyl.com.citychatapp.view.StringOccupationDialog;

public class DialogUtils {

    /**
     * This class never invokes the callback itself. It only passes it to the dialog it constructs
     * and shows.
     */
    public static void modifyNickname(Context context, StringCallback callback) {
        new ModifyNicknameDialog(context, callback).show();
    }

    public static void birthdayDialog(Context context, StringCallback callback) {
        new BirthdayDialog(context, callback).show();
    }

    /**
     * The area dialog reports through a SixStringCallback, while the option pickers below use
     * TwoStringCallback.
     */
    public static void areaDialog(Context context, SixStringCallback sixStringCallback) {
        new AreaDialog(context, sixStringCallback).show();
    }

    public static void myHeightDialog(Context context, String current, StringCallback callback) {
        // Choices are the strings "150" through "199". The loop excludes 200, so this list has 50
        // entries, one fewer at the top than taHeightDialog's 150–200.
        List<String> model = new ArrayList<>();
        for (int i = 150; i < 200; i++) {
            model.add(i + "");
        }
        // current is forwarded as given, with no check that it matches one of the generated
        // entries.
        new StringDialog(context, model, current, "身高", "cm", callback).show();
    }

    public static void myWeightDialog(Context context, String current, StringCallback callback) {
        // 120 entries, from "80" to "199".
        List<String> model = new ArrayList<>();
        for (int i = 80; i < 200; i++) {
            model.add(i + "");
        }
        new StringDialog(context, model, current, "体重", "斤", callback).show();
    }

    public static void bloodDialog(Context context, TwoStringCallback twoStringCallback) {

        try {
            // A new AppUtils is created on every call, so nothing read from the assets is cached
            // between dialogs.
            AppUtils appUtils=new AppUtils(context);
            // Keys here are looked up with readLocationFamaleText, while the methods after
            // likeSexDialog use readLocationMaleText. Moving a key between the two sources
            // means changing the call too.
            JSONArray bloodJson = appUtils.readLocationFamaleText("xuexing");
            // This call also passes the "型" suffix and "B" to StringKvsDialog, while most other
            // option pickers pass only the array and title.
            new StringKvsDialog(context, bloodJson,"血型", "型", "B", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void degreeDialog(Context context, TwoStringCallback twoStringCallback) {

        try {
            AppUtils appUtils=new AppUtils(context);
            JSONArray educationJson = appUtils.readLocationFamaleText("education");
            new StringKvsDialog(context, educationJson,"学历", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void occuptionDialog(Context context, TwoStringCallback twoStringCallback) {
        try {
            AppUtils appUtils=new AppUtils(context);
            JSONArray professionJson = appUtils.readLocationFamaleText("profession");
            // Profession data goes to StringOccupationDialog instead of StringKvsDialog. This is
            // the only picker here that uses that dialog.
            new StringOccupationDialog(context, professionJson,"职业", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void incomeDialog(Context context, TwoStringCallback twoStringCallback) {

        try {
            AppUtils appUtils=new AppUtils(context);
            JSONArray shouruJson = appUtils.readLocationFamaleText("shouru");
            new StringKvsDialog(context, shouruJson,"收入", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void meilibuweiDialog(Context context, TwoStringCallback twoStringCallback, boolean isFemale) {

        try {
            AppUtils appUtils=new AppUtils(context);
            JSONArray charmJson = isFemale ? appUtils.readLocationFamaleText("meilibuwei") : appUtils.readLocationFamaleText("meilibuwei");
            new StringKvsDialog(context, charmJson,"魅力部位", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hunyinDialog(Context context, TwoStringCallback twoStringCallback) {

        try {
            AppUtils appUtils=new AppUtils(context);
            JSONArray marriageJson = appUtils.readLocationFamaleText("marriage");
            new StringKvsDialog(context, marriageJson,"婚姻状况", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void houseDialog(Context context, TwoStringCallback twoStringCallback) {

        try {
            AppUtils appUtils=new AppUtils(context);
            JSONArray houseJson = appUtils.readLocationFamaleText("house");
            new StringKvsDialog(context, houseJson,"住房情况", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void yidilianDialog(Context context, TwoStringCallback twoStringCallback) {

        try {
            AppUtils appUtils=new AppUtils(context);
            JSONArray distanceLoveJson = appUtils.readLocationFamaleText("yidilian");
            new StringKvsDialog(context, distanceLoveJson,"异地恋", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void likeSexDialog(Context context, TwoStringCallback twoStringCallback, boolean isFemale) {

        try {
            AppUtils appUtils=new AppUtils(context);
            // isFemale picks the source: true reads like_sex through readLocationFamaleText, and
            // false reads it through readLocationMaleText.
            JSONArray likeSexJson = isFemale ? appUtils.readLocationFamaleText("like_sex") : appUtils.readLocationMaleText("like_sex");
            new StringKvsDialog(context, likeSexJson,"喜欢的异性类型", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void premaritalSexDialog(Context context, TwoStringCallback twoStringCallback) {

        try {
            AppUtils appUtils=new AppUtils(context);
            JSONArray premaritalSexJson = appUtils.readLocationMaleText("premaritalSex");
            new StringKvsDialog(context, premaritalSexJson,"接受亲密行为", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void parentsLiveWithDialog(Context context, TwoStringCallback twoStringCallback) {

        try {
            AppUtils appUtils=new AppUtils(context);
            JSONArray parentsLiveWithJson = appUtils.readLocationMaleText("parentsLiveWith");
            new StringKvsDialog(context, parentsLiveWithJson,"和父母同住", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void childStatusDialog(Context context, TwoStringCallback twoStringCallback) {

        try {
            AppUtils appUtils=new AppUtils(context);
            JSONArray childStatusJson = appUtils.readLocationMaleText("childStatus");
            new StringKvsDialog(context, childStatusJson,"是否要小孩", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike BaseAreaManager, this rereads and reparses area.txt on every call. It uses org.json
     * instead of Gson and keeps only the "provinces" array.
     */
    public static void taAreaDialog(Context context, TwoStringCallback twoStringCallback) {
        try {
            AssetManager am = context.getAssets();
            InputStream inputStream = am.open("area.txt",Context.MODE_PRIVATE);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line is read, so the whole JSON must sit on that one line, as
            // BaseAreaManager also expects.
            String str = bufferedReader.readLine();
            bufferedReader.close();

            JSONObject jsonObject = new JSONObject(str);
            // getJSONArray throws a JSONException when "provinces" is missing or is not an array.
            // The catch below then swallows it and no dialog opens.
            JSONArray jsonArray = jsonObject.getJSONArray("provinces");
            // "省" is passed in the same argument position as bloodDialog's "型" suffix.
            new StringKvsDialog(context, jsonArray,"所在地", "省", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void taXueLiDialog(Context context, TwoStringCallback twoStringCallback) {
        try {
            AppUtils appUtils=new AppUtils(context);
            // These minimums come from their own keys, zhengyou_xueli and zhengyou_shouru, rather
            // than reusing education or shouru.
            JSONArray jsonArray = appUtils.readLocationMaleText("zhengyou_xueli");
            new StringKvsDialog(context, jsonArray,"最低学历", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void taIncomeDialog(Context context, TwoStringCallback twoStringCallback) {

        try {
            AppUtils appUtils=new AppUtils(context);
            JSONArray jsonArray = appUtils.readLocationMaleText("zhengyou_shouru");
            new StringKvsDialog(context, jsonArray,"最低收入", twoStringCallback).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DoubleStringListener is the dialog's own listener type, unlike the callback interfaces used
     * by the single-choice pickers.
     */
    public static void taAgeDialog(Context context, DoubleStringDialog.DoubleStringListener doubleStringListener) {
        // Generates "18" through "60" inclusive, which is 43 entries. "不限" is then inserted at
        // index 0, giving 44 entries and shifting every age up one index, so "18" ends at index 1.
        List<String> model = new ArrayList<>();
        for (int i = 18; i <= 60; i++) {
            model.add(i + "");
        }
        model.add(0, "不限");
        // Both columns share one list object, so anything in DoubleStringDialog that changes one
        // list changes the other.
        new DoubleStringDialog(context, model, model, "年龄", "岁", "岁", doubleStringListener).show();
    }

    public static void taAgeDialog(Context context, String from, String to, DoubleStringDialog.DoubleStringListener doubleStringListener) {
        List<String> model = new ArrayList<>();
        for (int i = 18; i <= 60; i++) {
            model.add(i + "");
        }
        model.add(0, "不限");
        // from and to are forwarded to the extra constructor parameters, which the overload above
        // omits.
        new DoubleStringDialog(context, model, model, "年龄", "岁", "岁", from, to, doubleStringListener).show();
    }

    public static void taHeightDialog(Context context, DoubleStringDialog.DoubleStringListener doubleStringListener) {
        List<String> model = new ArrayList<>();
        // 150 to 200 inclusive gives 51 entries. With "不限" at index 0 there are 52, and "150" sits
        // at index 1.
        for (int i = 150; i <= 200; i++) {
            model.add(i + "");
        }
        model.add(0, "不限");
        new DoubleStringDialog(context, model, model, "身高", "cm", "cm", doubleStringListener).show();
    }

    public static void taHeightDialog(Context context, String from, String to, DoubleStringDialog.DoubleStringListener doubleStringListener) {
        List<String> model = new ArrayList<>();
        for (int i = 150; i <= 200; i++) {
            model.add(i + "");
        }
        model.add(0, "不限");
        // Same 52-entry list as the overload above, with from and to forwarded.
        new DoubleStringDialog(context, model, model, "身高", "cm", "cm", from, to, doubleStringListener).show();
    }

}
