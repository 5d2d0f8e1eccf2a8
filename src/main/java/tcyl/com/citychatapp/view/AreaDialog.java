/*
 * Lets the user pick a province on a wheel built from APP.provinces and reports it through
 * SixStringCallback, with the city part fixed to "0" and the literal set in ok(). The wheel opens
 * on the province name stored in SPStorage when one matches exactly, otherwise on the first entry.
 * Wheel positions follow the order of APP.provinces, so a position maps straight to a Province.
 */
package tcyl.com.citychatapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.ProvinceWheelAdapter;
import tcyl.com.citychatapp.callback.SixStringCallback;
import tcyl.com.citychatapp.entityd.Province;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

public class AreaDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private WheelView proWheelView;
    private List<String> provinceNames;
    private SixStringCallback mListener;
    private SPStorage spStorage;

    public AreaDialog(Context context, SixStringCallback listener) {
        super(context);
        this.context = context;
        mListener = listener;
        spStorage = new SPStorage(context);
        // The layout is set in the constructor, so the findViewById calls in onCreate find the
        // wheel and button.
        setContentView(R.layout.new_change_dialog_area);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(wl);
        // Tapping outside closes the dialog without calling the callback.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proWheelView = (WheelView) findViewById(R.id.tv_dialog_wheelview);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        proWheelView.setAdapter(new ProvinceWheelAdapter(context));
        proWheelView.setSkin(WheelView.Skin.Holo);
        // createProDatas must run before setScollerListener, which searches the provinceNames list
        // it fills.
        proWheelView.setWheelData(createProDatas());
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextSize = 20;
        style.selectedTextColor = context.getResources().getColor(R.color.colorAccent);
        style.holoBorderColor = context.getResources().getColor(R.color.colorAccent);
        style.textSize = 16;
        proWheelView.setStyle(style);

        setScollerListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                ok();
                dismiss();
                break;
        }
    }

    private void ok() {
        // The position works as an index into APP.provinces because createProDatas added the names
        // in that same order.
        String provinceName = APP.provinces.get(proWheelView.getCurrentPosition()).name;
        String provinceId = APP.provinces.get(proWheelView.getCurrentPosition()).id;

        String cityName = "不限";
        String cityId = "0";
        // The callback receives province id, province name, "0", the city literal, cityId (also
        // "0") and a second literal, in that order.
        mListener.onSuccess(provinceId, provinceName, "0", cityName, cityId, "不限");
    }

    private List<String> createProDatas() {

        provinceNames = new ArrayList<>();
        for (Province pro : APP.provinces) {
            provinceNames.add(pro.name);
        }

        return provinceNames;
    }

    public void setScollerListener() {

        // Linear search by exact name; the first match is selected. A stored name with no match
        // leaves the wheel at its default position, and an empty one selects index 0.
        if (!AppUtils.isNullThis(spStorage.getTaProName())){
            String name = spStorage.getTaProName();
            for (int i=0;i<provinceNames.size();i++){
                if (name.equals(provinceNames.get(i))){
                    proWheelView.setSelection(i);
                    break;
                }
            }

        }else {
            proWheelView.setSelection(0);
        }
    }

}
