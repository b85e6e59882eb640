/*
 * Lets the user pick a garment count from 1 to 20 on a wheel and writes it back into the shared
 * laundry list held by the Global application object. onCreate reads the row index, current count
 * and title from the launching intent and preselects the wheel, and the wheel listener keeps num
 * in step with the selection. Confirm stores num in that row, saves the list back on Global, asks
 * the main tabs screen to refresh its red dot, then closes; cancel closes without touching the
 * list.
 */
package com.teltenex.laundry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.teltenex.laundry.application.Global;
import com.teltenex.laundry.view.ArrayWheelAdapter;
import com.teltenex.laundry.view.OnWheelChangedListener;
import com.teltenex.laundry.view.WheelView;

import java.util.List;
import java.util.Map;

/**
 * 选择衣物数量的页面
 */
public class LaundryNumActivity extends Activity {
	private String num;
	private int position;
	private Global global;
	private List<Map<String, String>> listData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.laundry_num);

		// 获取参数
		Intent intent = this.getIntent();
		Bundle dataBundle = intent.getExtras();
		// Index into listData of the row being edited; confirm reads and rewrites that same row.
		position = dataBundle.getInt("position");
		// Must parse as an integer from 1 to 20 for the wheel preselection below; for example "3"
		// selects wheel index 2.
		num = dataBundle.getString("num");
		String title = dataBundle.getString("name");

		// 设置导航条
		TextView itemTitleText = (TextView) findViewById(R.id.itemTitle);
		itemTitleText.setText(title);

		// 获取共享数据对象
		global = (Global) this.getApplicationContext();
		listData = global.getLaundryData();

		// 选择键盘
		final WheelView typeWheel = (WheelView) findViewById(R.id.wheelType);
		String items[] = new String[] { "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
				"19", "20" };
		typeWheel.setVisibleItems(7);
		typeWheel.setAdapter(new ArrayWheelAdapter<String>(items));
		typeWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Wheel indexes are zero-based while the items start at "1", so index 4 yields
				// "5".
				num = String.valueOf(newValue + 1);
			}
		});
		// Converts the stored count back to a zero-based index; a num that is not numeric throws
		// NumberFormatException here.
		typeWheel.setCurrentItem((Integer.valueOf(num) - 1));

		// 取消按键的响应
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 确认按键的响应
		Button confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 修改衣物数目
				Map<String, String> map = listData.get(position);
				map.put("num", num);
				// The map was already changed in place; removing and re-adding at the same index
				// keeps the list order unchanged.
				listData.remove(position);
				listData.add(position, map);
				global.setLaundryData(listData);
				// Reaches the MainTabsActivity that registered itself on Global, so its dot
				// reflects whether the list is empty.
				global.getMaintabs().checkRedDot();

				finish();
			}
		});

	}
}
