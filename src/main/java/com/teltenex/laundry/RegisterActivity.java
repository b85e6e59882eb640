/*
 * Registers a new user in two server round trips: getVerify posts the phone number to ask for an
 * SMS code, and submitRegister posts the phone, code, password and a fixed type to check the code.
 * onCreate only builds the custom-title screen and gives this activity to RegisterAdapter for the
 * list rows. When a code request succeeds, the button is disabled and TimeCount relabels it each
 * second for 60 seconds, then restores it. When registration succeeds, the server's "U" value is
 * saved as a persistent cookie and installed on the shared HTTP client, a Global flag is set, and
 * the activity finishes.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.teltenex.laundry.adapter.RegisterAdapter;
import com.teltenex.laundry.application.Global;
import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getVerify and submitRegister read the public phone, verify and pwd fields, not the EditTexts, so
 * those fields must hold the current input before either call. getVerifyButton must be set before
 * a code request succeeds, because the success path and TimeCount use it.
 */
@SuppressLint("WorldReadableFiles")
public class RegisterActivity extends CommonActivity {
	
	public Button getVerifyButton;
	public EditText phoneEdit,verifyEdit,pwdEdit;
	public String phone = "";
	public String verify = "";
	public String pwd = "";
	private TimeCount time;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // requestWindowFeature must come before setContentView or Android throws; setFeatureInt
        // can only swap in the title layout after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.base_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        
        showTitle("新用户注册");
        showBackButton();
        
        // RegisterAdapter receives this activity; it supplies the list rows, and the list's
        // dividers are hidden.
        RegisterAdapter adapter = new RegisterAdapter(this);
		ListView list1 = (ListView)findViewById(R.id.list1);
		list1.setDividerHeight(0);
		list1.setAdapter(adapter);
	}
	
	public void getVerify(){
		// Only emptiness is checked; no phone format is validated before sending.
		if(phone.length()==0){
			showDialog("请输入您的手机号");
		}else{
			showLoading("正在提交...");
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			// The device id goes into the endpoint's query string, while the phone travels in the
			// POST body.
			HTTPUtils.post("regVerify&device_id="+getDeviceId_2(), params, new MineAsyncHttpResponseHandle(){
				
				@Override
				public void onSuccess(String result){
					hideLoading();
	        		try{
	        			JSONObject jsonData = new JSONObject(result);
						// A reply without "status" or "content" makes getString throw; the catch
						// only logs it, so the user sees no message after the loading indicator is
						// hidden.
						if(jsonData.getString("status").equals("false")){
							showDialog(jsonData.getString("content"));
						}else{
							getVerifyButton.setBackgroundResource(R.color.verify_on_button);
							getVerifyButton.setTextColor(getResources().getColorStateList(R.color.verify_on_font));
							getVerifyButton.setClickable(false);
							
							getVerifyButton.setText("60s");
							// With a 60000 ms total and a 1000 ms step, onTick soon replaces the
							// "60s" label set just above with its own countdown.
							time = new TimeCount(60000, 1000);
							time.start();
							
							showDialog("验证码将已短信形式发到您的手机，请注意查收。验证码有效期为10分钟。");
						}
	        		}catch(JSONException e){
        				e.printStackTrace();
	        		}
				}
				
				@Override
	        	public void onFailure(Throwable error, String content) {
					hideLoading();
					showToast("网络连接失败");
					// The superclass failure handling runs after the loading indicator is hidden
					// and the toast is shown.
					super.onFailure(error, content);
	        	}

			});
		}
	}
	
	public void submitRegister(){
		if(phone.length()==0){
			showDialog("请输入您的手机号");
		}else{
			// The checks run in order and the first failure shows one dialog and stops; for
			// example, pwd "abc12" passes the empty check but fails the six-character minimum.
			if(verify.length()==0){ showDialog("请输入验证码"); return; }
			if(pwd.length()==0){ showDialog("请输入登录密码"); return; }
			if(pwd.length()<6){ showDialog("登录密码不能少于六位"); return; }
			
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			params.put("verify", verify);
			params.put("pwd", pwd);
			// Every registration request sends type "1".
			params.put("type", "1");
			
			showLoading("正在提交...");
			HTTPUtils.post("checkVerify&device_id="+getDeviceId_2(), params, new MineAsyncHttpResponseHandle(){
				
				@Override
				public void onSuccess(String result){
					hideLoading();
	        		try{
	        			JSONObject loginData = new JSONObject(result);
						// Success requires the exact string "true", whereas getVerify only tests
						// for "false"; any other status shows the server's content text.
						if(loginData.getString("status").equals("true")){
						    Global global = (Global)getApplicationContext();
						    // The Global flag is set before the cookie is stored and the activity
						    // finishes.
						    global.setIsFinish(true);
							
						    // keep the session token returned by the server as cookie "U"
						    PersistentCookieStore myCookieStore = new PersistentCookieStore(RegisterActivity.this);
						    BasicClientCookie newCookie = new BasicClientCookie("U",loginData.getString("U"));
						    newCookie.setDomain(HTTPUtils.HOST);
						    // Path "/" on HTTPUtils.HOST makes the cookie match every request path
						    // on that host.
						    newCookie.setPath("/");
							myCookieStore.addCookie(newCookie);
							// Later requests through the shared client use this store and so send
							// cookie "U".
							HTTPUtils.client.setCookieStore(myCookieStore);
							finish();
						}else{
							showDialog(loginData.getString("content"));
						}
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
	}
	
	/**
	 * Drives the 60-second lockout of getVerifyButton after a code request, touching only that
	 * button.
	 */
	class TimeCount extends CountDownTimer {    
        public TimeCount(long millisInFuture, long countDownInterval) {    
            super(millisInFuture, countDownInterval);
        }    
        
        @Override    
        public void onFinish() {
        	// When the countdown ends, the button gets its normal colours back, becomes clickable,
        	// and shows its original label.
        	getVerifyButton.setBackgroundResource(R.color.verify_button);
        	getVerifyButton.setTextColor(getResources().getColorStateList(R.color.verify_font));
        	getVerifyButton.setClickable(true);
        	getVerifyButton.setText("获取验证码");
        }    
        
        @Override    
        public void onTick(long millisUntilFinished) {
        	getVerifyButton.setBackgroundResource(R.color.verify_on_button);
        	getVerifyButton.setTextColor(getResources().getColorStateList(R.color.verify_on_font));
        	getVerifyButton.setClickable(false);
        	// Integer division truncates the seconds, so 59400 ms remaining shows "59s"; every
        	// tick also reapplies the disabled look.
        	getVerifyButton.setText(millisUntilFinished /1000+"s");
        }    
    }
}
