/*
 * Shows the profile sub-list from the uname, name and address extras that UcenterActivity passes,
 * and opens an editor for a tapped row. The editors for those three values are started for result
 * with request codes 1, 2 and 3; onActivityResult stores the returned value in the matching field.
 * onResume, which Android runs after onActivityResult, rebuilds the adapter from those fields, so
 * an edit shows without another server request.
 */
package com.teltenex.laundry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltenex.laundry.adapter.UcenterBaseAdapter;
import com.teltenex.laundry.common.CommonActivity;

import java.util.HashMap;
import java.util.Map;

public class UcenterBaseActivity extends CommonActivity {
	private ListView list1;
	/**
	 * The values shown in the list: they start from the launching intent and are replaced only by
	 * editor results.
	 */
	private String uname;
	private String name;
	private String address;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		showTitle("个人资料");
		showBackButton();
		list1 = (ListView)findViewById(R.id.list1);
		list1.setDividerHeight(0);

		uname = getIntent().getExtras().getString("uname");
		name = getIntent().getExtras().getString("name");
		address = getIntent().getExtras().getString("address");
	}

	protected void onResume() {
		super.onResume();
		// A new adapter on every resume is what makes edited values appear.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uname", uname);
		map.put("name", name);
		map.put("address", address);
		UcenterBaseAdapter adapter = new UcenterBaseAdapter(UcenterBaseActivity.this, map);
		//OnItemClickListener
		list1.setOnItemClickListener(new List1OnItemClickListener());
		list1.setAdapter(adapter);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor leaves its field unchanged; on RESULT_OK, data must carry the extra
		// named for that request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				uname = data.getExtras().getString("uname");
			} else if (requestCode == 2) {
				name = data.getExtras().getString("name");
			} else if (requestCode == 3) {
				address = data.getExtras().getString("address");
			}
		}
	}

	/**
	 * Only positions 1, 3, 5 and 7 react. The request codes passed here are the ones
	 * onActivityResult checks, so the two must change together; UcenterPasswdActivity is started
	 * without a result.
	 */
	class List1OnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent,View v,int position,long id) {
			if (position == 1) {
				Intent intent = new Intent(UcenterBaseActivity.this, UcenterPhoneActivity.class);
				intent.putExtra("uname", uname);
				startActivityForResult(intent, 1);
			} else if (position == 3) {
				Intent intent = new Intent(UcenterBaseActivity.this, UcenterNameActivity.class);
				intent.putExtra("name", name);
				startActivityForResult(intent, 2);
			} else if (position == 5) {
				Intent intent = new Intent(UcenterBaseActivity.this, UcenterAddressActivity.class);
				intent.putExtra("address", address);
				startActivityForResult(intent, 3);
			} else if (position == 7) {
				Intent intent = new Intent(UcenterBaseActivity.this, UcenterPasswdActivity.class);
				startActivity(intent);
			}
		}
	}
}
