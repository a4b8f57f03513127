/*
 * Pulls one entity type from the sync API or a bundled JSON file and parses it into a JSON array.
 * It then writes each object into the local database through the DAO for the class named in the
 * sync metadata, and reports progress to observers. For members outside VARTA mode, get also
 * fetches the ids deleted on the server since the last sync and removes them locally. Category ids
 * can be remapped to positions in the category_merge array resource. Member objects also fill
 * profile fields and keyword links keyed by member id. The last sync time is stamped and saved
 * only after the whole batch finishes, so any caught error leaves it unchanged.
 */
package pam.i42.de.pamapp.synchronization;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.DatabaseHelper;
import pam.i42.de.pamapp.model.base.om.SyncMetaData;
import pam.i42.de.pamapp.model.om.Member;
import pam.i42.de.pamapp.util.Global;
import pam.i42.de.pamapp.util.JSONParserHelper;

public class Synchronizer extends Observable {

	
	public static final String SYNC_URL = "http://sync.example//api/";
	/**
	 * Server category ids in the order of the category_merge string array; an id's index becomes
	 * its local id. Filled in get only when Global.MATCH_CATEGORY is set, and null otherwise.
	 */
	private String[] categoryMatchList;

	protected DatabaseHelper databaseHelper = null;
	/**
	 * Optional bundled member export. When non-null, member data is read from it instead of the
	 * network, and reading closes it.
	 */
	protected InputStream contextFile = null;
	protected Context mContext;

	public Synchronizer(DatabaseHelper databaseHelper, InputStream contextFile, Context context) {
		this.databaseHelper = databaseHelper;
		this.contextFile = contextFile;
		this.mContext = context;
	}

	public void get(SyncMetaData metaData) {

		String apiResponse = "";
		try {
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName(metaData.getClassName());
			boolean firstImport = false;
			if (metaData.getDisplayName().equals("Member") && contextFile != null) {
				apiResponse = getContentFromFile(contextFile);
			} else if (Global.MODE.equals(Global.Mode.VARTA) && (metaData.getDisplayName().equals("Keyword")) && firstImport) {
				InputStream contextKeywordFile = mContext.getAssets().open("keywords.json");
				apiResponse = getContentFromFile(contextKeywordFile);
			} else if (Global.MODE.equals(Global.Mode.VARTA) && (metaData.getDisplayName().equals("Category")) && firstImport) {
				InputStream contextCategoryFile = mContext.getAssets().open("categories.json");
				apiResponse = getContentFromFile(contextCategoryFile);
			} else {

				String metaLink = metaData.getLink();
				if (metaData.getDisplayName().equals("Member") && Global.MODE.equals(Global.Mode.BETTBIKE)) {
					metaLink = metaData.getLink() + "/1/0";
				}
				Log.i("PamApp", "Send request to: " + metaLink);
				apiResponse = SynchronizerHelper.getStringFromURL(metaLink);
			}
			Log.i("PamApp", apiResponse);
			JSONArray jsonArray = new JSONArray();

			// An empty response leaves the array empty, which leads straight to stamping lastSync
			// below.
			if (!apiResponse.equals("")) {
				jsonArray = JSONParserHelper.getEntitesJSONArrayFromString(apiResponse);
			}

			// Outside VARTA mode, member sync also removes the ids the server reports as deleted
			// since the last sync. This runs even when the main response is empty.
			if (metaData.getDisplayName().equals("Member") && !firstImport && !Global.MODE.equals(Global.Mode.VARTA)) {
				String deleteUrl = SYNC_URL + "profiledelete" + '/';

				String apiKey = "YOUR_API_KEY";
				deleteUrl += apiKey + '/';

				// The server takes seconds, so the millisecond time is divided by 1000. With no
				// previous sync 0 is sent, asking for deletions from the start.
				Long lastSync = metaData.getLastSync() == null ? 0L : metaData.getLastSync().getTime()/1000;
				deleteUrl += String.valueOf(lastSync);

				// The key is masked before the URL is logged.
				Log.d("PamApp", "Send request to: " + deleteUrl.replace(apiKey, "***"));


				String apiDeleteResponse = SynchronizerHelper.getStringFromURL(deleteUrl);
				if (!apiDeleteResponse.equals("")) {
					JSONArray jsonDeleteArray = JSONParserHelper.getEntitesJSONArrayFromString(apiDeleteResponse);
					if (jsonDeleteArray.length() != 0) {
						for (int i = 0; i < jsonDeleteArray.length(); i++) {
							// Each entry is read as an integer id. A failed delete of one id is
							// printed and the loop goes on to the next.
							String deleteId = String.valueOf(jsonDeleteArray.get(i));
							try {
								databaseHelper.getMemberDao().deleteById(Integer.parseInt(deleteId));
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}

				}


			}


			// An empty import still counts as a finished sync, so the next delete request starts
			// from now.
			if (jsonArray.length() == 0) {
				Log.i("PamApp", "no Data");
				metaData.setLastSync(new Date());
				metaData.save();
			} else {
				List<JSONObject> objects = JSONParserHelper.getObjectsFromArray(jsonArray);

				// count is kept at least 1 so the division cannot be by zero. With 4 objects, step
				// is 25.0 percent per object.
				int count = objects.size();
				int current = 1;
				if (count == 0) {
					count = 1;
				}
				double step = 100.0 / count;
				if (Global.MATCH_CATEGORY) {
					// The array is looked up by name at runtime; getIdentifier returns 0 when no
					// such resource exists.
					int categoryMatchInt = mContext.getResources().getIdentifier("category_merge", "array", mContext.getPackageName());
					categoryMatchList = mContext.getResources().getStringArray(categoryMatchInt);
				}
				for (JSONObject json : objects) {

					// direct delete the object (incremental sync)
					if (metaData.getSyncType() == SyncMetaData.SyncType.SYNC_UPDATES_ONLY
							&& json.has("deleted")
							&& !json.getString("deleted").equalsIgnoreCase(
							"null")) {

						// A deleted field holding the text null means not deleted, so such objects
						// fall through to an insert.
						databaseHelper.getDaoForClasse(clazz).deleteFromJsonObject(json);
						// continue skips the progress notification below, so deleted objects do
						// not advance the progress value.
						continue;

					} else {
						
						if(Global.MATCH_CATEGORY && metaData.getDisplayName().equals("Category")){
							// Replaces the server id with its index in categoryMatchList as a
							// string. For example, with the list ["12","7"] id 7 becomes "1". Ids
							// not in the list keep their value.
							for(int i = 0;i < categoryMatchList.length;i++){
								if(json.getString("id").equals(categoryMatchList[i])){
									json.put("id", String.valueOf(i));
								}
							}
						}
						
						if(Global.MATCH_CATEGORY && metaData.getDisplayName().equals("Member")){

							// Member category references get the same remapping, but the new id is
							// stored as an int, and entries without an id are left alone.
							JSONArray jsonArrayCategories = json.getJSONArray("categories");
							String category;
							for(int i = 0;i < jsonArrayCategories.length(); i++) {
								JSONObject fieldsObject = jsonArrayCategories.getJSONObject(i);
								if (fieldsObject.has("id")){
									category = fieldsObject.getString("id");
									for (int categoryIndex = 0; categoryIndex < categoryMatchList.length; categoryIndex++) {
										if (category.equals(categoryMatchList[categoryIndex])) {
											fieldsObject.put("id", categoryIndex);
										}
									}
								}

							}

							// Subheader wird aus dem Profilfeld "city" erzeugt
							if (Global.MODE.equals(Global.Mode.BEWUSSTBESSER)) {

								// If several fields have the key city, the last one sets the
								// subheader.
								JSONArray jsonArrayFields = json.getJSONArray("fields");
								for (int i = 0; i < jsonArrayFields.length(); i++) {
									JSONObject fieldsObject = jsonArrayFields.getJSONObject(i);
									if(fieldsObject.has("key") && fieldsObject.has("value")) {
										if (fieldsObject.getString("key").equals("city")) {
											json.put("subheader", fieldsObject.getString("value"));
										}
									}
								}
							}

						}

						/*
						 * Daten in die Datenbank einfuegen bzw aktualisieren
						 */
						databaseHelper.getDaoForClasse(clazz).insertFromJsonObject(json);

						/*
						 * vorerst Bearbeitung der Profilfelder
						 */
						if (metaData.getDisplayName().equals("Member")) {
							/*
							 * pruefen ob Profilfelder vorhanden, dann
							 * erzeugen bzw aktualisieren
							 */
							JSONArray jsonArrayFields = json.getJSONArray("fields");
							// memberID starts as the JSON id and is the key for the profile fields
							// and keyword links below.
							String memberID = json.getString("id");


							// Adressfelder werden dem ueber den Subheader
							// gefundenen Mitglied zugeordnet
							if (Global.MODE.equals(Global.Mode.VARTA)) {
								// If no member has this subheader, memberID stays the JSON id and
								// no address fields are added.
								Member memberData = databaseHelper.getMemberDao().findOneBy("subheader", json.getString("id"));
								if (memberData != null) {
									memberID = String.valueOf(memberData.getId());
									insertIntoProfileField(memberID, json.getString("street"), "Strasse", "street");
									insertIntoProfileField(memberID, json.getString("zip"), "PLZ", "zipcode");
									insertIntoProfileField(memberID, json.getString("city"), "Stadt", "city");
								}
							}

							for (int i = 0; i < jsonArrayFields.length(); i++) {
								JSONObject fieldsObject = jsonArrayFields.getJSONObject(i);
								Log.i("PamApp", fieldsObject.toString());
								// Each field is stored against memberID, which in VARTA mode may
								// be the looked-up member's id.
								databaseHelper.getProfileFieldDao().insertFromJsonObjectWithMemberID(fieldsObject, memberID);
							}

							JSONArray jsonArrayKeywords = json.getJSONArray("keywords");
							// delete all rows in MemberHasKeywords for member
							// with id = memberID
							
							if (Global.MODE.equals(Global.Mode.BEWUSSTBESSER)) {
								// Only BEWUSSTBESSER clears the member's existing keyword links
								// first; in other modes existing links are not removed here.
								databaseHelper.getMemberHasKeywordsDao().deleteWithMemberId(memberID);
							}

							if (jsonArrayKeywords.length() > 0) {
								for (int i = 0; i < jsonArrayKeywords.length(); i++) {
									JSONObject keywordObject = jsonArrayKeywords.getJSONObject(i);
									databaseHelper.getMemberHasKeywordsDao().insertFromJsonObjectWithMemberID(keywordObject,memberID);
								}
							}
							
						}
					}

					/*
					 * Progressbar
					 */
					setChanged();
					current++;
					// current is incremented before use, so the value sent is (objects handled +
					// 1) * step cast to int, e.g. 50 after the first of 4 objects.
					notifyObservers((int) (current * step));
					
				}

				// Reached only after every object has been handled.
				metaData.setLastSync(new Date());
				metaData.save();
			}

		} catch (ClassNotFoundException e) {
			// Each handler logs and returns without saving lastSync, so the next run asks for the
			// same window again.
			Log.e("PamApp", "Cannot find Class", e);
			Log.e("PamApp", String.format("API Respnse: %s", apiResponse));
		} catch (JSONException e) {
			Log.e("PamApp", "Cannot parse JSON value", e);
			Log.e("PamApp", String.format("API Respnse: %s", apiResponse));
		} catch (NullPointerException npe)
		{
			Log.e("PamApp", "NullPointerException", npe);
			Log.e("PamApp", String.format("API Respnse: %s", apiResponse));
		} catch (OutOfMemoryError oom) {
			Log.e("PamApp", "OutOfMemory", oom);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * read timestamp from json and return Date-Object
	 * 
	 * @param json JSON value of a object
	 */
	protected Date getTimestampFromJSON(JSONObject json) {
		// Defaults to the epoch when there is no timestamp or it cannot be read. The server value
		// is in seconds, e.g. 1000 becomes 1000000 ms.
		Date timestamp = new Date(0);
		try {
			if (json.has("timestamp")) {
				String stamp = json.getString("timestamp");
				timestamp = new Date(Long.parseLong(stamp) * 1000);
			}
		} catch (JSONException e) {
			Log.e("PamApp", "Cannot parse server timestamp", e);
		}

		return timestamp;
	}
	
	/**
	 * Reads the whole stream into one string, adding a newline after each line, then closes it.
	 * The first line and every thousandth line after it are logged. Read errors are printed and
	 * rethrown to the IOException handler in get.
	 */
	private String getContentFromFile(InputStream inputStream) throws IOException {
		
		String apiResponse = "";
		String line;
		Log.i("PamApp", "Load data from file");

		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			Integer counter = 0;
			while ((line = reader.readLine()) != null) {
				if (counter % 1000 == 0) {
					Log.i("PamApp", "read line " + line);
				}
				sb.append(line).append("\n");
				counter++;
			}
			Log.i("PamApp", "read finish");
			reader.close();
			apiResponse = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		return apiResponse;
	}

	private void insertIntoProfileField(String memberID, String value, String label, String keyword) {
		String insertQuery = "INSERT INTO %s (%s, %s, %s, %s, %s) VALUES(%s, \"%s\", \"%s\", \"%s\", \"%s\")";
		// Values are HTML-escaped and wrapped in double quotes, so a quote in value becomes
		// &quot;. memberID goes in unquoted, and type is always an empty string.
		String query = String.format(insertQuery, "profileField", "memberID", "value", "label", "key", "type", memberID, StringEscapeUtils.escapeHtml4(value), StringEscapeUtils.escapeHtml4(label), StringEscapeUtils.escapeHtml4(keyword), "");

		Log.i("PamApp", query);
		databaseHelper.getProfileFieldDao().executeRawQueryWithoutFeedback(query);
	}

}
