/*
 * Holds one top-level menu category as filled from the menu JSON: its id, display name, page URL
 * and SubMenu list. The id can be set but has no getter.
 */
package com.torvolix.myvideocollection;

import java.util.List;

public class MainMenu {

	private String mainid;
	private String mainname;
	private String url;
	private List<SubMenu> submenu;

	public void setMainid(String mainid) {
		this.mainid = mainid;
	}

	public String getMainname() {
		return mainname;
	}

	public void setMainname(String mainname) {
		this.mainname = mainname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<SubMenu> getSubmenu() {
		return submenu;
	}

	public void setSubmenu(List<SubMenu> submenu) {
		this.submenu = submenu;
	}

}
