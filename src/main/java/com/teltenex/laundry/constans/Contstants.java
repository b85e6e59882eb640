/*
 * Holds app-wide settings: the chat server host and port, which are mutable, the default page
 * size, and ten image paths under external storage. The paths are concatenated once when the class
 * loads.
 */
package com.teltenex.laundry.constans;

import android.os.Environment;

public class Contstants {

	 // OPENFIRE地址
	public  static String OPENFIRE_SERVERIP = "app.server.example";
	// OPENFIRE端口号
	public  static int OPENFIRE_SERVERPORT = 5222;
	
	// 默认每页显示条数
	public static final int DEFAULT_PAGERECORD = 10;

	// 本地图片路径
	public static String [] imgurl_sd= { getSDPath() + "/img/img0.jpg", getSDPath() + "/img/img1.jpg",
		getSDPath() + "/img/img2.jpg",	getSDPath() + "/img/img3.jpg", getSDPath() + "/img/img4.jpg",
		getSDPath() + "/img/img5.jpg",	getSDPath() + "/img/img6.jpg", getSDPath() + "/img/img7.jpg",
		getSDPath() + "/img/img8.jpg",	getSDPath() + "/img/img9.jpg" };

	//返回SD路径
	public static String getSDPath() {
		// 判断sdcard是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();// 获取根目录
		} else {
			// Callers receive null when storage is not mounted; if that happens while imgurl_sd is
			// built, each path starts with the text "null".
			return null;
		}
	}
}
