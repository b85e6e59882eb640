/*
 * An Application subclass holding process-wide state that activities share: a list of string maps,
 * the main tab activity, and a finish flag. Access is through plain getters and setters with no
 * synchronization.
 */
package com.teltenex.laundry.application;

import android.app.Application;

import com.teltenex.laundry.MainTabsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Global extends Application {
	private List<Map<String,String>> laundryData=new ArrayList<Map<String,String>>();
	private MainTabsActivity maintabs=null;
	/**
	 * The flag is a boxed Boolean, so after setIsFinish(null) any caller that unboxes the value
	 * throws.
	 */
	private Boolean isFinish=false;
	
	public List<Map<String,String>> getLaundryData() {
		return laundryData;
	}

	public void setLaundryData(List<Map<String,String>> laundryData) {
		this.laundryData = laundryData;
	}

	public MainTabsActivity getMaintabs() {
		return maintabs;
	}

	public void setMaintabs(MainTabsActivity maintabs) {
		this.maintabs = maintabs;
	}

	public Boolean getIsFinish() {
		return isFinish;
	}

	public void setIsFinish(Boolean isFinish) {
		this.isFinish = isFinish;
	}
	
	
}
