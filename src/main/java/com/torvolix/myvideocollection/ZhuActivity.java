/*
 * Hosts a WebView that shows one website and a sliding left menu whose entries are loaded as JSON
 * from the same server. Before a link or menu URL is loaded, checkWebViewUrl fetches it once in
 * the background and loads it only on HTTP 200; otherwise the page is blanked and a retry dialog
 * appears. Links of the sin.php?a= form are not shown in the page: they are turned into a v.php
 * request whose response body opens VideoPlayerActivity. Pages whose host resolves to an address
 * other than the server's are stepped back from. The menu's parallel lists are filled once, by the
 * NetworkTask callback.
 */
package com.torvolix.myvideocollection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.torvolix.myvideocollection.videoplayer.VideoPlayerActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ZhuActivity extends Activity {

	private WebView webView;
	private int screenWidth;
	private WebSettings settings;
	private Dialog dialog;
	private Dialog errorDialog;
	private Button err_refresh;
	// 网站地址，可用系统属性 server 设置
	private String server = System.getProperty("server", "http://203.0.113.56:8088");
	/**
	 * Address of the server host, resolved while the activity is constructed; onPageStarted
	 * compares each page's resolved host against it. It stays null if the lookup throws.
	 */
	private String ip = getIP(server + "/index.php");

	/**
	 * Holds only the main menu names, so the adapter can tell group headers apart from sub entries
	 * in list.
	 */
	private List<String> groupkey = new ArrayList<String>();
	/**
	 * list and listUrl are parallel: every main menu name is followed by its submenu names, and
	 * the same position in listUrl holds that entry's URL.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> listUrl = new ArrayList<String>();

	/**
	 * Scratch lists, rebuilt for each main menu inside the menu callback.
	 */
	private List<SubMenu> subMenuList;
	private List<String> sublist;
	private List<String> sublistUrl;

	/**
	 * Stays null until the menu JSON arrives, which is why the title bar button checks for null
	 * first.
	 */
	private SlidingMenu slidingMenu;
	private ListView leftmenu_lv;
	private ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CustomTitleBar.getTitleBar(this);

		setContentView(R.layout.activity_zhu);

		CustomTitleBar.getLeftmenu_btn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (slidingMenu == null) {
					return; // 菜单还没加载
				}
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.showContent();
				} else {
					slidingMenu.showMenu();
				}
			}
		});

		// Captured before the menu exists, because setMenuWidth picks the drawer width from this
		// pixel value.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		initView();
		webViewSettings();
		webViewControl();
		// A restored WebView history takes priority over reloading the home page, and it pairs
		// with saveState in onSaveInstanceState.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(server + "/index.php");
		}
		webView.requestFocus();

		initChouTi();

	}

	private void initView() {
		webView = (WebView) findViewById(R.id.zhu_webview);

		dialog = new Dialog(this, R.style.processDialog);
		dialog.setContentView(R.layout.processdialog);

		errorDialog = new Dialog(this, R.style.processDialog);
		errorDialog.setContentView(R.layout.errordialog);
		err_refresh = (Button) errorDialog.findViewById(R.id.err_refresh);
	}

	private void webViewSettings() {
		settings = webView.getSettings();
		settings.setSupportZoom(false); // 设置是否支持缩放
		settings.setBuiltInZoomControls(false); // 设置是否使用内置的缩放机制
		settings.setJavaScriptEnabled(true); // 设置WebView是否支持执行 JavaScript
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 设置渲染的优先级
		// 页面加载完成前先不加载网络图片
		settings.setBlockNetworkImage(true);
		// The JavaScript database path is placed in the app's private databases directory.
		settings.setUseWideViewPort(true);

		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		String dbPath = this.webView.getContext().getDir("databases", MODE_PRIVATE).getPath();
		settings.setDatabasePath(dbPath);
		settings.setDefaultTextEncodingName("UTF-8");

		// 设置WebView滚动条的风格
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 设置 WebView 的水平滚动条是否显示
		webView.setHorizontalScrollBarEnabled(false);

	}

	private void webViewControl() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// about:blank is skipped because the error handlers load it themselves.
				if (url.indexOf("about:blank") == -1) {
					if (!ip.equals(getIP(url))) {
						Toast.makeText(ZhuActivity.this, "网页加载异常！", Toast.LENGTH_SHORT).show();
						// A page whose host resolves to another address is undone by stepping back
						// in history.
						webView.goBack();
					}
				}
				dialog.show();

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Images, blocked in webViewSettings so text renders first, are enabled once the
				// first page finishes.
				settings.setBlockNetworkImage(false);
				dialog.dismiss();
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode, String description,
					final String failingUrl) {
				view.stopLoading();
				view.clearView();
				view.loadUrl("about:blank");

				errorDialog.show();

				// The listener is bound again on each error, so Refresh always retries the most
				// recent failingUrl.
				err_refresh.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						errorDialog.dismiss();

						view.requestFocus();
						checkWebViewUrl(view, failingUrl);

					}
				});

			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {

				// For example, server + "/sin.php?a=42" gives id "42" and the request server +
				// "/v.php?42". Its response body is parsed as the URI for the player.
				if (url.startsWith(server + "/sin.php?a=") && !url.contains("&")) {
					int pos = url.indexOf('=') + 1;
					String id = url.substring(pos);
					String newUrl = server + "/v.php?" + id;
					HttpUtils.doGetAsyn(newUrl, new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {

							Intent intent = new Intent();
							intent.setClass(ZhuActivity.this, VideoPlayerActivity.class);
							intent.setData(Uri.parse(result));
							startActivity(intent);

						}

					});

				} else {
					checkWebViewUrl(view, url);
				}
				// Returning true means the WebView never loads a clicked URL by itself; every load
				// goes through checkWebViewUrl or the player.
				return true;

			}

		});

		webView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean tag = false;

				// 按下返回按钮，并且有可返回的网页
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
						&& webView.canGoBack()) {
					webView.goBack();
					tag = true;
				}

				return tag;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebChromeClient reports 0 to 100, while Activity progress runs 0 to 10000, so 50
				// becomes 5000.
				ZhuActivity.this.setProgress(newProgress * 100);
			}

		});

	}

	private void initChouTi() {

		NetworkTask nt = new NetworkTask(new NetworkTask.CallBack() {

			@Override
			public void controlList(List<MainMenu> mainMenus) {
				// With main A (subs a1, a2) and main B (sub b1), list becomes [A, a1, a2, B, b1]
				// and groupkey [A, B]. Tapping position 3 loads B's URL.
				for (int i = 0; i < mainMenus.size(); i++) {

					groupkey.add(mainMenus.get(i).getMainname());
					list.add(mainMenus.get(i).getMainname());
					listUrl.add(mainMenus.get(i).getUrl());

					subMenuList = new ArrayList<SubMenu>();
					subMenuList.addAll(mainMenus.get(i).getSubmenu());

					sublist = new ArrayList<String>();
					sublistUrl = new ArrayList<String>();

					for (int j = 0; j < subMenuList.size(); j++) {

						sublist.add(subMenuList.get(j).getSubname());
						sublistUrl.add(subMenuList.get(j).getUrl());

					}

					list.addAll(sublist);
					listUrl.addAll(sublistUrl);

				}

				// The menu layout must be attached before leftmenu_lv can be found.
				initSlidingMenu();

				leftmenu_lv = (ListView) findViewById(R.id.leftmenu_lv);

				adapter = new ListAdapter(ZhuActivity.this, android.R.layout.simple_list_item_1, list, groupkey);
				leftmenu_lv.setAdapter(adapter);
				leftmenu_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				adapter.notifyDataSetChanged();

				leftmenu_lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						slidingMenu.showContent();

						String name = list.get(position).toString();
						CustomTitleBar.getLeftmenu_tv().setText(name);

						// show the selected items
						adapter.setSelectItem(position);
						adapter.notifyDataSetChanged();

						webView.requestFocus();
						checkWebViewUrl(webView, listUrl.get(position).toString());

					}
				});

			}
		});

		String styleUrl = server + "/json.php";
		nt.execute(styleUrl);
	}

	private void initSlidingMenu() {

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setMenuWidth(slidingMenu, screenWidth);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(ZhuActivity.this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.leftmenu);

	}

	private void setMenuWidth(SlidingMenu sm, int screenWidth) {
		// Only the exact widths 480 and 720 get their own drawer width; any other width gets 220.
		if (screenWidth == 480) {
			sm.setBehindWidth(240);
		} else if (screenWidth == 720) {
			sm.setBehindWidth(340);
		} else {
			sm.setBehindWidth(220);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu return false without reaching super.onKeyDown. Back inside the page
		// history is already consumed by the WebView key listener; other keys get default
		// handling.
		boolean tag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tag = false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			tag = false;
		} else {
			tag = super.onKeyDown(keyCode, event);
		}
		return tag;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the app's internal cache when the activity is destroyed.
		DataClearManager.cleanInternalCache(this);
	}

	private void checkWebViewUrl(final WebView webView, final String url) {
		// A null or empty URL does nothing at all: no load and no dialog.
		if (url != null && !url.equals("")) {
			
			new AsyncTask<String, Void, Integer>() {

				@Override
				protected Integer doInBackground(String... params) {
					// Stays -1 when the connection throws, so a network failure is treated the
					// same as any non-200 status.
					int responseCode = -1;

					try {
						URL urlconn = new URL(params[0]);
						HttpURLConnection connection = (HttpURLConnection) urlconn.openConnection();
						responseCode = connection.getResponseCode();
						connection.disconnect();
					} catch (Exception e) {
						Log.e("Loading webView error:", e.toString());
					}

					return responseCode;
				}

				@Override
				protected void onPostExecute(Integer result) {

					// Any status but 200, including a redirect such as 302, blanks the page and
					// offers a retry.
					if (result != HttpURLConnection.HTTP_OK) {
						webView.stopLoading();
						webView.clearView();
						webView.loadUrl("about:blank");

						showExceptionDialog(webView, url);

					} else {
						webView.loadUrl(url);
					}
				}

			}.execute(url);
		}
	}

	private void showExceptionDialog(final WebView wb, final String urlString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.create();

		builder.setTitle("网络请求异常，请重新加载！");
		builder.setNeutralButton("重新加载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A retry runs the full probe again, so a URL that keeps failing shows this dialog
				// again.
				checkWebViewUrl(wb, urlString);
			}
		});

		builder.show();
	}

	public String getIP(String url) {
		String ip = null;
		try {
			URL urls = new URL(url);
			// InetAddress.toString gives "hostname/address", so the text after the first slash is
			// the literal address.
			String urlIp = InetAddress.getByName(urls.getHost()).toString();
			int place = urlIp.indexOf("/");
			ip = urlIp.substring(place + 1);
			return ip;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e1) { // 无法解析的主机，或在主线程查询域名
			e1.printStackTrace();
		}
		// Reached only after an exception, so it returns null.
		return ip;
	}

}
