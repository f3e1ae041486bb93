/*
 * Folder operations on SkyDrive through the Live REST client, mapped onto CloudEntry. Each
 * operation first calls initSyncronyous on the shared helper to get a connected client. It then
 * sends the request through ExcuteHelper, which turns transport errors and error responses into
 * IOException. A CloudEntry's path holds the item id returned by SkyDrive, so later requests use
 * that id as their URL path.
 */
package com.mivavan.service.cloud.skydrive;

import android.support.v7.LiveConnectClient;
import android.support.v7.LiveOperation;
import android.support.v7.LiveOperationException;
import android.support.v7.SkyDriveEntry;

import com.mivavan.service.cloud.CloudEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkyDriveConnection {

	/**
	 * Permissions requested by both login paths in SkyDriveAuthenHelper.
	 */
	public static final String[] SCOPES = new String[] { 
		"wl.signin",
		"wl.offline_access",
		"wl.skydrive_update" };

	private SkyDriveAuthenHelper mSkyDriveAuthen;

	public SkyDriveConnection(SkyDriveAuthenHelper skyDriveAuthen) {
		mSkyDriveAuthen = skyDriveAuthen;
	}

	public CloudEntry createFolder(String parent, String folderName)
			throws IOException {
		mSkyDriveAuthen.initSyncronyous();

		Map<String, String> jsonBody = new HashMap<String, String>();
		jsonBody.put("name", folderName);
		jsonBody.put("description", "Created from Demo Browser");
		// POSTing to the parent creates a new folder there. No lookup for an existing folder is
		// made, so callers that want reuse check the listing first.
		JSONObject jsonResult = ExcuteHelper.post(
				mSkyDriveAuthen.getConnectClient(), parent, new JSONObject(
						jsonBody));
		SkyDriveEntry newEntry = SkyDriveEntry.parse(jsonResult);
		CloudEntry entry = new CloudEntry();
		entry.name = newEntry.getName();
		entry.path = newEntry.getId();
		entry.parent = parent;
		return entry;
	}

	public ArrayList getChilds(CloudEntry parent) throws IOException {
		mSkyDriveAuthen.initSyncronyous();

		// For example, the root "me/skydrive" becomes "me/skydrive/files".
		String url = parent.path + "/files";

		JSONObject jsonResult = ExcuteHelper.get(
				mSkyDriveAuthen.getConnectClient(), url);

		ArrayList<CloudEntry> arrayList = new ArrayList<CloudEntry>();

		JSONArray jsonArray = jsonResult.optJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonEntry = jsonArray.optJSONObject(i);
			SkyDriveEntry entry = SkyDriveEntry.parse(jsonEntry);
			// An entry whose getters throw is dropped silently, so the list can be shorter than
			// the data array.
			try {
				CloudEntry item = new CloudEntry();
				item.path = entry.getId();
				item.name = entry.getName();
				item.parent = entry.getParentId();
				arrayList.add(item);
			} catch (Exception e) {

			}
		}
		return arrayList;

	}

	public SkyDriveAuthenHelper getSkyDriveAuthentication() {
		return mSkyDriveAuthen;
	}

	public static class ExcuteHelper {
		
		public static JSONObject get(LiveConnectClient client, String path) throws IOException {
			JSONObject jsonResult = null;
			LiveOperation operation;
			try {
				operation = client.get(path);
			} catch (LiveOperationException e) {
				throw new IOException(e.getMessage());
			}
			
			JSONObject result = operation.getResult();
			// A response that carries an "error" object becomes an IOException with its message,
			// even though the call itself did not throw.
			if(result.has("error")){
				
				String message = result.optJSONObject("error").optString("message");
				throw new IOException(message);
			} else
				jsonResult = result;
				
			return jsonResult;
		}
		
		public static JSONObject post(LiveConnectClient client, String path, JSONObject body) throws IOException {
			JSONObject jsonResult = null;
			LiveOperation operation;
			
			try {
				operation = client.post(path, body);
			} catch (LiveOperationException e) {
				throw new IOException(e.getMessage());
			}
			
			JSONObject result = operation.getResult();
			if(result.has("error")){
				
				String message = result.optJSONObject("error").optString("message");
				throw new IOException(message);
			} else
				jsonResult = result;
				
			return jsonResult;
		}

	}

}
