/*
 * Lets the user pick a city from provinces that expand into their cities, or pick the whole
 * country. The choice goes back to the caller with result code 10 and a City extra named
 * intent_city. The province and city data is JSON read from a local file; if the file is empty,
 * the data is fetched from the server, saved to the file and then parsed. dealCity turns the JSON
 * into two parallel lists that feed a SimpleExpandableListAdapter. A child click reads the same
 * group and child indices from list_city to build the result.
 */
package com.solnelin.internbird.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.util.FileMeUtil;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:选择城市，省份展开为城市，选中后 setResult(10) 并带回 intent_city，全国的 city_id 为0
 */
public class CityActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle, tvAll;
    private ExpandableListView elvCity;
    /**
     * Group data: one map per province with the key province_name, in JSON order.
     */
    private List<Map<String, String>> list_province = new ArrayList<Map<String, String>>();
    /**
     * Child data: entry i holds the cities of province i of list_province, each as a map with
     * city_id as decimal text and city_name. The two lists must keep the same order, since clicks
     * index both by groupPosition.
     */
    private List<List<Map<String, String>>> list_city = new ArrayList<List<Map<String, String>>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_city);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {

    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_cBack);
        tvTitle = (TextView) findView(R.id.tv_cTitle);
        tvAll = (TextView) findView(R.id.tv_cLocationCity);
        elvCity = (ExpandableListView) findView(R.id.elv_cCity);
    }

    @Override
    public void initData() {
        tvTitle.setText("选择城市");
        //城市缓存在 file_city.txt，清除缓存后重新获取
        String cityData = FileMeUtil.fileRead(this, "file_city.txt");
        // An empty or missing cache triggers a fetch. Any non-empty cached text is parsed as it
        // is, so cached text that fails to parse leaves the list empty.
        if (TextUtils.isEmpty(cityData)) {
            dhGetCity();
        } else {
            dealCity(cityData);
        }
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(CityActivity.this);
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole country is returned with city_id 0, the value City documents for
                // nationwide.
                setCity(0, "全国");
            }
        });
        elvCity.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Map<String, String> city = list_city.get(groupPosition).get(childPosition);
                // city_id was stored as text, so it is parsed back here; for example, a stored
                // "12" gives 12.
                setCity(Integer.parseInt(city.get("city_id")), city.get("city_name"));
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * 返回选中的城市
     */
    private void setCity(int city_id, String city_name) {
        City city = new City();
        city.setCity_id(city_id);
        city.setCity_name(city_name);
        Intent data = new Intent();
        data.putExtra("intent_city", city);
        // Callers look for result code 10. The result is set before the screen is popped.
        setResult(10, data);
        MyActivityManager.getInstance().popOneActivity(CityActivity.this);
    }

    private void dhGetCity() {
        // Builds the GET request for the city endpoint through HttpHelp and sends it with xUtils.
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/getCity", "get");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    // Only status 10000 counts as success. Any other status, a malformed body or a
                    // network error leaves the list empty and caches nothing.
                    if (jb.getInt("status") == 10000) {
                        // Saved before parsing, so the next visit reads the file instead of the
                        // network.
                        FileMeUtil.fileSave(CityActivity.this, "file_city.txt", jb.getString("data"));
                        dealCity(jb.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Appends to list_province and list_city without clearing them first, so it must run only once
     * per screen, or every province would appear twice.
     */
    private void dealCity(String cityData) {
        try {
            // Expects an object whose city array holds provinces, each with province_name and its
            // own city array of objects with city_id and city_name. A missing key throws
            // JSONException, which skips setAdapter below, so nothing shows, not even the
            // provinces already read.
            JSONArray ja = new JSONObject(cityData).getJSONArray("city");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jb_province = ja.getJSONObject(i);
                Map<String, String> province = new HashMap<String, String>();
                province.put("province_name", jb_province.getString("province_name"));
                list_province.add(province);
                List<Map<String, String>> cities = new ArrayList<Map<String, String>>();
                JSONArray ja_city = jb_province.getJSONArray("city");
                for (int j = 0; j < ja_city.length(); j++) {
                    Map<String, String> city = new HashMap<String, String>();
                    // Stored as text because the adapter's maps hold String values; for example,
                    // 12 becomes "12".
                    city.put("city_id", ja_city.getJSONObject(j).getInt("city_id") + "");
                    city.put("city_name", ja_city.getJSONObject(j).getString("city_name"));
                    cities.add(city);
                }
                list_city.add(cities);
            }
            // Groups use the platform's one-line expandable item showing province_name in text1;
            // children use adapter_city_gridview showing city_name in tv_acgName.
            elvCity.setAdapter(new SimpleExpandableListAdapter(this,
                    list_province, android.R.layout.simple_expandable_list_item_1, new String[]{"province_name"}, new int[]{android.R.id.text1},
                    list_city, R.layout.adapter_city_gridview, new String[]{"city_name"}, new int[]{R.id.tv_acgName}));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
