/*
 * Holds one subcategory under a MainMenu: its display name, id and page URL. The id can be set but
 * not read back.
 */
package com.torvolix.myvideocollection;

public class SubMenu {

	private String subname;
	private String id;
	private String url;

	public String getSubname() {
		return subname;
	}

	public void setSubname(String subname) {
		this.subname = subname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
