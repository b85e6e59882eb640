/*
 * Shows one laundry order's details and lets the user cancel it. onCreate reads the order id and
 * shows the spinner. Each onResume sends an orderInfo request whose reply reaches requestFinish
 * with tag 100, which parses the order header into infoMap and the clothes into listData and hands
 * both to a HistoryDetailAdapter. cancelOrder asks for confirmation, sends a cancelOrder request
 * and routes its reply through requestFinish with tag 200, which calls onResume to load the order
 * again.
 */
package com.teltenex.laundry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teltenex.laundry.adapter.HistoryDetailAdapter;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDetailActivity extends CommonActivity {
	/**
	 * Made visible only in onCreate and hidden after the first reply or failure, so later reloads
	 * run without it.
	 */
	private ProgressBar  progressBar;              // 加载控件
	private ListView     list1;                    // 衣物列表视图
	private List<Map<String,String>> listData;     // 结果列表
	private Map<String,String> infoMap;            // 信息对象
	/**
	 * Read once in onCreate and reused by both the detail request and the cancel request.
	 */
	private String oid;                            // 订单 ID
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The custom title must be requested before setContentView, because Android rejects window
	    // features requested after content is added; setFeatureInt then installs the title layout.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.base_list);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
	    showTitle("衣单详情");
	    showBackButton();
	    
	    // ---------- 获取页面变量 ----------

	    Intent intent = getIntent();
	    // The launching intent must carry an "oid" string extra; getExtras() returns null when the
	    // intent has no extras at all.
	    oid = intent.getExtras().getString("oid");
	    
	    // ---------- 数据列表 ----------
	    
	    list1 = (ListView) findViewById(R.id.list1);    
	    list1.setDividerHeight(0);

	    // ---------- 加载进度控件 ----------
	    
	    progressBar = (ProgressBar) findViewById(R.id.progressBar);
	    progressBar.setVisibility(View.VISIBLE);
	}
	
	
	// ---------- 重置页面 ----------
	
	@Override
	protected void onResume() {
		super.onResume();
		
        // ---------- 请求资源 ----------
		
		HTTPUtils.get("orderInfo&oid="+oid+"&device_id="+this.getDeviceId_2(), null, new MineAsyncHttpResponseHandle() {
		    @Override
            public void onSuccess(String response) {
		    	progressBar.setVisibility(View.GONE);
                requestFinish(response,100);
		    }
		    @Override
		    public void onFailure(Throwable arg0, String arg1) {
		    	progressBar.setVisibility(View.GONE);
		        showToast("网络连接失败");
		        super.onFailure(arg0,arg1);
		    }
		});
	}
	
	/**
	 * tag selects what to do with a successful reply: 100 rebuilds the order view, 200 requests it
	 * again, and any other tag does nothing. Replies whose status is "logout" or "false" are
	 * handled the same way for both tags.
	 */
	private void requestFinish(String response,int tag) {
        try {
	        listData = new ArrayList<Map<String,String>>();
	        JSONObject jsonData = new JSONObject(response);
	        if(jsonData.getString("status").equals("logout")) {
	        	showLogin();
	        }else if(jsonData.getString("status").equals("false")) {
	        	showDialog(jsonData.getString("content"));
	        }else{
	        	if (tag == 100) {
			        // org.json getters throw JSONException on a missing key, so one absent field
			        // aborts the whole update and the list keeps its previous adapter.
			        JSONObject info = jsonData.getJSONObject("info");
			        
			        infoMap = new HashMap<String,String>();
			        
			        infoMap.put("id", info.getString("id"));
			        infoMap.put("status", info.getString("status"));
			        // The key "type" holds the readable status_name, while "status" keeps the raw
			        // value.
			        infoMap.put("type", info.getString("status_name"));
			        // Amounts get the ￥ sign here, so the adapter receives ready-to-show strings;
			        // for example, a total of 25 becomes "￥25".
			        infoMap.put("total_all","￥"+info.getString("total_all"));
			        infoMap.put("total","￥"+info.getString("total"));
			        infoMap.put("time", info.getString("time"));
			        infoMap.put("phone", info.getString("phone"));
			        infoMap.put("endTime", info.getString("endTime"));
			        infoMap.put("address", info.getString("address"));
			        infoMap.put("discount", info.getString("discount"));
			        infoMap.put("conpon", info.getString("conpon"));
			        infoMap.put("card", info.getString("card"));
			        
			        listData = new ArrayList<Map<String,String>>();
			        
			        JSONArray infoList = jsonData.getJSONArray("list");
			        
			        for (int i = 0; i < infoList.length(); i++) {
			            JSONObject clothes = (JSONObject) infoList.get(i);

			            Map<String,String> map=new HashMap<String, String>();
				        map.put("name",clothes.getString("name"));
				        map.put("price",clothes.getString("price"));
				        listData.add(map);
			        }
		
			        HistoryDetailAdapter adapter = new HistoryDetailAdapter(this,infoMap,listData);
			        list1.setAdapter(adapter);
	        	}else if (tag == 200) {
					// After a successful cancel, the details are fetched again, so the status
					// shown comes from the server.
					this.onResume();
	        	}
	        }
        } catch (JSONException e) {
	        e.printStackTrace();
        }
	}
	
	
	
	// ---------- 取消订单 ----------
	
	public void cancelOrder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定取消该笔衣单");
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {    
              public void onClick(DialogInterface dialog, int id) {
 		    	 showLoading("正在取消...");
 		    	 
 		    	 // The reply goes through requestFinish with tag 200, which reloads the order on
 		    	 // success.
 		    	 HTTPUtils.get("cancelOrder&oid="+oid+"&type=2&device_id="+getDeviceId_2(), null, new MineAsyncHttpResponseHandle() {
 		             @Override
 		             public void onSuccess(String response) {
 		            	hideLoading();
 		            	requestFinish(response,200);
 		             }
 		             @Override
 		             public void onFailure(Throwable arg0, String arg1) {
 		            	 hideLoading();
 		                 showToast("网络连接失败");
 		                 super.onFailure(arg0,arg1);
 		             }
 		         });
              }
          });
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
