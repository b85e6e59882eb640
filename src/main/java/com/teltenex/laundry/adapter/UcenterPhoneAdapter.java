/*
 * A fixed four-row form for entering a new phone number: a spacer row, a numeric phone field, a
 * verification-code field with a button that requests a code, and a confirm button. Each time a
 * row is built, its input or button is stored in the hosting activity's fields. The two text
 * watchers copy every edit into the activity's phone and verify strings. The activity therefore
 * already holds the typed values when its getVerify or submitPhone method is called from a button.
 */
package com.teltenex.laundry.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.teltenex.laundry.R;
import com.teltenex.laundry.UcenterPhoneActivity;

public class UcenterPhoneAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private UcenterPhoneActivity exActivity = null;

	public UcenterPhoneAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// The cast requires the context to be an UcenterPhoneActivity; any other context throws
		// ClassCastException here.
		exActivity = (UcenterPhoneActivity) context;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row reacts to list item clicks; all interaction goes through the field and button
		// listeners set in getView.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		// convertView is never reused, so every call inflates a new row and attaches a new watcher
		// or listener; the activity's phoneEdit, verifyEdit and getVerifyButton end up pointing at
		// the most recently built views.
		if (position == 0) {
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);

		} else if (position == 1) {
			view = mInflater.inflate(R.layout.base_list_items_input, null);
			EditText contentEdit = (EditText) view
					.findViewById(R.id.itemContent);
			contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			contentEdit.setHint("输入您的新手机号码");
			contentEdit.addTextChangedListener(textWatcher1);
			exActivity.phoneEdit = contentEdit;

		} else if (position == 2) {
			view = mInflater.inflate(R.layout.base_list_items_input_verify,
					null);
			EditText contentEdit = (EditText) view
					.findViewById(R.id.itemContent);
			contentEdit.setHint("输入验证码");
			contentEdit.addTextChangedListener(textWatcher2);
			exActivity.verifyEdit = contentEdit;

			Button itemButton = (Button) view.findViewById(R.id.itemButton);
			itemButton.setText("获取验证码");
			itemButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exActivity.getVerify();

				}
			});
			exActivity.getVerifyButton = itemButton;

		} else {
			view = mInflater.inflate(R.layout.base_list_items_button, null);

			Button itemButton = (Button) view.findViewById(R.id.itemButton);
			itemButton.setText("确定");
			itemButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exActivity.submitPhone();

				}
			});
		}

		return view;
	}

	/**
	 * Field initializers run before the constructor body, but exActivity is only read when text
	 * changes, and by then the constructor has set it.
	 */
	private TextWatcher textWatcher1 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			exActivity.phone = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	private TextWatcher textWatcher2 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			exActivity.verify = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

}
