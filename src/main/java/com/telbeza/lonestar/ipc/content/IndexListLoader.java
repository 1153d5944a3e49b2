/*
 * Reads a title's meta/indexlist.json into an ordered list of HierarchicalList entries, plus a map
 * from each entry's ordinal to the entry. Each element of the "items" array becomes one entry,
 * with its position as its ordinal. Optional Name, File and Type fields fill the display name,
 * file name and type. The file is parsed once, in initialize, and getLists returns that parsed
 * list.
 */
package com.telbeza.lonestar.ipc.content;

import android.content.Context;

import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.repository.models.HierarchicalList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IndexListLoader extends BaseContentLoader {

	private Context context;
	private Map<Integer, HierarchicalList> listsByOrdinal = new HashMap<Integer, HierarchicalList>();
	private List<HierarchicalList> lists = new ArrayList<HierarchicalList>();

	public IndexListLoader() {
	}

	/**
	 * Both collections are cleared first, so parsing again replaces the entries rather than
	 * appending to them. On a JSON or IO error the trace is printed, the entries parsed so far
	 * remain, and the Favorites entry is not added.
	 */
	private void parseIndex(Context context, String file) {

		listsByOrdinal.clear();
		lists.clear();

		try {

			JSONObject jObj = new JSONObject(FileHelper.readFile(context, file));
			JSONArray jsonArray = jObj.getJSONArray("items");

			for (int i = 0; i < jsonArray.length(); i++) {

				// A non-object element makes this cast throw ClassCastException, which neither
				// catch below handles.
				JSONObject obj = (JSONObject) (jsonArray.get(i));
				HierarchicalList list = new HierarchicalList();
				list.setOrdinal(i);

				if (obj.has("Name")) {
					list.setDisplayName(obj.getString("Name"));
				}

				if (obj.has("File")) {
					list.setFileName(obj.getString("File"));
				}

				if (obj.has("Type")) {
					list.setType(obj.getString("Type"));
				}

				listsByOrdinal.put(i, list);
				lists.add(list);
			}

			// A built-in "Favorites & Notes" entry is always appended after the file's items. With
			// 3 items it is keyed by 3 in the map, but setOrdinal is never called on it.
			HierarchicalList list = new HierarchicalList();
			list.setDisplayName("Favorites & Notes");
			list.setType("hierarchical");
			listsByOrdinal.put(jsonArray.length(), list);
			lists.add(list);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initialize(Context context, String basePath) {
		this.context = context;
		super.initialize(context, basePath);
		
		// Parsing happens during initialize, so the file is read once per loader, not on each
		// getLists call.
		parseIndex(this.context, resolvePath("meta" + File.separator + "indexlist.json"));
	}

	public List<HierarchicalList> getLists() {
		return lists;
	}
}
