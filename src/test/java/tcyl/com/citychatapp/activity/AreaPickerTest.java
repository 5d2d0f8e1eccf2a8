/*
 * Drives the area picker dialog that opens from the fifth row of the list NewMyInfoTest.page
 * returns for 8. The first test checks that its three wheels chain from province to city to area,
 * and that confirming writes the joined names back into that row. The items helper reads any
 * wheel's adapter into strings, so each wheel's contents compare as plain lists. The second test
 * stores a province and city the list lacks before opening the picker. It also checks that a
 * NewHomeDialog with no listener still closes on confirm.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.NewHomeDialog;

/** The area picker lists the provinces of assets/area.txt, then that province's cities, then that city's areas. */
@Config(qualifiers = "h1200dp")
public class AreaPickerTest extends AppTestBase {

    /**
     * Walks the adapter by position and skips null items, so the result holds only real entries in
     * adapter order, each as its toString label.
     */
    private static List<String> items(WheelView<?> wheel) {
        List<String> r = new ArrayList<>();
        ListAdapter rows = wheel.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) != null) r.add(rows.getItem(i).toString());
        }
        return r;
    }

    @Test
    public void provincesThenCitiesThenAreas() {
        Activity_NewMyInfo editor = NewMyInfoTest.openEditor(tab(homeAs(server.register("1", 25, "160", "北京", 116.4, 39.9)), "me"));
        ListView basic = NewMyInfoTest.page(editor, 8);
        basic.getChildAt(4).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView<?> pro = (WheelView<?>) picker.findViewById(R.id.new_area_dialog_wv_pro);
        WheelView<?> city = (WheelView<?>) picker.findViewById(R.id.new_area_dialog_wv_city);
        WheelView<?> area = (WheelView<?>) picker.findViewById(R.id.new_area_dialog_wv_area);

        List<String> provinces = items(pro);
        // 34 entries, 北京 first, 香港 present and no 不限 entry, so the wheel holds provinces only,
        // with no catch-all choice.
        assertEquals(34, provinces.size());
        assertEquals("北京", provinces.get(0));
        assertTrue(provinces.contains("香港") && !provinces.contains("不限"));

        // Selecting 浙江 must refill the city wheel with exactly its two cities. City index 1 is 宁波,
        // whose area list begins with 海曙区, and area index 2 is the one confirmed.
        pro.setSelection(provinces.indexOf("浙江"));
        assertEquals("[杭州, 宁波]", items(city).toString());
        city.setSelection(1);
        assertEquals("海曙区", items(area).get(0));
        area.setSelection(2);
        picker.findViewById(R.id.new_area_dialog_btn_sure).performClick();
        // The row shows province, city and area joined with no separator: 浙江 + 宁波 + 北仑区.
        assertEquals("浙江宁波北仑区", ((android.widget.TextView) basic.getChildAt(4).findViewById(R.id.item_base_myinfo_content)).getText().toString());
    }

    @Test
    public void aPlaceOffTheListOpensAtTheFirstProvinceAndAPickerWithoutListenerCloses() {
        Activity_NewMyInfo editor = NewMyInfoTest.openEditor(tab(homeAs(server.register("1", 25, "160", "北京", 116.4, 39.9)), "me"));
        // Names written in Latin letters match no entry of the area list, so the city wheel shows
        // the first province's single city, 北京.
        new SPStorage(app()).setProvinceName("Guangdong").setCityName("Guangzhou");
        NewMyInfoTest.page(editor, 8).getChildAt(4).performClick();
        assertEquals("[北京]", items((WheelView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.new_area_dialog_wv_city)).toString());

        // Built with 0 and no listener set; confirm must still dismiss it rather than leave it
        // showing.
        NewHomeDialog home = new NewHomeDialog(editor, 0);
        home.show();
        home.findViewById(R.id.new_area_dialog_btn_sure).performClick();
        assertFalse(home.isShowing());
    }
}
