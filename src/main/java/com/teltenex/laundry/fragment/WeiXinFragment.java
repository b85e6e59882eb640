/*
 * Builds the app's home screen and gates it on connectivity. When offline it offers to open the
 * wireless settings, and either choice closes the host activity. When online it loads two banner
 * entries from a server and binds their images and links, and wires the service tiles to the
 * laundry-list, luxury-item, top-up and call screens. It also compares the installed versionCode
 * with a version endpoint and offers an update download. The update APK is saved to external
 * storage, with a loading popup shown during progress, and is passed to the installer only if its
 * signatures match this app's. Login state throughout is a non-empty "uname" value in the "uname"
 * preferences file.
 */
package com.teltenex.laundry.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.NoLog;
import com.teltenex.laundry.R;
import com.teltenex.laundry.gerenzhongxin.Chongzhi;
import com.teltenex.laundry.wxapi.WebActPay;
import com.teltenex.laundry.xiyilan.SheChiPin;
import com.teltenex.laundry.xiyilan.Xiyilan;
import com.teltenex.laundry.xiyilan.YiJianXiaDan;
import com.galhttprequest.GalDownLoadTask;
import com.galhttprequest.GalDownloadParams;
import com.galhttprequest.GalHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinFragment extends Fragment {

	public static final String RIGHT_CHECKED = "checked";
	public static final String LOGOUT_CHECKED = "logout";
	private RelativeLayout layout_root;
	private TextView redDot;
	BannerLayout bannerLayout;
	private ViewGroup root;
	private PopupWindow menuWindow;
    private View view;
    private View view2;
    private int version;
    /**
     * Set from the version response just before showConfirm runs; while it is empty the dialog's
     * confirm button does nothing.
     */
    private String downloadUrl = "";
	private TextView secondRtext;
	/**
	 * Replaced by the banner response in getBanner. Banner clicks read indexes 0 and 1 from it, so
	 * a click before the response arrives hits an empty array, and the JSONException is caught and
	 * printed.
	 */
	JSONArray bannerArray = new JSONArray();
	
	 /**
	  * Download callbacks post their progress here as a Bundle under key "percent"; messages are
	  * handled on the looper of the thread that created the fragment.
	  */
	 Handler updateDate = new Handler() {
	        @SuppressLint("HandlerLeak")
			@Override
	        public void handleMessage(Message msg) {
	            Bundle b = msg.getData();
	            int percent = b.getInt("percent");
	        }
	    };
	
	
	
	
	@Override
	public void onPause() {

		
		/*********验证网络状态************/
		
		if (!isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
			
		} else {
			bannerLayout.stopScroll();
		}
		
		
		
		
		super.onPause();
	}

	@Override
	public void onResume() {

		
		if (!isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
			
		} else {
			// Starts the banner only when it is not already scrolling, so resuming does not issue
			// a second start.
			if (!bannerLayout.isScrolling()) {
				bannerLayout.startScroll();
			}
		}
		

		super.onResume();

		// After the superclass has resumed, an offline device gets the settings dialog as well as
		// the toast. Both buttons finish the host activity; the positive one first opens the
		// wireless settings screen.
		if (!isNetworkAvailable(getActivity())) {
			new AlertDialog.Builder(getActivity()).setTitle("无网络连接")
			.setMessage("前往设置网络")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					//进入设置系统界面
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

					startActivity(intent);
					
					getActivity().finish();

				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getActivity().finish();
				}
			}).show();
			Toast.makeText(getActivity(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
						
		} 
		
	}

	@Override
	public void onStop() {

		
		/*********验证网络状态************/
		
		if (!isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
			
		} else {
			bannerLayout.stopScroll();
		}
		
		
		
		super.onStop();
	}

	@Override
	public void onDestroy() {

		
		if (!isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
			
		} else {
			bannerLayout.stopScroll();
		}
		
		
	
		super.onDestroy();
	}
	
	
	/**
	 * Shared by the banner click handlers: opens WebActPay with the target address in the "url"
	 * extra.
	 */
	protected void pushWeb(String url) {
		Intent login_intent = new Intent(getActivity(), WebActPay.class);			
		
		login_intent.putExtra("url", url);		
		startActivity(login_intent);
		
	}
	
	

	/**
	 * Posts with no parameters to APIbannerURL and expects a JSON array of at least two objects,
	 * each with "img" and "url". The image address is APIIMGURL plus "img", so "a.png" becomes
	 * APIIMGURL + "a.png". The banner ImageViews are found through the activity, so they must
	 * already be attached when the response arrives.
	 */
	public void getBanner(){
		
		final String url = getResources().getString(R.string.APIbannerURL);

		HTTPHelper.post(url, null, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The response can arrive after the fragment has detached; without this return,
				// getResources and findViewById would run with no activity.
				if (getActivity() == null) return;
				
				String res = new String(responseBody);
				
				try {
					
					bannerArray = new JSONArray(res);
				
					//显示banner
					DisplayMetrics dm = new DisplayMetrics();
					
					JSONObject obj = (JSONObject) bannerArray.get(0);
					
					String url = getResources().getString(R.string.APIIMGURL)+obj.getString("img");

					getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

					ImageView banner1 = (ImageView)getActivity().findViewById(R.id.banner1);
					Picasso.with(getActivity())
					.load(url)
					.into(banner1);
					
					
					// With a one-item array this get throws JSONException, which is caught, so the
					// first banner stays loaded and the second stays empty.
					JSONObject obj2 = (JSONObject) bannerArray.get(1);
					
					String url2 = getResources().getString(R.string.APIIMGURL)+obj2.getString("img");
						
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

					ImageView banner2 = (ImageView)getActivity().findViewById(R.id.banner2);
					Picasso.with(getActivity())
					.load(url2)
					.into(banner2);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
						
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (getActivity() == null) return;
				String json = responseBody == null ? "" : new String(responseBody);
				// Any failure status or transport error shows the same generic dialog; the
				// response body is not shown.
				showMessge("网络连接失败");
			}
		});
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// Inflated in both branches; when offline, the bare layout is returned with no listeners
		// and no requests made.
		final View view = inflater.inflate(R.layout.wei_xin_fragment, container,
				false);

		
		if (!isNetworkAvailable(getActivity())) {
			
			new AlertDialog.Builder(getActivity()).setTitle("无网络连接")
			.setMessage("前往设置网络")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					//进入设置系统界面
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

					startActivity(intent);
					
					getActivity().finish();

				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getActivity().finish();
				}
			}).show();
			Toast.makeText(getActivity(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
						
		} else {
						
			
			
			// The request is asynchronous, so the banner views below are wired before the response
			// fills bannerArray.
			getBanner();
			
			bannerLayout = (BannerLayout) view.findViewById(R.id.banner);
		
			bannerLayout.setOnItemClickListener(new BannerLayout.OnItemClickListener() {
				@Override
				public void onClick(int index, View childview) {
			
					// Index 0 opens the first entry's "url"; every other index opens the second
					// entry's.
					if(index==0){
						//按键1点击事件
						
							try {
								JSONObject obj2 = (JSONObject) bannerArray.get(0);
								pushWeb((String)obj2.get("url"));
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
										
					}else {
						//按键2点击事件
						
						try {
							JSONObject obj2 = (JSONObject) bannerArray.get(1);
							pushWeb((String)obj2.get("url"));
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			});
			
	
				
			view.findViewById(R.id.chengshi).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			
			view.findViewById(R.id.fuwuquyu).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent login_intent = new Intent(getActivity(), WebActPay.class);			
					login_intent.putExtra("url", "http://www.laundry-service.example/app/district.htm");
					startActivity(login_intent);
					
				}
			});
			
			

			LinearLayout yijianxiadan = (LinearLayout) view.findViewById(R.id.yijianxiadan);
			
			yijianxiadan.setOnClickListener(new OnClickListener() {
				// The preferences object is fetched once, when the listener is created, but
				// getString reads the current value on every click, so a later login is seen.
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("uname",
						Activity.MODE_PRIVATE);
				@Override
				public void onClick(View v) {
					
					// 获取本地用户名
					String uname = sharedPreferences.getString("uname", ""); 
					// An empty user name means not logged in, the same rule as isLogin, and sends
					// the user to NoLog instead of YiJianXiaDan.
					if("".equals(uname)){
						
						Intent login_intent = new Intent(getActivity(), NoLog.class);
						startActivity(login_intent);
					}else{
												
						Intent login_intent = new Intent(getActivity(), YiJianXiaDan.class);
						startActivity(login_intent);
					}
					
		
				}
			});
			
			
			FrameLayout andaixi = (FrameLayout) view.findViewById(R.id.andaixi);
			andaixi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					
					// All Xiyilan tiles pass the same four string extras and differ only in their
					// values: this tile sets "andaixi" to "yes", anjianxi sets all flags to "no"
					// with "Item" "0", xixie uses "Item" "3", chaunglian uses "Item" "4", and
					// jingxi sets "jingxi" to "yes".
					Intent login_intent = new Intent(getActivity(), Xiyilan.class);
					
					login_intent.putExtra("andaixi", "yes");
					login_intent.putExtra("Item", "0");
					login_intent.putExtra("jingxi", "no");
					login_intent.putExtra("shechipin", "no");
					
					startActivity(login_intent);

				}
			});
			
			FrameLayout anjianxi = (FrameLayout) view.findViewById(R.id.anjianxi);
			anjianxi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					
					Intent login_intent = new Intent(getActivity(), Xiyilan.class);
					
					login_intent.putExtra("andaixi", "no");
					login_intent.putExtra("Item", "0");
					login_intent.putExtra("jingxi", "no");
					login_intent.putExtra("shechipin", "no");
					
					startActivity(login_intent);

				}
			});
			
			FrameLayout xixie = (FrameLayout) view.findViewById(R.id.xixie);
			xixie.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					
					Intent login_intent = new Intent(getActivity(), Xiyilan.class);
					
					login_intent.putExtra("andaixi", "no");
					login_intent.putExtra("Item", "3");
					login_intent.putExtra("jingxi", "no");
					login_intent.putExtra("shechipin", "no");
					
					startActivity(login_intent);

				}
			});
			
			
			FrameLayout chaunglian = (FrameLayout) view.findViewById(R.id.chaunglian);
			chaunglian.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					
					Intent login_intent = new Intent(getActivity(), Xiyilan.class);
					
					login_intent.putExtra("andaixi", "no");
					login_intent.putExtra("Item", "4");
					login_intent.putExtra("jingxi", "no");
					login_intent.putExtra("shechipin", "no");
					
					startActivity(login_intent);

				}
			});
			
			FrameLayout jingxi = (FrameLayout) view.findViewById(R.id.jingxi);
			jingxi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					
					Intent login_intent = new Intent(getActivity(), Xiyilan.class);
					
					login_intent.putExtra("andaixi", "no");
					login_intent.putExtra("Item", "0");
					login_intent.putExtra("jingxi", "yes");
					login_intent.putExtra("shechipin", "no");
					
					startActivity(login_intent);

				}
			});
			
			FrameLayout shechipin = (FrameLayout) view.findViewById(R.id.shechipin);
			shechipin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					
					// Unlike the other tiles, SheChiPin is started with no extras.
					Intent login_intent = new Intent(getActivity(), SheChiPin.class);
					
					startActivity(login_intent);

				}
			});
			
			
			view.findViewById(R.id.chongzhi).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// 判断登录
				

					if (isLogin()) {
						Intent login_intent = new Intent(getActivity(), Chongzhi.class);
						startActivity(login_intent);
					} else {
						// 如果没有登录跳转登录活动
						Intent login_intent = new Intent(getActivity(), NoLog.class);
						startActivity(login_intent);
					}
					
				}
			});
			
		

			view.findViewById(R.id.dianhua).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					//AlertDialog.Builder 是AlertDialog.java 的内部类
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
					     //设置title和内容
							.setTitle("拨打客服电话")
							.setMessage("4000000000")						
							//创建一个"Yes"按钮
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dilog, int which) {
								Intent intent = new Intent();
								// ACTION_CALL places the call at once instead of opening the
								// dialer, which requires the CALL_PHONE permission.
								intent.setAction(Intent.ACTION_CALL);
								String phoneString = "4000000000";
								
								intent.setData(Uri.parse("tel:"+phoneString));
								startActivity(intent);
							}
					     }).setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
					}).show();

				}

			});
		
		
			try {
				PackageManager packageManager = getActivity().getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(),0);
				// The installed versionCode is the baseline the server's "code" is compared
				// against.
				version = packageInfo.versionCode;
				
				
				
				final String url = getResources().getString(R.string.APIversionURL);

				RequestParams rp = new RequestParams();
			
				HTTPHelper.post(url, null, new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (getActivity() == null) return;
						
						String res = new String(responseBody);
						
						try {
							
							// The response must be an object whose "list" object holds "code",
							// "url" and "content". A missing key throws JSONException, which is
							// caught, so no prompt appears.
							JSONObject json = new JSONObject(res);
							JSONObject jsonDataa = (JSONObject) json.get("list");
							
							// "code" is read as a double, so code 12 against version 11 compares
							// 12.0 > 11 and prompts, while an equal code does not.
							if(jsonDataa.getDouble("code")>version){
								
								downloadUrl = jsonDataa.getString("url");
								showConfirm(jsonDataa.getString("content"));
							}
						
									
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
								
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (getActivity() == null) return;
						String json = responseBody == null ? "" : new String(responseBody);
						showMessge("网络连接失败");
					}
				});
			
			
			} catch (NameNotFoundException e) {
				// Only reached if the package manager cannot find this app's own package; in that
				// case the version request is never sent.
				e.printStackTrace();
				showMessge("网接失败");
			}	
			
				
			
			
			
		}
		return view;
	}
	
	
	/**
	 * Reads the stored user name each call, so the result tracks logins and logouts written to the
	 * same preferences file.
	 */
	public boolean isLogin(){
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("uname",
				Activity.MODE_PRIVATE); 
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
	
		//判断是否登录
	
		// 获取本地用户名
		String uname = sharedPreferences.getString("uname", ""); 
		return !"".equals(uname);
	
	}
	
	/**
	 * Creates a new full-screen PopupWindow anchored to the activity's layout_root on every call
	 * and overwrites menuWindow, which is why the progress callback checks isShowing before
	 * calling it.
	 */
	private void showLoading(String tips) {
		root = (ViewGroup) getActivity().findViewById(R.id.layout_root);
		view2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading, null);
		view2.findViewById(R.id.recorder_ring).setVisibility(View.VISIBLE);
		secondRtext = (TextView)view2.findViewById(R.id.secondR);
		secondRtext.setText(tips);
		menuWindow = new PopupWindow(view2, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		menuWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
		menuWindow.setOutsideTouchable(false);
	}
	/**
	 * Dismisses only the popup currently held in menuWindow; a null field means none has been
	 * shown yet.
	 */
	private void hideLoading(){
		if(menuWindow != null){
			menuWindow.dismiss();
		}
		
	}
	
	
	/**
	 * The dialog cannot be dismissed with back. Confirming starts the download, and cancelling
	 * finishes the host activity, so declining the update closes the screen.
	 */
	private void showConfirm (String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("软件升级");
		builder.setMessage(content);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				if(!downloadUrl.equals("")){
					// The target path is fixed, so each update overwrites the same file. mkdirs
					// creates the parent directories first; createNewFile returning false for an
					// existing file is ignored.
					File file =new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/laundryapp/update/laundry.apk");  
					
					File fileParent = new File(file.getParent());
					fileParent.mkdirs();
					// An IOException while creating the file is caught and printed, and no
					// download starts.
					try {
						file.createNewFile();
						GalDownloadParams params = new GalDownloadParams (
								downloadUrl,
								"洗衣管家", 
								file.getAbsolutePath(), 
								getActivity(), 
								1000);
						GalHttpRequest.startDownLoadFile(getActivity(), params, new GalDownLoadTask.GalDownLoadTaskListener() {
							@Override
							public void onLoadFinish(
									Context context,
									GalDownloadParams downloadParams) {
								
								// The popup is hidden before the check, so a rejected file also
								// clears the loading screen.
								hideLoading();
								// 下载完成后打开安装包
								File f=new File(downloadParams.getFileName());  
								// A file whose package name or signatures differ from this app's
								// is deleted and never handed to the installer.
								if (!isSignedLikeThisApp(f.getAbsolutePath())) {
									f.delete();
									return;
								}
				                // FLAG_ACTIVITY_NEW_TASK lets the installer start from this
				                // callback's context; the APK MIME type routes the file URI to the
				                // package installer.
				                Intent intent = new Intent();
				                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                intent.setAction(Intent.ACTION_VIEW);
				                intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
				                startActivity(intent);
							}
							@Override
							public boolean onLoadFileExisting(
									Context context,
									GalDownloadParams downloadParams) {
								// Reports zero progress to the handler when the library finds the
								// target file already present.
								Message msg = new Message();
					            Bundle b = new Bundle();// 存放数据
					            b.putInt("percent", 0);
					            msg.setData(b);
					           updateDate.sendMessage(msg);

								return false;
							}
							@Override
							public void onLoadProgress(
									Context context,
									GalDownloadParams downloadParams,
									int percent, 
									long currentLength, 
									int speed) {
								
								Message msg = new Message();
					            Bundle b = new Bundle();// 存放数据
					            b.putInt("percent", percent);
					            msg.setData(b);
					            updateDate.sendMessage(msg);
					            // The popup is created on the first progress report and recreated
					            // on a later report if it was dismissed in between.
					            if (menuWindow == null || !menuWindow.isShowing()) showLoading("正在下载...");
							}
							@Override
							public void onLoadFailed(
									Context context,
									GalDownloadParams downloadParams, 
									int errCode) {
								// Failure and cancel both just remove the popup; the partly
								// written file is left in place.
								hideLoading();
							}
							@Override
							public void onLoadCancel(
									Context context,
									GalDownloadParams downloadParams) {
								
								hideLoading();
							}
						});
						
					} catch (IOException e) {
						e.printStackTrace();
					}
						
		            
				}
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Returns false if the archive can't be parsed, has no signatures or names another package.
	 * Otherwise it compares with the installed signatures using Arrays.equals, so count and order
	 * must match exactly.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = getActivity().getPackageManager();
		String packageName = getActivity().getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Returns true at the first network in any CONNECTED state, logging each entry's state and
	 * type to stdout until then; a missing service or an empty list gives false.
	 */
	public boolean isNetworkAvailable(Activity activity)
    {  
        Context context = activity.getApplicationContext();  
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）  
        ConnectivityManager connectivityManager = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {  
            return false;  
        } else {  
            // 获取网络连接管理的对象  
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();//网络信息
            if (info != null && info.length > 0) {  
                for (int i = 0; i < info.length; i++) {  
                    System.out.println(i + "===状态===" + info[i].getState());  
                    System.out.println(i + "===类型===" + info[i].getTypeName());  
                    // 判断当前网络状态是否为连接状态  
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
                        return true;  
                    }  
                }  
            }  
        }  
        return false;  
    }  
	
	
	
	/**
	 * Shows a dialog with an empty title and no buttons; it stays until the user dismisses it, for
	 * example with back.
	 */
	public void showMessge(String msg){
		
		new AlertDialog.Builder(getActivity()).setTitle("")
		.setMessage(msg)
		.show();
		
	}
	
	
	
}
