/*
 * Shows the "more" settings menu and fetches the customer-service phone number from the server's
 * getPhone endpoint. The list first gets an adapter built with an empty number, and a new adapter
 * replaces it when the first reply arrives. Taps are routed by list position: three positions open
 * fixed web pages in WebActivity, one fetches the number again and offers to call it, and one
 * opens SettingShareActivity. Both requests write the shared servicePhone field, which the call
 * button reads only when pressed.
 */
package com.teltenex.laundry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltenex.laundry.adapter.SettingAdapter;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends CommonActivity {
	
	private ListView list1;
	/**
	 * Starts empty, so the first adapter is built before any number is known.
	 */
	private String servicePhone = "";
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.setting);
        
        showTitle("更多");
        
        list1 = (ListView)findViewById(R.id.list1);
        list1.setDividerHeight(0);
        SettingAdapter list1Adapter = new SettingAdapter(this,servicePhone);
        list1.setAdapter(list1Adapter);
        // The click listener is attached once here and stays on the list when the adapter is later
        // replaced.
        list1.setOnItemClickListener(new List1OnItemClickListener());
        
        // No loading indicator is shown before this request, but both handlers call hideLoading.
        HTTPUtils.get("getPhone&device_id="+getDeviceId_2(), null, new MineAsyncHttpResponseHandle(){
			
            @Override
            public void onSuccess(String result) {
    			hideLoading();
        		try{
        			JSONObject jsonData = new JSONObject(result);
        			// If the reply has no "phone" key, the JSONException is only logged and the
        			// list keeps its first adapter.
        			servicePhone = jsonData.getString("phone");
        			SettingAdapter list1Adapter = new SettingAdapter(SettingActivity.this,servicePhone);
        	        list1.setAdapter(list1Adapter);
        		}catch(JSONException e){
        			e.printStackTrace();
        		}
            }
			
			@Override
        	public void onFailure(Throwable error, String content) {
				hideLoading();
				showToast("网络连接失败");
				super.onFailure(error, content);
        	}
		});
    }
	
	class List1OnItemClickListener implements ListView.OnItemClickListener {
		
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Only positions 1, 2, 3, 4 and 6 have branches; taps on any other position do
        	// nothing.
        	if(position==1){
        		Intent i = new Intent(SettingActivity.this,WebActivity.class);
        		i.putExtra("url", "http://www.laundry-service.example/app/about.htm");
        		i.putExtra("title", "关于洗衣管家");
                startActivity(i);
            }else if(position==2){
            	showLoading("正在加载...");
            	// The number is fetched again on every tap instead of reusing the value from
            	// onCreate, so the dialog shows the latest reply.
            	HTTPUtils.get("getPhone&device_id="+getDeviceId_2(), null, new MineAsyncHttpResponseHandle(){
        			
                    @Override
                    public void onSuccess(String result) {
            			hideLoading();
                		try{
                			JSONObject jsonData = new JSONObject(result);
                			servicePhone = jsonData.getString("phone");
                			AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                			builder.setTitle("拨打电话");
                	        builder.setMessage(servicePhone);
                	        // Making the dialog non-cancelable means it can only be closed with
                	        // one of its two buttons.
                	        builder.setCancelable(false); 
                	        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                	        	public void onClick(DialogInterface dialog, int id) {
		                	 		// ACTION_CALL dials immediately without opening the dialer,
		                	 		// which Android only allows when the app holds the CALL_PHONE
		                	 		// permission.
		                	 		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+servicePhone));
		                            startActivity(intent);
                	         	}
                	        });
		                   	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                   		// The negative button has no action of its own; it only closes the
		                   		// dialog.
		                   		public void onClick(DialogInterface dialog, int which) { }
		                   	});
		                    AlertDialog alert = builder.create();
		                    alert.show();
                		}catch(JSONException e){
                			e.printStackTrace();
            			}
                    }
        			
        			@Override
                	public void onFailure(Throwable error, String content) {
        				hideLoading();
        				showToast("网络连接失败");
        				super.onFailure(error, content);
                	}
        		});
            }else if(position==3){
                Intent i = new Intent(SettingActivity.this,WebActivity.class);
        		i.putExtra("url", "http://www.laundry-service.example/app/district.htm");
        		i.putExtra("title", "服务区域");
                startActivity(i);
            }else if(position==4){
            	Intent i = new Intent(SettingActivity.this,WebActivity.class);
        		i.putExtra("url", "http://www.laundry-service.example/app/price.htm");
        		i.putExtra("title", "洗衣价目表");
                startActivity(i);
            }else if(position==6){
            	Intent i = new Intent(SettingActivity.this,SettingShareActivity.class);
                startActivity(i);
            }
        }
	}
}
