/*
 * Hosts four tabs switched by a row of radio buttons, and registers itself on Global so other
 * screens can call checkRedDot, turnToLaundry and turnToIndex. At start it asks the server for a
 * version number and, when it exceeds this package's versionCode, offers an update that downloads
 * the package to external storage. Download progress reaches the updateDate handler as a percent,
 * which opens or updates a full-screen loading popup. When the download finishes the package name
 * and signatures are compared with the installed app and only a match opens the system installer.
 * A red dot over the second tab is shown while the shared laundry list is non-empty.
 */
package com.teltenex.laundry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltenex.laundry.application.Global;
import com.teltenex.laundry.utils.HTTPUtils;
import com.teltenex.laundry.utils.MineAsyncHttpResponseHandle;
import com.teltenex.laundry.utils.ShortCutUtils;
import com.teltenex.laundry.utils.ViewUtils;
import com.galhttprequest.GalDownLoadTask;
import com.galhttprequest.GalDownloadParams;
import com.galhttprequest.GalHttpRequest;
import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tabs
 * 
 */
@SuppressLint("HandlerLeak")
public class MainTabsActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Tags used both when the tabs are added and when a tab is selected, so both places must use
	 * the same constant.
	 */
	private static final String A_TAB = "A_TAB";
	private static final String B_TAB = "B_TAB";
	private static final String C_TAB = "C_TAB";
	private static final String D_TAB = "D_TAB";
	private TabHost mTabHost;
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;
	private View view;
	/**
	 * Created by showLoading and reused by updateDate and hideLoading; hideLoading tolerates a
	 * null window.
	 */
	private PopupWindow menuWindow;
	private TextView secondRtext;
	private ViewGroup root;
	private int version;
	/**
	 * Stays empty until the server reports a newer version, and the update dialog's confirm does
	 * nothing while it is empty.
	 */
	private String downloadUrl = "";
	private Global global;
	private RelativeLayout layout_root;
	private TextView redDot;

	public static final String RIGHT_CHECKED = "checked";
	public static final String LOGOUT_CHECKED = "logout";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);

		mAIntent = new Intent(this, IndexActivity.class);
		mBIntent = new Intent(this, LaundryActivity.class);
		mCIntent = new Intent(this, UcenterActivity.class);
		mDIntent = new Intent(this, SettingActivity.class);

		((RadioButton) findViewById(R.id.radio_button0))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button1))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button2))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button3))
				.setOnCheckedChangeListener(this);
		// mTabHost must exist before any radio button check reaches onCheckedChanged, so the tabs
		// are built before radio_button0 is checked.
		setupIntent();
		RadioButton radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button0.setChecked(true);
		// Needed by createRedDot at the end of onCreate, which adds the dot to this layout.
		layout_root = (RelativeLayout) findViewById(R.id.layout_root);

		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		// Loads cookies saved by an earlier login, so requests keep the U cookie across restarts
		// until LoginActivity installs a fresh store.
		HTTPUtils.client.setCookieStore(myCookieStore);

		global = (Global) this.getApplicationContext();
		// Lets LaundryNumActivity reach checkRedDot through Global after it edits the list.
		global.setMaintabs(this);

		// 检查更新版本
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			version = packInfo.versionCode;
			HTTPUtils.get("version", null, new MineAsyncHttpResponseHandle() {
				@Override
				public void onSuccess(String msg) {
					try {
						JSONObject jsonData = new JSONObject(msg);
						int versionServer = jsonData.getInt("version");
						// Only a strictly greater server version prompts; an equal or lower one,
						// or unparseable JSON, leaves the user undisturbed.
						if (versionServer > version) {
							downloadUrl = jsonData.getString("url");
							showConfirm(jsonData.getString("content"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// 添加快捷方式
		ShortCutUtils.addShortCut(this);

		// createRedDot must run first because checkRedDot dereferences redDot.
		createRedDot();
		checkRedDot();
	}

	// 创建红点
	private void createRedDot() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Places the dot about 40% across the screen plus 5 dp; multiplying before dividing keeps
		// precision, for example a 725 px width gives 725*4/10 = 290 px, whereas 725/10*4 would
		// give 288 px.
		int left_need = width * 4 / 10 + ViewUtils.dip2px(this, 5);
		int bottom_need = ViewUtils.dip2px(this, 38);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewUtils.dip2px(this, 8), ViewUtils.dip2px(this, 8));
		// With ALIGN_PARENT_BOTTOM the 38 dp bottom margin lifts the 8 dp dot above the bottom
		// edge.
		params.setMargins(left_need, 0, 0, bottom_need);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		redDot = new TextView(this);
		redDot.setBackgroundResource(R.drawable.shape_red_dot);
		// Hidden until checkRedDot decides from the list size.
		redDot.setVisibility(View.GONE);
		layout_root.addView(redDot, params);
	}

	// 判断显示红点
	public void checkRedDot() {
		// Any entry counts, whatever its num value.
		if (global.getLaundryData().size() > 0) {
			redDot.setVisibility(View.VISIBLE);
		} else {
			redDot.setVisibility(View.GONE);
		}
	}

	// 显示对话框确认
	private void showConfirm(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件升级");
		builder.setMessage(msg);
		// Not cancelable, so the user must choose one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (!downloadUrl.equals("")) {
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					// Each download writes to the same fixed path; createNewFile does not fail
					// when the file already exists.
					File file = new File(path + "/doudou/update/laundry.apk");
					File fileParent = new File(file.getParent());
					fileParent.mkdirs();
					try {
						file.createNewFile();
						GalDownloadParams params = new GalDownloadParams(
								downloadUrl, "洗衣管家", file.getAbsolutePath(),
								MainTabsActivity.this, 1000);
						GalHttpRequest.startDownLoadFile(
								MainTabsActivity.this, params,
								new GalDownLoadTask.GalDownLoadTaskListener() {
									@Override
									public void onLoadProgress(Context context,
											GalDownloadParams params,
											int nPercent, long progressSize,
											int nSpeed) {
										Message msg = new Message();
										Bundle b = new Bundle();
										b.putInt("percent", nPercent);
										msg.setData(b);
										// Progress is posted through updateDate rather than
										// touching views here, so the popup is changed on the
										// thread that built this activity.
										updateDate.sendMessage(msg);
									}

									@Override
									public void onLoadFinish(Context context,
											GalDownloadParams params) {
										hideLoading();
										File f = new File(params.getFileName());
										// A package whose name or signatures differ from the
										// installed app is deleted and the installer is never
										// opened.
										if (!isSignedUpdate(f)) {
											f.delete();
											return;
										}
										Intent intent = new Intent();
										// NEW_TASK lets the installer start as its own task from
										// this callback.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setAction(android.content.Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.fromFile(f),
												"application/vnd.android.package-archive");
										startActivity(intent);
									}

									@Override
									public boolean onLoadFileExisting(
											Context context,
											GalDownloadParams params) {
										Message msg = new Message();
										Bundle b = new Bundle();
										// Sending 0 makes updateDate open the loading popup, the
										// same as the start of a fresh download.
										b.putInt("percent", 0);
										msg.setData(b);
										updateDate.sendMessage(msg);
										return false;
									}

									@Override
									public void onLoadFailed(Context context,
											GalDownloadParams params,
											int nCode) {
										// Failed and cancelled downloads only close the popup and
										// show no message.
										hideLoading();
									}

									@Override
									public void onLoadCancel(Context context,
											GalDownloadParams params) {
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
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showLoading(String msg) {
		root = (ViewGroup) findViewById(R.id.layout_root);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Each call inflates a new view and popup and replaces the fields, so only the latest
		// window can be dismissed by hideLoading.
		this.view = layoutInflater.inflate(R.layout.loading, null);
		this.view.findViewById(R.id.recorder_ring).setVisibility(View.VISIBLE);
		secondRtext = (TextView) view.findViewById(R.id.secondR);
		secondRtext.setText(msg);
		menuWindow = new PopupWindow(this.view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		menuWindow.showAtLocation(this.root, Gravity.CENTER, 0, 0);
		menuWindow.setOutsideTouchable(false);
	}

	private void hideLoading() {
		if (menuWindow != null) {
			menuWindow.dismiss();
		}
	}

	// 校验安装包与当前应用的包名和签名一致
	private boolean isSignedUpdate(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// A null result means the file could not be read as a package; no signatures or a
		// different package name also count as a mismatch.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same number of signatures, equal in the same order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	Handler updateDate = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int percent = msg.getData().getInt("percent");
			// A 0 opens the popup unless one is showing; any other percent updates its text.
			if (percent == 0 && (menuWindow == null || !menuWindow.isShowing())) { // 开始下载
				showLoading("开始下载...");
			} else {
				// secondRtext is set only by showLoading, so a 0 must arrive before any other
				// percent.
				secondRtext.setText("已下载" + percent + "%...");
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button being unchecked also fires this listener; only the newly checked one switches
		// tabs.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				mTabHost.setCurrentTabByTag(A_TAB);
				break;
			case R.id.radio_button1:
				mTabHost.setCurrentTabByTag(B_TAB);
				break;
			case R.id.radio_button2:
				mTabHost.setCurrentTabByTag(C_TAB);
				break;
			case R.id.radio_button3:
				mTabHost.setCurrentTabByTag(D_TAB);
				break;
			}
		}
	}

	// 显示对话框提示
	public void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// 跳转到洗衣服务页面
	public void turnToLaundry() {
		// The explicit setCurrentTabByTag switches the tab even if the button was already checked
		// and no change event fires.
		RadioButton radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		RadioButton radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button0.setChecked(false);
		radio_button1.setChecked(true);
		mTabHost.setCurrentTabByTag(B_TAB);
	}

	// 跳转到首页
	public void turnToIndex() {
		// Mirrors turnToLaundry, selecting the first tab and clearing the second button.
		RadioButton radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		RadioButton radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button0.setChecked(true);
		radio_button1.setChecked(false);
		mTabHost.setCurrentTabByTag(A_TAB);
	}

	private void setupIntent() {
		mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec(A_TAB, R.string.main_1,
				R.drawable.icon_1_n, mAIntent));
		mTabHost.addTab(buildTabSpec(B_TAB, R.string.main_2,
				R.drawable.icon_2_n, mBIntent));
		mTabHost.addTab(buildTabSpec(C_TAB, R.string.main_3,
				R.drawable.icon_3_n, mCIntent));
		mTabHost.addTab(buildTabSpec(D_TAB, R.string.main_4,
				R.drawable.icon_4_n, mDIntent));
	}

	/**
	 * The tag given here is the key later passed to setCurrentTabByTag.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}
}
