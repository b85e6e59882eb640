/*
 * Shows the user centre screen. Each time the activity resumes it requests the "ucenter" endpoint
 * for this device, and requestFinish then switches the screen to one of two states: logged out
 * (notice panel plus a login button) or logged in (profile list plus a logout button). The profile
 * fields parsed from the response are kept in map, which the list's click listener later reads to
 * pass values to the screens it opens. Logging out sends a second request and then runs the resume
 * path again, so the screen is rebuilt from the server's new answer.
 */
package com.teltenex.laundry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.teltenex.laundry.adapter.UcenterAdapter;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UcenterActivity extends CommonActivity {

	private Button rightButton;
	private RelativeLayout layout_notice;
	private ListView list1;
	private ProgressBar progressBar;
	/**
	 * Profile fields from the last logged-in response, keyed uname, name, address, balance,
	 * discount and company; it stays null until such a response arrives, and the click listener
	 * that reads it is attached only in that same branch.
	 */
	private Map<String, String> map;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ucenter);
		showTitle("个人中心");
		rightButton = (Button)findViewById(R.id.rightButton);
		layout_notice = (RelativeLayout)findViewById(R.id.layout_notice);
		// The notice panel and the list both start hidden and the progress bar visible;
		// requestFinish reveals exactly one of the two once the server answers.
		layout_notice.setVisibility(View.GONE);
		Button button_notice = (Button)findViewById(R.id.button_notice);
		button_notice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLogin();
			}
		});
		list1 = (ListView)findViewById(R.id.list1);
		list1.setDividerHeight(0);
		list1.setVisibility(View.GONE);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, not once in onCreate, so coming back from the login screen
		// refetches the status; the device id is appended to the endpoint name as a query
		// parameter.
		HTTPUtils.get("ucenter&device_id="+getDeviceId_2(),null,new MineAsyncHttpResponseHandle() {
            public void onSuccess(String response){
            	progressBar.setVisibility(View.GONE);
            	requestFinish(response);
            }
            // After a failed request the progress bar is gone but neither the notice panel nor the
            // list is made visible.
            public void onFailure(Throwable error,String content){
            	progressBar.setVisibility(View.GONE);
            	super.onFailure(error, content);
            }
        });
	}

	private void requestFinish(String response) {
		try {
			JSONObject jsonData = new JSONObject(response);
			// Only the exact status "logout" selects the logged-out layout; any other status is
			// treated as logged in and needs a "list" object in the response.
			if (jsonData.getString("status").equals("logout")) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText("登录/注册");
				rightButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(UcenterActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				});
				layout_notice.setVisibility(View.VISIBLE);
				list1.setVisibility(View.GONE);
			} else {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText("退出登录");
				rightButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(UcenterActivity.this);
						builder.setTitle("退出登录");
						builder.setMessage("确定退出登陆？");
						builder.setCancelable(false);
						builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									showLoading("正在退出...");
									HTTPUtils.get("logout&device_id="+getDeviceId_2(),null,new MineAsyncHttpResponseHandle() {
										public void onSuccess(String response) {
											hideLoading();
											showDialog("成功退出");
											// Calling onResume here sends the ucenter request
											// again, so the layout is rebuilt from the server's
											// answer after logout.
											onResume();
										}
										public void onFailure(Throwable error,String content) {
											hideLoading();
											showToast("网络连接失败");
											super.onFailure(error, content);
										}
									});
								}
							}
						);
						builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								// Empty handler: the negative button only closes the dialog.
								public void onClick(DialogInterface dialog, int which) {
								}
							}
						);
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
				layout_notice.setVisibility(View.GONE);
				list1.setVisibility(View.VISIBLE);
				JSONObject infoDetail = jsonData.getJSONObject("list");
				// A fresh map for each response, so values never carry over from an earlier
				// account; getString throws if any of the six keys is missing, and the catch below
				// then skips building the adapter.
				map = new HashMap<String, String>();
				map.put("uname", infoDetail.getString("uname"));
				map.put("name", infoDetail.getString("name"));
				map.put("address", infoDetail.getString("address"));
				map.put("balance", infoDetail.getString("balance"));
				map.put("discount", infoDetail.getString("discount"));
				map.put("company", infoDetail.getString("company"));
				UcenterAdapter adapter = new UcenterAdapter(UcenterActivity.this, map);
				//OnItemClickListener
				list1.setOnItemClickListener(new List1OnItemClickListener());
				// In this branch the listener is set together with the adapter, so any click can
				// rely on map being filled.
				list1.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps fixed list positions to screens: 1, 4, 5, 6, 7 and 9 open a screen, and any other
	 * position, such as 0 or 8, does nothing. These indices depend on the row order the list
	 * shows, so they have to change whenever the rows change.
	 */
	class List1OnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (position == 1) {
				Intent intent = new Intent(UcenterActivity.this, UcenterBaseActivity.class);
				// Only uname, name and address are passed on, and startActivity is used, so edits
				// made there are not returned to this screen.
				intent.putExtra("uname", map.get("uname"));
				intent.putExtra("name", map.get("name"));
				intent.putExtra("address", map.get("address"));
				startActivity(intent);
			}else if (position == 4){
				Intent intent = new Intent(UcenterActivity.this, UcenterCompanyActivity.class);
			    startActivity(intent);
			} else if (position == 5) {
				Intent intent = new Intent(UcenterActivity.this, HistoryActivity.class);
				startActivity(intent);
			} else if (position == 6) {
				Intent intent = new Intent(UcenterActivity.this, UcenterCouponActivity.class);
				startActivity(intent);
			} else if (position == 7) {
				Intent intent = new Intent(UcenterActivity.this, UcenterCardActivity.class);
				startActivity(intent);
			} else if (position == 9) {
				Intent intent = new Intent(UcenterActivity.this, UcenterRechargeActivity.class);
				// The recharge screen receives the account's uname under the key "phone".
				intent.putExtra("phone", map.get("uname"));
				startActivity(intent);
			}
		}
	}
}
