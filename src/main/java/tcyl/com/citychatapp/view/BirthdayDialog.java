/*
 * Builds a three-column year/month/day picker with up and down buttons and returns the chosen date
 * as "yyyy-MM-dd" through the StringCallback's onError method. Years run from 1950 up to the
 * current year minus 18, months from 01 to 12 and days from 01 to 31. Only the year column is
 * preselected, from a stored birthday.
 */
package tcyl.com.citychatapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.callback.StringCallback;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

/**
 * 年月日选择框
 */

public class BirthdayDialog extends Dialog implements View.OnClickListener {

    private StringCallback mListener;
    private PickerView number_picker_year;
    private PickerView number_picker_month;
    private PickerView number_picker_day;
    private SPStorage spStorage;

    /**
     * The layout and window settings are applied in the constructor, before onCreate looks up the
     * pickers and buttons.
     */
    public BirthdayDialog(Context context, StringCallback listener) {
        super(context);
        mListener = listener;
        spStorage = new SPStorage(context);
        setContentView(R.layout.birthday_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.num_down_year).setOnClickListener(this);
        findViewById(R.id.num_down_month).setOnClickListener(this);
        findViewById(R.id.num_down_day).setOnClickListener(this);
        findViewById(R.id.num_up_year).setOnClickListener(this);
        findViewById(R.id.num_up_month).setOnClickListener(this);
        findViewById(R.id.num_up_day).setOnClickListener(this);
        number_picker_year = (PickerView) findViewById(R.id.number_picker_year);
        number_picker_month = (PickerView) findViewById(R.id.number_picker_month);
        number_picker_day = (PickerView) findViewById(R.id.number_picker_day);

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String yearStr = format.format(date);
        // The latest year offered is the current year minus 18; if the formatted year is Y, the
        // list runs from 1950 to Y-18 inclusive.
        int year = Integer.parseInt(yearStr) - 18;
        List<String> yearList = new ArrayList<>();
        for (int i = 1950; i <= year; i++) {
            yearList.add(i + "");
        }
        List<String> monthList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            monthList.add(String.format("%02d", i));
        }
        // The day list does not depend on the month; every month offers 31 days.
        List<String> dayList = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            dayList.add(String.format("%02d", i));
        }
        number_picker_year.setData(yearList);
        number_picker_month.setData(monthList);
        number_picker_day.setData(dayList);

        if (!AppUtils.isNullThis(spStorage.getBIRTHDAY())) {
            String temp = spStorage.getBIRTHDAY();
            // Splitting a non-empty string always yields at least one element, so only the first
            // part, the year, is used to preselect.
            String[] tempStr = temp.split("-");
            if (tempStr.length != 0) {
                number_picker_year.setSelected(tempStr[0]);
            }
        }

    }

    /**
     * Pads a single character to two: "7" becomes "07", while "12" is returned unchanged. Month
     * and day come from "%02d" lists, so they are normally already two characters.
     */
    private String pack(String src) {
        if (src.length() == 1) {
            return "0" + src;
        }
        return src;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Example: year "1990", month "05" and day "09" give "1990-05-09".
                String birthday = number_picker_year.getResult() + "-";
                String month = number_picker_month.getResult();
                String day = number_picker_day.getResult();
                birthday += pack(month) + "-" + pack(day);
                // The finished date string is handed to the callback's onError, so callers read
                // the birthday from that method.
                mListener.onError(birthday);
                dismiss();
                break;
            // The "down" buttons advance a column with next(), and the "up" buttons step it back
            // with previous().
            case R.id.num_down_year:
                number_picker_year.next();
                break;
            case R.id.num_down_month:
                number_picker_month.next();
                break;
            case R.id.num_down_day:
                number_picker_day.next();
                break;
            case R.id.num_up_year:
                number_picker_year.previous();
                break;
            case R.id.num_up_month:
                number_picker_month.previous();
                break;
            case R.id.num_up_day:
                number_picker_day.previous();
                break;
        }
    }
}
