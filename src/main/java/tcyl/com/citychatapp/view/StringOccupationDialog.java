/*
 * Shows a centered dialog with a transparent background for picking one occupation from a JSON
 * array of objects holding "name" and "id" strings, using its own occupation layout. The
 * constructors store the title, unit, array and callback and configure the window; onCreate then
 * lists the names in array order in the PickerView and maps each name to its id. The up and down
 * buttons step through the names, and OK passes the id and name of the shown entry to the callback
 * before closing. There is no preselected entry, so the picker starts wherever its own default
 * puts it.
 */
package tcyl.com.citychatapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.callback.TwoStringCallback;

/*
从JSON数组（name/id）中选择职业的dialog，确认后回调选中项的id和名称
 */
public class StringOccupationDialog extends Dialog implements View.OnClickListener {

    private TwoStringCallback mListener;
    private String mTitle;
    private String mUnit;
    private JSONArray jsonArray;
    private PickerView number_picker_1;

    /**
     * Built in onCreate and read on OK; duplicate names keep only the last id seen.
     */
    private Map<String, String> map;

    // 标题为字符串资源，有单位
    public StringOccupationDialog(Context context, JSONArray jsonArray,
                                  int titleRes, String unit, TwoStringCallback listener) {
        // The title resource is turned into text here, before the full constructor runs.
        this(context, jsonArray, context.getResources().getString(titleRes), unit, listener);
    }

    // 标题为字符串资源，没有单位
    public StringOccupationDialog(Context context, JSONArray jsonArray,
                                  int titleRes, TwoStringCallback listener) {
        this(context, jsonArray, context.getResources().getString(titleRes), null, listener);
    }

    // 标题为字符串，没有单位
    public StringOccupationDialog(Context context, JSONArray jsonArray,
                                  String title, TwoStringCallback listener) {
        this(context, jsonArray, title, null, listener);
    }

    // 标题为字符串，有单位，完整构造方法
    public StringOccupationDialog(Context context, JSONArray jsonArray,
                                  String title, String unit, TwoStringCallback listener) {
        super(context);
        this.mListener = listener;
        this.jsonArray = jsonArray;
        this.mTitle = title;
        this.mUnit = unit;
        setContentView(R.layout.occupation_picker_dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // 设置背景透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The centered gravity takes effect only once the modified params are set back on the
        // window.
        window.setAttributes(params);
        // 设置可以通过触摸框外取消
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置其他初始化
        TextView tv_title = (TextView) findViewById(R.id.tv_dialog_title);
        tv_title.setText(mTitle);
        TextView tv_unit = (TextView) findViewById(R.id.tv_unit);
        // An empty or null unit leaves the unit view with its layout text.
        if (!TextUtils.isEmpty(mUnit)) {
            tv_unit.setText(mUnit);
        }
        number_picker_1 = (PickerView) findViewById(R.id.number_picker_1);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.num_up_1).setOnClickListener(this);
        findViewById(R.id.num_down_1).setOnClickListener(this);

        try {
            map = new HashMap<>();
            List<String> list = new ArrayList<>();
            // For [{"name":"Teacher","id":"3"}] the picker shows [Teacher] and the map holds
            // {Teacher=3}.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String name = obj.getString("name");
                String id = obj.getString("id");
                list.add(name);
                map.put(name, id);
            }
            number_picker_1.setData(list);
        } catch (JSONException e) {
            // A bad entry ends the loop early; the picker then gets no data, though earlier pairs
            // remain in the map.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String name = number_picker_1.getResult();
                // The id is found by the displayed name, so a name absent from the map gives null.
                String id = map.get(name);
                mListener.onResult(id, name);
                // The listener is called first, then the dialog is closed.
                dismiss();
                break;
            case R.id.num_down_1:
                // The down button advances to the next entry and the up button returns to the
                // previous one.
                number_picker_1.next();
                break;
            case R.id.num_up_1:
                number_picker_1.previous();
                break;

        }
    }
}
