/*
 * Stand-in for the SlidingMenu library, which no registry here serves: a small replacement
 * written for this app with only the members it calls. The menu layout is inflated into the
 * activity's view tree beside its content, hidden until showMenu(); there is no drag gesture.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private View content;
	private View menu;
	private int gravity = Gravity.LEFT;
	private int behindWidth = LayoutParams.MATCH_PARENT;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	// moves the activity's content into this view and puts this view in its place
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content);
		parent.addView(this);
	}

	public void setMenu(int res) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(res, this, false);
		menu.setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, gravity));
		menu.setVisibility(GONE);
		addView(menu);
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == VISIBLE;
	}

	// the content fades by the fade degree while the menu shows
	public void showMenu() {
		menu.setVisibility(VISIBLE);
		content.setAlpha(1 - fadeDegree);
	}

	public void showContent() {
		menu.setVisibility(GONE);
		content.setAlpha(1);
	}

}
