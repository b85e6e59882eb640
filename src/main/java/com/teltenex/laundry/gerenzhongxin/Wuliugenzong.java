/*
 * Shows the tracking history of one order, taking its id from the "OID" extra. onCreate writes the
 * id into the header and calls getData, which posts the stored user name and order id. The
 * response is expected to be a JSON object whose "list" array holds entries with a name and a
 * time. Each entry becomes a map of title and formatted time, and setList binds these through a
 * SimpleAdapter using the parallel from and to arrays.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Wuliugenzong extends ListActivity {

    String from[] = {"title", "time"};
    /**
     * from[k] is shown in to[k]: title goes to wuliu_title and time goes to wuliu_time. Both
     * arrays must keep the same length and order.
     */
    int to[] = {R.id.wuliu_title, R.id.wuliu_time};
    ArrayList<HashMap<String, String>> list = null;
    HashMap<String, String> map = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuliugenzong);

        String oid = getIntent().getStringExtra("OID");
        TextView dingdanhao = (TextView) findViewById(R.id.dingdanhao);
        dingdanhao.setText("\u8ba2\u5355\u53f7\uff1a" + oid);

        getData();
    }

    public void getData() {
        SharedPreferences share = getSharedPreferences("uname", Context.MODE_PRIVATE);
        String username = share.getString("uname", "");
        String oid = getIntent().getStringExtra("OID");
        String url = getResources().getString(R.string.url_logistics);//物流信息
        RequestParams params = new RequestParams();
        params.put("uname", username);
        params.put("order_code", oid);

        HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String res = new String(bytes);
                // list is rebuilt for each response. Any exception, such as a missing key or a
                // non-numeric time, skips setList and shows a failure dialog, so a partly filled
                // list is never shown.
                list = new ArrayList<HashMap<String, String>>();

                try {
                    JSONObject obj = new JSONObject(res);
                    JSONArray jsonData2 = obj.getJSONArray("list");

                    for (int y = 0; y < jsonData2.length(); y++) {
                        JSONObject objEC = (JSONObject) jsonData2.get(y);
                        map = new HashMap<String, String>();
                        map.put("title", objEC.getString("name"));
                        map.put("time", getStrTime(objEC.getString("time")));
                        list.add(map);
                    }
                    setList();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("\u89e3\u6790\u9519\u8bef", "\u89e3\u6790\u9519\u8bef");
                    showMessge("\u67e5\u8be2\u7269\u6d41\u4fe1\u606f\u5931\u8d25");
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessge("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
            }
        });
    }

    /**
     * Uses the same seconds-to-milliseconds conversion as the order list but adds hours and
     * minutes; for example "60" becomes 60000 ms.
     */
    public static String getStrTime(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        long lcc_time = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        return re_StrTime;
    }//将字符串转成时间

    public void setList() {
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.list_grzx_woliugenzong, from, to);

        setListAdapter(adapter);
    }

    public void showMessge(String message) {
        new AlertDialog.Builder(this).setTitle("").setMessage(message).show();
    }
}
