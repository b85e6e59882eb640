/*
 * Shows the user's account page. onCreateView inflates the layout and wires each tile to open its
 * own activity. onResume chooses between a login prompt and the account details by reading a
 * stored user name from the "uname" preferences. When a name is present, getData posts it to the
 * user-data endpoint and fills the phone, address, discount, balance, points and coupon fields
 * from the JSON reply. logOut clears those preferences, redraws the logged-out state and returns
 * MainActivity to its main screen.
 */
package com.teltenex.laundry.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.MainActivity;
import com.teltenex.laundry.NoLog;
import com.teltenex.laundry.R;
import com.teltenex.laundry.gerenzhongxin.Chongzhi;
import com.teltenex.laundry.gerenzhongxin.GerenzhongxinActivity;
import com.teltenex.laundry.gerenzhongxin.Gongsidaima;
import com.teltenex.laundry.gerenzhongxin.Lipinka;
import com.teltenex.laundry.gerenzhongxin.Wodejifen;
import com.teltenex.laundry.gerenzhongxin.Wodexiyidan;
import com.teltenex.laundry.gerenzhongxin.Youhuiquan;
import com.teltenex.laundry.gerenzhongxin.Yue;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class FindFragment extends Fragment {
    /**
     * Root view inflated in onCreateView. panduanLogin and the network callback look up child
     * views through it, so they rely on onCreateView having run first.
     */
    View view;
    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public FindFragment() {}
    /**
     * Pops up an untitled dialog built on the host activity, so it needs the fragment to still be
     * attached.
     */
    public void showMessge(String s) {
        new AlertDialog.Builder(getActivity()).setTitle("")
                .setMessage(s)
                .show();
    }
	/**
	 * Clears every key in the uname preferences, not just the name. It then reruns the login check
	 * so the login entry reappears, and switches MainActivity to its main screen. The cast fails
	 * if the host is any other activity.
	 */
	public void logOut() {
        SharedPreferences uidSP = getActivity().getSharedPreferences("uname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=uidSP.edit();
        editor.clear();
        // commit writes synchronously, so the panduanLogin call below already reads the cleared
        // name.
        editor.commit();
        panduanLogin();
        MainActivity parentActivity=((MainActivity) getActivity());
        parentActivity.showMain();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs the login check on every return to this fragment, so a name stored while another
		// activity was in front is picked up here.
		panduanLogin();
	}
	
	/**
	 * Picks the screen state from the stored name. An empty result, which is also the default when
	 * the key is absent, shows the login entry wired to open NoLog. Otherwise the nolog frame is
	 * hidden and getData loads the account details.
	 */
	public void panduanLogin(){
        SharedPreferences uidSP = getActivity().getSharedPreferences("uname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=uidSP.edit();
        String lct="";
        lct=uidSP.getString("uname","");
        if(lct==""){
        	TextView linear=(TextView) view.findViewById(R.id.login);
            linear.setVisibility(View.VISIBLE);
        	linear.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), NoLog.class);
					startActivity(intent);
				}
        	});
        }else{
    		FrameLayout linear = (FrameLayout) view.findViewById(R.id.nolog);
    		linear.setVisibility(View.GONE);
    		getData();
        } 
	}

	/**
	 * Sends the stored name as the uname form parameter through HTTPHelper.post. The reply is
	 * handled asynchronously, so the fields update after this method returns.
	 */
	public void getData(){
		SharedPreferences uidSP = getActivity().getSharedPreferences("uname", Context.MODE_PRIVATE);
		String name=uidSP.getString("uname","");
		String url=getResources().getString(R.string.url_UserData);
				RequestParams params = new RequestParams();
				params.put("uname",name);
				HTTPHelper.post(url,params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String res=new String(responseBody);
							// A missing key or malformed JSON lands in the catch, which only logs.
							// Fields set before the failing key keep their new text. For example,
							// a reply lacking "jf" fills phone, address, discount and balance but
							// leaves points and coupons unchanged.
							try {
								JSONObject jsonData=new JSONObject(res);
								TextView linear=(TextView) view.findViewById(R.id.tle);
								linear.setText(jsonData.getString("tel"));
								TextView linear1=(TextView) view.findViewById(R.id.address);
								linear1.setText(jsonData.getString("address"));
								TextView linear2=(TextView) view.findViewById(R.id.discount);
								linear2.setText(jsonData.getString("discount"));
								TextView linear3=(TextView) view.findViewById(R.id.balance);
								// Balance gets a yuan sign prefix, so "12.5" becomes "￥12.5".
								linear3.setText("￥"+jsonData.getString("balance"));
								TextView linear4=(TextView) view.findViewById(R.id.jf);
								linear4.setText(jsonData.getString("jf"));
								TextView linear5=(TextView) view.findViewById(R.id.yhq);
								// The coupon count comes from the "yhj" key and gets the 张 counter
								// suffix, so "3" becomes "3张".
								linear5.setText(jsonData.getString("yhj")+"张");
							} catch (Exception e) {
								e.printStackTrace();
								Log.i("解析错误","解析错误");
							} 
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A reply can arrive after the fragment detaches. showMessge needs the
						// activity, so the message is skipped in that case.
						if (getActivity() == null) return;
						showMessge("网络连接失败");
					}
					
				});
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated without attaching to the container, because the fragment manager adds the
    	// returned view itself.
    	view=inflater.inflate(R.layout.find_fragment,container,false);
    	TextView linear=(TextView) view.findViewById(R.id.logout);
    	linear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				logOut();
			}
    		
    	});
    	// Each tile from here on opens a separate screen with a plain intent carrying no extras.
    	FrameLayout line=(FrameLayout) view.findViewById(R.id.yue);
    	line.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Yue.class);
				startActivity(intent);
			}
    		
    	});
    	FrameLayout linear0=(FrameLayout) view.findViewById(R.id.btn1);
    	linear0.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GerenzhongxinActivity.class);
				startActivity(intent);
			}
    		
    	});
    	FrameLayout linear1=(FrameLayout) view.findViewById(R.id.btn2);
    	linear1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Wodejifen.class);
				startActivity(intent);
			}
    		
    	});
    	FrameLayout lineara=(FrameLayout) view.findViewById(R.id.btn_youhuiquan);
    	lineara.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Youhuiquan.class);
				startActivity(intent);
			}
    		
    	});
    	FrameLayout linearb=(FrameLayout) view.findViewById(R.id.btn_lipinka);
    	linearb.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Lipinka.class);
				startActivity(intent);
			}
    		
    	});
    	FrameLayout linearc=(FrameLayout) view.findViewById(R.id.btn_gongsidaima);
    	linearc.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Gongsidaima.class);
				startActivity(intent);
			}
    		
    	});
    	FrameLayout linearw=(FrameLayout) view.findViewById(R.id.btn_xiyidan);
    	linearw.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Wodexiyidan.class);
				startActivity(intent);
			}
    		
    	});
    	FrameLayout lineard=(FrameLayout) view.findViewById(R.id.btn_chongzhi);
    	lineard.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Chongzhi.class);
				startActivity(intent);
			}
    		
    	});
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// Adds nothing beyond the default behavior.
    	super.onActivityCreated(savedInstanceState);
    }
}
