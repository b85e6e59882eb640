/*
 * A phone-number registration screen that reads the device ID at creation and wires two buttons.
 * The code button checks the number format, posts a verification-code request through HTTPHelper
 * and, on a "succ" reply, disables itself for a 60-tick countdown. In that countdown a Timer
 * thread posts messages to a main-thread Handler that repaints the button and re-enables it at
 * zero. The register button bundles phone, password, code and device ID and RSA-encrypts them on a
 * worker thread. It sends them with doGet, then on the UI thread stores the returned passport and
 * opens NoLog.
 */
package com.teltenex.laundry.log;

import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.teltenex.laundry.SuperActivity;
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

public class Registere extends SuperActivity{
	private String rasParams1;
	private String rasParams2;

	/**
	 * Seconds left on the countdown shown in getVerif. The handler displays the value and then
	 * decrements it, and resets it to 60 once it reaches 0.
	 */
	int recLen=60;
	TextView getVerif;
	
	//用于加密注册参数的RSA公钥
	 private static String PUCLIC_KEY ="MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAx9TmynW2SAW0HYkOrWFPGjnEG8zAPCvb5wRy0tejUMyLWqLwhD162nvKsxoAHdQf8vFCqhN9kcIv2JNCl2kbCMbdKXgDyjeWf9vhSDnFfMA8vbxJN0qX2BYsL8mNT7/PViQpjo3ccgdMwyQYIeE+l+/jMmSYL5ytuIg+36+yhOV/KxS8iqTOcsK5jSLjWFGqkgXsmTLhkbLhNkcxo5yuQ2Hqof/752lkbQbmpcUF4c9io56WVPhS4xNCHqqdeJIs2oU4jRQAEpM4jbEYQZQskbReAgvONIoLphqGH01qZdjnmZZAbtCdwcQsNNveUzMtN0taRYOKEGMG37N5YSSL14SE4+Ifr3b8vSlqhSCRRg6bdLVy3KSHU1RxBtAbmx+cNHud2SzrqfeP3cZzXZ78w+6NqL9j08DDBmk8rwaDhqTdjMVaHjh9G8RWGEZ+88aLxNSL0OK5QEKQTmWg0cfu8VJlO1QrJZ0D8CCaJc9JBACxW9I9mWgGXr8hQvPyh+td5gU41W0rpN3SMIqFJeipmVWaAX0a6GxdQeHmud6z0D8JpToKaT0/ArreVNxwDpKSIMn/Apc//EY92GY1sIxr/L/dHlpp0TCjY2Zl9wxFF7rEuOEP+KCEVkJ3r7DFRrlxfxXvU07inkt+V6Sd70ayen35aApTREzRc4JoS39XyE8CAwEAAQ=="; 
	
	/** View 元素 */
	private ProgressBar progressBar,progressBar2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_registere);
		TelephonyManager tm=(TelephonyManager)this.getSystemService(TELEPHONY_SERVICE); 
		// Read once here and sent as "imei" by both getCAPTCHAN and Regiser, so it has to be set
		// before either button can be pressed.
		imei=tm.getDeviceId();
		
        getVerif=(TextView) findViewById(R.id.getVerif_register);
		getVerif.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText edit_phnum_register=(EditText) findViewById(R.id.phnum_register);
				String phnum=edit_phnum_register.getText().toString();
				
				// The format check applies only to the code request; Regiser sends whatever is
				// typed.
				if(isMobileNO(phnum)){
					getCAPTCHAN();
				}else{
					showMessge("请输入正确的手机号码！");
				}
			}
		});
		
		
		TextView Regiser_register=(TextView) findViewById(R.id.Regiser_register);
	     Regiser_register.setOnClickListener(new View.OnClickListener() {
	 		
	 		@Override
	 		public void onClick(View v) {
	 			
	 
	 			Regiser();
	 		}
	 	});
	}
	
	/**
	 * 获取验证码
	 */
	private void getCAPTCHAN(){
				EditText edit_phnum_register=(EditText) findViewById(R.id.phnum_register);
				String phnum=edit_phnum_register.getText().toString();
				String url=getResources().getString(R.string.yanzheng_url);
				RequestParams p = new RequestParams();
		        p.add("version", "17");
		        p.add("millid", "20014");
			    p.add("rfid", "com.teltenex.laundry");
		    	p.add("act", "reg");
	    		p.add("phone", phnum); 
		    	p.add("imei", imei); 
		    	
		    	// The bar is shown before the post and hidden again in both onSuccess and
		    	// onFailure, so every outcome clears it.
		    	progressBar = (ProgressBar) findViewById(R.id.progressBar_register);
				progressBar.setVisibility(View.VISIBLE);
				HTTPHelper.post(url, p, new AsyncHttpResponseHandler() {
	                @Override
	                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	                	progressBar.setVisibility(View.GONE);
	                    String res=new String(responseBody);
	                    try{
	                    	JSONObject jsonData=new JSONObject(res);
	                    	String ret=jsonData.getString("ret");
	                    	// On "succ" any earlier task is cancelled, the button is disabled, and
	                    	// a daemon Timer fires MyTimerTask every 1000 ms after a 1000 ms
	                    	// delay. A "fail" reply shows the server's "tip", and any other "ret"
	                    	// value shows nothing.
	                    	if(ret.equals("succ")){
	                		  showMessge("验证码发送成功！");
	                		  if (task != null) {
		                                task.cancel();
		                                }
	                		  getVerif.setEnabled(false);
	    	                    task = new MyTimerTask();   
	    	                    timer = new Timer(true);     	                           
	    	                    timer.schedule(task, 1000, 1000);
	                    	}else if(ret.equals("fail")){
	                			String tip=jsonData.getString("tip");
	                    	    
	                    	    showMessge(tip);
	                    	}
	                    }catch(Exception e){
	                    	e.printStackTrace();
	                    	showMessge("json解析错误");
	                    }
	                }
	  
	                @Override
	                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	                	progressBar.setVisibility(View.GONE);
	                    showMessge("联网失败！");
	                }
	            });
	}
	/**
	 * 注册
	 */
	private void Regiser(){
		EditText edit_phnum_register=(EditText) findViewById(R.id.phnum_register);
		String phnum=edit_phnum_register.getText().toString();
		EditText edit_password_register=(EditText) findViewById(R.id.password_register);
		String password_register=edit_password_register.getText().toString();
		EditText edit_CAPTCHAN_register=(EditText) findViewById(R.id.Verif_register);
		String CAPTCHAN_register=edit_CAPTCHAN_register.getText().toString();
		String url=getResources().getString(R.string.register_url);
		
		
		RequestParams p = new RequestParams();
        p.add("version", "17");
        p.add("millid", "20014");
	    p.add("rfid", "com.teltenex.laundry");
    	p.add("phone", phnum); 
    	p.add("passwd", password_register);
    	p.add("code", CAPTCHAN_register);
    	p.add("imei",imei); 
    	// Encryption and the blocking doGet run on a new thread. The reply is handed back through
    	// runOnUiThread because Toasts, dialogs and startActivity need the main thread.
    	new Thread(new Runnable() { public void run() { try {
            RSAUtils.loadPublicKey(PUCLIC_KEY);
            // The serialized RequestParams string is what gets encrypted. The ciphertext is then
            // URL-encoded so it can travel as the "input" query value.
            String orgin=RSAUtils.encryptByPublic(p.toString());
            rasParams2=URLEncoder.encode(orgin, "UTF-8");
           final String res=doGet("http://api.service.example/phone/reg.php?input="+rasParams2);
            runOnUiThread(new Runnable() { public void run() { try {
            // If doGet returned null because of a non-200 reply or an I/O error, this parse
            // throws, and the catch below shows the network-failure dialog.
            JSONObject jsonData=new JSONObject(res);
        	String ret=jsonData.getString("ret");
        	if(ret.equals("succ")){
        		String passport=jsonData.getString("passport");
        	    	
                Toast.makeText(Registere.this, "恭喜您！注册成功！！！", Toast.LENGTH_SHORT).show();
                
                //存
                SharedPreferences sp = getSharedPreferences("pp", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("passport",passport );
           
                // commit writes synchronously, so "passport" is already stored in the "pp"
                // preferences when NoLog starts.
                edit.commit();//提交
 			    
 			    Intent intent=new Intent();
 				intent.setClass(Registere.this, NoLog.class);
 				startActivity(intent);
 			}else if(ret.equals("fail")){
    			String tip=jsonData.getString("tip");
        	    	
        	   
                Toast.makeText(Registere.this, tip, Toast.LENGTH_SHORT).show();

        	}
               
    	} catch (Exception e) {
            e.printStackTrace();
            showMessge("联网失败！");
        } } });
    	} catch (Exception e) {
            e.printStackTrace();
        } } }).start();

		
		
		
		
		
		
	}
	
	/**
	 * 验证手机格式 
	 */ 
	public static boolean isMobileNO(String mobiles) {
       // The whole string must match: "1", then a digit from 1 to 9, then nine more digits, 11 in
       // all. For example "13812345678" passes, while "10812345678" and any 10-digit number fail.
       String telRegex = "[1][123456789]\\d{9}";//"[1]"代表第1位为数字1，"[123456789]"代表第二位可以为1～9，"\\d{9}"代表后面是可以是0～9的数字，有9位。 
       if (TextUtils.isEmpty(mobiles)) return false; 
       else return mobiles.matches(telRegex); 
	}  
	
	public void showMessge(String message){
		  new AlertDialog.Builder(this)
          .setTitle("")
          .setMessage(message)
          .show();
	}
	

	
	// 计时器任务  
    class MyTimerTask extends TimerTask{  
   
        @Override  
        public void run() {  
            Message message = new Message();  
            message.what = 1;  
            handler.sendMessage(message);  
        }  
    }  
  
    // 定义一个handler处理器  
    final Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 1:  
                getVerif.setText(recLen + "");  
                getVerif.setBackgroundColor(Color.GRAY);
                recLen--;  
                if(recLen == 0){  
                	getVerif.setEnabled(true);
                    getVerif.setText("获取验证码");  
                    getVerif.setBackgroundColor(0xff4CDA64);
                    // Stops the Timer thread. The task field stays non-null, which is why the next
                    // successful request calls cancel on it before scheduling a new one.
                    timer.cancel();
                    recLen=60;// 重置倒计时  
                   
                    
                }  
                break;  
  
            default:  
                break;  
            }  
            super.handleMessage(msg);  
        }  
    };  
  
    Timer timer;  
    MyTimerTask task;
    private String imei;
    private static final int TIMEOUT_IN_MILLIONS = 5000;
    
    /**
     * Blocking GET that returns the response body as a String when the status is 200. Any other
     * status, or any exception, is printed and yields null. Both timeouts are 5000 ms.
     */
    public static String doGet(String urlStr) {
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        // Lifts StrictMode checks for whichever thread calls this, so network I/O there is not
        // rejected.
        StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                baos = new ByteArrayOutputStream();
                int len = -1;
                byte[] buf = new byte[128];

                // Copies the body in 128-byte chunks until read returns -1.
                while ((len = is.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                baos.flush();
                // Decoded with the platform default charset.
                return baos.toString();
            } else {
                // Thrown only to reach the catch below, which turns a non-200 status into a null
                // return.
                throw new RuntimeException(" responseCode is not 200 ... ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close is wrapped in its own try, so a failure closing the stream still lets the
            // buffer close and the connection disconnect.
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
            if (conn != null)
                conn.disconnect();
        }

        return null ;
    }

}
