/*
 * Runs a caller-supplied Parser over one index list's file under meta/. The list's file name picks
 * the file, and the parser receives the stream and search text and is then started.
 */
package com.telbeza.lonestar.ipc.content;

import android.content.Context;

import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class SearchLoader extends BaseContentLoader {

	private Context context;

	public SearchLoader() {
	}

	@Override
	public void initialize(Context context, String basePath) {
		this.context = context;
		super.initialize(context, basePath);
	}

	/**
	 * The list passed in is returned as it is, and any results come only from whatever the handler
	 * does. Errors, such as a missing file or a failing handler, are printed, and the same list is
	 * still returned.
	 */
	public HierarchicalList search(HierarchicalList list, String searchText, Parser handler) {
		String path = resolvePath("meta" + File.separator + list.getFileName());
		
		try {
			InputStream in = new FileInputStream(path);
			handler.setInputStream(in);
			handler.setSearchText(searchText);
			handler.start();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
}
