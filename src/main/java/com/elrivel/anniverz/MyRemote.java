/*
 * Talks to the app's remote server through URLs built from string resources. The constructor keeps
 * the context and the given DatabaseHelper and opens a profile cursor that hasProfile and
 * setLastVisit read. setLastVisit posts the profile token through postData, while the two sync
 * methods download JSON arrays and replace the local action and tips tables with them. Every
 * method catches and drops exceptions, so callers get no failure signal.
 */
package com.elrivel.anniverz;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.elrivel.anniverz.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyRemote {
	Context context;
	MyTools myTools;
	private DatabaseHelper dhRemote;
	private Cursor cursorProfileRemote;

	public MyRemote(Context c, DatabaseHelper dh) {
		try {
			context = c;
			dhRemote = dh;
			cursorProfileRemote = dhRemote.selectProfile();
			myTools = new MyTools(context);
		} catch (Exception ex) {
		}

	}

	/**
	 * function checker
	 */
	public Boolean hasProfile() {
		// Reads the cursor opened in the constructor.
		return (cursorProfileRemote.getCount() > 0) ? true : false;
	}

	/**
	 * function to update the last visit of the profile
	 * 
	 * @return void
	 */
	public void setLastVisit() {
		try {
			if (hasProfile()) {
				cursorProfileRemote.moveToFirst();

				String mToken = cursorProfileRemote
						.getString(cursorProfileRemote.getColumnIndex("token"));

				// Request parameters and other properties.
				List<NameValuePair> datas = new ArrayList<NameValuePair>(1);

				datas.add(new BasicNameValuePair("type", "UPDATE_LASTVISIT"));
				datas.add(new BasicNameValuePair("token", mToken));

				// The constructor's cursor is closed once the token has been copied out.
				cursorProfileRemote.close();

				// postData
				postData(datas);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * function for update data
	 * 
	 * @param datas
	 *            the form parameters to post
	 * @return void
	 */
	public void postData(List<NameValuePair> datas) {
		// Sends the pairs as a form-encoded POST; only a response body exactly equal to ERROR
		// raises a user alert, and any other body is ignored.
		try {
			String url = context.getString(R.string.remote_base_url)
					+ context.getString(R.string.remote_path_setdata);

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(datas));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				if ("ERROR".equals(EntityUtils.toString(entity))) {
					// ResponServer Error
					myTools.alert(context,
							"Server response error, please try again");
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Sync Table action
	 */
	public void syncTableAction() {
		try {
			// The action list is requested with the app_subname resource as the appname query
			// parameter.
			URL service = new URL(context.getString(R.string.remote_base_url)
					+ context.getString(R.string.remote_path_action) + "?appname="
					+ context.getString(R.string.app_subname));
			URLConnection con = service.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(con
					.getInputStream()));
			String inputLine;

			// before
			dhRemote.deleteAllAction();

			while ((inputLine = in.readLine()) != null) {
				// Each response line must be a complete JSON array of objects carrying id, title,
				// buzz and point.
				JSONArray jArray = new JSONArray(inputLine);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = (JSONObject) jArray.get(i);
					dhRemote.insertAction(jObject.getInt("id"), jObject
							.getString("title"), jObject.getString("buzz"),
							jObject.getInt("point"));
				}
			}
			in.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * Sync Table tips
	 */
	public void syncTableTips() {
		try {
			URL service = new URL(context.getString(R.string.remote_base_url)
					+ context.getString(R.string.remote_path_tips));
			URLConnection con = service.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(con
					.getInputStream()));
			String inputLine;

			// before
			dhRemote.deleteAllTips();

			while ((inputLine = in.readLine()) != null) {
				JSONArray jArray = new JSONArray(inputLine);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = (JSONObject) jArray.get(i);
					// The message is quoted through sqlEscapeString before it is placed in the raw
					// INSERT.
					dhRemote.runQuery("INSERT INTO tips (message) VALUES ("
							+ DatabaseUtils.sqlEscapeString(jObject.getString("message")) + ")");
				}
			}
			in.close();
		} catch (Exception ex) {

		}
	}
}
