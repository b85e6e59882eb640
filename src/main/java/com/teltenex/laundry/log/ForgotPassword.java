/*
 * Resets a password by phone in two steps. First, the user requests a verification code, which is
 * posted as plain form fields. When the server answers "succ", the button is locked into a
 * 60-second countdown driven by a Timer and a main-thread Handler. Second, the phone, new password
 * and code are RSA-encrypted with the embedded public key, URL-encoded and fetched with doGet on a
 * background thread. On "succ", the returned passport is saved to the preferences WebViewA reads,
 * and NoLog starts.
 */
package com.teltenex.laundry.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.teltenex.laundry.rsa.RSAUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgotPassword extends Activity {
	TextView getVerif;
	MyTimerTask task;
	Timer timer;
	/**
	 * Used by doGet as both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT_IN_MILLIONS = 5000;
	/**
	 * Base64 key text that Forget loads into RSAUtils on every submit before encrypting the reset
	 * parameters.
	 */
	private static String PUCLIC_KEY = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAx9TmynW2SAW0HYkOrWFPGjnEG8zAPCvb5wRy0tejUMyLWqLwhD162nvKsxoAHdQf8vFCqhN9kcIv2JNCl2kbCMbdKXgDyjeWf9vhSDnFfMA8vbxJN0qX2BYsL8mNT7/PViQpjo3ccgdMwyQYIeE+l+/jMmSYL5ytuIg+36+yhOV/KxS8iqTOcsK5jSLjWFGqkgXsmTLhkbLhNkcxo5yuQ2Hqof/752lkbQbmpcUF4c9io56WVPhS4xNCHqqdeJIs2oU4jRQAEpM4jbEYQZQskbReAgvONIoLphqGH01qZdjnmZZAbtCdwcQsNNveUzMtN0taRYOKEGMG37N5YSSL14SE4+Ifr3b8vSlqhSCRRg6bdLVy3KSHU1RxBtAbmx+cNHud2SzrqfeP3cZzXZ78w+6NqL9j08DDBmk8rwaDhqTdjMVaHjh9G8RWGEZ+88aLxNSL0OK5QEKQTmWg0cfu8VJlO1QrJZ0D8CCaJc9JBACxW9I9mWgGXr8hQvPyh+td5gU41W0rpN3SMIqFJeipmVWaAX0a6GxdQeHmud6z0D8JpToKaT0/ArreVNxwDpKSIMn/Apc//EY92GY1sIxr/L/dHlpp0TCjY2Zl9wxFF7rEuOEP+KCEVkJ3r7DFRrlxfxXvU07inkt+V6Sd70ayen35aApTREzRc4JoS39XyE8CAwEAAQ==";

	private String rasParams;
	private String rasParams_fg;
	private String imei;
	private String passport;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

		// 获取手机imei号
       TelephonyManager tm = (TelephonyManager) this
	           .getSystemService(Context.TELEPHONY_SERVICE); 
	   imei = tm.getDeviceId(); 
        
    		getVerif = (TextView) findViewById(R.id.getVerif_forget);
    		// 设置按钮的点击事件
    		getVerif.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				EditText linea = (EditText) findViewById(R.id.phonenum_forget);
    				String sre = linea.getText().toString();
    				// A code is only requested for numbers that pass isMobileNO. Otherwise a
    				// dialog asks for a valid number.
    				if (isMobileNO(sre)) {
    					getCAPTCHAN();
    				} else {
    					showMessge("请输入正确的手机号码！");
    				}

    			}
    		});
    		TextView linea = (TextView) findViewById(R.id.Regiser_forget);

    		// 给首页下部的点击事件添加监听
    		linea.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				Forget();
    			}

    		});

        
	}
	/**
	 * 获取验证码
	 */
	private void getCAPTCHAN() {
		
		
		EditText linea = (EditText) findViewById(R.id.phonenum_forget);
		 String phoneNum = linea.getText().toString();

		String url = getResources().getString(R.string.yanzheng_url);
		RequestParams params = new RequestParams();
		params.add("version", "17");
		params.add("millid", "20014");
		params.add("rfid", "com.teltenex.laundry");
		params.add("act", "reset");
		params.add("phone",phoneNum);

		params.add("imei", imei);
		
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				String res = new String(responseBody);
				
				try {
					JSONObject jsonData = new JSONObject(res);
					String ret = jsonData.getString("ret");

					// The server reply is JSON whose "ret" is "succ" or "fail". On "fail", the
					// "tip" text is shown instead.
					if (ret.equals("succ")) {
						showMessge("验证码发送成功！！！");

						// Cancelling the earlier task keeps a repeat request from adding a second
						// source of ticks to the same countdown.
						if (task != null) {
							task.cancel();
						}
						getVerif.setEnabled(false);
						task = new MyTimerTask();
						timer = new Timer(true);

						// The Timer is a daemon, so its thread does not keep the process alive.
						// The first tick comes after one second, then one every second.
						timer.schedule(task, 1000, 1000);// 1s后，每1秒运行一次
						// 验证码获取倒计时
					} else if (ret.equals("fail")) {
						String tip = jsonData.getString("tip");
						showMessge(tip);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A body that isn't JSON or lacks "ret" ends here, with an empty dialog.
					showMessge("");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				String res = arg2 != null ? new String(arg2) : "";
				showMessge("联网失败！！！");
			}
		});
	}

	/**
	 * Reads phone, new password and code from the form. Request and parsing happen off and back on
	 * the UI thread as below.
	 */
	private void Forget() {
		EditText linea = (EditText) findViewById(R.id.phonenum_forget);
		 String phoneNum = linea.getText().toString();
		 EditText linea1 = (EditText) findViewById(R.id.passwrod_forget);
		 String pwd = linea1.getText().toString();
		 EditText linea2 = (EditText) findViewById(R.id.Verif_forget);
		 String varfynum = linea2.getText().toString();
		 String url = getResources().getString(R.string.forgot_url);
		
		RequestParams params_fg = new RequestParams();
		params_fg.add("version", "17");
		params_fg.add("millid", "20014");
		params_fg.add("rfid", "com.teltenex.laundry");
		params_fg.put("phone", phoneNum);
		params_fg.put("passwd", pwd);
		params_fg.put("code", varfynum);
		params_fg.put("imei", imei);
		/**
		 * 对数据进行rsa加密
		 */ 

		new Thread(new Runnable() { public void run() { try {
			// Key loading, encryption and the blocking doGet run on this new thread. UI work is
			// handed back with runOnUiThread.
			RSAUtils.loadPublicKey(PUCLIC_KEY);
			// The string form of params_fg is encrypted, then URL-encoded so it can travel as the
			// input query parameter.
			String rsa = RSAUtils.encryptByPublic(params_fg.toString());
			rasParams_fg = URLEncoder.encode(rsa, "UTF-8");  
			Log.i("iii",rsa);
			Log.i("i",rasParams_fg);
			final String arg2 = doGet("http://api.washapp.example/phone/reset.php?input="+rasParams_fg);
			runOnUiThread(new Runnable() { public void run() { try {
			// If doGet returned null, new String throws, and the catch below shows the
			// network-failure dialog.
			String res = new String(arg2);  
			JSONObject jsonData = new JSONObject(res);
			String ret = jsonData.getString("ret");

			if (ret.equals("succ")) {
				// The returned passport overwrites the stored one under file "pp", key "passport",
				// where WebViewA reads it.
				String passport = jsonData.getString("passport");
				Toast.makeText(ForgotPassword.this, "密码修改成功！",Toast.LENGTH_SHORT).show();
				SharedPreferences sp_passport = getSharedPreferences("pp",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_passport.edit();// 获取编辑器
				editor.putString("passport", passport);
				editor.commit();// 提交修改
				
				Intent intent = new Intent();
				intent.setClass(ForgotPassword.this, NoLog.class);
				startActivity(intent);
				finish();
			} else if (ret.equals("fail")) {
				String tip = jsonData.getString("tip");
				Toast.makeText(ForgotPassword.this,tip+"",Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
			showMessge("联网失败！！！");
		} } });
		} catch (Exception e1) {
			// Failures in key loading, encryption or encoding are only printed. The user sees no
			// message.
			e1.printStackTrace();
		} } }).start();
		
		
		
		
		
		
	}
	
	/**
	 * Seconds left in the countdown. It is set back to 60 when it reaches zero.
	 */
	int recLen = 60;
	/**
	 * Created on the main thread, so ticks sent from the Timer thread are handled where views may
	 * be changed.
	 */
	final Handler handler = new Handler() {
        
	    @Override
	    public void handleMessage(Message msg) {
	    	 switch (msg.what) {
	 		case 1:
	    	// Shows the value before decrementing. The first tick shows 60, and the tick showing 1
	    	// brings recLen to 0. That tick restores the button, cancels the timer and resets the
	    	// count, so there are 60 ticks in all.
	    	getVerif.setText("" + recLen);
			getVerif.setBackgroundColor(Color.GRAY);
	    	recLen--;
			if (recLen == 0) {
				getVerif.setEnabled(true);
				getVerif.setText("获取验证码");
				getVerif.setBackgroundColor(0xff4CDA64);
				timer.cancel();
				recLen = 60;
				}
	    	 }
	    	
	    	super.handleMessage(msg);
	    } 
	}; 
	/**
	 * Runs on the Timer's thread and only sends message 1 to handler, which makes every view
	 * change.
	 */
	class MyTimerTask extends TimerTask {
        

		@Override
        public void run() {
                Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

            }
                

            
        

        
}
	/**
	 * Accepts exactly 11 digits, the first being 1 and the second 1 through 9. For example,
	 * "13812345678" passes, while "10812345678" and "138" fail. Null or empty input returns false.
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][123456789]\\d{9}"; // "[1]"代表第1位为数字1，"[123456789]"代表第二位可以为1～9中的一个，
		// "\\d{9}"
		// 代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	/**
	 * Shows the message in a dialog with an empty title.
	 */
	public void showMessge(String message) {

		new AlertDialog.Builder(this).setTitle("").setMessage(message).show();

	}
	/**
	 * Fetches a URL with GET and returns the body as a string. It returns null on a non-200 status
	 * or any exception.
	 */
	public static String doGet(String urlStr) {
		// Lets network calls run on whatever thread calls doGet, including the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
			conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			// Any status other than 200 becomes an exception, so it ends in the catch and the
			// method returns null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				baos = new ByteArrayOutputStream();
				int len = -1;
				byte[] buf = new byte[128];

				while ((len = is.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}
				baos.flush();
				// The bytes are read in 128-byte chunks and decoded with the platform default
				// charset.
				return baos.toString();
			} else {
				throw new RuntimeException(" responseCode is not 200 ... ");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (baos != null)
					baos.close();
			} catch (IOException e) {
			}
			conn.disconnect();
		}

		return null;

	}

}
