/*
 * Member center menu that opens four pay pages in PayHomeActivity, each with a title and a URL.
 * Each URL field holds a base page and is rewritten on its first open to carry the user's id,
 * login days, channel and sex read from SPStorage, so later opens reuse it unchanged. The bean URL
 * is built with getParamString and the other three with getQueryString. Both read the same fields
 * and differ only in the leading separator.
 */
package tcyl.com.citychatapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.SPStorage;

public class Activity_AboutVipCenter extends BaseActivity {

	private ImageButton backButton;
	private RelativeLayout rl1,rl2,rl3,rl4;
	private TextView titleTextView;
	/**
	 * Created in onCreate before initClik, and read by both query builders.
	 */
	private SPStorage storage;

	/**
	 * All four URL fields are mutable: once a query containing "?" is appended, the contains check
	 * in the getter stops it from being appended again.
	 */
	private String beansUrl = "https://pay.example/v2/promo.html";// 购买金豆
	private String monthLetterUrl = "https://pay.example/v2/promo.html";// 写信包月
	private String vipUrl = "https://pay.example/v2/promovip.html";// 购买vip
	private String letterBoxUrl = "https://pay.example/v2/promosxb.html";// 收信宝

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_center_activity);
		storage=new SPStorage(this);

		initView();
		initClik();
	}

	private void initView() {
		backButton = (ImageButton) findViewById(R.id.public_title_back);
		backButton.setVisibility(View.VISIBLE);

		titleTextView = (TextView) findViewById(R.id.public_title_content);
		titleTextView.setText("会员中心");

		rl1 = (RelativeLayout) findViewById(R.id.about_vip_rl_1);

		rl2 = (RelativeLayout) findViewById(R.id.about_vip_rl_2);
		rl3 = (RelativeLayout) findViewById(R.id.about_vip_rl_3);
		rl4 = (RelativeLayout) findViewById(R.id.about_vip_rl_4);
	}

	private void initClik() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rl1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_AboutVipCenter.this,
						PayHomeActivity.class);
				intent.putExtra("extra_title", "购买金豆");
				intent.putExtra("url", getBeansUrl());
				// All four launches use request code 1020, so a result alone does not say which
				// page was opened.
				startActivityForResult(intent, 1020);
			}
		});

		rl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_AboutVipCenter.this,
						PayHomeActivity.class);
				intent.putExtra("url", getMonthLetterUrl());
				intent.putExtra("extra_title", "写信包月");
				startActivityForResult(intent, 1020);
			}
		});

		rl3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_AboutVipCenter.this,
						PayHomeActivity.class);
				intent.putExtra("extra_title", "购买vip会员");
				intent.putExtra("url", getVipUrl());
				startActivityForResult(intent, 1020);
			}
		});

		rl4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_AboutVipCenter.this,
						PayHomeActivity.class);
				intent.putExtra("extra_title", "收信宝");
				intent.putExtra("url", getLetterBoxUrl());
				startActivityForResult(intent, 1020);
			}
		});

	}

	/**
	 * Appends once and caches the result in beansUrl, so later clicks reuse the parameters read on the
	 * first click. Example: "promo.html?&type=beans&user_bm=...". getParamString starts with "&"
	 * because "?&type=beans" already opened the query.
	 */
	private String getBeansUrl() {
		// 只在第一次拼接参数
		if (!beansUrl.contains("?")) {
			// If getParamString fails it adds nothing and nothing is cached, so the next call
			// tries again.
			String paramString = getParamString();
			if (paramString.isEmpty()) {
				return beansUrl + "?&type=beans";
			}
			beansUrl = beansUrl + "?&type=beans" + paramString;
		}
		return beansUrl;
	}

	/**
	 * Same cache-once pattern for monthLetterUrl. If getQueryString fails it returns "" and no "?" is added,
	 * so the next call tries again.
	 */
	private String getMonthLetterUrl() {
		String changeACtivityUrl = monthLetterUrl;
		if (!changeACtivityUrl.contains("?")) {
			changeACtivityUrl += getQueryString();
			monthLetterUrl = changeACtivityUrl;
		}
		return changeACtivityUrl;
	}

	/**
	 * Same cache-once pattern as getMonthLetterUrl, applied to vipUrl.
	 */
	private String getVipUrl() {
		String changeACtivityUrl = vipUrl;
		if (!changeACtivityUrl.contains("?")) {
			changeACtivityUrl += getQueryString();
			vipUrl = changeACtivityUrl;
		}
		return changeACtivityUrl;
	}

	/**
	 * Same cache-once pattern, applied to letterBoxUrl.
	 */
	private String getLetterBoxUrl() {
		String changeACtivityUrl = letterBoxUrl;
		if (!changeACtivityUrl.contains("?")) {
			changeACtivityUrl += getQueryString();
			letterBoxUrl = changeACtivityUrl;
		}
		return changeACtivityUrl;
	}

	/**
	 * Builds the full query starting with "?", for URLs that have none yet. Example: id 42, 3
	 * login days, channel 7 and sex "0" give "?user_bm=42&days_login=3&channel_bm=7&sex=1"; any
	 * sex other than "0" sends 2. Any exception while reading storage yields "" rather than a
	 * partial string, because the assignment never completes.
	 */
	public String getQueryString() {
		String queryString = "";
		try {
			queryString = "?user_bm=" + storage.getId()
					+ "&days_login=" + storage.getLoginDays()
					+ "&channel_bm=" + storage.getFromChanelId() + "&sex="
					+ (storage.getSEX().equals("0") ? "1" : "2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryString;
	}

	/**
	 * Same text as getQueryString except for the leading "&", with the same "" result on any
	 * exception.
	 */
	public String getParamString() {
		String queryString = "";
		try {
			queryString = "&user_bm=" + storage.getId()
					+ "&days_login=" + storage.getLoginDays()
					+ "&channel_bm=" + storage.getFromChanelId() + "&sex="
					+ (storage.getSEX().equals("0") ? "1" : "2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryString;
	}
}
