/*
 * Builds the login screen as seven fixed list rows: a spacer, phone and password fields, a login
 * button, a forgot-password row, another spacer and a register row. Two text watchers copy every
 * change in the fields into the LoginActivity's uname and pwd fields. getView also hands the
 * EditText objects themselves to the activity, so the activity can read input without going
 * through the list. Login, the password key handler and the field references all go through the
 * context cast to LoginActivity, so the adapter works only with that activity.
 */
package com.teltenex.laundry.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltenex.laundry.LoginActivity;
import com.teltenex.laundry.R;

public class LoginAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	/**
	 * Stored as a Context and cast to LoginActivity at each use, so a different context throws
	 * ClassCastException on the first typing or click.
	 */
	private Context context;
	
	/**
	 * Updates uname on every change, so it already holds the full text when the login button is
	 * pressed.
	 */
	private TextWatcher textWatcher1 = new TextWatcher()
    {    
        @Override    
        public void afterTextChanged(Editable s){    
        }

        @Override    
        public void beforeTextChanged(CharSequence s, int start, int count,int after){    
        }

        @Override    
        public void onTextChanged(CharSequence s, int start, int before, int count){    
        	((LoginActivity)context).uname = s.toString();
        }    
    };
    
    private TextWatcher textWatcher2 = new TextWatcher()
    {    
        @Override    
        public void afterTextChanged(Editable s){    
        }

        @Override    
        public void beforeTextChanged(CharSequence s, int start, int count,int after){    
        }

        @Override    
        public void onTextChanged(CharSequence s, int start, int before, int count){
        	((LoginActivity)context).pwd = s.toString();
        }    
    };

	public LoginAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		
		this.context = context;
	}

	@Override
	public int getCount() {
		// Must match the branches in getView, because a position above 6 would get a null view.
		return 7;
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
		// Only the forgot-password and register rows take list clicks; the fields and the button
		// handle their own input.
		if (position == 4 || position == 6) {
			return true;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// ==========获取View==========
		if (position == 0) {
			// --------顶行--------
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (position == 1) {
			// --------输入框(手机号)--------
			view = mInflater.inflate(R.layout.base_list_items_input, null);

			EditText userEditText = (EditText)view.findViewById(R.id.itemContent);
			// Uses a numeric keyboard for the phone number.
			userEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			userEditText.setHint("登录手机号");
			// Attaches the watcher that copies the text into uname. The field itself is then
			// handed to the activity, replacing the earlier reference each time this row is
			// rebuilt.
			userEditText.addTextChangedListener(textWatcher1);
			
			((LoginActivity)context).userEditText = userEditText;
		} else if (position == 2) {
			// --------输入框(passwd)--------
			view = mInflater.inflate(R.layout.base_list_items_input_pwd, null);

			EditText pwdEditText = (EditText)view.findViewById(R.id.itemContent);
			pwdEditText.setHint("密码");
			pwdEditText.addTextChangedListener(textWatcher2);
			pwdEditText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					((LoginActivity)context).clickPwdButton(v, keyCode, event);
					// Returning false lets the key event go on to the field's normal handling
					// after the activity has seen it.
					return false;
				}
			});
			
			((LoginActivity)context).pwdEditText = pwdEditText;
		} else if (position == 3) {
			// --------登录按钮--------
			view = mInflater.inflate(R.layout.login_items_button, null);
			Button itemButton = (Button)view.findViewById(R.id.itemButton);
			itemButton.setText("登录");
			itemButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((LoginActivity)context).loginAction();
				}
			});
		} else if (position == 4) {
			// --------忘记密码--------
			view = mInflater.inflate(R.layout.base_list_items_simple, null);
			
			TextView itemContent = (TextView)view.findViewById(R.id.itemContent);
			itemContent.setText("忘记密码？这里找回");
		} else if (position == 5) {
			// --------空白行--------
			view = mInflater.inflate(R.layout.base_list_items_sep_20, null);
		} else if (position == 6) {
			// --------新用户注册--------
			view = mInflater.inflate(R.layout.base_list_items_simple, null);
			
			TextView itemContent = (TextView)view.findViewById(R.id.itemContent);
			itemContent.setText("新用户注册");
		}

		return view;
	}
}
