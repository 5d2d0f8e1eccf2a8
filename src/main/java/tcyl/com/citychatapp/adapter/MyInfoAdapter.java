/*
 * Lists a user's profile rows as label and value pairs, using eight basic labels when mode is 1
 * and twelve detail labels otherwise, with values supplied by the caller in matching order.
 * Tapping a row opens the picker for that field. Its callback writes the chosen text to the row's
 * TextView and to values, keeps any key for the choice in a field, and sets modified. A birthday
 * edit also rewrites the age and constellation entries and redraws the list. The getters let the
 * host read back the results: nickname, birthday and age come from values, the rest from fields.
 */
package tcyl.com.citychatapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.callback.StringCallback;
import tcyl.com.citychatapp.callback.SixStringCallback;
import tcyl.com.citychatapp.callback.TwoStringCallback;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.DialogUtils;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.NewAreaDialog;
import tcyl.com.citychatapp.view.NewHomeDialog;

public class MyInfoAdapter extends BaseAdapter {
    private Context context;
    private int mode;//1基本信息 其他为详细资料
    /**
     * The order here fixes the row positions that the click switch and updateAge rely on: 0
     * nickname, 1 birthday, 2 age, 3 constellation, then residence, height, weight and blood type.
     */
    private String[] basicLabels = {"昵称", "生日", "年龄", "星座", "居住地", "身高", "体重", "血型"};
    private String[] detailLabels = {"籍贯", "学历", "职业", "收入", "魅力部位", "婚姻状况", "住房情况", "接受异地恋",
            "喜欢的异性", "接受亲密行为", "和父母同住", "是否要小孩"};
    /**
     * Must hold at least as many entries as the active label array, since getView reads
     * values.get(position) for every row. Entries are only replaced in place (set, or remove then
     * add at the same index), so its size never changes.
     */
    private ArrayList<String> values;
    /**
     * Set true by every edit callback below; nothing in this class resets it.
     */
    private boolean modified = false;
    private SPStorage storage;
    /**
     * Holds the bare number from the height picker, while values keeps the text with its unit;
     * weight works the same way.
     */
    private String height;
    private String weight;
    /**
     * Holds the picker's key, not the shown text, as do the detail fields from degree down.
     */
    private String bloodType;
    private String provinceCode;
    private String cityCode;
    private String areaCode;
    /**
     * Set only by the hometown picker, which keeps just the province and city codes even though
     * its callback also receives an area.
     */
    private String homeProvinceCode;
    private String homeCityCode;
    /**
     * Filled by the residence picker together with the three codes above; null until that row is
     * edited here.
     */
    private String provinceName;
    private String cityName;
    private String areaName;
    private String location;
    private String homeLocation;
    private String degree;
    private String occupation;
    private String income;
    private String attractiveArea;
    private String maritalStatus;
    private String housingStatus;
    private String longDistanceStatus;
    private String preferredGender;
    private String premaritalSex;
    private String liveWithParents;
    private String childStatus;
    private String emptyText1 = "";
    private String emptyText2 = "";

    public MyInfoAdapter(Context context, int mode, ArrayList<String> values) {
        this.context = context;
        this.mode = mode;
        this.values = values;
        // Read for the stored SEX when choosing picker defaults, and written with the
        // constellation id after a birthday edit.
        storage = new SPStorage(context);
    }

    @Override
    public int getCount() {
        // 8 rows in basic mode, 12 otherwise.
        return mode == 1 ? basicLabels.length : detailLabels.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label, not the value.
        return mode == 1 ? basicLabels[position] : detailLabels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        final ItemHolder holder;
        // Standard recycling: the holder made here rides in the view's tag, so later calls skip
        // the findViewById lookups.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_base_myinfo, null);
            holder.label = (TextView) convertView.findViewById(R.id.item_base_myinfo_lable);
            holder.content = (TextView) convertView.findViewById(R.id.item_base_myinfo_content);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        if (mode == 1) {
            // Age and constellation are derived from the birthday, so they are shown in gray;
            // tapping them reaches the switch's default branch, which only redraws.
            if (position == 2 || position == 3) {
                holder.label.setText(basicLabels[position]);
                holder.content.setTextColor(Color.GRAY);
                holder.content.setText(values.get(position));
            } else {
                // The color is reset to black here because a recycled view may last have shown row
                // 2 or 3 in gray.
                holder.content.setTextColor(Color.BLACK);
                holder.label.setText(basicLabels[position]);
                holder.content.setText(values.get(position));
            }
        } else {
            holder.label.setText(detailLabels[position]);
            holder.content.setText(values.get(position));
        }

        // Re-attached on every bind so the listener captures this row's position and holder, not
        // those of the row the view showed before.
        bindClickListener(convertView, holder, position);

        return convertView;
    }

    private void bindClickListener(View convertView, final ItemHolder holder, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    // Positions follow basicLabels; rows 2 and 3 have no picker of their own.
                    switch (position) {
                        case 0:
                            DialogUtils.modifyNickname(context, new StringCallback() {
                                @Override
                                public void onError(String result) {
                                    // The entered text arrives through onError. Removing and then
                                    // adding at the same index acts like set and leaves the list
                                    // size unchanged.
                                    holder.content.setText(result);
                                    values.remove(position);
                                    values.add(position, result);
                                    modified = true;
                                }
                            });
                            break;
                        case 1:
                            DialogUtils.birthdayDialog(context, new StringCallback() {
                                @Override
                                public void onError(String result) {
                                    holder.content.setText(result);
                                    // Order matters: values[1] is set first, updateAge fills
                                    // values[2], saveConstellation fills values[3], and only then
                                    // does notifyDataSetChanged redraw rows 2 and 3 from the new
                                    // list.
                                    values.set(position, result);
                                    updateAge(result);
                                    saveConstellation(AppUtils.getConstellation(result));
                                    notifyDataSetChanged();
                                    modified = true;
                                }
                            });
                            break;
                        case 4:
                            // The six strings are province, city and area, each given as a code
                            // followed by a name.
                            NewAreaDialog dialog = new NewAreaDialog(context, new SixStringCallback() {
                                @Override
                                public void onSuccess(String p, String pn, String c, String cn, String a, String an) {
                                    provinceCode = p;
                                    provinceName = pn;
                                    cityCode = c;
                                    cityName = cn;
                                    areaCode = a;
                                    areaName = an;
                                    // For example, pn "P", cn "Q市区" and an "R" give "P市区R". A city
                                    // name containing neither marker is appended whole, and one
                                    // that AppUtils.isNullThis rejects is skipped.
                                    StringBuilder text = new StringBuilder();
                                    text.append(pn);
                                    if (!AppUtils.isNullThis(cn)) {
                                        if (cn.contains("市区")) {
                                            text.append("市区");
                                        } else if (cn.contains("郊县")) {
                                            text.append("郊县");
                                        } else {
                                            text.append(cn);
                                        }
                                    }
                                    text.append(an);
                                    location = text.toString();
                                    values.set(position, text.toString());
                                    holder.content.setText(text.toString());
                                    modified = true;
                                }
                            });
                            // The three set calls run on the dialog after it is already on screen.
                            dialog.show();
                            dialog.setBaseLocal();
                            dialog.setBaseCity();
                            dialog.setBaseArea();
                            break;
                        case 5:
                            String currentHeight = "";
                            // The picker's starting value depends on the stored SEX: "0" starts at
                            // 175, anything else at 165.
                            if (storage.getSEX().equals("0")) {
                                currentHeight = "175";
                            } else {
                                currentHeight = "165";
                            }
                            DialogUtils.myHeightDialog(context, currentHeight, new StringCallback() {
                                @Override
                                public void onError(String result) {
                                    height = result;
                                    holder.content.setText(result + " cm");
                                    // values keeps the text as shown, unit included, so a redraw
                                    // after a birthday edit shows the same. So do weight and blood.
                                    values.set(position, result + " cm");
                                    modified = true;
                                }
                            });
                            break;
                        case 6:
                            String currentWeight = "";
                            // As for height: SEX "0" starts the picker at 140, anything else at
                            // 90.
                            if (storage.getSEX().equals("0")) {
                                currentWeight = "140";
                            } else {
                                currentWeight = "90";
                            }
                            DialogUtils.myWeightDialog(context, currentWeight, new StringCallback() {
                                @Override
                                public void onError(String result) {
                                    weight = result;
                                    holder.content.setText(result + " 斤");
                                    values.set(position, result + " 斤");
                                    modified = true;
                                }
                            });
                            break;
                        case 7:
                            DialogUtils.bloodDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    // The key goes to the field behind getBloodType, while the row
                                    // shows result with 型 appended.
                                    bloodType = key;
                                    holder.content.setText(result + "型");
                                    values.set(position, result + "型");
                                    modified = true;
                                }
                            });
                            break;
                        default:
                            notifyDataSetChanged();
                            break;
                    }
                } else {
                    // Positions follow detailLabels; every one of the twelve opens a picker.
                    switch (position) {
                        case 0:
                            NewHomeDialog homeDialog = new NewHomeDialog(context, new SixStringCallback() {
                                @Override
                                public void onSuccess(String p, String pn, String c, String cn, String a, String an) {
                                    // The same text rules as the residence row, except that the
                                    // area name is not appended.
                                    homeProvinceCode = p;
                                    homeCityCode = c;
                                    StringBuilder text = new StringBuilder();
                                    text.append(pn);
                                    if (!AppUtils.isNullThis(cn)) {
                                        if (cn.contains("市区")) {
                                            text.append("市区");
                                        } else if (cn.contains("郊县")) {
                                            text.append("郊县");
                                        } else {
                                            text.append(cn);
                                        }
                                    }
                                    homeLocation = text.toString();
                                    values.set(position, text.toString());
                                    holder.content.setText(text.toString());
                                    modified = true;

                                }
                            });
                            homeDialog.show();
                            break;
                        case 1:
                            DialogUtils.degreeDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    // As in each detail case below, the key is kept for the getter
                                    // and the readable result is shown and stored in values.
                                    degree = key;
                                    holder.content.setText(result);
                                    values.set(position, result);
                                    modified = true;
                                }
                            });
                            break;
                        case 2:
                            DialogUtils.occuptionDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    occupation = key;
                                    holder.content.setText(result);
                                    values.set(position, result);
                                    modified = true;
                                }
                            });
                            break;
                        case 3:
                            DialogUtils.incomeDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    income = key;
                                    holder.content.setText(result);
                                    values.set(position, result);
                                    modified = true;
                                }
                            });
                            break;
                        case 4:
                            DialogUtils.meilibuweiDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    attractiveArea = key;
                                    holder.content.setText(result);
                                    values.set(position, result);
                                    modified = true;
                                }
                            }, "1".equals(storage.getSEX()));
                            break;
                        case 5:
                            DialogUtils.hunyinDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    maritalStatus = key;
                                    holder.content.setText(result);
                                    values.set(position, result);
                                    modified = true;
                                }
                            });
                            break;
                        case 6:
                            DialogUtils.houseDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    housingStatus = key;
                                    holder.content.setText(result);
                                    values.set(position, result);
                                    modified = true;
                                }
                            });
                            break;
                        case 7:
                            DialogUtils.yidilianDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    longDistanceStatus = key;
                                    holder.content.setText(result);
                                    values.set(position, result);
                                    modified = true;
                                }
                            });
                            break;
                        case 8:
                            DialogUtils.likeSexDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    preferredGender = key;
                                    holder.content.setText(result);
                                    values.set(position, result);
                                    modified = true;
                                }
                            }, "1".equals(storage.getSEX()));
                            break;
                        case 9:
                            DialogUtils.premaritalSexDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    premaritalSex = key;
                                    holder.content.setText(result);
                                    values.set(position, result);
                                    modified = true;
                                }
                            });
                            break;
                        case 10:
                            DialogUtils.parentsLiveWithDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    liveWithParents = key;
                                    holder.content.setText(result);
                                    values.set(position, result);
                                    modified = true;
                                }
                            });
                            break;
                        case 11:
                            DialogUtils.childStatusDialog(context, new TwoStringCallback() {
                                @Override
                                public void onResult(String key, String result) {
                                    childStatus = key;
                                    holder.content.setText(result);
                                    values.set(position, result);
                                    modified = true;
                                }
                            });
                            break;
                        default:
                            // Not reached in practice, since getCount caps detail mode at 12 rows.
                            break;
                    }
                }
            }
        });
    }

    /**
     * Writes the constellation id to storage and to values[3]; when AppUtils.isNullThis(tag)
     * holds, both are left as they were.
     */
    private void saveConstellation(String tag) {
        if (!AppUtils.isNullThis(tag)) {
            storage.setConstellationId(tag);
            values.remove(3);
            values.add(3, tag);
        }
    }

    /**
     * Rewrites values[1] with the birthday before parsing, so the birthday stays stored even if
     * parsing fails.
     */
    private void updateAge(String result) {
        SimpleDateFormat sdf;
        try {
            values.remove(1);
            values.add(1, result);
            // Expects yyyy-MM-dd; any other text throws ParseException, which is caught below and
            // leaves the previous age in values[2].
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date now = new Date();
            Date birth = sdf.parse(result);
            // Converts milliseconds to whole 365-day years, truncating: a 9,000 day gap gives 9000
            // / 365 = 24.
            long age = (now.getTime() - birth.getTime()) / 1000 / 60 / 60 / 24 / 365;
            values.remove(2);
            values.add(2, age + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null while the row still holds the 未设置 placeholder. It reads values, so it also
     * reflects what the host passed in, not only edits made here.
     */
    public String getNickname() {
        String nick = values.get(0);
        if ("未设置".equals(nick)) {
            nick = null;
        }
        return nick;
    }

    public String getBirthday() {
        String temp = values.get(1);
        if ("未设置".equals(temp)) {
            temp = null;
        }
        return temp;
    }

    public String getAge() {
        String temp = values.get(2);
        if ("未设置".equals(temp)) {
            temp = null;
        }
        return temp;
    }

    /**
     * Unlike the three getters above, this one and those below return null unless the matching row
     * was edited through this adapter.
     */
    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getBloodType() {
        return bloodType;
    }

    public String getHomeProvinceCode() {
        return homeProvinceCode;
    }

    public String getHomeCityCode() {
        return homeCityCode;
    }

    public String getDegree() {
        return degree;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getIncome() {
        return income;
    }

    public String getAttractiveArea() {
        return attractiveArea;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getHousingStatus() {
        return housingStatus;
    }

    public String getLongDistanceStatus() {
        return longDistanceStatus;
    }

    public String getPremaritalSex() {
        return premaritalSex;
    }

    public String getPreferredGender() {
        return preferredGender;
    }

    public String getLiveWithParents() {
        return liveWithParents;
    }

    public String getChildStatus() {
        return childStatus;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    /**
     * Cached in each row view's tag by getView.
     */
    class ItemHolder {
        private TextView label;
        private TextView content;
    }
}
