/*
 * Turns a JSON array of main menus, each with a nested submenu array, into MainMenu objects that
 * hold their SubMenu lists.
 */
package com.torvolix.myvideocollection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtils {
	
	public static List<MainMenu> parserJsonString(String jsonString) {

		List<MainMenu> mainmenu = new ArrayList<MainMenu>();
		// A JSONException stops the parse at the first bad entry. Menus added before it are kept
		// and returned, so the result can be partial.
		try {
			JSONArray arr1 = new JSONArray(jsonString);

			for (int i = 0; i < arr1.length(); i++) {

				MainMenu mm = new MainMenu();
				JSONObject obj1 = arr1.getJSONObject(i);

				mm.setMainid(obj1.getString("mainid"));
				mm.setMainname(obj1.getString("mainname"));
				mm.setUrl(obj1.getString("url"));

				// Every main menu needs a submenu key, even if its array is empty. A missing key
				// throws and ends the whole parse.
				JSONArray arr2 = obj1.getJSONArray("submenu");

				List<SubMenu> submenu = new ArrayList<SubMenu>();

				for (int j = 0; j < arr2.length(); j++) {

					SubMenu sm = new SubMenu();
					JSONObject obj2 = arr2.getJSONObject(j);

					sm.setSubname(obj2.getString("subname"));
					sm.setId(obj2.getString("id"));
					sm.setUrl(obj2.getString("url"));

					submenu.add(sm);
				}

				mm.setSubmenu(submenu);

				mainmenu.add(mm);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainmenu;
	}

}
