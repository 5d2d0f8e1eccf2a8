/*
 * Lets the user pick province, city and district on three linked wheels built from the shared
 * APP.provinces tree, and returns the chosen names and ids through a SixStringCallback. onCreate
 * fills each wheel from lookup maps that are rebuilt from that tree on every call. The wheel
 * listeners join each wheel to the next, so a changed selection reloads the lower list, and the
 * confirm button maps wheel positions back to tree entries. setBaseLocal, setBaseCity and
 * setBaseArea, called in that order after onCreate, preselect the location stored in SPStorage.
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
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

public class NewAreaDialog extends Dialog {

    private Context context;
    private SixStringCallback areaListener;

    private WheelView proView, cityView, areaView;
    private List<String> proList;

    private Button sure;

    /**
     * Province and city names matched from the stored location. The wheel listeners skip
     * re-joining while the selection equals them, and setBaseArea uses cn as its lookup key.
     */
    private String pn = "", cn = "";

    private SPStorage spStorage;

    public NewAreaDialog(Context context, SixStringCallback areaListener) {
        super(context);
        this.context = context;
        // Only this constructor stores a listener. A dialog built with the other constructors just
        // dismisses on confirm.
        this.areaListener = areaListener;
    }

    public NewAreaDialog(Context context, int themeResId){
        super(context, themeResId);
        this.context = context;
    }

    protected NewAreaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.new_area_dialog);

        spStorage = new SPStorage(context);

        sure = (Button) findViewById(R.id.new_area_dialog_btn_sure);
        proView = (WheelView) findViewById(R.id.new_area_dialog_wv_pro);
        cityView = (WheelView) findViewById(R.id.new_area_dialog_wv_city);
        areaView = (WheelView) findViewById(R.id.new_area_dialog_wv_area);

        setScollerListener();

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
        // The first city list is the one keyed by the name of the province currently selected.
        cityView.setWheelData(creatCityHashMap().get(createProDatas().get(proView.getSelection()))); // 数据集合
        cityView.setStyle(style);

        areaView.setWheelAdapter(new ProvinceWheelAdapter(context)); // 文本数据源
        areaView.setSkin(WheelView.Skin.Holo);
        // The area list takes the selected province's city list, picks the name at the city
        // wheel's selection, and looks up that city's areas by name.
        areaView.setWheelData(creatAreaHashMap().get(creatCityHashMap().get(createProDatas().get(proView.getSelection())).get(cityView.getSelection()))); // 数据集合
        areaView.setStyle(style);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()){
                    // The province wheel skips the first entry of APP.provinces
                    String pn = APP.provinces.get(proView.getCurrentPosition() + 1).name;
                    String pc = APP.provinces.get(proView.getCurrentPosition() + 1).id;
                    // City and area positions index cityList and areaList directly, since those
                    // wheels list every entry in tree order. Names and ids come from the same tree
                    // nodes, so they stay paired.
                    String cityname = APP.provinces.get(proView.getCurrentPosition() + 1).cityList.get(cityView.getCurrentPosition()).name;
                    String ccode = APP.provinces.get(proView.getCurrentPosition() + 1).cityList.get(cityView.getCurrentPosition()).id;
                    String areaname = APP.provinces.get(proView.getCurrentPosition() + 1).cityList.get(cityView.getCurrentPosition()).areaList.get(areaView.getCurrentPosition()).name;
                    String acode = APP.provinces.get(proView.getCurrentPosition() + 1).cityList.get(cityView.getCurrentPosition()).areaList.get(areaView.getCurrentPosition()).id;

                    if (areaListener != null) {
                        areaListener.onSuccess(pc, pn, ccode, cityname, acode, areaname);
                    }

                    dismiss();
                }
            }
        });

    }

    public void setScollerListener() {

        proView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // The city wheel is joined again, using the full province-to-cities map, whenever
                // the chosen name differs from pn, which only setBaseLocal sets.
                if (!pn.equals(o.toString())) {
                    proView.join(cityView);
                    proView.joinDatas(creatCityHashMap());
                }
            }
        });

        cityView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {

                // Same rule for the area wheel, compared against cn and using the map keyed by
                // city name.
                if (!cn.equals(o.toString())) {
                    cityView.join(areaView);
                    cityView.joinDatas(creatAreaHashMap());
                }
            }
        });

    }

    public void setBaseLocal() {

        // Acts only when a province name is stored. Matching is by containment, and the first
        // wheel name found inside the stored name wins, so a stored "Hubei Province" selects
        // "Hubei". With no match the wheel goes to position 0 and pn stays unchanged.
        if (!AppUtils.isNullThis(spStorage.getProvinceName())) {

            String pro = spStorage.getProvinceName();

            int position = 0;

            // proList is filled by createProDatas in onCreate, so this method needs the dialog to
            // have been created first.
            for (int i = 0; i < proList.size(); i++) {
                if (pro.contains(proList.get(i))) {
                    position = i;
                    pn = proList.get(i);
                    break;
                }
            }

            proView.setSelection(position);

        }
    }

    /**
     * Call after setBaseLocal, because the city list is that of the province it selected. Matching
     * works the same way and sets cn.
     */
    public void setBaseCity() {

        if (!AppUtils.isNullThis(spStorage.getCityName())) {

            String city = spStorage.getCityName();

            int position = 0;

            // proList already lacks the first tree entry, so the selection indexes it directly to
            // get the province name used as the key.
            List<String> datas = creatCityHashMap().get(proList.get(proView.getSelection()));

            for (int i = 0; i < datas.size(); i++) {
                if (city.contains(datas.get(i))) {
                    position = i;
                    cn = datas.get(i);
                    break;
                }
            }

            cityView.setWheelData(datas);
            cityView.setSelection(position);

        }

    }

    public void setBaseArea() {

        if (!AppUtils.isNullThis(spStorage.getAreaName())) {

            // Looks up the area list under cn, the city name matched by setBaseCity. When no list
            // is stored under that name, the wheel is left unchanged.
            HashMap<String, List<String>> postMap = creatAreaHashMap();

            String area = spStorage.getAreaName();

            int position = 0;

            List<String> datas = postMap.get(cn);

            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    if (area.contains(datas.get(i))) {
                        position = i;
                        break;
                    }
                }

                areaView.setWheelData(datas);
                areaView.setSelection(position);
            }

        } else {

            // With no stored area but a stored city, that city's areas are loaded without moving
            // the selection.
            if (!AppUtils.isNullThis(spStorage.getCityName())) {

                List<String> datas = creatAreaHashMap().get(cn);

                areaView.setWheelData(datas);

            }

        }

    }

    private List<String> createProDatas() {
        proList = new ArrayList<>();
        for (Province p : APP.provinces) {
            proList.add(p.name);
        }

        // The first tree entry is left out of the wheel, so wheel position p corresponds to
        // APP.provinces index p+1; for example, position 0 is entry 1. Each call also replaces the
        // proList field.
        proList.remove(0);

        return proList;
    }

    private HashMap<String, List<String>> creatCityHashMap() {

        // Maps each province name to its city names in tree order, so list indexes match cityList
        // indexes. If a province name repeats, only the last list is kept.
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

    private HashMap<String, List<String>> creatAreaHashMap() {

        // Keyed by city name across all provinces, so two cities with the same name share one key
        // and the later city's areas win.
        HashMap<String, List<String>> postMap = new HashMap<String, List<String>>();

        for (int i = 0; i < APP.provinces.size(); i++) {

            for (int j = 0; j < APP.provinces.get(i).cityList.size(); j++) {

                List<String> area = new ArrayList<String>();

                for (int k = 0; k < APP.provinces.get(i).cityList.get(j).areaList.size(); k++) {

                    area.add(APP.provinces.get(i).cityList.get(j).areaList.get(k).name);
                }

                postMap.put(APP.provinces.get(i).cityList.get(j).name, area);
            }

        }

        return postMap;
    }

}
