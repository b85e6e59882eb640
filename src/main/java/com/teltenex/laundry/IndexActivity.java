/*
 * Builds the home screen: an ad banner loaded from the server, two columns of buttons sized from
 * the screen width, and links to an about page and to customer service. The getAD reply sets the
 * banner image through FinalBitmap and stores the ad link that the banner button later opens in
 * WebActivity. Each clothing-category button carries a numeric tag that AddOnClickListener turns
 * into the "cid" extra for ClothesActivity. The phone button fetches the number on each tap and
 * only then shows a dialog that places the call.
 */
package com.teltenex.laundry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.teltenex.laundry.common.CommonActivity;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.teltenex.laundry.utils.ViewUtils;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends CommonActivity {
	/**
	 * Starts empty, so taps on the banner before the getAD reply arrives, or after it failed, open
	 * nothing.
	 */
	private String adUrl = "";                // 广告链接
	private FinalBitmap fb;                   // FinalBitmap 图片加载模块
	private ImageView   adImage;              // 广告图片
	/**
	 * Kept in a field so the dialog's call listener can read the number from the latest getPhone
	 * reply.
	 */
	private String servicePhone;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.index);

	    showTitle("洗衣管家");
	    
	    fb = FinalBitmap.create(this);

		adImage = (ImageView) findViewById(R.id.adImage);
		Button adButton = (Button) findViewById(R.id.adButton);
	    
		adButton.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  if(adUrl.length() > 0){
		    		  Intent intent = new Intent(IndexActivity.this, WebActivity.class);
		    		  intent.putExtra("url", adUrl);
		    		  intent.putExtra("title","洗衣管家");
		    		  startActivity(intent);
		    	  }
		      }
		  });
		
		HTTPUtils.get("getAD&device_id="+this.getDeviceId_2(), null, new MineAsyncHttpResponseHandle() {
	        @Override
	        public void onSuccess(String response) {
                try {
                	JSONObject jsonData = new JSONObject(response);
                	
                	// The image is set before the link is read. If "src" is missing, the banner
                	// stays blank and adUrl stays empty. If only "url" is missing, the image still
                	// shows but tapping it does nothing.
                	fb.display(adImage, jsonData.getString("src"));
                    adUrl = jsonData.getString("url");
			    } catch (JSONException e) {
				    e.printStackTrace();
			    }
	        }
	        @Override
	        public void onFailure(Throwable arg0, String arg1) {
	        	super.onFailure(arg0,arg1);
	        }
	    });
		
		LinearLayout layout_left = (LinearLayout) findViewById(R.id.layout_left);
		LinearLayout layout_right = (LinearLayout) findViewById(R.id.layout_right);
	    
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		// The screen width in pixels drives every button height and padding below, so the layout
		// scales with the device.
		int width = wm.getDefaultDisplay().getWidth();
		
	    //布局
	    int rate = 150; // 长度比例
	    // Width of one column: the screen width minus a 20 dp margin, halved. For a 1080 px screen
	    // where dip2px returns 60, width_need is (1080-60)/2 = 510.
	    int width_need = (width-ViewUtils.dip2px(this, 20))/2;
	    
	    // Heights are fractions of width_need in units of 1/rate. Multiplying before dividing
	    // keeps integer division from truncating a ratio like 125/150 to zero. With width_need
	    // 510: params125 = 510*125/150 = 425, params75 = 255, params96 = 326 and params50 = 170.
	    LayoutParams params125 =new LayoutParams(LayoutParams.FILL_PARENT,width_need*(rate-25)/rate);
	    LayoutParams params75 =new LayoutParams(LayoutParams.FILL_PARENT,width_need*(rate-75)/rate);
	    LayoutParams params96 =new LayoutParams(LayoutParams.FILL_PARENT,width_need*(rate-54)/rate);
	    LayoutParams params50 =new LayoutParams(LayoutParams.FILL_PARENT,width_need*(rate-100)/rate);
	    // Spacer heights after truncation, for width_need 510: params4 = 2040/150 = 13 and
	    // params10 = 5100/150 = 34.
	    LayoutParams params4 =new LayoutParams(LayoutParams.FILL_PARENT,width_need*4/rate);
	    LayoutParams params10 =new LayoutParams(LayoutParams.FILL_PARENT,width_need*10/rate);
		
	    Button add1Button = new Button(this);
	    // Left padding pushes the label past the left part of the background: 510*85/150 = 289 px
	    // for width_need 510.
	    add1Button.setPadding(width_need*(rate-65)/rate, 0, 0, 0);
	    add1Button.setBackgroundResource(R.drawable.index_btn1);
	    add1Button.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
	    add1Button.setTextColor(getResources().getColorStateList(R.color.white));
	    add1Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20); 
	    add1Button.setText("上装");
	    // Tags must be numeric strings, because AddOnClickListener parses them with
	    // Integer.valueOf when the button is tapped.
	    add1Button.setTag("1");
	    add1Button.setOnClickListener(new AddOnClickListener());
	    
	    layout_left.addView(add1Button,params125);
	    TextView add1Text = new TextView(this);  
	    // Empty TextViews serve only as vertical gaps between the buttons in a column.
	    layout_left.addView(add1Text,params4);
	    
	    Button add2Button = new Button(this);
	    // Left and top padding place this label near the top-left corner, matching
	    // Gravity.TOP|Gravity.LEFT: 68 px and 51 px for width_need 510.
	    add2Button.setPadding(width_need*20/rate, width_need*15/rate, 0, 0);
	    add2Button.setBackgroundResource(R.drawable.index_btn2);
	    add2Button.setGravity(Gravity.TOP|Gravity.LEFT);
	    add2Button.setTextColor(getResources().getColorStateList(R.color.white));
	    add2Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20); 
	    add2Button.setText("皮质类");
	    add2Button.setTag("3");
	    add2Button.setOnClickListener(new AddOnClickListener());
	    
	    layout_left.addView(add2Button,params125);
	    TextView add2Text = new TextView(this);  
	    layout_left.addView(add2Text,params10);
	    
	    Button aboutButton = new Button(this);
	    aboutButton.setBackgroundResource(R.drawable.index_btn_bg);
	    aboutButton.setGravity(Gravity.CENTER);
	    aboutButton.setTextColor(getResources().getColorStateList(R.color.font_index_btn));
	    aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16); 
	    aboutButton.setText("关于洗衣管家");
	    aboutButton.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  Intent intent = new Intent(IndexActivity.this, WebActivity.class);
	    		  // Opens a fixed page address, unlike the banner, whose link comes from the
	    		  // server.
	    		  intent.putExtra("url", "http://www.laundryapp.example/app/about.htm");
	    		  intent.putExtra("title","关于洗衣管家");
	    		  startActivity(intent);
		      }
		  });
	    
	    layout_left.addView(aboutButton,params50);
	    
	    Button add3Button = new Button(this);
	    add3Button.setPadding(width_need*30/rate, 0, 0, 0);
	    add3Button.setBackgroundResource(R.drawable.index_btn3);
	    add3Button.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
	    add3Button.setTextColor(getResources().getColorStateList(R.color.white));
	    add3Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20); 
	    add3Button.setText("下装");
	    add3Button.setTag("2");
	    add3Button.setOnClickListener(new AddOnClickListener());
	    
	    layout_right.addView(add3Button,params75);
	    TextView add3Text = new TextView(this);  
	    layout_right.addView(add3Text,params4);
	    
	    Button add4Button = new Button(this);
	    // Padding goes on the right here because this label is aligned to the right edge.
	    add4Button.setPadding(0, 0, width_need*30/rate, 0);
	    add4Button.setBackgroundResource(R.drawable.index_btn4);
	    add4Button.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
	    add4Button.setTextColor(getResources().getColorStateList(R.color.white));
	    add4Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20); 
	    add4Button.setText("鞋类");
	    add4Button.setTag("76");
	    add4Button.setOnClickListener(new AddOnClickListener());
	    
	    layout_right.addView(add4Button,params75);
	    TextView add4Text = new TextView(this);  
	    layout_right.addView(add4Text,params4);
	    
	    Button add5Button = new Button(this);
	    add5Button.setPadding(width_need*30/rate, 0, 0, 0);
	    add5Button.setBackgroundResource(R.drawable.index_btn5);
	    add5Button.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
	    add5Button.setTextColor(getResources().getColorStateList(R.color.white));
	    add5Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20); 
	    add5Button.setText("其他");
	    add5Button.setTag("4");
	    add5Button.setOnClickListener(new AddOnClickListener());
	    
	    layout_right.addView(add5Button,params96);
	    TextView add5Text = new TextView(this);  
	    layout_right.addView(add5Text,params10);
	    
	    Button phoneButton = new Button(this);
	    phoneButton.setBackgroundResource(R.drawable.index_btn_bg);
	    phoneButton.setGravity(Gravity.CENTER);
	    phoneButton.setTextColor(getResources().getColorStateList(R.color.font_index_btn));
	    phoneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16); 
	    phoneButton.setText("客服电话");
	    phoneButton.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  // The number is requested on every tap rather than cached, so a changed number
		    	  // shows up without restarting.
		    	  showLoading("正在加载...");
		    	  
		    	  HTTPUtils.get("getPhone&device_id="+getDeviceId_2(), null, new MineAsyncHttpResponseHandle() {
		              @Override
		              public void onSuccess(String response) {
		            	hideLoading();
		              	JSONObject jsonData;
		  				try {
		  					jsonData = new JSONObject(response);
		  					servicePhone = jsonData.getString("phone");
			            	  
			            	AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
			            	builder.setTitle("拨打电话");
			            	builder.setMessage(servicePhone);
			            	builder.setCancelable(false);
			            	builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {    
			                      public void onClick(DialogInterface dialog, int id) {
			                    	  // ACTION_CALL places the call directly and needs the
			                    	  // CALL_PHONE permission; the dialog around it is the only
			                    	  // confirmation step.
			                    	  Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+servicePhone));
				                      startActivity(intent);
			                      }
			                  });
			            	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			            	      public void onClick(DialogInterface dialog, int which) {
			            	      }
			            	});
			            	AlertDialog alert = builder.create();
			            	alert.show();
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
		  });
	    
	    layout_right.addView(phoneButton,params50); 
	    
	    TextView add6Text = new TextView(this);  
	    // A final empty spacer at the bottom of the right column.
	    layout_right.addView(add6Text,params50);
	}
	
	/**
	 * Shared by all category buttons; the tapped view's tag decides which category ClothesActivity
	 * opens with.
	 */
	class AddOnClickListener implements OnClickListener{
	    @Override
	    public void onClick(View v) {
	    	Intent intent = new Intent(IndexActivity.this, ClothesActivity.class);
	    	// cid is sent as an int extra, the same way LaundryActivity's add button sends 0.
	    	intent.putExtra("cid", Integer.valueOf((String)v.getTag()));
	    	startActivity(intent);
		}
	}
}
