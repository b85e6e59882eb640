/*
 * Changes the account's phone number through an SMS code. The screen content comes from
 * UcenterPhoneAdapter, which is given this activity. getVerify and submitPhone read the public
 * phone, verify and getVerifyButton fields, which this class never assigns beyond their initial
 * values, so the holder of the activity must keep them current. getVerify requests a code and, on
 * success, locks the button for a 60-second countdown through TimeCount. submitPhone sends the
 * phone and code, then returns the new phone to the caller under "uname" with RESULT_OK.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.teltenex.laundry.adapter.UcenterPhoneAdapter;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WorldReadableFiles")
public class UcenterPhoneActivity extends CommonActivity {
	/**
	 * Starts as an empty string rather than null, so the length checks work before any input.
	 */
	public String phone = "";								//手机号
	public EditText phoneEdit;								//显示手机号
	public String verify = "";								//验证码
	public EditText verifyEdit;								//显示验证码
	public Button getVerifyButton;							//获取验证码
	private TimeCount time;									//获取验证码计时器
	private Intent intent;									//接收传递数据
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_list);
		//设置标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		intent = getIntent();
		// The result defaults to cancelled until submitPhone succeeds.
		setResult(RESULT_CANCELED, intent);	
		//设置标题
		super.showTitle("更换手机号");
		//设置返回键
		super.showBackButton();
		//显示内容
		UcenterPhoneAdapter adapter = new UcenterPhoneAdapter(this);
		ListView list1 = (ListView)findViewById(R.id.list1);
		list1.setDividerHeight(0);
		list1.setAdapter(adapter);
	}
	
	/** 获取验证码 **/
	public void getVerify() {
		// Only emptiness is checked here; the phone number's format is not.
		if(phone.length() == 0) {
			/* 提示输入手机号 */
			showDialog("请输入您的新手机号码");
		} else {
			/* 显示加载中 */
			showLoading("正在提交...");
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			HTTPUtils.post("phoneVerify&device_id="+getDeviceId_2(), params, new MineAsyncHttpResponseHandle() {
				@Override
				public void onSuccess(String response) {
					hideLoading();
					try {
						JSONObject jsonData = new JSONObject(response);
						if(jsonData.getString("status").equals("logout")) {
							showLogin();
						} else if(jsonData.getString("status").equals("false")) {
							showDialog(jsonData.getString("content"));
						} else {
							// The button is disabled and shows "60s" right away, so it reads
							// correctly before the timer's first tick.
							getVerifyButton.setBackgroundResource(R.color.verify_on_button);
							getVerifyButton.setTextColor(getResources().getColorStateList(R.color.verify_on_font));
							getVerifyButton.setClickable(false);
							getVerifyButton.setText("60s");
							// 60000 ms in total with a tick every 1000 ms; the text counts down
							// from the remaining milliseconds.
							time = new TimeCount(60000, 1000);
							time.start();
							
							showDialog("验证码将已短信形式发到您的手机，请注意查收。验证码有效期为10分钟。");
						}
					} catch (JSONException e) {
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
	}
	
	/** 提交新手机号 **/
	public void submitPhone() {
		if(phone.length() == 0) {
			/* 提示输入已注册的手机号 */	
			showDialog("请输入已注册的手机号");
		} else {
			// An empty code returns before showLoading, so no loading indicator is left showing.
			if(verify.length() == 0) {
				/* 提示输入验证码 */	
				showDialog("请输入验证码");
				return;
			}
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			params.put("verify", verify);
			/* 显示加载中 */
			showLoading("正在提交...");
			HTTPUtils.post("changePhone&device_id="+getDeviceId_2(), params, new MineAsyncHttpResponseHandle() {
				@Override
				public void onSuccess(String response) {
					hideLoading();
					try {
						JSONObject jsonData = new JSONObject(response);
						if(jsonData.getString("status").equals("logout")) {
							showLogin();
						} else if(jsonData.getString("status").equals("false")) {
							showDialog(jsonData.getString("content"));
						} else {
							// The result is set before showDialogFinish, so it is already recorded
							// if that call ends the screen.
							intent.putExtra("uname", phone);
							setResult(RESULT_OK, intent);
							showDialogFinish("手机号修改成功");
						}
					} catch (JSONException e) {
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
	}
	
	/* 获取验证码计时器 */
	class TimeCount extends CountDownTimer{     
		public TimeCount(long millisInFuture, long countDownInterval) {     
            super(millisInFuture, countDownInterval);     
        }     
        @Override
		public void onFinish() {     
            //计时完毕时触发
            getVerifyButton.setBackgroundResource(R.color.verify_button);
            getVerifyButton.setTextColor(getResources().getColorStateList(R.color.verify_font));
            getVerifyButton.setClickable(true);
            getVerifyButton.setText("获取验证码");
        }     
        @Override
		public void onTick(long millisUntilFinished){
            //计时过程显示
        	getVerifyButton.setBackgroundResource(R.color.verify_on_button);
        	getVerifyButton.setTextColor(getResources().getColorStateList(R.color.verify_on_font));
        	getVerifyButton.setClickable(false);
        	// Integer division truncates, so 59500 ms remaining shows "59s" and 1500 ms shows
        	// "1s".
        	getVerifyButton.setText(millisUntilFinished /1000+"s");
        }       
    } 
}
