/*
 * Lets the user edit the pickup and delivery address and returns it to the caller. The "address"
 * extra prefills the field with the cursor placed after it. Save hands the text back in the same
 * intent with RESULT_OK, and an empty field is refused with a dialog.
 */
package com.teltenex.laundry;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.teltenex.laundry.common.CommonActivity;

public class OrderAddressActivity extends CommonActivity {
	private EditText addressEdit;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.order_address);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		intent = this.getIntent();
		String address = intent.getExtras().getString("address");
		// Setting RESULT_CANCELED first means that leaving by Back reports a cancel instead of a
		// result.
		this.setResult(RESULT_CANCELED, intent);
		
		addressEdit = (EditText) this.findViewById(R.id.address);
		addressEdit.setHint("请输入取/送衣物的地址");// 提示
		addressEdit.setText(address);
		Editable etext = addressEdit.getText();
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			Selection.setSelection(spanText, etext.length());
		}
		
		this.showTitle("取/送地址");
		this.showBackButton();

		Button rightButton = (Button) this.findViewById(R.id.rightButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("保存");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (addressEdit.getText().toString().length() > 0) {
					intent.putExtra("address", addressEdit.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showDialog("请输入取/送衣物的地址");
				}
			}
		});
	}
}
