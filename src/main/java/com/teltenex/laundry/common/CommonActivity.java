/*
 * Supplies shared helpers to the native screens. These cover a per-install id kept in prefs, the
 * custom title bar's text and back button, one full-screen loading dialog, and alert dialogs that
 * can close the screen. The loading field holds at most one dialog, because showLoading dismisses
 * any earlier one first.
 */
package com.teltenex.laundry.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenex.laundry.LoginActivity;
import com.teltenex.laundry.R;

import java.util.UUID;

/**
 * Base of the native screens: title bar, loading popup, dialogs and the device id sent with
 * every request.
 */
public class CommonActivity extends Activity {
	private Dialog loading;

	// 设备号，首次使用时生成并保存
	public String getDeviceId_2() {
		// The id is created once from a random UUID with its dashes removed, giving 32 hex
		// characters, and saved. Later calls, including after a restart, return the same value.
		SharedPreferences sp = getSharedPreferences("device", MODE_PRIVATE);
		String id = sp.getString("device_id", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public void showTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		// Screens without the title view are left unchanged. showBackButton has no such check and
		// needs the leftButton view.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void showBackButton() {
		Button leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setText("返回");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showLoading(String msg) {
		// Dismissing first keeps only one loading dialog open. Otherwise the earlier dialog would
		// lose its reference and could not be hidden.
		hideLoading();
		View view = getLayoutInflater().inflate(R.layout.loading, null);
		view.findViewById(R.id.recorder_ring).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.secondR)).setText(msg);
		loading = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		loading.setContentView(view);
		// Not cancelable, so only hideLoading closes it, and each showLoading needs a later
		// hideLoading.
		loading.setCancelable(false);
		loading.show();
	}

	public void hideLoading() {
		if (loading != null) {
			loading.dismiss();
			// Cleared so a repeated hideLoading does nothing.
			loading = null;
		}
	}

	public void showDialog(String msg) {
		showDialog(msg, false);
	}

	public void showDialogFinish(String msg) {
		showDialog(msg, true);
	}

	private void showDialog(String msg, final boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		// Only the OK button closes the dialog. When finish is true, as with showDialogFinish, it
		// also finishes the activity.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (finish) {
					finish();
				}
			}
		});
		builder.create().show();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}
}
