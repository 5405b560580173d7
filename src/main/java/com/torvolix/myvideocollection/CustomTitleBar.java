/*
 * Puts a custom title bar on an activity and keeps its button and text view in static fields.
 * Other classes can reach them through the getters after getTitleBar has run.
 */
package com.torvolix.myvideocollection;

import android.app.Activity;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CustomTitleBar {
	
	private static Button leftmenu_btn;
	private static TextView leftmenu_tv;
	private static Activity myActivity;

	public static Button getLeftmenu_btn() {
		return leftmenu_btn;
	}

	public static TextView getLeftmenu_tv() {
		return leftmenu_tv;
	}

	/**
	 * requestWindowFeature has to come before setContentView, because window features must be
	 * requested before content is added.
	 */
	public static void getTitleBar(Activity activity) {
		
		myActivity = activity;
		// 为应用程序提供了自定义标题栏的功能
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// 加载指定的布局文件
		activity.setContentView(R.layout.custom_title);

		// 指定窗口标题的布局
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		// Until getTitleBar runs, both getters return null.
		leftmenu_tv = (TextView) activity.findViewById(R.id.leftmenu_tv);
		leftmenu_btn = (Button) activity.findViewById(R.id.leftmenu_btn);
	}


}
