/*
 * Launches ZhuActivity under Robolectric against the local catalog site and prints what it shows:
 * the title text, the WebView's last loaded URL and each left-menu row. The site address goes into
 * the "server" system property before the activity is built.
 */
package com.torvolix.myvideocollection;

import static com.torvolix.myvideocollection.ZhuActivityTest.waitFor;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// 应用的启动：替身网站运行在 127.0.0.1，ZhuActivity 在 Robolectric 中启动，打印屏幕上的内容
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		System.setProperty("server", ZhuActivityTest.startSite());
		final ZhuActivity activity = Robolectric.buildActivity(ZhuActivity.class).setup().get();
		// The menu list is absent right after setup, so the main looper is polled until the list
		// exists.
		waitFor(() -> activity.findViewById(R.id.leftmenu_lv) != null);

		System.out.println("标题: " + CustomTitleBar.getLeftmenu_tv().getText());
		WebView webView = (WebView) activity.findViewById(R.id.zhu_webview);
		System.out.println("页面: " + Shadows.shadowOf(webView).getLastLoadedUrl());
		ListView menu = (ListView) activity.findViewById(R.id.leftmenu_lv);
		for (int i = 0; i < menu.getCount(); i++) {
			System.out.println("菜单: " + menu.getItemAtPosition(i));
		}
	}

}
