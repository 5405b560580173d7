/*
 * Downloads the URL given to execute off the main thread and parses the text into MainMenu
 * objects. The list is then handed to the callback on the UI thread.
 */
package com.torvolix.myvideocollection;

import android.os.AsyncTask;

import java.util.List;

public class NetworkTask extends AsyncTask<String, Void, List<MainMenu>> {

	public interface CallBack {

		void controlList(List<MainMenu> data);

	}

	private CallBack callBack;

	public NetworkTask(CallBack callBack) {

		this.callBack = callBack;

	}

	@Override
	protected List<MainMenu> doInBackground(String... params) {
		String jsonString = HttpUtils.doGet(params[0]);
		List<MainMenu> mainMenus = ParserUtils.parserJsonString(jsonString);
		
		return mainMenus ;
	}

	@Override
	protected void onPostExecute(List<MainMenu> result) {
		super.onPostExecute(result);
		// On a JSON error ParserUtils returns an empty list rather than null, so the callback
		// still runs, with no items.
		if (result != null) {
			
			callBack.controlList(result);
			
		}
	}

}
