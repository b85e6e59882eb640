/*
 * Builds a fixed six-row password reset form inside a ForgetActivity. The rows are a spacer, phone
 * input, verification code input with a request button, spacer, new password input and a confirm
 * button. getView hands each created field and the code button to the activity's fields. Text
 * watchers copy every change into the activity's phone, verify and pwd strings, so the activity
 * reads input without querying views. The two buttons call getVerify and submitForget on the
 * activity, and the constructor cast throws if the context is not a ForgetActivity.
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

import com.teltenex.laundry.ForgetActivity;
import com.teltenex.laundry.R;

public class ForgetAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ForgetActivity exActivity;
	
	public ForgetAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.exActivity = (ForgetActivity)context;
	}

	@Override
	public int getCount() {
		// The count is fixed at six to match getView's branches; position 5 falls into the final
		// else.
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
	public boolean isEnabled(int position) {
		// Whole rows never take item clicks; input goes through the fields and buttons inside
		// them.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		if (position == 0) {
			row = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (position == 1) {
			row = mInflater.inflate(R.layout.base_list_items_input, null);
			EditText contentEdit = (EditText) row.findViewById(R.id.itemContent);
			// The phone field gets a number-only keyboard.
			contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			contentEdit.setHint("输入已注册手机号");
			contentEdit.addTextChangedListener(textWatcher1);
			// The activity's reference is replaced each time this row is built, so it points at
			// the most recently built field.
			exActivity.phoneEdit = contentEdit;
		} else if (position == 2) {
			row = mInflater.inflate(R.layout.base_list_items_input_verify, null);
			EditText contentEdit = (EditText) row.findViewById(R.id.itemContent);
			contentEdit.setHint("输入验证码");
			contentEdit.addTextChangedListener(textWatcher2);
			exActivity.verifyEdit = contentEdit;
			Button itemButton = (Button) row.findViewById(R.id.itemButton);
			itemButton.setText("获取验证码");
			itemButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exActivity.getVerify();
				}
			});
			// Like the edit fields, the code button is handed to the activity so it can reach that
			// view.
			exActivity.getVerifyButton = itemButton;
		} else if (position == 3) {
			row = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (position == 4) {
			row = mInflater.inflate(R.layout.base_list_items_input_pwd, null);
			EditText contentEdit = (EditText) row.findViewById(R.id.itemContent);
			contentEdit.setHint("输入新密码");
			contentEdit.addTextChangedListener(textWatcher3);
			exActivity.pwdEdit = contentEdit;
		} else {
			row = mInflater.inflate(R.layout.base_list_items_button, null);
			Button itemButton = (Button) row.findViewById(R.id.itemButton);
			itemButton.setText("确定");
			itemButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exActivity.submitForget();
				}
			});
		}
		return row;
	}
	
	/**
	 * The three watchers are fields shared across builds. onTextChanged copies the whole current
	 * text, so each activity string matches its field after every change; the before and after
	 * hooks do nothing.
	 */
	private TextWatcher textWatcher1 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			exActivity.phone = s.toString();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher textWatcher2 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			exActivity.verify = s.toString();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher textWatcher3 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			exActivity.pwd = s.toString();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
