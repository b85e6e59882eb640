/*
 * Offers two ways to share one fixed recommendation text: by SMS, or by WeChat through the Tencent
 * SDK. onCreate creates and registers the WeChat API client before either button is wired, so api
 * is ready for any click. The WeChat button first checks that WeChat is installed and supports the
 * API, then starts a new thread running runnable. runnable builds a text message and sends it to a
 * single chat.
 */
package com.teltenex.laundry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.teltenex.laundry.common.CommonActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SettingShareActivity extends CommonActivity {
	
	private IWXAPI api;
	private WXMediaMessage wxmsg;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.setting_share);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true); 
        // registerApp uses the same app id passed to createWXAPI.
        api.registerApp("YOUR_WECHAT_APP_ID");   
        
        showTitle("推荐洗衣管家给朋友");
        showBackButton();
        
        Button shareButton01 = (Button)findViewById(R.id.shareButton01);
        shareButton01.setText("通过短信推荐洗衣管家给朋友");
        shareButton01.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v){
				// The "smsto:" URI carries no number, so the user chooses the recipient in the
				// messaging app; the text is passed through the "sms_body" extra.
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                i.putExtra("sms_body", "推荐一洗衣APP，手机下洗衣单，免费上门取送；注册即享七折优惠，新用户还送20元洗衣券。下载地址：http://laundry-service.example/m/");
                startActivity(i);
			}
		});

        Button shareButton02 = (Button)findViewById(R.id.shareButton02);
        shareButton02.setText("通过微信推荐洗衣管家给朋友");
        shareButton02.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v){
				if(!api.isWXAppInstalled()) {
					Toast.makeText(SettingShareActivity.this,"该功能需要安装微信",Toast.LENGTH_SHORT).show();
				}else if(!api.isWXAppSupportAPI()) {
					Toast.makeText(SettingShareActivity.this,"您的微信版本不支持该功能，请升级微信。",Toast.LENGTH_SHORT).show();
				}else{
					// Each passing tap starts a new thread.
					new Thread(runnable).start();
				}
			}
		});
	}
	
	Runnable runnable = new Runnable(){ 
		@Override 
		public void run(){
			WXTextObject textObj = new WXTextObject(); 
            textObj.text = "推荐一洗衣APP，手机下洗衣单，免费上门取送；注册即享七折优惠，新用户还送20元洗衣券。下载地址：http://laundry-service.example/m/";
            // Each run builds a fresh message and stores it in the wxmsg field, replacing the
            // previous one.
            wxmsg = new WXMediaMessage();
            wxmsg.mediaObject = textObj; 
            wxmsg.description = "推荐一洗衣APP，手机下洗衣单，免费上门取送；注册即享七折优惠，新用户还送20元洗衣券。下载地址：http://laundry-service.example/m/";
  
            SendMessageToWX.Req req = new SendMessageToWX.Req(); 
            req.transaction = buildTransaction("text"); 
            // WXSceneSession sends the message to a single chat rather than posting it publicly.
            req.scene = SendMessageToWX.Req.WXSceneSession; 
            req.message = wxmsg; 
            api.sendReq(req);
		}
    };
    
    private String buildTransaction(final String type) { 
        // Prefixes the current epoch milliseconds with the type to make the transaction id: a type
        // of "text" at 12345 ms gives "text12345", and a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
    } 
}
