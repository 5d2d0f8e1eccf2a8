/*
 * Lets the user pick personality traits and hobbies from two local catalogs and sends the checked
 * ids to the server. When the view is created, it reads the previously saved id lists from
 * SPStorage, marks the matching catalog entries as checked, and hands both lists to
 * LoveGroupAdapter for display. The bottom button reads the entries back from the adapter, joins
 * the checked ids with commas and posts them. MyLoveHandler receives the reply: on success it
 * stores both lists in bracketed form and broadcasts a page-change action, and on failure it shows
 * a toast. The catalogs are cached in fields, so the apply methods and the adapter work on the
 * same entry objects.
 */
package tcyl.com.citychatapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.adapter.LoveGroupAdapter;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.entity.BaseInfo;
import tcyl.com.citychatapp.entity.KvsEntity;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;

/**
 * 用户基本信息profile2：人格与爱好
 * （选中的人格、爱好在这里提交）
 */
public class MyLoveThingFragment extends Fragment {

    private Button bottomButton;
    private View rootView;

    private SPStorage storage;
    private ListView listView;

    private LoveGroupAdapter adapter;
    /**
     * Catalog caches built on first use by loadCharacterItems and loadInterestItems. The apply
     * methods set checked flags on these same objects before the lists are passed to the adapter.
     */
    private ArrayList<KvsEntity> characterItems, interestItems;//人格，爱好

    private AppUtils appUtils;
    /**
     * Replaced on every save. MyLoveHandler reads its two lists after the request returns, so it
     * stores exactly the values that were sent.
     */
    private BaseInfo info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_mylove_fragment, null);
        storage = new SPStorage(getActivity());

        appUtils = new AppUtils(getActivity());
        initViews();
        setListeners();
        // Must run after initViews, because it sets the adapter on listView.
        loadSavedSelections();
        return rootView;
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.mylove_framgent_lv);
        bottomButton = (Button) rootView.findViewById(R.id.mylove_framgent_bot);
    }

    private void setListeners() {
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Stored lists are JSON array text such as "[3,7]", written by MyLoveHandler after a
     * successful save. When a stored list is empty, its catalog is loaded when the adapter is
     * built, with nothing checked.
     */
    private void loadSavedSelections() {
        try {
            String characterListStr = storage.getCharacterList();
            String hobbyListStr = storage.getHobbyList();
            if (!AppUtils.isNullThis(characterListStr)) {
                applyCharacterSelections(new JSONArray(characterListStr));
            }
            if (!AppUtils.isNullThis(hobbyListStr)) {
                applyInterestSelections(new JSONArray(hobbyListStr));
            }
            // Both loaders return the cached lists if the apply methods already built them, so the
            // checked flags set above carry into the adapter.
            adapter = new LoveGroupAdapter(getActivity(), loadCharacterItems(), loadInterestItems());
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyInterestSelections(JSONArray arr) {
        try {
            // Builds interestItems before matching; the return value is not needed because the
            // loop reads the field directly.
            loadInterestItems();
            // Each stored id is compared as a string against every catalog id. For example, a
            // stored array [3,7] checks the entries whose id is "3" or "7", and stored ids with no
            // matching entry are ignored.
            for (int i = 0; i < arr.length(); i++) {
                String str = arr.getString(i);
                for (int j = 0; j < interestItems.size(); j++) {
                    if (interestItems.get(j).id.equals(str))
                        interestItems.get(j).checked = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyCharacterSelections(JSONArray arr) {
        try {
            // Builds characterItems first, so the nested loop below always has the catalog to
            // match against.
            loadCharacterItems();
            for (int i = 0; i < arr.length(); i++) {
                String str = arr.getString(i);
                for (int j = 0; j < characterItems.size(); j++) {
                    if (characterItems.get(j).id.equals(str))
                        characterItems.get(j).checked = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<KvsEntity> loadCharacterItems() throws Exception {
        if (characterItems == null) {
            characterItems = new ArrayList<>();
            JSONArray characterArrays;
            // A SEX value of "1" selects the female catalog; any other value selects the male one.
            if (storage.getSEX().equals("1")) {
                //获取女版的人格信息
                characterArrays = appUtils.readLocationFamaleText("character");
            } else {
                //获取男版的人格信息
                characterArrays = appUtils.readLocationMaleText("character");
            }
            // Each catalog element needs "id" and "name" fields; getString throws if either is
            // missing, and the exception leaves this method.
            for (int i = 0; i < characterArrays.length(); i++) {
                JSONObject o = characterArrays.getJSONObject(i);
                String id = o.getString("id");
                String name = o.getString("name");
                KvsEntity kvsEntity = new KvsEntity();
                kvsEntity.id = id;
                kvsEntity.name = name;
                characterItems.add(kvsEntity);
            }
        }
        return characterItems;
    }

    private ArrayList<KvsEntity> loadInterestItems() throws JSONException {
        if (interestItems == null) {
            interestItems = new ArrayList<>();
            JSONArray interestArrays = appUtils.readLocationFamaleText("interest");
            for (int i = 0; i < interestArrays.length(); i++) {
                JSONObject o = interestArrays.getJSONObject(i);
                String id = o.getString("id");
                String name = o.getString("name");
                KvsEntity kvsEntity = new KvsEntity();
                kvsEntity.id = id;
                kvsEntity.name = name;
                interestItems.add(kvsEntity);
            }
        }
        return interestItems;
    }

    private void saveProfile() {
        info = new BaseInfo();
        // Selections are read back from the adapter, not from the cached fields, when building the
        // request.
        ArrayList<KvsEntity> characterItems = adapter.getPersonalityList();
        ArrayList<KvsEntity> interestItems = adapter.getInterestList();
        StringBuilder characterBuild = new StringBuilder();
        if (characterItems != null && characterItems.size() > 0) {
            for (int i = 0; i < characterItems.size(); i++) {
                if (characterItems.get(i).checked) {
                    // Ids are appended with a trailing comma: checked ids 3 and 7 give "3,7,", and
                    // the substring below trims it to "3,7".
                    characterBuild.append(characterItems.get(i).id).append(",");
                }
            }
            // If nothing is checked, character_list is never assigned.
            if (characterBuild != null && characterBuild.length() > 0) {
                info.character_list = characterBuild.toString().substring(0, characterBuild.toString().length() - 1);
            }
        }

        StringBuilder hob = new StringBuilder();
        if (interestItems != null && interestItems.size() > 0) {
            for (int i = 0; i < interestItems.size(); i++) {
                if (interestItems.get(i).checked) {
                    hob.append(interestItems.get(i).id).append(",");
                }
            }
            if (hob != null && hob.length() > 0) {
                // Same trim as above, so hobby ids 1 and 4 are sent as "1,4".
                info.hobby_list = hob.toString().substring(0, hob.toString().length() - 1);
            }
        }
        // The request is sent unless AppUtils.isNullThis treats both lists as empty; otherwise the
        // click does nothing.
        if (!AppUtils.isNullThis(info.hobby_list) || !AppUtils.isNullThis(info.character_list)) {

            new AppOkHttpInterface().editMyLove(
                    info.hobby_list, info.character_list, storage.getTOKEN()
                    , "/user/updateProfileStep2", new LoadingResponseHandler(getActivity()) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // Passes the outcome to MyLoveHandler as 601 for a code of 200 and 602
                            // for anything else.
                            Message message = Message.obtain();
                            if (response.optInt("code") == 200) {
                                message.what = 601;
                            } else {
                                message.what = 602;
                            }
                            new MyLoveHandler().sendMessage(message);
                        }
                    });
        }

    }

    //修改个人信息的handler
    class MyLoveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 601:
                    // Wrapped in brackets so loadSavedSelections can parse it as a JSON array:
                    // "3,7" is stored as "[3,7]".
                    storage.setCharacterList("[" + info.character_list + "]");
                    storage.setHobbyList("[" + info.hobby_list + "]");
                    Intent intent = new Intent();
                    intent.setAction("change_title_and_page");
                    // Sent through the application context; this fragment only announces that the
                    // save succeeded.
                    APP.appContext.sendBroadcast(intent);
                    break;
                case 602:
                    AppUtils.toastMsg(getActivity(), "保存失败");
                    break;
            }
        }
    }
}
