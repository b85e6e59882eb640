/*
 * Shows the laundry basket kept in the shared Global application object and turns it into an
 * order. Every onResume fetches the discount and then, whether that succeeds or not, calls
 * resetList. resetList reloads the basket from Global, switches between the list and the empty
 * view, and builds a LaundryAdapter in the current edit mode. deleteClothes removes the item at
 * deletePosition, writes the basket back to Global, refreshes the tab red dot and reruns onResume.
 * toNext checks the user through the ucenter request, totals the basket and opens OrderActivity
 * with the user's details.
 */
package com.teltenex.laundry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltenex.laundry.adapter.LaundryAdapter;
import com.teltenex.laundry.application.Global;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LaundryActivity extends CommonActivity{
	private LaundryAdapter  adapter;      // 衣物列表
	private ListView        list1;        // 衣物视图
	private List<Map<String,String>> laundryData;
	/**
	 * Must hold the index of the item to remove before deleteClothes is called; it is read only
	 * when the user confirms.
	 */
	public int deletePosition;            // 删除的位置
	/**
	 * Starts at 1 and keeps its last value when a discount request fails or its reply cannot be
	 * parsed.
	 */
	public int discount = 1;              // 折扣
	private Button rightButton;           // 右上按钮
	private RelativeLayout layout_noresult;// 无结果视图
	/**
	 * Passed to every new LaundryAdapter, so the list is rebuilt in the matching mode.
	 */
	private Boolean isEdit;               // 是否编辑状态
	private Global global;                // 共有变量
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laundry);
        
		// ---------- 公用变量 ----------
		
		global = (Global) getApplicationContext();
		
		// ---------- 顶部标题与按钮 ----------
		
	    showTitle("洗衣篮");
	    
	    isEdit = false;
	  
	    rightButton = (Button) findViewById(R.id.rightButton);
	    rightButton.setText("编辑");
	    rightButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	isEdit = !isEdit;
		    	if(isEdit){
		    		rightButton.setText("完成");
		    	}else{
		    		rightButton.setText("编辑");
		    	}
		    	
		    	// Toggling replaces the adapter instead of updating it, so the list redraws in the
		    	// new mode with the same data.
		    	adapter = new LaundryAdapter(LaundryActivity.this,laundryData,isEdit);
		        list1.setAdapter(adapter);
		    }
		});

	    // ---------- 数据列表 ----------
	    
	    list1 = (ListView) findViewById(R.id.list1);    
	    list1.setDividerHeight(0);
	    
	    // ---------- 无结果视图 ----------
	    
	    layout_noresult = (RelativeLayout) findViewById(R.id.layout_noresult);
        
	    // ---------- 添加按钮 ----------
	    
	    Button addButton = (Button) findViewById(R.id.addButton);
	    addButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent(LaundryActivity.this, ClothesActivity.class);
		    	// cid 0 is sent as an int extra, the same way the home screen's category buttons
		    	// send theirs.
		    	intent.putExtra("cid", 0);
		    	startActivity(intent);
		    }
		});
	}
	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    //（每次进入此页面时）重新请求折扣信息
	    
	    HTTPUtils.get("discount&device_id="+this.getDeviceId_2(), null, new MineAsyncHttpResponseHandle() {
		    @Override
		    public void onSuccess(String response) {
			    JSONObject jsonData;
				try {
					jsonData = new JSONObject(response);
					discount = jsonData.getInt("discount");
					// resetList runs on all three outcomes, so the basket is shown even when the
					// discount could not be fetched.
					resetList();
				} catch (JSONException e) {
					e.printStackTrace();
					resetList();
				}
		    }
		    @Override
		    public void onFailure(Throwable arg0, String arg1) {
		    	resetList();
		        showToast("网络连接失败");
		        super.onFailure(arg0, arg1);
		    }
		});
	}

	//重置列表
	
	private void resetList(){
		// The basket is read again from Global each time, picking up items added on other screens.
		laundryData = global.getLaundryData();
		
	    // With an empty basket, the edit button is hidden along with the list and the empty view
	    // is shown.
	    if(laundryData.size()>0){
	    	list1.setVisibility(View.VISIBLE);
	    	layout_noresult.setVisibility(View.GONE);
	    	rightButton.setVisibility(View.VISIBLE);
	    }else{
	    	list1.setVisibility(View.GONE);
	    	layout_noresult.setVisibility(View.VISIBLE);
	    	rightButton.setVisibility(View.GONE);
	    }

        // ---------- 数据列表 ----------

	    adapter = new LaundryAdapter(this,laundryData,isEdit);
        list1.setAdapter(adapter);
	}
	
	// ---------- 删除衣物 ----------
	
	public void deleteClothes(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除该衣物");
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {    
              public void onClick(DialogInterface dialog, int id) {
            	  // The removal is stored in Global before checkRedDot runs, and onResume then
            	  // fetches the discount again and rebuilds the list from Global.
            	  laundryData.remove(deletePosition);
            	  global.setLaundryData(laundryData);
            	  global.getMaintabs().checkRedDot();
            	  onResume();
              }
          });
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		      }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// ---------- 转到下一页 ----------
	
	public void toNext(){
		showLoading("正在提交...");
		
		HTTPUtils.get("ucenter&device_id="+this.getDeviceId_2(), null, new MineAsyncHttpResponseHandle() {
            @Override
            public void onSuccess(String response) {
            	hideLoading();
            	try {
	            	JSONObject jsonData = new JSONObject(response);
	            	
	                // A "logout" status sends the user to login and "false" shows the server's
	                // message; only other statuses go on to the order screen.
	                if(jsonData.getString("status").equals("logout")) {
	                	showLogin();
	                }else if(jsonData.getString("status").equals("false")) {
	                	showDialog(jsonData.getString("content"));
	                }
	                else{
	                	//计算衣物总价格
	                	int totalPrice = 0;
		            	for (int i = 0; i < laundryData.size(); i++) {
		            		Map<String,String> tmpMap = laundryData.get(i);
		            		int num = Integer.valueOf(tmpMap.get("num"));
		            		int perPrice = Integer.valueOf(tmpMap.get("price"));
				        	
		            		totalPrice += perPrice*num;
				        }
		            	
		            	JSONObject userInfo = jsonData.getJSONObject("list");
		            	
			            Intent intent = new Intent(LaundryActivity.this, OrderActivity.class);
			            intent.putExtra("uname", userInfo.getString("uname"));
			            intent.putExtra("name", userInfo.getString("name"));
			            intent.putExtra("address", userInfo.getString("address"));
			            intent.putExtra("balance", userInfo.getString("balance"));
			            // The discount passed on comes from this reply's user info, not from the
			            // discount field.
			            intent.putExtra("discount", userInfo.getInt("discount"));
			            intent.putExtra("totalPrice",String.valueOf(totalPrice));
			            startActivity(intent);
	                }
                } catch (JSONException e) {
	                e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable arg0, String arg1) {
            	hideLoading();
            	showToast("网络连接失败");
            	super.onFailure(arg0,arg1);
            }
        });
        
	}
}
