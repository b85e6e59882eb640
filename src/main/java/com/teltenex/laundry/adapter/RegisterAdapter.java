/*
 * Shows a fixed six-row registration form made of a phone field, a verification-code field with a
 * request button, a password field and a submit button, separated by spacer rows. Each getView
 * call hands the newly inflated input widgets to the owning RegisterActivity, and three text
 * watchers copy every edit into the activity's phone, verify and pwd fields. The activity then
 * reads those fields when its getVerify and submitRegister methods run from the two buttons.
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
import com.teltenex.laundry.RegisterActivity;

public class RegisterAdapter extends BaseAdapter {
	private RegisterActivity exActivity;
	private LayoutInflater mInflater;

	public RegisterAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// The context must be a RegisterActivity; the cast fails for any other context, and the
		// adapter writes straight into that activity's public fields.
		exActivity = (RegisterActivity) context;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		// The layout is fixed by position: 0 and 3 are spacers, 1 is the phone field, 2 is the
		// code field, 4 is the password field and 5 is the submit button.
		return 6;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (position == 0) {
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (position == 1) {
			view = mInflater.inflate(R.layout.base_list_items_input, null);
			EditText contentEditText = (EditText) view
					.findViewById(R.id.itemContent);
			contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			contentEditText.setHint("输入您的手机号");
			contentEditText.addTextChangedListener(textWatcher1);
			// Each inflation replaces the activity's reference with the newest EditText, so the
			// activity always holds the widget currently in the list.
			exActivity.phoneEdit = contentEditText;
		} else if (position == 2) {
			view = mInflater
					.inflate(R.layout.base_list_items_input_verify, null);
			EditText contentEditText = (EditText) view
					.findViewById(R.id.itemContent);
			contentEditText.setHint("输入验证码");
			contentEditText.addTextChangedListener(textWatcher2);
			exActivity.verifyEdit = contentEditText;
			Button getVerifyButton = (Button) view
					.findViewById(R.id.itemButton);
			getVerifyButton.setText("获取验证码");
			getVerifyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exActivity.getVerify();
				}
			});
			// The button is handed to the activity, so the activity can change it after a code is
			// requested.
			exActivity.getVerifyButton = getVerifyButton;
		} else if (position == 3) {
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (position == 4) {
			view = mInflater.inflate(R.layout.base_list_items_input_pwd, null);
			EditText contentEdit = (EditText) view
					.findViewById(R.id.itemContent);
			contentEdit.setHint("输入登录密码");
			contentEdit.addTextChangedListener(textWatcher3);
			exActivity.pwdEdit = contentEdit;
		} else {
			// Position 5 falls into this branch, and so would any other position not matched
			// above.
			view = mInflater.inflate(R.layout.base_list_items_button, null);
			Button itemButton = (Button) view.findViewById(R.id.itemButton);
			itemButton.setText("确定");
			itemButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exActivity.submitRegister();
				}
			});
		}
		return view;
	}

	/* EditText监听器 */
	private TextWatcher textWatcher1 = new TextWatcher() {
		// The whole current text is copied on every change, so activity.phone always matches the
		// field without waiting for focus loss or submission.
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
	/**
	 * Mirrors the phone watcher for the verification code, writing into activity.verify.
	 */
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
	/**
	 * Mirrors the phone watcher for the password, writing into activity.pwd.
	 */
	private TextWatcher textWatcher3 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			exActivity.pwd = s.toString();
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
