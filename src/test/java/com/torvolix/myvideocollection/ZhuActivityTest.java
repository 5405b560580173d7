/*
 * Drives ZhuActivity under Robolectric against a local HTTP site served from the catalog file. The
 * tests check the title bar, progress and error dialogs, the left menu, link handling, back-key
 * history, recreation and cache clearing. One server runs per class, and its address is written to
 * the "server" property before each test. Each test calls start(), which builds the activity,
 * replays the WebView load callbacks and waits for the menu. waitFor is the common way to let
 * background work and posted main-thread results run until a condition holds.
 */
package com.torvolix.myvideocollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.torvolix.myvideocollection.videoplayer.VideoPlayerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ZhuActivityTest {

	/**
	 * Holds the base URL of the site started once in startServer, used to build every expected
	 * URL.
	 */
	static String server;

	private ActivityController<ZhuActivity> controller;
	private ZhuActivity activity;
	private WebView webView;
	private WebViewClient client;
	private ListView menu;

	// 在空闲端口启动替身网站，返回它的地址
	static String startSite() throws Exception {
		HttpServer http = site.Site.start(0, "stubs/site/catalog.txt");
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/**
	 * Polls up to 1000 times, 10 ms apart (about 10 s), idling the main looper each round so
	 * posted results such as onPostExecute get delivered. It then fails the test if the condition
	 * still does not hold.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = startSite();
	}

	/**
	 * The property is reset before every test because unreadableMenuGivesWhatWasReadAndAppStarts
	 * points it at a dead port.
	 */
	@Before
	public void setServer() {
		System.setProperty("server", server);
	}

	private void start() throws InterruptedException {
		controller = Robolectric.buildActivity(ZhuActivity.class).setup();
		activity = controller.get();
		webView = (WebView) activity.findViewById(R.id.zhu_webview);
		client = shadowOf(webView).getWebViewClient();
		// 像真的 WebView 一样，加载页面时回调 onPageStarted 和 onPageFinished
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		waitFor(() -> activity.findViewById(R.id.leftmenu_lv) != null);
		menu = (ListView) activity.findViewById(R.id.leftmenu_lv);
	}

	private String url() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/**
	 * Builds a fresh row view from the adapter and reads its background colour, so the test sees
	 * what the adapter would draw now. It expects a ColorDrawable background.
	 */
	private int rowColor(int position) {
		return ((ColorDrawable) menu.getAdapter().getView(position, null, menu).getBackground()).getColor();
	}

	@Test
	public void startShowsTitleBarAndLoadsIndex() throws Exception {
		start();
		assertTrue(CustomTitleBar.getLeftmenu_btn().isShown());
		assertTrue(CustomTitleBar.getLeftmenu_tv().isShown());
		assertEquals(server + "/index.php", url());

		// Page start must show a progress dialog and block network images, and page finish must
		// dismiss the dialog and unblock the images.
		client.onPageStarted(webView, url(), null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(webView.getSettings().getBlockNetworkImage());
		client.onPageFinished(webView, url());
		assertFalse(progress.isShowing());
		assertFalse(webView.getSettings().getBlockNetworkImage());
	}

	@Test
	public void menuListsCategoriesFromSiteAndButtonTogglesIt() throws Exception {
		start();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			rows.add((String) menu.getItemAtPosition(i));
		}
		assertEquals(Arrays.asList("电影", "动作片", "喜剧片", "纪录片", "自然"), rows);
		assertEquals(activity.getColor(R.color.lan), rowColor(3));
		assertEquals(activity.getColor(R.color.shenglan), rowColor(4));

		// The menu starts hidden, and the title-bar button toggles it.
		assertFalse(menu.isShown());
		CustomTitleBar.getLeftmenu_btn().performClick();
		assertTrue(menu.isShown());
		CustomTitleBar.getLeftmenu_btn().performClick();
		assertFalse(menu.isShown());

		// 菜单还没加载时按下按钮
		ShadowPausedAsyncTask.overrideExecutor(task -> {});
		Robolectric.buildActivity(ZhuActivity.class).setup();
		CustomTitleBar.getLeftmenu_btn().performClick();
	}

	@Test
	public void choosingRowClosesMenuMarksRowAndLoadsItsPage() throws Exception {
		start();
		CustomTitleBar.getLeftmenu_btn().performClick();
		// Position 2 is expected to be 喜剧片, and choosing it must close the menu, retitle,
		// highlight the row and load its list URL with c=12.
		menu.performItemClick(null, 2, 2);
		assertFalse(menu.isShown());
		assertEquals("喜剧片", CustomTitleBar.getLeftmenu_tv().getText().toString());
		assertEquals(activity.getColor(R.color.lianglan), rowColor(2));
		waitFor(() -> (server + "/list.php?c=12").equals(url()));
	}

	@Test
	public void linkNotAnswering200ShowsDialogWhoseButtonChecksAgain() throws Exception {
		start();
		// The activity must take over this link, show the retry dialog and blank the WebView
		// rather than launch the player.
		assertTrue(client.shouldOverrideUrlLoading(webView, server + "/sin.php?a=999&b=1"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络请求异常，请重新加载！", shadowOf(dialog).getTitle().toString());
		assertEquals("about:blank", url());
		assertTrue(shadowOf(activity).peekNextStartedActivity() == null);

		// The neutral button must dismiss this dialog and retry. Because the link still fails, a
		// different dialog is expected next, hence the identity check.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> !dialog.isShowing() && ShadowAlertDialog.getLatestAlertDialog() != dialog);
	}

	@Test
	public void videoLinkOpensPlayerWithSitesVideoUrl() throws Exception {
		start();
		// The activity must consume a video link, start VideoPlayerActivity with the site's media
		// URL and leave the WebView on the index page.
		assertTrue(client.shouldOverrideUrlLoading(webView, server + "/sin.php?a=102"));
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(server + "/media/102.mp4", intent.getDataString());
		assertEquals(server + "/index.php", url());

		// The same Intent is fed to the player to check that it sets that URI on its VideoView and
		// starts playback.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		// The VideoView is the content frame's first child because the player sets it as the whole
		// content view.
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(intent.getDataString(), shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	@Test
	public void pageErrorShowsErrorDialogWhoseButtonChecksAgain() throws Exception {
		start();
		// After a connection error on a list page, the WebView goes to about:blank with no toast,
		// and an error dialog appears. Its refresh button must dismiss the dialog and reload the
		// failing URL.
		client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "error", server + "/list.php?c=2");
		assertEquals("about:blank", url());
		assertEquals(0, ShadowToast.shownToastCount());
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());

		error.findViewById(R.id.err_refresh).performClick();
		assertFalse(error.isShowing());
		waitFor(() -> (server + "/list.php?c=2").equals(url()));
	}

	@Test
	public void pageOnForeignHostShowsToastAndGoesBack() throws Exception {
		start();
		// History is the index page and then a host in the reserved documentation range. Starting
		// the foreign page must show a toast and go back to the index.
		shadowOf(webView).pushEntryToHistory(server + "/index.php");
		shadowOf(webView).pushEntryToHistory("http://192.0.2.7/index.php");
		client.onPageStarted(webView, "http://192.0.2.7/index.php", null);
		assertEquals("网页加载异常！", ShadowToast.getTextOfLatestToast());
		assertEquals(server + "/index.php", webView.getUrl());
		// A non-http scheme also counts as foreign, which gives the second toast.
		client.onPageStarted(webView, "market://details", null);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void backKeyGoesBackInWebViewHistory() throws Exception {
		start();
		shadowOf(webView).pushEntryToHistory(server + "/index.php");
		shadowOf(webView).pushEntryToHistory(server + "/list.php?c=1");
		// Robolectric 的 WebView 不把按键交给监听器，这里像 View 一样直接交给它
		OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press goes from list.php to index.php and is consumed. With no earlier
		// entry left, the second press is not consumed.
		assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
		assertEquals(server + "/index.php", webView.getUrl());
		assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
		// 其他按键 (如音量键) 交给系统
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void recreationRestoresWebViewInsteadOfIndex() throws Exception {
		start();
		shadowOf(webView).pushEntryToHistory(server + "/list.php?c=21");
		// recreate rebuilds the activity from saved state, and the new WebView must reload the
		// last history entry, c=21, not index.php.
		controller.recreate();
		WebView restored = (WebView) controller.get().findViewById(R.id.zhu_webview);
		assertEquals(server + "/list.php?c=21", shadowOf(restored).getLastLoadedUrl());
	}

	@Test
	public void destroyEmptiesInternalCache() throws Exception {
		start();
		// A file inside a subfolder shows the cleanup recurses into subdirectories instead of
		// clearing only top-level files.
		File cached = new File(activity.getCacheDir(), "pages/a.html");
		assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
		controller.pause().stop().destroy();
		// The cache directory itself survives, so list() is non-null and must be empty.
		assertEquals(0, activity.getCacheDir().list().length);
	}

	@Test
	public void unreadableMenuGivesWhatWasReadAndAppStarts() throws Exception {
		// The second entry lacks a name, URL and submenu, yet the first entry is still returned.
		// Input that is not JSON gives an empty list instead of an exception.
		List<MainMenu> partial = ParserUtils.parserJsonString(
				"[{\"mainid\":\"1\",\"mainname\":\"电影\",\"url\":\"u\",\"submenu\":[]},{\"mainid\":\"2\"}]");
		assertEquals(1, partial.size());
		assertEquals("电影", partial.get(0).getMainname());
		assertTrue(ParserUtils.parserJsonString("<html>404</html>").isEmpty());

		// Nothing is expected to listen on port 1, so the menu fetch fails, and the activity must
		// still start with an empty menu.
		System.setProperty("server", "http://127.0.0.1:1");
		start();
		assertEquals(0, menu.getCount());
	}

}
