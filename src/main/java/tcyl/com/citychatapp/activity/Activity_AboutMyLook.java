/*
 * Shows the list of recent visitors. onCreate binds the views, wires the back button, then sends
 * the /user/visitors request with the stored token. setFouceDate runs once right away, which shows
 * the placeholder while loading, and again from the response handler. myList is the state they
 * share: a reply with code 200 replaces it with the parsed data array, and any other code leaves
 * it as it was.
 */
package tcyl.com.citychatapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.SearchListAdapter;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.OtherSeeMe;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.SPStorage;

/**
 * 最近访客页面
 */
public class Activity_AboutMyLook extends BaseActivity {

	private TextView tv_left;
	private TextView tv_middle;
	private ListView lv;
	private TextView lv_no;

	/**
	 * A new adapter is built on each setFouceDate call that has entries, instead of refreshing the
	 * old one.
	 */
	private SearchListAdapter sla;
	/**
	 * Starts empty, so the placeholder is shown until /user/visitors answers with entries.
	 */
	private List<OtherSeeMe> myList = new ArrayList<OtherSeeMe>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_my_fouce);

		// Order matters: initClik needs the views found by initView, and initDate's first
		// setFouceDate call touches lv and lv_no.
		initView();
		initClik();
		initDate();
	}


	private void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setBackgroundResource(R.drawable.back_pre);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_middle.setText("最近访客");
		lv_no = (TextView) findViewById(R.id.about_my_fouce_lv_no);
		lv = (ListView) findViewById(R.id.about_my_fouce_lv);
	}

	private void initClik() {
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	private void initDate() {
		// 最近访客：看过我资料的用户，最新的在前
		new AppOkHttpInterface().useTokenInterface(new SPStorage(this).getTOKEN(), "/user/visitors", new LoadingResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only code 200 in the body replaces the list; other codes still reach
				// setFouceDate and redraw from the current list.
				if (response.optInt("code") == 200) {
					myList = new Gson().fromJson(response.optJSONArray("data").toString(), new TypeToken<List<OtherSeeMe>>() {
					}.getType());
				}
				setFouceDate();
			}
		});
		// Runs before the reply arrives, so the empty starting list shows the placeholder and
		// hides the list.
		setFouceDate();
	}

	private void setFouceDate() {

		try {
			// Null and empty are handled alike: both show lv_no instead of the list.
			if (myList != null && myList.size() > 0) {
				lv_no.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				sla = new SearchListAdapter(Activity_AboutMyLook.this, myList);
				lv.setAdapter(sla);
			} else {
				lv_no.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
