/*
 * Lets the user set the partner conditions (province, age range, height range), stores them
 * through SPStorage and returns the result to the caller. onCreate builds the helpers, then
 * initViews fills the labels and fields from stored values, and initListeners wires the rows to
 * picker dialogs. Each dialog callback updates the matching fields and label. The fields are kept
 * in memory until Save, when saveConditions writes them, turning 不限 or empty into "0". It then
 * returns RESULT_OK with isHaveCondition=true and finishes.
 */
package tcyl.com.citychatapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.callback.TwoStringCallback;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.DialogUtils;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.DoubleStringDialog;

/***
 * 找对象条件
 */
public class Activity_FriendCondition extends BaseActivity {

    private ImageButton backButton;  //返回按钮
    private TextView titleText;      //标题
    private RelativeLayout topLayout,midLayout,bottomLayout;  //上，中，下布局
    private TextView livePlaceText, ageText, heightText;  //地区，年龄，身高
    private Button saveButton;       //保存按钮

    private SPStorage spStorage;
    private AppUtils appUtils;

    //省市，年龄，身高，保存到本地的数据
    private String provinceId, ageMax, heightMax;
    /**
     * These six fields stay null until initViews copies stored values or a dialog sets them;
     * dialog callbacks may put the literal 不限 in them, which is only turned into "0" when saving.
     */
    private String provinceName, ageMin, heightMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_condition);
        // Created before initViews, which reads every stored condition through it.
        spStorage = new SPStorage(this);
        appUtils = new AppUtils(this);
        // Must run before initListeners, which attaches listeners to the views looked up here.
        initViews();        //赋值，初始化
        initListeners();    //监听
    }

    /***
     * 赋值，初始化
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.public_title_back);
        backButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.public_title_content);
        titleText.setText("征友条件");
        titleText.setVisibility(View.VISIBLE);
        topLayout = (RelativeLayout) findViewById(R.id.friend_rl_top);
        midLayout = (RelativeLayout) findViewById(R.id.friend_rl_mid);
        bottomLayout = (RelativeLayout) findViewById(R.id.friend_rl_bot);
        livePlaceText = (TextView) findViewById(R.id.friend_live_place);
        ageText = (TextView) findViewById(R.id.friend_live_age);
        heightText = (TextView) findViewById(R.id.friend_live_height);
        saveButton = (Button) findViewById(R.id.friend_save);
        //根据本地的数据赋值初始化
        if (AppUtils.isNullThis(spStorage.getTaProvinceId())) {
            livePlaceText.setText("不限");
        } else {
            livePlaceText.setText(appUtils.getProName(spStorage.getTaProvinceId()));
            provinceId = spStorage.getTaProvinceId();
            provinceName = spStorage.getTaProName();
        }
        // The range is shown when either bound is stored, so a stored min of 20 with no max would
        // read "20岁-岁".
        if (AppUtils.isNullThis(spStorage.getTaAgeMin()) && AppUtils.isNullThis(spStorage.getTaAgeMax())) {
            ageText.setText("不限");
        } else {
            ageText.setText(spStorage.getTaAgeMin()+"岁-"+spStorage.getTaAgeMax()+"岁");
            ageMin = spStorage.getTaAgeMin();
            ageMax = spStorage.getTaAgeMax();
        }
        if (AppUtils.isNullThis(spStorage.getTaHeightMin()) && AppUtils.isNullThis(spStorage.getTaHeightMax())) {
            heightText.setText("不限");
        } else {
            heightText.setText(spStorage.getTaHeightMin()+"cm-"+spStorage.getTaHeightMax()+"cm");
            heightMin = spStorage.getTaHeightMin();
            heightMax = spStorage.getTaHeightMax();
        }
    }

    /***
     * 监听
     */
    private void initListeners() {
        topLayout.setOnClickListener(new View.OnClickListener() {  //选择地区
            @Override
            public void onClick(View v) {
                // The picked id and name are kept for saving; the name is then routed through
                // ConditionHandler case 101 to update the label.
                DialogUtils.taAreaDialog(Activity_FriendCondition.this, new TwoStringCallback() {
                    @Override
                    public void onResult(String provinceIdResult, String provinceNameResult) {
                        provinceId = provinceIdResult;
                        provinceName = provinceNameResult;
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = provinceNameResult;
                        // handleMessage is called directly instead of sending the message, so the
                        // label update runs at once on the thread that invoked the callback, not
                        // through a message queue.
                        new ConditionHandler().handleMessage(msg);
                    }
                });
            }
        });

        midLayout.setOnClickListener(new View.OnClickListener() {  //选择年龄范围
            @Override
            public void onClick(View v) {
                DialogUtils.taAgeDialog(Activity_FriendCondition.this,"18","60", new DoubleStringDialog.DoubleStringListener() {
                    @Override
                    public void ok(String num1, String num2) {
                        // Default label, used as is when either side is 不限, e.g. 不限 and 30 gives
                        // "不限-30" with no unit.
                        String ages = num1+"-"+num2;
                        ageMin = num1;   //如果年龄范围选择的是不限，就设置为不限
                        ageMax = num2;
                        // Parsing only happens when both sides are numbers. For example, 30 then
                        // 25 is swapped to "25-30 岁", and 25 then 25 collapses to "25 岁" with min
                        // and max both 25.
                        if (!num1.equals("不限") && !num2.equals("不限")) {
                            int inputAge = Integer.parseInt(num2);
                            int localAge = Integer.parseInt(num1);
                            // Keeps min no greater than max: picking 30 then 25 stores min 25, max
                            // 30 and shows "25-30 岁".
                            if (inputAge < localAge) {  //不能出现最小年龄比最大的年龄还大的情况，如果出现就交换两者
                                ageMin = num2;
                                ageMax = num1;
                                ages = num2+"-"+num1;
                            } else if (inputAge == localAge) {  //最大年龄和最小年龄相同就设置为一个数字
                                ageMax = ageMin = num1;
                                ages = num1;
                            }
                            ages = ages+" 岁";
                        }
                        // an1 and an2 exist only to detect the case where both sides are 不限. The
                        // fields keep the raw 不限 until saveConditions converts it to "0".
                        String an1 = num1;
                        String an2 = num2;
                        if (num1.equals("不限")) {  //如果设置不限就设置为0，否则设置为选中的数字
                            an1 = "0";
                        }
                        if (num2.equals("不限")) {
                            an2 = "0";
                        }
                        // Two 不限 values would otherwise show "不限-不限"; this replaces that with a
                        // single 不限.
                        if (an1.equals("0") && an2.equals("0")) {  //最大和最小都设置为不限就显示不限，否则就显示设置的范围
                            ages = "不限";
                        }
                        ageText.setText(ages);
                    }
                });
            }
        });

        bottomLayout.setOnClickListener(new View.OnClickListener() {  //选择身高范围
            @Override
            public void onClick(View v) {
                DialogUtils.taHeightDialog(Activity_FriendCondition.this,"","", new DoubleStringDialog.DoubleStringListener() {
                    @Override
                    public void ok(String num1, String num2) {
                        // Same shape as the age callback: the raw values go into the fields first
                        // and are only reordered when both sides are numeric.
                        String height = num1+"-"+num2;
                        heightMin = num1;
                        heightMax = num2;
                        // Example: 170 and 170 gives "170 cm" with min and max both 170; a mix
                        // such as 不限 and 180 shows "不限-180" with no unit.
                        if (!num1.equals("不限") && !num2.equals("不限")) {
                            int inputHeight = Integer.parseInt(num2);
                            int localHeight = Integer.parseInt(num1);
                            // Swaps so heightMin is never above heightMax, e.g. 180 then 160 gives
                            // "160-180 cm".
                            if (inputHeight < localHeight) {
                                heightMax = num1;
                                heightMin = num2;
                                height = num2+"-"+num1;
                            } else if (inputHeight == localHeight) {
                                heightMax = heightMin = num1;
                                height = num1;
                            }
                            height = height+" cm";
                        }
                        String an1 = num1;
                        String an2 = num2;
                        if (num1.equals("不限")) {
                            an1 = "0";
                        }
                        if (num2.equals("不限")) {
                            an2 = "0";
                        }
                        // Both sides 不限 shows a single 不限 rather than "不限-不限".
                        if (an1.equals("0") && an2.equals("0")) {
                            height = "不限";
                        }
                        heightText.setText(height);
                    }
                });
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {   //保存
            @Override
            public void onClick(View v) {
                saveConditions();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {   //返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Writes all five stored values, mapping an unset or 不限 province to id "0" with name 不限, and
     * each unset or 不限 bound to "0". A field never loaded or picked is still null and takes the
     * "0" branch because isNullThis is checked before equals. It then sets RESULT_OK with
     * isHaveCondition=true and closes.
     */
    private void saveConditions() {
        // The province choice is judged by its name, not its id; a name of 不限 stores id "0"
        // whatever provinceId holds.
        if (AppUtils.isNullThis(provinceName) || provinceName.equals("不限")) {
            spStorage.setTaProvinceId("0");
            spStorage.setTaProName("不限");
        } else {
            spStorage.setTaProvinceId(provinceId);
            spStorage.setTaProName(provinceName);
        }
        if (AppUtils.isNullThis(ageMin) || ageMin.equals("不限")) {
            spStorage.setTaAgeMin("0");
        } else {
            spStorage.setTaAgeMin(ageMin);
        }
        if (AppUtils.isNullThis(ageMax) || ageMax.equals("不限")) {
            spStorage.setTaAgeMax("0");
        } else {
            spStorage.setTaAgeMax(ageMax);
        }
        if (AppUtils.isNullThis(heightMin) || heightMin.equals("不限")) {
            spStorage.setTaHeightMin("0");
        } else {
            spStorage.setTaHeightMin(heightMin);
        }
        if (AppUtils.isNullThis(heightMax) || heightMax.equals("不限")) {
            spStorage.setTaHeightMax("0");
        } else {
            spStorage.setTaHeightMax(heightMax);
        }
        // The extra is always true here, even when every condition was saved as "0".
        Intent intent = new Intent();
        intent.putExtra("isHaveCondition",true);  //将是否设置了征友条件传递回去
        setResult(RESULT_OK,intent);
        finish();
    }

    /***********异步消息机制*************/
    class ConditionHandler extends Handler {
        /**
         * Case 101 receives the province name in msg.obj and shows it in the place label; cases
         * 603 and 604 are the success and failure outcomes of a save.
         */
        @Override 	
		public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case 101:
                    String place = (String) msg.obj;
                    livePlaceText.setText(place);
                    break;
                // Same 不限 to "0" mapping and result as saveConditions, but equals is called on
                // each field with no isNullThis check first. Every one of the five fields must
                // therefore be non-null when this case runs.
                case 603:
                    if (provinceName.equals("不限")) {
                        spStorage.setTaProvinceId("0");
                        spStorage.setTaProName("不限");
                    } else {
                        spStorage.setTaProvinceId(provinceId);
                        spStorage.setTaProName(provinceName);
                    }
                    if (ageMin.equals("不限")) {
                        spStorage.setTaAgeMin("0");
                    } else {
                        spStorage.setTaAgeMin(ageMin);
                    }
                    if (ageMax.equals("不限")) {
                        spStorage.setTaAgeMax("0");
                    } else {
                        spStorage.setTaAgeMax(ageMax);
                    }
                    if (heightMin.equals("不限")) {
                        spStorage.setTaHeightMin("0");
                    } else {
                        spStorage.setTaHeightMin(heightMin);
                    }
                    if (heightMax.equals("不限")) {
                        spStorage.setTaHeightMax("0");
                    } else {
                        spStorage.setTaHeightMax(heightMax);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("isHaveCondition",true);  //将是否设置了征友条件传递回去
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                // Shows the failure toast only; nothing is stored and the activity stays open.
                case 604:
                    AppUtils.toastMsg(Activity_FriendCondition.this, "保存征友条件失败");
                    break;
                default:
                    break;
            }
        }
    }
}
