/*
 * Lets the user pick a province and a city on two linked wheels built from APP.provinces. It
 * returns them through a SixStringCallback, with an empty district name and code. The layout is
 * the one used by the three-wheel area dialog, so its district wheel is hidden. The city wheel is
 * joined to the province wheel once in onCreate, and confirm maps wheel positions back to tree
 * entries.
 */
package tcyl.com.citychatapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.ProvinceWheelAdapter;
import tcyl.com.citychatapp.callback.SixStringCallback;
import tcyl.com.citychatapp.entityd.Province;

public class NewHomeDialog extends Dialog {

    private Context context;
    private SixStringCallback areaListener;

    private WheelView proView, cityView, areaView;
    private List<String> proList;

    private Button sure;

    public NewHomeDialog(Context context, SixStringCallback areaListener) {
        super(context);
        this.context = context;
        // Only this constructor stores the callback. With the other constructors, confirm just
        // dismisses.
        this.areaListener = areaListener;
    }

    public NewHomeDialog(Context context, int themeResId){
        super(context, themeResId);
        this.context = context;
    }

    protected NewHomeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.new_area_dialog);

        sure = (Button) findViewById(R.id.new_area_dialog_btn_sure);
        proView = (WheelView) findViewById(R.id.new_area_dialog_wv_pro);
        cityView = (WheelView) findViewById(R.id.new_area_dialog_wv_city);
        areaView = (WheelView) findViewById(R.id.new_area_dialog_wv_area);

        // The layout's third wheel is hidden rather than removed, and nothing reads its position.
        areaView.setVisibility(View.GONE);

        proView.setAdapter(new ProvinceWheelAdapter(context));
        proView.setSkin(WheelView.Skin.Holo);
        proView.setWheelData(createProDatas());
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextSize = 20;
        style.selectedTextColor = context.getResources().getColor(R.color.colorAccent);
        style.holoBorderColor = context.getResources().getColor(R.color.colorAccent);
        style.textSize = 16;
        proView.setStyle(style);

        cityView.setWheelAdapter(new ProvinceWheelAdapter(context)); // 文本数据源
        cityView.setSkin(WheelView.Skin.Holo);
        // The first city list comes from the province at the current selection, looked up by name.
        cityView.setWheelData(creatCityHashMap().get(createProDatas().get(proView.getSelection()))); // 数据集合
        cityView.setStyle(style);

        // The join is made once and unconditionally, so every province change reloads the city
        // wheel from the name-keyed map.
        proView.join(cityView);
        proView.joinDatas(creatCityHashMap());

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()){
                    // The province wheel skips the first entry of APP.provinces
                    String pn = APP.provinces.get(proView.getCurrentPosition() + 1).name;
                    String pc = APP.provinces.get(proView.getCurrentPosition() + 1).id;
                    // The city position indexes the province's cityList directly, because the city
                    // wheel lists all of its cities in order.
                    String cityname = APP.provinces.get(proView.getCurrentPosition() + 1).cityList.get(cityView.getCurrentPosition()).name;
                    String ccode = APP.provinces.get(proView.getCurrentPosition() + 1).cityList.get(cityView.getCurrentPosition()).id;
                    // No district is chosen here, so the callback gets an empty area code and
                    // name, in the same argument order as the area dialog.
                    String areaname = "";
                    String acode = "";

                    if (areaListener != null) {
                        areaListener.onSuccess(pc, pn, ccode, cityname, acode, areaname);
                    }

                    dismiss();
                }
            }
        });

    }

    private List<String> createProDatas() {
        proList = new ArrayList<>();
        for (Province p : APP.provinces) {
            proList.add(p.name);
        }

        // Drops the first tree entry, so wheel position p is APP.provinces index p+1; the confirm
        // handler adds 1 for this.
        proList.remove(0);

        return proList;
    }

    private HashMap<String, List<String>> creatCityHashMap() {

        // Maps each province name to its city names in tree order. If a province name repeats,
        // only the last list is kept.
        HashMap<String, List<String>> postMap = new HashMap<String, List<String>>();

        for (int i = 0; i < APP.provinces.size(); i++) {

            List<String> city = new ArrayList<String>();

            for (int j = 0; j < APP.provinces.get(i).cityList.size(); j++) {

                city.add(APP.provinces.get(i).cityList.get(j).name);
            }

            postMap.put(APP.provinces.get(i).name, city);

        }

        return postMap;
    }

}
