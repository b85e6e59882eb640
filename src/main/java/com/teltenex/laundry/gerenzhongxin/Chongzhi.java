/*
 * Top-up screen that loads the user's phone number and a list of top-up tiers from the server,
 * shows the tiers in a wheel picker, and posts the chosen tier id to a payment endpoint. The
 * endpoint's reply either fills a WeChat PayReq or supplies a URL opened in WebActPay, depending
 * on the method picked with the two option frames. The tier list is filled asynchronously by
 * getChongZhiData and read by position from both the wheel's ok button and sendPayReq, so wheel
 * labels and list entries must stay in the same order. topUpFangShi carries the chosen method from
 * the option frames to the pay button.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.MainActivity;
import com.teltenex.laundry.R;
import com.teltenex.laundry.wxapi.WebActPay;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chongzhi extends Activity {
	/**
	 * Panel holding the wheel and its cancel and ok buttons, hidden until the amount frame is
	 * tapped.
	 */
	LinearLayout bottomButtons;
	/**
	 * One map per tier with keys top_price, back and id, in server order; wheel position i refers
	 * to entry i.
	 */
	ArrayList<HashMap<String,String>> priceDataArray=null;
	WheelView year;
	/**
	 * Last wheel position read, refreshed by the ok button and by sendPayReq.
	 */
	int weeelIdx;
	/**
	 * Payment method, 1 or 2, sent to the server as "state".
	 */
	int topUpFangShi;
	private IWXAPI api;
	private WebView mWebView;
	
	/**
	 * Hides the panel, gives the wheel a placeholder adapter until tiers arrive, and wires cancel
	 * and ok.
	 */
	public void initWheelView(){
		
		bottomButtons = (LinearLayout) findViewById(R.id.bottom_buttons);
		
		bottomButtons.setVisibility(View.GONE);
		
        year = (WheelView) findViewById(R.id.year);
        
        ArrayList<String> priceLabels = new ArrayList<String>();
        
        // Single placeholder label so the wheel has an adapter before getChongZhiData replaces it.
        priceLabels.add("0");
        
        setNumericWheelAdapter(priceLabels);
        year.setVisibleItems(7);
        year.setCurrentItem(1);
        
        TextView cancel=(TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomButtons.setVisibility(View.GONE); 
			}
		});
        
        TextView ok=(TextView) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weeelIdx=year.getCurrentItem();
				// With no tiers loaded, get(weeelIdx) would throw, so the panel just closes.
				if(priceDataArray.isEmpty()){bottomButtons.setVisibility(View.GONE);return;}
				String top=priceDataArray.get(weeelIdx).get("top_price");
				String back=priceDataArray.get(weeelIdx).get("back");
				String s="充"+top+"元 (送"+back+")";
				// For top "100" and back "20" the label is "充100元 (送20)"; with back "0" it drops
				// to "充100元".
				if(back.equals("0"))s="充"+top+"元";
				TextView backPrice=(TextView)findViewById(R.id.backPrice);
				backPrice.setText(s);
				
				bottomButtons.setVisibility(View.GONE);  
			}
		});
	}
	
	 /**
	  * Replaces the wheel's whole adapter; used for both the placeholder and the real tier labels.
	  */
	 public void setNumericWheelAdapter(ArrayList<String> labels){
		  NumericWheelAdapter numericWheelAdapter1=new NumericWheelAdapter(Chongzhi.this,labels);
		  numericWheelAdapter1.setLabel("");
		  year.setViewAdapter(numericWheelAdapter1);
	 }
	
	  //发起充值支付请求（1为微信，其他为支付宝）
    private void sendPayReq( int state ) 
    {
    	// Empty string when no user name has been stored.
    	String username=getSharedPreferences("uname",MODE_PRIVATE).getString("uname","");
		final int stateNum=state;
		// Uses the wheel's current position at tap time, not only a position confirmed with ok.
		weeelIdx=year.getCurrentItem();
		// Without tiers no request is sent and nothing is shown.
		if(priceDataArray.isEmpty())return;
		String id=priceDataArray.get(weeelIdx).get("id");
		String url=getResources().getString(R.string.APIChongZhiWeiXinURL);
		RequestParams params=new RequestParams();
		params.put("uname", username);
		params.put("id", id);
		// One endpoint serves both methods; the reply shape depends on this value.
		params.put("state", String.valueOf(stateNum));
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				// stateNum is the final copy the anonymous callback needs to choose the parser.
				if(stateNum==1)WeiXinPay(res);
				else ZhiFuBaoPay(res);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
		    	showMessge("网络连接失败");
			}	
		});
    }
    
    /**
     * Runs three checks on the installed app in order, showing a message for the first that fails;
     * only when all pass are the seven JSON fields copied into the request and sent. A JSON error
     * is only printed, so the user sees nothing.
     */
    protected void WeiXinPay(String res)
    {
    	try {
			JSONObject jsonData = new JSONObject(res);
	    	PayReq req = new PayReq();
	        if ( !api.isWXAppInstalled() ) {
	        	//提醒用户没有安装微信
	        	showMessge("该功能需要安装微信");
	        }else if ( !api.isWXAppSupportAPI() ) {
	        	//提醒用户微信版本过低需要更新
				showMessge("您的微信版本不支持支付功能，请升级微信。");
			}else if ( api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
				//支付功能所需的最低微信API版本
				showMessge("您的微信版本不支持支付功能，请升级微信。");
				
			}else {
				req.appId = jsonData.getString("appid");
        		req.partnerId =  jsonData.getString("partnerId");
        		req.prepayId = jsonData.getString("prepayid"); 
        		req.nonceStr = jsonData.getString("noncestr");
          		req.sign = jsonData.getString("sign");
          		req.timeStamp = jsonData.getString("timestamp");
        		req.packageValue = jsonData.getString("package");
        		
		        api.sendReq( req );
		        // Returns to the main screen right after sending, without waiting for the payment
		        // result.
		        back();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}   	
    }
    
    public void  back(){
    	// MainActivity receives fragid "3"; this activity is not finished.
    	Intent intentBack = new Intent(Chongzhi.this,MainActivity.class);
    	intentBack.putExtra("fragid", "3");
    	startActivity(intentBack);
    }
    
    /* 去掉字符串中的BOM字符
      * @param s
      * @return
      */
     public static String formatString(String s) {
       // A null input is returned unchanged.
       if (s != null) {
       s = s.replaceAll("\ufeff", "");
        }
     return s;
   }
      
    protected void ZhiFuBaoPay(String res)
    {
    	// Strips U+FEFF so the text parsed starts with the JSON itself.
    	res=formatString(res);
    	String mres = new String();
    	mres=formatString(res);
    	
    	JSONObject jsonData;
		try {
			jsonData = new JSONObject(mres);
			// The reply must carry a "url" key, which is opened in WebActPay.
			pushWeb(jsonData.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
			showMessge("解析错误");
		}   	
    }
    
    protected void pushWeb(String url)
    {  
        Intent intent = new Intent(this, WebActPay.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

	
	@Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi);
        
        // Created before the requests so their callbacks can add to it.
        priceDataArray=new ArrayList<HashMap<String,String>>(); 
        
        // Default method 1 matches the option marker shown first below.
        topUpFangShi=1;
        // The API is created and registered before any pay reply can reach WeiXinPay.
        api = WXAPIFactory.createWXAPI(Chongzhi.this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        // Both requests are asynchronous; their callbacks write to views and the wheel that
        // initWheelView sets up.
        getData();
        getChongZhiData();
        initWheelView();
        
		FrameLayout linea=(FrameLayout)findViewById(R.id.chongzhi_xuanzejine);
		linea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomButtons.setVisibility(View.VISIBLE);
				AnimationSet animationSet = new AnimationSet(true);
				TranslateAnimation translateAnimation;
				// Slides the panel up from 500 pixels below its place over 100 ms.
				translateAnimation = new TranslateAnimation(0, 0, 500, 0);
				translateAnimation.setDuration(100);
				animationSet.addAnimation(translateAnimation);
				bottomButtons.startAnimation(animationSet);
			}
		});
		
		((ImageView)findViewById(R.id.chongzhi_yuanh1)).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.chongzhi_yuanh2)).setVisibility(View.GONE);
		
		FrameLayout linear=(FrameLayout)findViewById(R.id.chongzhi_yuan1);
		linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageView) v.findViewById(R.id.chongzhi_yuanh1)).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.chongzhi_yuanh2)).setVisibility(View.GONE);
				// Marks method 1 and hides the other option's marker.
				topUpFangShi=1;
			}
		});
		
		FrameLayout linear2=(FrameLayout)findViewById(R.id.chongzhi_yuan2);
		linear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageView)findViewById(R.id.chongzhi_yuanh1)).setVisibility(View.GONE);
				((ImageView) v.findViewById(R.id.chongzhi_yuanh2)).setVisibility(View.VISIBLE);
				// Marks method 2 and hides the first option's marker.
				topUpFangShi=2;
			}
		});
		
		TextView topUp=(TextView)findViewById(R.id.topUp);
		topUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the method currently marked, with the tier under the wheel.
				sendPayReq(topUpFangShi);
			}
		});

	}
	
	public void getData(){
		String username=getSharedPreferences("uname",MODE_PRIVATE).getString("uname","");
		String url=getResources().getString(R.string.url_UserData);
		RequestParams params=new RequestParams();
		params.put("uname", username);
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				try {
					JSONObject jsonData = new JSONObject(res);
					TextView tel = (TextView)findViewById(R.id.tel);
					// Any parse failure, such as a missing "tel" key, is only logged and the field
					// keeps its text.
					tel.setText(jsonData.getString("tel"));
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("解析错误","解析错误");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
		    	showMessge("网络连接失败");
			}	
		});
	}
	

	public void getChongZhiData(){
		String username=getSharedPreferences("uname",MODE_PRIVATE).getString("uname","");
		String url=getResources().getString(R.string.APIChongZhiZheKouURL);
		RequestParams params=new RequestParams();
		params.put("uname", username);
		HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = new String(responseBody);
				try {
					JSONArray jsonData = new JSONArray(res);
				
					// Each tier's three fields are read as strings; a missing key throws, leaving
					// earlier tiers in the list.
					for(int i=0;i<jsonData.length();i++){
						JSONObject contentDetail=(JSONObject) jsonData.get(i);
						HashMap<String,String> map=new HashMap<String,String>();
						map.put("top_price", contentDetail.getString("top_price"));
						map.put("back", contentDetail.getString("back"));
						map.put("id", contentDetail.getString("id"));
						priceDataArray.add(map);
					}
					
					// Shows the first tier by default; an empty array throws here, caught below,
					// and the wheel keeps its placeholder.
					String top=priceDataArray.get(0).get("top_price");
					String back=priceDataArray.get(0).get("back");
					String s="充"+top+"元 (送"+back+")";
					if(back.equals("0"))s="充"+top+"元";
					TextView backPrice=(TextView)findViewById(R.id.backPrice);
					backPrice.setText(s);
					
					 ArrayList<String> priceLabels = new ArrayList<String>();
					 
					// Labels follow the list order so wheel position and list index match.
					for(int i=0;i<priceDataArray.size();i++){
						String top1=priceDataArray.get(i).get("top_price");
						String back1=priceDataArray.get(i).get("back");
						String s1="充"+top1+"元 (送"+back1+")";
						if(back1.equals("0")){
							s1="充"+top1+"元";
						}
						priceLabels.add(s1);
					}
					setNumericWheelAdapter(priceLabels);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("解析错误","解析错误");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
		    	showMessge("网络连接失败");
			}	
		});
	}
	
	public void showMessge(String message){
		// Dialog with an empty title and no buttons, used for network and parse messages.
		AlertDialog alertDialog = new AlertDialog.Builder(this).
			    setTitle("").  
			    setMessage(message).  
			    show();
	}
}
