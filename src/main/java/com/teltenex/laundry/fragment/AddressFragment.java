/*
 * Shows the laundry basket kept in the "clothes" preferences file, lets the user change or delete
 * each row's count, and opens order, login or item-picking screens. Storage holds one JSON object
 * per unit under three keys: "clothes" for isJingXi "no", "JXclothes" for "yes" and "bag" for bag
 * washing, so a row's count is the number of its stored entries. setList runs on each resume and
 * after every edit; it groups those entries into the list field with a zero-based num and, when
 * the basket is not empty, duiBiXiYiLAn posts the rows to the cart API. The server reply then
 * replaces storage and the list and installs the adapter, which shows num + 1 per row. Edits go
 * through the wheel panel's ok button, the delete dialog or the clear button, and each rewrites
 * storage, calls MainActivity.getXiYiLanData and calls setList again.
 */
package com.teltenex.laundry.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.MainActivity;
import com.teltenex.laundry.NoLog;
import com.teltenex.laundry.R;
import com.teltenex.laundry.xiyilan.TiJiaoYiDan;
import com.teltenex.laundry.xiyilan.Xiyilan;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddressFragment extends ListFragment {
	/**
	 * Panel holding the count wheel with its ok and cancel buttons; initWheelView hides it and
	 * tapping a row's count shows it.
	 */
	LinearLayout bottomButtons;
	int WheelNumber;
	int clothesNumber;
	/**
	 * Row whose count the wheel is editing; set when a row's count is tapped and read by the ok
	 * button, so it must still index list when ok is pressed.
	 */
	int selectedIndex;
	/**
	 * Rows shown by MyAdapter, each a map of name, price, isJingXi, cid and num, where num is one
	 * less than the shown count. Replaced wholesale by setList and by the cart reply.
	 */
	ArrayList<HashMap<String, String>> list = null;
	HashMap<String, String> map = null;
	View rootView;
	/**
	 * Every stored entry of the "clothes" and "JXclothes" arrays, one map per unit in storage
	 * order; setList fills it before grouping.
	 */
	ArrayList<HashMap<String, String>> clothesAD = null;
	/**
	 * Grouped rows built by setList, one per cid and isJingXi pair plus at most one bag row; it
	 * becomes list.
	 */
	ArrayList<HashMap<String, String>> clothesData = null;
	ArrayList<HashMap<String, String>> bagA = null;

	@Override
	public void onResume() {
		// Storage is re-read on every resume, and initWheelView needs rootView, so onCreateView
		// must have run first.
		super.onResume();
		initWheelView();
		setList();
	}

	/**
	 * Requires the host activity to be MainActivity, because the cast throws otherwise; called
	 * after each change to storage.
	 */
	public void changeNumberVear() {
		MainActivity parentActivity = (MainActivity) getActivity();			
		parentActivity.getXiYiLanData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.address_fragment, container,
				false);
		TextView t = (TextView) rootView.findViewById(R.id.qingkong);
		t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing empties the whole preferences file, then setList shows the empty-basket
				// views and the activity is told to refresh.
				cleanAllData();
				setList();
				changeNumberVear();
			}
		});
		
		// This button and goOnXiaDan both open Xiyilan with the same extras: Item "0" and every
		// wash flag "no".
		TextView gogo = (TextView) rootView.findViewById(R.id.gogo);
		gogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Xiyilan.class);
				intent.putExtra("andaixi", "no");
				intent.putExtra("Item", "0");
				intent.putExtra("jingxi", "no");//是否精洗			
				intent.putExtra("shechipin", "no");
				startActivity(intent);
			}
		});
		rootView.findViewById(R.id.goOnXiaDan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), Xiyilan.class);
						intent.putExtra("andaixi", "no");
						intent.putExtra("Item", "0");
						intent.putExtra("jingxi", "no");//是否精洗
						intent.putExtra("shechipin", "no");						
						startActivity(intent);
					}

				});

		rootView.findViewById(R.id.jiesuan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checkout needs a stored user name. With none stored, getString hands
						// back the "" default and the login screen NoLog opens; otherwise
						// TiJiaoYiDan opens.
						SharedPreferences sharedPreferences = null;
						sharedPreferences = getActivity().getSharedPreferences(
								"uname", Context.MODE_PRIVATE);
						sharedPreferences.edit();
						String uname = sharedPreferences.getString("uname", "");

						if (uname == "") {
							Intent intent = new Intent(getActivity(),
									NoLog.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(),
									TiJiaoYiDan.class);
							startActivity(intent);
						}

					}

				});
		return rootView;
	}

	/**
	 * Posts the rows to the cart API as a JSON array of num, price, isJingXi, cid and name,
	 * together with the stored user name. It reads the list field, not its argument; setList
	 * passes list itself. num stays zero-based, so a row shown as 3 goes out with num "2".
	 */
	private void duiBiXiYiLAn(ArrayList<HashMap<String, String>> li){
		JSONArray j = new JSONArray();

		for(int i=0;i<list.size();i++){
			HashMap<String, String> map = list.get(i);
			JSONObject obj = new JSONObject();
			try {
				obj.put("num", list.get(i).get("num"));
				obj.put("price", list.get(i).get("price"));
				obj.put("isJingXi", list.get(i).get("isJingXi"));
				obj.put("cid", list.get(i).get("cid"));
				obj.put("name",  list.get(i).get("name"));
				j.put(obj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String username = getActivity().getSharedPreferences("uname", Context.MODE_PRIVATE).getString("uname", "");
		String APICartURL =  getResources().getString(R.string.APICartURL); 

		RequestParams paramsa = new RequestParams();		
		paramsa.put("uname", username);
		paramsa.put("clothes", j.toString());
		HTTPHelper.post(APICartURL, paramsa,  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The reply may arrive after the fragment is detached; with no activity there is
				// no storage or list view to update, so the reply is dropped.
				if (getActivity() == null) return;

				String res = new String(responseBody);
				try {
					
					// A reply that parses as an array replaces local storage. Everything is cleared
					// then, and each item is written num + 1 times, so reading it back in setList
					// gives the same count. A reply that is no array keeps storage and the list as
					// they are; a malformed entry leaves only the items parsed before it.
					JSONArray j = new JSONArray(res);
					list = new ArrayList<HashMap<String, String>>(); // 初始化
					cleanAllData();
					
					for (int i = 0; i < j.length(); i++) {

						JSONObject obj = j.getJSONObject(i);
						// Bag rows keep isJingXi "no" and the fixed cid 999919 in the list while
						// their entries go to the "bag" key; MyAdapter labels both forms as 按袋洗.
						if(obj.get("name").equals("bag")){
							int jj =  Integer.parseInt((String) obj.get("num"))+1;

							for(int i1 = 0;i1<jj;i1++){
								SaveClothesData(obj,"bag");
							}
							HashMap<String, String> h = new HashMap<String, String>();
							h.put("num",(String) obj.get("num"));
							h.put("price", obj.get("price").toString());
							h.put("isJingXi", "no");
							h.put("cid", "999919");
							h.put("name", (String) obj.get("name"));// 名称
							list.add(h);  
							

						}else{
							int jj =  Integer.parseInt((String) obj.get("num"))+1;

							for(int i1 = 0;i1<jj;i1++){
								SaveClothesData(obj,(String) obj.get("isJingXi"));
							}
							
							HashMap<String, String> h = new HashMap<String, String>();
							h.put("num",(String) obj.get("num"));
							h.put("price", obj.get("price").toString());
							h.put("isJingXi", (String) obj.get("isJingXi"));
							h.put("cid", (String) obj.get("cid"));
							h.put("name", (String) obj.get("name"));// 名称
							list.add(h);  
						}
						
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}



				// The adapter is built here straight from the reply rows rather than through
				// setList, since setList would post to the cart API again.
				MyAdapter adapter = new MyAdapter(getActivity());
				setListAdapter(adapter);
				getListView().setOnItemClickListener(new OnItemClickListenerImpl());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (getActivity() == null) return;
				showMessge("网络连接失败");
			}
		});
	}


	/**
	 * Deletes every stored unit of the row, not just one: cleanClothesData drops all entries with
	 * the row's name and, for non-bag rows, its cid. The storage key follows isJingXi, but bag
	 * rows always use "bag".
	 */
	public void shanChuYiTiaoShuJu(int position) {
		Integer.parseInt(list.get(position).get("num"));
		JSONObject obj = new JSONObject(); // 这个参数是传进去要删除的
		try {
			if(list.get(position).get("name").equals("bag")){
				obj.put("price", list.get(position).get("price")); // 价钱
				obj.put("name", list.get(position).get("name")); // 名称						
				obj.put("isJingXi", "bag");
				obj.put("cid", list.get(position).get("cid")); 

				cleanClothesData(obj,"bag");

			}else{
				obj.put("price", list.get(position).get("price")); // 价钱
				obj.put("name", list.get(position).get("name")); // 名称						
				obj.put("isJingXi", list.get(position).get("isJingXi"));
				obj.put("cid", list.get(position).get("cid")); 

				cleanClothesData(obj,list.get(position).get("isJingXi"));

			}

			// The parent activity is refreshed before setList rebuilds the list and posts it
			// again.
			changeNumberVear();
			setList();
		} catch (JSONException e) {
			e.printStackTrace();
			showMessge("解析错误");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Runs on every resume. It hides the panel, fills the wheel with labels 1 to 10 and starts it
	 * on index 1, the label "2"; wheel index i means i + 1 units.
	 */
	public void initWheelView() {
		bottomButtons = (LinearLayout) rootView.findViewById(R.id.bottom_buttons);
		bottomButtons.setVisibility(View.GONE);

		final WheelView year = (WheelView) rootView.findViewById(R.id.year);
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			labels.add((i + 1) + "");
		}
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				getActivity(), labels);
		numericWheelAdapter1.setLabel("");
		year.setViewAdapter(numericWheelAdapter1);
		year.setVisibleItems(7);
		year.setCurrentItem(1);
		TextView cancel = (TextView) rootView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomButtons.setVisibility(View.GONE);

			}
		});
		TextView ok = (TextView) rootView.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomButtons.setVisibility(View.GONE);
				// Replaces the row's count: all matching entries are removed first, then
				// getCurrentItem() + 1 copies are written. Example: choosing label "4" is index 3,
				// which writes four entries; setList counts num 3 and the adapter shows 4.
				JSONObject obj = new JSONObject();
				try {
					obj.put("price",
							list.get(selectedIndex).get("price").toString()); // 价钱
					obj.put("name", list.get(selectedIndex).get("name")); // 名称
					obj.put("cid", list.get(selectedIndex).get("cid"));		
					obj.put("isJingXi", list.get(selectedIndex).get("isJingXi"));
					
					// Bag rows match by name alone in cleanClothesData, so this clears the whole
					// bag array before refilling it.
					if(list.get(selectedIndex).get("name").equals("bag")){
						cleanClothesData(obj,"bag");														
						
						for (int i = 0; i < year.getCurrentItem() + 1; i++) {
							SaveClothesData(obj,"bag");	
						}
						
						
					}else{
						// Any isJingXi other than "yes" goes to the "clothes" key here.
						if(list.get(selectedIndex).get("isJingXi").equals("yes")){
							
							cleanClothesData(obj,"yes");
							for (int i = 0; i < year.getCurrentItem() + 1; i++) {
							
								SaveClothesData(obj,"yes");
							}		
							
						}else{
							cleanClothesData(obj,"no");
							for (int i = 0; i < year.getCurrentItem() + 1; i++) {
							
								SaveClothesData(obj,"no");	
							}			
						}
					}			
					changeNumberVear();
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
								
				setList();
			}				
		});

	}

	@SuppressLint("NewApi")
	public void setList() {
		list = new ArrayList<HashMap<String, String>>(); // 初始化
		clothesAD = new ArrayList<HashMap<String, String>>();
		clothesData = new ArrayList<HashMap<String, String>>();
		bagA = new ArrayList<HashMap<String, String>>();

		SharedPreferences sharedPreferences = null;

		sharedPreferences = getActivity().getSharedPreferences("clothes",
				Context.MODE_PRIVATE);
		String clothes = sharedPreferences.getString("clothes", "");
		String JXclothes = sharedPreferences.getString("JXclothes", "");
		String bag = sharedPreferences.getString("bag", "");

		try {
			JSONArray JSONclothesA = new JSONArray();
			JSONArray JSONJXclothesA = new JSONArray();
			JSONArray JSONbagA = new JSONArray();

			// A missing key reads as "" and skips parsing; each entry needs all four string fields
			// or getString throws.
			if (!clothes.equals("")) {
				JSONclothesA = new JSONArray(clothes);

				for (int i = 0; i < JSONclothesA.length(); i++) {
					JSONObject contentDetail = (JSONObject) JSONclothesA.get(i);
					HashMap<String, String> map = new HashMap<String, String>();// 数据列表给其赋值

					map.put("price", contentDetail.getString("price")); // 价钱
					map.put("name", contentDetail.getString("name")); // 名称
					map.put("isJingXi", contentDetail.getString("isJingXi"));
					map.put("cid", contentDetail.getString("cid"));

					clothesAD.add(map);
				}
			}
			if (!JXclothes.equals("")) {
				JSONJXclothesA = new JSONArray(JXclothes);

				for (int i = 0; i < JSONJXclothesA.length(); i++) {
					JSONObject contentDetail = (JSONObject) JSONJXclothesA
							.get(i);
					HashMap<String, String> mapa = new HashMap<String, String>();// 数据列表精洗

					mapa.put("price", contentDetail.getString("price")); // 价钱
					mapa.put("name", contentDetail.getString("name")); // 名称
					mapa.put("isJingXi", contentDetail.getString("isJingXi"));
					mapa.put("cid", contentDetail.getString("cid"));
					clothesAD.add(mapa);
				}
			}

			

			// The first entry for a cid and isJingXi pair adds a row with num "0", and each later
			// one replaces that row with num one higher. Three entries of one cid in "clothes" end
			// as one row with num "2". Removal matches the whole map, including name and price,
			// and the updated row moves to the end of clothesData.
			for (int i = 0; i < clothesAD.size(); i++) {
				Map<String, String> mapa = new HashMap<String, String>();
				mapa.put("name", clothesAD.get(i).get("name")); // 名称
				mapa.put("price", clothesAD.get(i).get("price")); // 价钱
				mapa.put("isJingXi", clothesAD.get(i).get("isJingXi"));
				mapa.put("cid", clothesAD.get(i).get("cid"));

				if (containsObject(clothesData, mapa)) {
					clothesNumber++;
					HashMap<String, String> map = new HashMap<String, String>();// 数据列表给其赋值												
					map.put("name", clothesAD.get(i).get("name")); // 名称
					map.put("price", clothesAD.get(i).get("price")); // 价钱	
					map.put("isJingXi", clothesAD.get(i).get("isJingXi"));
					map.put("cid", clothesAD.get(i).get("cid"));	

					String num = getNum(clothesData, clothesAD.get(i).get("cid"),clothesAD.get(i).get("isJingXi"));

					int n = Integer.valueOf(num);
					map.put("num", n + "");
					clothesData.remove(map);											


					HashMap<String, String> map1 = new HashMap<String, String>();												
					map1.put("name", clothesAD.get(i).get("name")); // 名称
					map1.put("price", clothesAD.get(i).get("price")); // 价钱	
					map1.put("isJingXi", clothesAD.get(i).get("isJingXi"));
					map1.put("cid", clothesAD.get(i).get("cid"));								

					int nn = n + 1;
					
					map1.put("num", nn + "");

					clothesData.add(map1);   

				} else {

					HashMap<String, String> map = new HashMap<String, String>();// 数据列表给其赋值												
					map.put("name", clothesAD.get(i).get("name")); // 名称
					map.put("price", clothesAD.get(i).get("price")); // 价钱
					map.put("isJingXi", clothesAD.get(i).get("isJingXi"));
					map.put("cid", clothesAD.get(i).get("cid"));
					map.put("num", "0");

					clothesData.add(map);
				}
			}
			// 读取按袋洗数据

			if(bag.length()>5){
				JSONbagA = new JSONArray(bag);
				int nnu = 0;				
				String bagprice="";
				for (int i = 0; i < JSONbagA.length(); i++) {
					
					JSONObject contentDetail = (JSONObject) JSONbagA
							.get(i);
					bagprice = contentDetail.getString("price");
					nnu++;

				}

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", "bag");
				map.put("price", bagprice);
				map.put("isJingXi","bag");
				map.put("cid","999919");
				map.put("num", nnu - 1 + "");			

				clothesData.add(map);
			}					

			list = clothesData;
					
			// An empty result shows the empty-basket frame and hides clearing, the list and
			// checkout. Otherwise the rows are posted to the cart API, whose reply sets the
			// adapter.
			if (list.size() < 1) {
				FrameLayout f = (FrameLayout) rootView
						.findViewById(R.id.basketNull);
				f.setVisibility(View.VISIBLE);
				TextView t = (TextView) rootView.findViewById(R.id.qingkong);
				t.setVisibility(View.GONE);
				getListView().setVisibility(View.GONE);
				rootView.findViewById(R.id.jiesuan).setVisibility(View.GONE);
			} else {
						
				rootView.findViewById(R.id.basketNull).setVisibility(View.GONE);
				rootView.findViewById(R.id.qingkong).setVisibility(View.VISIBLE);
				getListView().setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.jiesuan).setVisibility(View.VISIBLE);
				duiBiXiYiLAn(list);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			showMessge("!");
		}

	}

	
	/**
	 * Matches on cid and isJingXi only; name, price and num are ignored. An empty array gives
	 * false.
	 */
	public boolean containsObject(ArrayList<HashMap<String, String>> array,
			Map<String, String> mapa) {
		boolean b = false;

		for (int i = 0; i < array.size(); i++) {
			String cid = array.get(i).get("cid");
			String isJingXi = array.get(i).get("isJingXi");
			
			if (cid.equals(mapa.get("cid")) && isJingXi.equals(mapa.get("isJingXi"))) {
				b = true;
				break;
			} else {
				b = false;
				
			}

		}
		
		return b;
	}

	/**
	 * Returns the num of the first entry with the same cid and isJingXi, or "" when none matches;
	 * setList calls it only after containsObject has found a match.
	 */
	public String getNum(ArrayList<HashMap<String, String>> array,String cid,String isJingXi) {
		String s ="";

		for (int i = 0; i < array.size(); i++) {
			String cidd = array.get(i).get("cid");
			String isJingXix = array.get(i).get("isJingXi");

			if (cid.equals(cidd) && isJingXi.equals(isJingXix)) {
				s = array.get(i).get("num");
				break;
			}

		}
		return s;
	}

	/**
	 * Shows the message in a dialog with an empty title and no buttons.
	 */
	public void showMessge(String message) {
		new AlertDialog.Builder(getActivity()).setTitle("").setMessage(message)
				.show();
	}

	/**
	 * Appends one unit to the array under the key chosen by jingxi: "yes" picks "JXclothes", "no"
	 * picks "clothes", and any other value picks "bag". The array is re-read, extended and written
	 * back with a synchronous commit each time, so n calls store n copies of obj.
	 */
	public void SaveClothesData(JSONObject obj,String jingxi) {

		try {
			SharedPreferences sharedPreferences = null;
			SharedPreferences.Editor editor;
			sharedPreferences = getActivity().getSharedPreferences("clothes",
					Context.MODE_PRIVATE);
			editor = sharedPreferences.edit();
			String clothes = "";
			String classStr = "";
			if(jingxi.equals("yes")){
				clothes = sharedPreferences.getString("JXclothes", "");
				classStr = "JXclothes";

			}else if(jingxi.equals("no")){
				clothes = sharedPreferences.getString("clothes", "");
				classStr = "clothes";

			}else{
				clothes = sharedPreferences.getString("bag", "");
				classStr = "bag";

			}

			JSONArray data;
			if (clothes == "") {
				data = new JSONArray();
			} else { 
				data = new JSONArray(clothes);
				editor.remove(classStr);
			}
			data.put(obj);
			editor.putString(classStr, data.toString());
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
			showMessge("读取数据失败");
		}
	}

	@SuppressLint("NewApi")
	public void DeleteClothesData(JSONObject obj,String jingxi) {

		try {
			SharedPreferences sharedPreferences = null;
			SharedPreferences.Editor editor;
			sharedPreferences = getActivity().getSharedPreferences("clothes",
					Context.MODE_PRIVATE);
			editor = sharedPreferences.edit();
			String clothes = "";
			String classStr = "";
			if(jingxi.equals("yes")){
				clothes = sharedPreferences.getString("JXclothes", "");
				classStr = "JXclothes";
			}else if(jingxi.equals("no")){
				clothes = sharedPreferences.getString("clothes", "");
				classStr = "clothes";
			}else{
				clothes = sharedPreferences.getString("bag", "");
				classStr = "bag";
			}

			JSONArray data;
			if (clothes == "") {
				data = new JSONArray();
			} else { 
				data = new JSONArray(clothes);

			}

			for (int i = 0; i < data.length(); i++) {
				JSONObject item = (JSONObject) data.get(i);
				if (item.get("cid").equals(obj.get("cid"))) {
					data = remove(data, i);

					break;
				}
			}

			editor.remove(classStr);
			editor.putString(classStr, data.toString());
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
			showMessge("读取数据失败");
		}
	}

	@SuppressLint("NewApi")
	public void cleanClothesData(JSONObject obj,String jingxi) {

		try {

			SharedPreferences sharedPreferences = null;
			SharedPreferences.Editor editor;
			sharedPreferences = getActivity().getSharedPreferences("clothes",
					Context.MODE_PRIVATE);
			editor = sharedPreferences.edit();
			String clothes = "";        
			String classStr = "";
			if(jingxi.equals("yes")){
				 clothes = sharedPreferences.getString("JXclothes", "");
				classStr = "JXclothes";

			}else if(jingxi.equals("no")){
				clothes = sharedPreferences.getString("clothes", "");
				classStr = "clothes";
			}else{
				clothes = sharedPreferences.getString("bag", "");
				classStr = "bag";

			}

			JSONArray data;
			if (clothes == "") {
				data = new JSONArray();
			} else {
				data = new JSONArray(clothes);
				
			}

			for (int i = 0; i < data.length(); i++) {

				JSONObject contentDetail = (JSONObject) data.get(i);
				
				if (contentDetail.get("name").equals(obj.get("name"))) {
					if(contentDetail.get("name").equals("bag")){
						data = remove(data, i);
						// remove returns a new array with later entries shifted left, so the index
						// steps back to check the entry that moved into slot i. Example: with
						// entries A, A, B and A matching, i 0 removes the first A, i becomes -1
						// then 0, and the second A is removed too.
						i = i - 1;
					}else{
						if (contentDetail.get("cid").equals(obj.get("cid"))) {
							data = remove(data, i);
							i = i - 1;
						}	
					}
					
				}   

			}

			editor.remove(classStr);
			editor.putString(classStr, data.toString());
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the whole "clothes" preferences file, so all three keys go; the "uname" file is
	 * untouched.
	 */
	public void cleanAllData() {
		SharedPreferences sharedPreferences = null;
		SharedPreferences.Editor editor;
		sharedPreferences = getActivity().getSharedPreferences("clothes",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		editor.clear();
		editor.commit();
	}

	/**
	 * Copies every object except the one at index into a new array. An index below 0 or above the
	 * length gives an empty array, and an index equal to the length copies all. An element that is
	 * not an object is skipped with a stack trace.
	 */
	public JSONArray remove(JSONArray jsonArray, int index) {
		JSONArray mJsonArray = new JSONArray();
		if (index < 0 || index > jsonArray.length()) {
			return mJsonArray;
		}
		for (int i = 0; i < index; i++) {
			try {
				mJsonArray.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = index + 1; i < jsonArray.length(); i++) {
			try {
				mJsonArray.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mJsonArray;
	}	

	/**
	 * Draws list rows by reading the fragment's list field at draw time, so it shows whatever list
	 * holds when the view redraws.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater; // 设置布局

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_xiyilan_mingxi,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// "yes" adds (精洗) and "no" adds (普洗). A bag row shows 按袋洗 whether its isJingXi is "no"
			// from the cart reply or "bag" from setList.
			if (list.get(position).get("isJingXi").equals("yes")) {				
				holder.name.setText(list.get(position).get("name")+"(精洗)");

			}else if(list.get(position).get("isJingXi").equals("no")){				
				holder.name.setText(list.get(position).get("name")+"(普洗)");
				if(list.get(position).get("name").equals("bag")){
					holder.name.setText("按袋洗");
				}
			}else if(list.get(position).get("name").equals("bag")){
				holder.name.setText("按袋洗");
			}

			
			// Whole prices drop the decimals and others show one: 12.0 becomes ￥12 and 12.5
			// becomes ￥12.5.
			float price = Float.parseFloat(list.get(position).get("price"));
			if ((int) price == price) {
				holder.price.setText("￥" + (int) price);
			} else {// 是小数有一位小数
				holder.price.setText("￥" + String.format("%.1f", price));
			}

			holder.num.setText(list.get(position).get("num"));
			// Stored num is zero-based, so the shown count is num + 1; this replaces the text set
			// just above.
			int nn = Integer.valueOf(list.get(position).get("num"));
			nn += 1;
			holder.num.setText(nn + "");
			holder.num.setOnClickListener(new View.OnClickListener() {  

				@Override
				public void onClick(View v) {					
					// Tapping the count records the row for the wheel's ok button and slides the
					// panel up 500 pixels over 100 ms.
					selectedIndex = position;
					bottomButtons.setVisibility(View.VISIBLE);
					
					AnimationSet animationSet = new AnimationSet(true);
					TranslateAnimation translateAnimation = new TranslateAnimation(
							0.0F, 0.0F, 500.0F, 0.0F);
					translateAnimation.setDuration(100);
					animationSet.addAnimation(translateAnimation);
					bottomButtons.startAnimation(animationSet);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's three text views on the recycled view through its tag.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView price;
		public TextView num;

	}

	/**
	 * Tapping a row asks to delete it. The message joins the shown name, wash type and count with
	 * its unit; for example, a bag row with num "2" reads 按袋洗3袋.
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {

			String name = list.get(position).get("name");	
			String jxpx = list.get(position).get("isJingXi");
			String number = list.get(position).get("num");
			String danwei ="件";
			int num = Integer.parseInt(number) + 1;

			// Any isJingXi other than "yes" reads as (普洗); bag rows then drop that label and count
			// in 袋 instead of 件.
			if(jxpx.equals("yes")){
				jxpx="(精洗)";
			}else{
				jxpx="(普洗)";
			}
			
			if(name.equals("bag")){
				name ="按袋洗";
				jxpx ="";
				danwei="袋";
			}

			new AlertDialog.Builder(getActivity())
			.setTitle("删除衣物")
			.setMessage(name + jxpx+
					num+danwei) 
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming removes all units of the row, because shanChuYiTiaoShuJu
							// clears every matching entry.
							shanChuYiTiaoShuJu(position);
							dialog.dismiss();

						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

		}
	}
}
