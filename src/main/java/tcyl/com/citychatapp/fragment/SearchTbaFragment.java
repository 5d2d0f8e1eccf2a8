package tcyl.com.citychatapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.SearchAdapter;
import tcyl.com.citychatapp.activity.Activity_FriendCondition;
import tcyl.com.citychatapp.activity.Activity_UserFiles;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.SearchDataEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

/**
 * Search tab: lists users matching either the saved search condition or defaults derived from the
 * user's own age, and shows an unread private message banner.
 */
public class SearchTbaFragment extends Fragment implements SearchAdapter.ItemClickListener {
   private TextView titleText;
   private ImageButton nearbyButton;
   private XRecyclerView recyclerView;
   private View rootView;
   private ImageButton tipsCloseButton;
   private ImageView tipsIcon;
   private TextView tipsNumText;
   private RelativeLayout tipsLayout;
   private TipsReceiver tipsReceiver;
   private AppUtils appUtils;
   private SPStorage storage;
   private ArrayList<SearchDataEntity> searchResults;
   private SearchAdapter adapter;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      storage = new SPStorage(getActivity());
      appUtils = new AppUtils(getActivity());
      searchResults = new ArrayList<>();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.activity_tabsearch, null);
      initViews();
      initListeners();
      // The stored age must be numeric. The default range is age - 3 (never below 18) to age + 7.
      // Age 20 gives 18 to 27; age 30 gives 27 to 37.
      int ageMin = Integer.valueOf(storage.getAGE()) - 3;
      if (ageMin < 18) ageMin = 18;
      int ageMax = Integer.valueOf(storage.getAGE()) + 7;
      String heightMin = "150";
      String heightMax = "180";
      // onCreateView can run again for a new view. Emptying the list and dropping the adapter
      // makes the next 201 message build a fresh adapter and attach it to this view's new recycler
      // view.
      if (null != searchResults && searchResults.size() > 0) {
         searchResults.clear();
      }

      if (null != adapter) {
         adapter = null;
      }
      // A missing TaProvinceId means no condition has been saved. Height defaults are 150 to 180.
      if (AppUtils.isNullThis(storage.getTaProvinceId())) {
         //no saved search condition: search with the defaults
         searchUsers(storage.getProvinceName(), "" + ageMin, "" + ageMax, heightMin, heightMax);
      } else {
         //saved search condition, unset values fall back to the defaults
         String proName = storage.getProvinceName();

         // Any condition field that is unset or equal to "不限" keeps the default computed above.
         // Set age values must be numeric.
         ageMin = AppUtils.isNullThis(storage.getTaAgeMin()) || storage.getTaAgeMin().equals("不限") ? ageMin : Integer.valueOf(storage.getTaAgeMin());
         ageMax = AppUtils.isNullThis(storage.getTaAgeMax()) || storage.getTaAgeMax().equals("不限") ? ageMax : Integer.valueOf(storage.getTaAgeMax());
         proName = AppUtils.isNullThis(storage.getTaProName()) || storage.getTaProName().equals("不限") ? proName : storage.getTaProName();
         heightMin = AppUtils.isNullThis(storage.getTaHeightMin()) || storage.getTaHeightMin().equals("不限") ? heightMin : storage.getTaHeightMin();
         heightMax = AppUtils.isNullThis(storage.getTaHeightMax()) || storage.getTaHeightMax().equals("不限") ? heightMax : storage.getTaHeightMax();
         searchUsers(proName, "" + ageMin, "" + ageMax, heightMin, heightMax);
      }
      return rootView;
   }

   private void initViews() {
      titleText = (TextView) rootView.findViewById(R.id.public_title_content);
      titleText.setVisibility(View.VISIBLE);
      titleText.setText("搜索");

      tipsIcon = (ImageView) rootView.findViewById(R.id.home_top_tips_iv);
      tipsIcon.setVisibility(View.GONE);
      tipsNumText = (TextView) rootView.findViewById(R.id.home_top_tips_num);
      tipsCloseButton = (ImageButton) rootView.findViewById(R.id.home_top_tips_ib);
      tipsLayout = (RelativeLayout) rootView.findViewById(R.id.home_top_tips_rl);

      //init user message tips
      if (APP.unreadMailCount != 0) {
         tipsLayout.setVisibility(View.VISIBLE);
         tipsNumText.setText("你有" + APP.unreadMailCount + "条私信");
      } else {
         tipsLayout.setVisibility(View.GONE);
      }

      nearbyButton = (ImageButton) rootView.findViewById(R.id.public_title_nearby);
      nearbyButton.setVisibility(View.VISIBLE);

      recyclerView = (XRecyclerView) rootView.findViewById(R.id.tabsearch_xrv);
      LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setRefreshProgressStyle(22);
      recyclerView.setLoadingMoreProgressStyle(7);
      recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
   }

   private void initListeners() {
      nearbyButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         }
      });

      tipsCloseButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            tipsLayout.setVisibility(View.GONE);
         }
      });

      recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
         @Override
         public void onRefresh() {
            recyclerView.postDelayed(new Runnable() {
               @Override
               public void run() {
                  // Refresh starts from an empty list, so the response replaces the old results.
                  if (null != searchResults) searchResults.clear();
                  if (null != adapter) adapter.notifyDataSetChanged();
                  if (AppUtils.isNullThis(storage.getTaProvinceId())) {
                     int ageMin = Integer.valueOf(storage.getAGE()) - 3;
                     if (ageMin < 18) ageMin = 18;
                     int ageMax = Integer.valueOf(storage.getAGE()) + 7;
                     searchUsers(storage.getProvinceName(), "" + ageMin, "" + ageMax, "150", "180");
                  } else {
                     // Unlike onCreateView, stored condition values are passed through unchanged
                     // here.
                     searchUsers(storage.getTaProName(), storage.getTaAgeMin(), storage.getTaAgeMax()
                            , storage.getTaHeightMin(), storage.getTaHeightMax());
                  }
                  recyclerView.refreshComplete();
               }
            }, 1000);
         }

         @Override
         public void onLoadMore() {
            // Load more does not clear the list. It repeats the same query and appends the
            // members not listed yet.
            recyclerView.postDelayed(new Runnable() {
               @Override
               public void run() {
                  //set up the search data
                  if (AppUtils.isNullThis(storage.getTaProvinceId())) {
                     int ageMin = Integer.valueOf(storage.getAGE()) - 3;
                     if (ageMin < 18) ageMin = 18;
                     int ageMax = Integer.valueOf(storage.getAGE()) + 7;
                     searchUsers(storage.getProvinceName(), "" + ageMin, "" + ageMax, "150", "180");
                  } else {
                     searchUsers(storage.getTaProName(), storage.getTaAgeMin(), storage.getTaAgeMax()
                            , storage.getTaHeightMin(), storage.getTaHeightMax());
                  }
                  recyclerView.loadMoreComplete();
               }
            }, 500);
         }
      });

      nearbyButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent(getActivity(), Activity_FriendCondition.class);
            // Request code 201 marks a return from the condition view in onActivityResult. It is
            // unrelated to message 201.
            startActivityForResult(intent, 201);
         }
      });

      tipsLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction("into_email_view");
            getActivity().sendBroadcast(intent);
         }
      });
   }

   /**
    * A new instance is created for each message. The no-argument constructor binds it to the
    * looper of the constructing thread, so handleMessage runs on that thread.
    */
   class MessageHandler extends Handler {
      public MessageHandler() {
         super();
      }

      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case 101:
               tipsNumText.setText("你有" + APP.unreadMailCount + "条私信");
               break;
            // The first successful search creates and attaches the adapter. Later ones only
            // refresh it over the same searchResults list.
            case 201:
               if (null != adapter) {
                  adapter.notifyDataSetChanged();
               } else {
                  adapter = new SearchAdapter(getActivity(), searchResults, SearchTbaFragment.this);
                  recyclerView.setAdapter(adapter);
               }
               break;
            case 603:
               AppUtils.toastMsg(getActivity(), "打招呼成功");
               // arg1 is the index into searchResults set by greetUser, not the adapter position.
               searchResults.get(msg.arg1).setHello(true);
               adapter.notifyDataSetChanged();
               break;
            case 604:
               AppUtils.toastMsg(getActivity(), "打招呼失败");
               break;
            default:
               break;
         }
      }
   }

   class TipsReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         // The visibility changes here; the count text changes through message 101.
         if (intent.getAction().equals("msg_tips") || intent.getAction().equals("private_email_num")) {
            if (APP.unreadMailCount != 0) {
               tipsLayout.setVisibility(View.VISIBLE);
               Message msg = Message.obtain();
               msg.what = 101;
               new MessageHandler().sendMessage(msg);
            } else {
               tipsLayout.setVisibility(View.GONE);
            }
         }
      }
   }

   private void searchUsers(String province, String ageMin, String ageMax, String heightMin, String heightMax) {
      new AppOkHttpInterface().searchData(province, ageMin, ageMax, heightMin, heightMax, storage.getTOKEN(),
         "/user/search", new LoadingResponseHandler(getActivity()) {
         @Override
         public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Message msg = Message.obtain();
            // Only code 200 counts as success. Otherwise msg.what stays 0, which handleMessage
            // ignores, and the server's desc is shown.
            if (response.optInt("code") == 200) {
               JSONArray dataArray = response.optJSONArray("data");
               ArrayList<SearchDataEntity> searchDatas = new Gson().fromJson(dataArray.toString(), new TypeToken<List<SearchDataEntity>>() {
               }.getType());
               if (null != searchResults) {
                  // Results are appended. Callers that want a fresh list clear it first. The query
                  // has no page, so a member already listed is not added again.
                  for (SearchDataEntity found : searchDatas) {
                     boolean listed = false;
                     for (SearchDataEntity shown : searchResults) listed |= shown.getId().equals(found.getId());
                     if (!listed) searchResults.add(found);
                  }
               }
               msg.what = 201;
            } else {
               AppUtils.toastMsg(SearchTbaFragment.this.getActivity(), response.optString("desc"));
            }
            new MessageHandler().sendMessage(msg);
         }
      });
   }

   private void greetUser(String userId, final int pos) {
      new AppOkHttpInterface().sayHello(userId, "SEARCH", storage.getTOKEN(),
         "/user/greeting", new LoadingResponseHandler(getActivity()) {
         @Override
         public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Message msg = Message.obtain();
            if (response.optInt("code") == 200) {
               msg.what = 603;
               msg.arg1 = pos;
            } else {
               msg.what = 604;
            }
            new MessageHandler().sendMessage(msg);
         }
      });
   }

   /**
    * A null Intent is ignored for both request codes.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (null == data) return;
      // The profile view returns its list under "data". That list replaces the current results,
      // but only once an adapter exists.
      if (requestCode == 2001) {
         if (null != adapter) {
            searchResults.clear();
            searchResults.addAll((ArrayList<SearchDataEntity>) data.getSerializableExtra("data"));
            adapter.notifyDataSetChanged();
         }
      } else if (requestCode == 201) {
         //back from the friend condition view
         if (null != searchResults && searchResults.size() > 0) {
            searchResults.clear();
         }
         if (null != adapter) {
            adapter.notifyDataSetChanged();
         }
         //further request for the condition search
         searchUsers(AppUtils.isNullThis(storage.getTaProName()) || storage.getTaProName().equals("不限")
            ? storage.getProvinceName() : storage.getTaProName(), storage.getTaAgeMin(), storage.getTaAgeMax(),
           storage.getTaHeightMin(), storage.getTaHeightMax());
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      registerTipsReceiver();
   }

   /**
    * A new receiver is created on every call. Each call must be matched by the unregister in onPause,
    * or a receiver stays registered. The priority only affects ordered broadcasts.
    */
   public void registerTipsReceiver() {
      tipsReceiver = new TipsReceiver();
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
      intentFilter.addAction("msg_tips");
      intentFilter.addAction("private_email_num");
      getActivity().registerReceiver(tipsReceiver, intentFilter);
   }

   @Override
   public void onPause() {
      super.onPause();
      if (null != tipsReceiver)
         getActivity().unregisterReceiver(tipsReceiver);
   }

   @Override
   public void onItemClick(View view, int position) {
      // An ImageView inside the row triggers a greeting. Any other view opens the profile.
      if (view instanceof ImageView) {
         //the image button greets the user
         greetUser(searchResults.get(position - 1).getId(), position - 1);
      } else {
         //open the user's profile
         Intent intent = new Intent(getActivity(), Activity_UserFiles.class);
         // The whole result list and the index are passed. The profile view returns the list under
         // "data" for request code 2001.
         intent.putExtra("other", searchResults);
         intent.putExtra("position", position - 1);
         intent.putExtra("from", "search");
         startActivityForResult(intent, 2001);
      }
   }
}
