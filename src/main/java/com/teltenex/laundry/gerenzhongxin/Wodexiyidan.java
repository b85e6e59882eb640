/*
 * Shows the signed-in user's laundry orders as a list with two tabs, one for finished orders and
 * one for orders still in service. Each onResume calls getData, which posts the stored user name,
 * sorts the returned JSON array into the two arrays by each order's state field, and shows the
 * in-service array through setList. setList flattens the chosen array into the shared list of
 * string maps. The inner adapter, the row click handler and showInfo all read that list by
 * position, so it must be rebuilt before any new adapter is set. Row buttons open tracking, open
 * one of two payment screens, or send a cancel request that reloads the orders.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.MainActivity;
import com.teltenex.laundry.R;
import com.teltenex.laundry.xiyilan.OPay;
import com.teltenex.laundry.xiyilan.Pay;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的洗衣单
 */
public class Wodexiyidan extends ListActivity {

    private JSONArray jsonData;
    /**
     * Orders whose state is "12". getData refills this array, and it is shown when the yiwancheng
     * tab is tapped.
     */
    private JSONArray yiwancheng = new JSONArray();
    /**
     * All other orders. This is the array shown after each load.
     */
    private JSONArray fuwuzhong = new JSONArray();

    HashMap<String, String> map = null;
    /**
     * Rows built by setList. Each map holds one order's display strings and raw ids, and its index
     * matches the ListView position.
     */
    ArrayList<HashMap<String, String>> list = null;

    //订单号，价钱，下单时间，衣单状态，付款状态
    String dingdanhao, jine, time, ydzhuangtai, fkzhuangtai;
    WindowManager wm;
    int width;


    /**
     * Opens MainActivity with fragid "3" instead of calling super. The default back behaviour
     * therefore never runs here.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("fragid", "3");
        startActivity(i);
    }

    /**
     * Reloads on every resume, including the first one after onCreate and each return from the
     * payment, tracking or detail screens. This keeps the list in step with changes made there.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodexiyidan);

        wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();


        TextView you = (TextView) findViewById(R.id.yiwancheng);
        // Tapping the yiwancheng tab gives it the white selected look, puts the rounded background
        // back on the fuwuzhong tab and lists the finished orders. The fuwuzhong handler below
        // mirrors this.
        you.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView you = (TextView) Wodexiyidan.this.findViewById(R.id.yiwancheng);

                you.setBackgroundColor(Color.WHITE);
                you.setTextColor(Color.parseColor("#0073dd"));

                TextView zuo = (TextView) Wodexiyidan.this.findViewById(R.id.fuwuzhong);
                zuo.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_xiyilan_title_zuo));
                zuo.setTextColor(Color.parseColor("#ffffff"));
                setList(yiwancheng);
            }
        });

        TextView zuo = (TextView) findViewById(R.id.fuwuzhong);
        zuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView you = (TextView) Wodexiyidan.this.findViewById(R.id.yiwancheng);
                TextView zuo = (TextView) Wodexiyidan.this.findViewById(R.id.fuwuzhong);
                zuo.setBackgroundColor(Color.WHITE);
                zuo.setTextColor(Color.parseColor("#0073dd"));

                you.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_xiyilan_title_you));
                you.setTextColor(Color.parseColor("#ffffff"));
                setList(fuwuzhong);
            }
        });
    }


    public void getData() {

        SharedPreferences share = getSharedPreferences("uname", Context.MODE_PRIVATE);
        String username = share.getString("uname", "");
        String url = getResources().getString(R.string.url_wodeyidan);
        RequestParams params = new RequestParams();
        params.put("uname", username);
        // The three arrays are replaced before the request is sent. A tab tapped while the request
        // is in flight therefore lists an empty array until onSuccess fills the new ones.
        jsonData = new JSONArray();
        yiwancheng = new JSONArray();
        fuwuzhong = new JSONArray();

        HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                try {
                    jsonData = new JSONArray(res);
                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject obj;
                        try {
                            // The state check compares the raw value, so it matches only when the
                            // server sends state as the string "12"; a numeric 12 is an Integer
                            // and goes to fuwuzhong. A missing state key raises JSONException,
                            // which shows a dialog and skips that element while the loop
                            // continues.
                            obj = (JSONObject) jsonData.get(i);

                            // 衣单状态 12 为已完成，其余归为服务中
                            if (obj.get("state").equals("12")) {
                                // 已完成字段
                                yiwancheng.put(obj);
                            } else {
                                // 其余字段
                                fuwuzhong.put(obj);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessge("\u89e3\u6790\u9519\u8bef");
                        }
                    }
                    // Always lists the in-service orders after a load, whichever tab was chosen
                    // before.
                    setList(fuwuzhong);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("\u89e3\u6790\u9519\u8bef", "\u89e3\u6790\u9519\u8bef");
                }


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP-status failures only show a dialog, and the arrays stay empty
                // from the reset above.
                showMessge("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
            }
        });

    }

    /**
     * Rebuilds list from the given array and installs a new adapter. The per-order locals and the
     * shared fields are reset to empty on each pass. When getString throws on a missing key, that
     * key and every key read after it stay empty, while keys read earlier keep their values. For
     * example, an order without "source" still shows its id, amount, time and statuses, but
     * source, pay, oid, money and order_sstate are empty.
     */
    public void setList(JSONArray data) {
        list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj;
            String source = "";
            String pay = "";
            String oid = "";
            String money = "";
            String stateName = "";
            String img = "";
            String order_sstate = "";
            dingdanhao = ""; jine = ""; time = ""; fkzhuangtai = "";
            try {
                obj = (JSONObject) data.get(i);
                img = obj.getString("img");
                dingdanhao = "\u8ba2\u5355\u53f7\uff1a" + obj.getString("id");
                // Display strings get a fixed label prefix. jine shows total_all, while money,
                // which is later passed to payment, comes from total.
                jine = "\u8ba2\u5355\u91d1\u989d\uff1a\uffe5" + obj.getString("total_all");
                // time holds Unix seconds; getStrTime turns it into a day-level date string.
                time = "\u4e0b\u5355\u65f6\u95f4\uff1a" + getStrTime(obj.getString("time"));
                fkzhuangtai = "" + obj.getString("status_name");
                stateName = "\u8863\u5355\u72b6\u6001\u72b6\u6001\uff1a" + obj.getString("stateName");
                source = obj.getString("source");
                pay = obj.getString("pay");
                oid = obj.getString("id");
                money = obj.getString("total");
                order_sstate = obj.getString("order_sstate");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            map = new HashMap<String, String>();
            map.put("img", img);
            map.put("dingdanhao", dingdanhao);
            map.put("stateName", stateName);
            map.put("jine", jine);
            map.put("fkzhuangtai", fkzhuangtai);
            map.put("time", time);
            map.put("source", source);
            map.put("pay", pay);
            map.put("source", source);
            map.put("oid", oid);
            map.put("money", money);
            map.put("order_sstate", order_sstate);
            list.add(map);

        }
        // The adapter reads the field list directly, so it must be created only after list is
        // replaced.
        MyAdapter adapter = new MyAdapter(this);
        setListAdapter(adapter);
    }

    public void showMessge(String message) {
        new AlertDialog.Builder(this).setTitle("").setMessage(message).show();
    }

    /**
     * Treats cc_time as seconds since the epoch and multiplies by 1000 to get the milliseconds
     * Date expects; for example "90" becomes 90000 ms. The result is formatted as year.month.day
     * in the default time zone. A non-numeric value makes Long.valueOf throw
     * NumberFormatException.
     */
    public static String getStrTime(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        long lcc_time = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        return re_StrTime;
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent page = new Intent(this, Dingdanxiangqing.class);
        page.putExtra("oid", list.get(position).get("oid"));
        startActivity(page);
    }


    /**
     * Renders rows from the outer list. getCount follows its size, while getItem and getItemId
     * return fixed values, so per-row data is always read from list itself.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row and does not reuse convertView. The button offsets
            // below therefore start from the layout's own positions on every row.
            ViewHolder holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.list_grzx_xyd_fwz, null);
            holder = new ViewHolder();

            holder.dingdanhao = (TextView) convertView.findViewById(R.id.wfz_dingdanhao);
            holder.jine = (TextView) convertView.findViewById(R.id.wfz_jine);
            holder.time = (TextView) convertView.findViewById(R.id.wfz_time);
            holder.ydzhuangtai = (TextView) convertView.findViewById(R.id.wfz_ydzhuangtai);
            holder.fkzhuangtai = (TextView) convertView.findViewById(R.id.wfz_fkzhuangtai);
            holder.wuliugenzong = (TextView) convertView.findViewById(R.id.wfz_wuliugenzong);
            holder.payBtn = (TextView) convertView.findViewById(R.id.payBtn);
            holder.quxiao = (TextView) convertView.findViewById(R.id.qxdd);
            holder.img = (ImageView) convertView.findViewById(R.id.erweima);

            convertView.setTag(holder);

            String s = list.get(position).get("fkzhuangtai");
            String source = list.get(position).get("source");
            String s1 = list.get(position).get("pay");
            // Shows the bottom bar for source "3" or for one payment-status text, and moves the
            // cancel and pay buttons 150 pixels apart in opposite directions.
            if (source.equals("3") || s.equals("\u5f85\u4ed8\u6b3e")) {
                FrameLayout b = (FrameLayout) convertView.findViewById(R.id.bottom);
                b.setVisibility(View.VISIBLE);
                TextView quxiao = (TextView) convertView.findViewById(R.id.qxdd);
                quxiao.setX(quxiao.getX() - 150);
                TextView btn = (TextView) convertView.findViewById(R.id.payBtn);
                btn.setX(btn.getX() + 150);
            }
            // This runs after the block above, so it takes precedence: a matching status text or a
            // zero total hides the bar even for source "3". The comparison uses the full labelled
            // string from setList, so it matches only when total_all is exactly "0.00".
            if (s.equals("\u5df2\u4ed8\u6b3e") || list.get(position).get("jine").equals("\u8ba2\u5355\u91d1\u989d\uff1a\uffe50.00")) {
                FrameLayout b = (FrameLayout) convertView.findViewById(R.id.bottom);
                b.setVisibility(View.GONE);
            }

            // 图片加载
            String sInfoFormat = getResources().getString(R.string.APIerWeimaURL);
            // The QR image URL is the configured prefix, then the order id, then ".png".
            String url = sInfoFormat + list.get(position).get("oid") + ".png";
            DisplayMetrics dm = new DisplayMetrics();
            Wodexiyidan.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The thumbnail is a square one sixth of the screen width; for example, a 1080 px wide
            // screen gives 180 by 180.
            int width = dm.widthPixels;
            Picasso.with(this.mContext)
                    .load(url)
                    .resize(width / 6, width / 6)
                    .centerCrop()
                    .into(holder.img);

            holder.dingdanhao.setText(list.get(position).get("dingdanhao"));
            holder.jine.setText(list.get(position).get("jine"));
            holder.time.setText(list.get(position).get("time"));
            holder.ydzhuangtai.setText(list.get(position).get("stateName"));
            holder.fkzhuangtai.setText(list.get(position).get("fkzhuangtai"));


            holder.wuliugenzong.setTag(position);
            // position is captured as a final value, so each listener opens tracking for its own
            // row.
            holder.wuliugenzong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfo(position);
                }
            });

            holder.payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String source = list.get(position).get("source");
                    String order_sstate = list.get(position).get("order_sstate");
                    // Only sources 3, 4 and 5 with order_sstate "1" open the one-click payment
                    // screen. Every other case, including an empty source left by a missing key,
                    // opens the standard payment screen.
                    if (source.equals("3") || source.equals("4") || source.equals("5")) {
                        if (order_sstate.equals("1")) {
                            pushPay(list.get(position).get("money"), list.get(position).get("oid"), true);
                        } else {
                            pushPay(list.get(position).get("money"), list.get(position).get("oid"), false);
                        }
                    } else {
                        pushPay(list.get(position).get("money"), list.get(position).get("oid"), false);
                    }
                }
            });

            // Cancel sends the row's order id, and the list reloads only after the server
            // responds.
            holder.quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quxiaoYD(list.get(position).get("oid"));
                }
            });
            return convertView;
        }

    }

    /**
     * Both screens receive the same extras, "OID" and "money"; oneClick only chooses OPay over
     * Pay.
     */
    public void pushPay(String money, String id, boolean oneClick) {
        if (oneClick) {
            Intent page = new Intent(Wodexiyidan.this, OPay.class);
            page.putExtra("OID", id);
            page.putExtra("money", money);
            startActivity(page);
        } else {
            Intent page = new Intent(Wodexiyidan.this, Pay.class);
            page.putExtra("OID", id);
            page.putExtra("money", money);
            startActivity(page);
        }
    }

    public void showInfo(int position) {
        Intent page = new Intent(this, Wuliugenzong.class);
        // Uses the same "OID" extra key that Wuliugenzong reads.
        page.putExtra("OID", list.get(position).get("oid"));
        startActivity(page);
    }

    public void quxiaoYD(String oid) {
        SharedPreferences share = getSharedPreferences("uname", Context.MODE_PRIVATE);
        String username = share.getString("uname", "");
        String url = getResources().getString(R.string.APIQuXiaoDingDanURL);
        RequestParams params = new RequestParams();
        params.put("uname", username);
        params.put("order_code", oid);
        HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                getData();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessge("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
            }
        });
    }

    /**
     * Holds a row's views and is stored as that row's tag.
     */
    public final class ViewHolder {
        public TextView dingdanhao;
        public TextView jine;
        public TextView time;
        public TextView ydzhuangtai;
        public TextView fkzhuangtai;
        public TextView wuliugenzong;
        public TextView payBtn;
        public TextView quxiao;
        public ImageView img;
    }
}
