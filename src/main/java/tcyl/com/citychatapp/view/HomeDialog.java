/*
 * Province and city picker driven by the area data from BaseAreaManager. The city column is first
 * filled from the province at index size/2, and each selection in the province column rebuilds the
 * city column from the chosen province. On confirm, the chosen names are matched back to Province
 * and City objects. Their ids and names go through SixStringCallback, with the last two arguments
 * null.
 */
package tcyl.com.citychatapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.callback.SixStringCallback;
import tcyl.com.citychatapp.entityd.BaseArea;
import tcyl.com.citychatapp.entityd.City;
import tcyl.com.citychatapp.entityd.Province;
import tcyl.com.citychatapp.utils.BaseAreaManager;

public class HomeDialog extends Dialog implements View.OnClickListener,
		PickerView.onSelectListener {

	private Context mContext;
	private SixStringCallback mListener;
	private PickerView number_picker_province, number_picker_city;

	private List<String> provinceNames;
	private List<String> cityNames;

	private List<Province> proList;
	/**
	 * Always holds the city list last loaded into the city column, so ok() searches the same list
	 * the picker shows.
	 */
	private List<City> cityList;

	public HomeDialog(Context context, SixStringCallback mListener) {
		super(context);
		mContext = context;
		this.mListener = mListener;
		// 加载布局
		setContentView(R.layout.change_home_dialog);
		// 设置窗口居中及透明背景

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
		BaseArea baseArea = BaseAreaManager.getBaseArea(getContext());
		number_picker_province = (PickerView) findViewById(R.id.number_picker_province);
		number_picker_city = (PickerView) findViewById(R.id.number_picker_city);
		findViewById(R.id.num_up_province).setOnClickListener(this);
		findViewById(R.id.num_down_province).setOnClickListener(this);
		findViewById(R.id.num_up_city).setOnClickListener(this);
		findViewById(R.id.num_down_city).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		provinceNames = new ArrayList<String>();
		// Keeps the Province objects so ok() and updateCity can map a picked name back to its id
		// and cities.
		proList = baseArea.provinces;
		for (Province pro : baseArea.provinces) {
			provinceNames.add(pro.name);
		}
		cityNames = new ArrayList<String>();
		// Example: with 34 provinces the initial cities come from index 17. The province list must
		// not be empty, or get throws.
		cityList = proList.get(proList.size() / 2).cityList;
		for (City city : cityList) {
			cityNames.add(city.name);
		}

		number_picker_province.setData(provinceNames);
		number_picker_city.setData(cityNames);
		number_picker_province.setOnSelectListener(this);
		// Both pickers report selections here, but only the province picker triggers a change.
		number_picker_city.setOnSelectListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			ok();
			dismiss();
			break;
		case R.id.num_down_province:
			number_picker_province.next();
			break;
		case R.id.num_down_city:
			number_picker_city.next();
			break;
		case R.id.num_up_province:
			number_picker_province.previous();
			break;
		case R.id.num_up_city:
			number_picker_city.previous();
			break;
		}
	}

	/**
	 * Name lookup takes the first match, so a duplicate province or city name resolves to its
	 * earliest entry.
	 */
	private void ok() {
		String provinceName = number_picker_province.getResult();
		String cityName = number_picker_city.getResult();
		Province proResult = null;
		for (Province pro : proList) {
			String name = pro.name;
			if (provinceName.equals(name)) {
				proResult = pro;
				break;
			}
		}

		City cityResult = null;
		for (City city : cityList) {
			String name = city.name;
			if (cityName.equals(name)) {
				cityResult = city;
				break;
			}
		}

		// The callback receives province id, province name, city id and city name; the last two
		// slots stay null.
		mListener.onSuccess(proResult.id, proResult.name, cityResult.id,
				cityResult.name, null, null);
	}

	@Override
	public void onSelect(View view, String text) {
		switch (view.getId()) {
			case R.id.number_picker_province:
				updateCity();
				break;
		}
	}

	/**
	 * Finds the selected province by name, clears the shared cityNames list, refills it from that
	 * province's cities and passes it to the city picker again.
	 */
	private void updateCity() {
		String provinceName = number_picker_province.getResult();
		for (int i = 0, len = proList.size(); i < len; i++) {
			String name = proList.get(i).name;
			if (provinceName.equals(name)) {
				cityList = proList.get(i).cityList;
				cityNames.clear();
				for (City city : cityList) {
					cityNames.add(city.name);
				}
				number_picker_city.setData(cityNames);
				break;
			}
		}
	}
}
