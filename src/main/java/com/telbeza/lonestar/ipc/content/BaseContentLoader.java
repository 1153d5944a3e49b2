/*
 * Base for the loaders that read one title's files: initialize stores a non-empty title root
 * directory, and resolvePath joins a relative path onto it with the platform separator. For
 * example, root /data/t1 and meta/targets.json give /data/t1/meta/targets.json.
 */
package com.telbeza.lonestar.ipc.content;

import static com.telbeza.lonestar.service.security.Checks.checkNotEmpty;

import android.content.Context;

import java.io.File;

abstract class BaseContentLoader {

	protected String basePath;
		
	public String resolvePath(String relativePath) {
		checkNotEmpty(basePath, "Title base path cannot be empty");		
		return basePath + File.separator + relativePath;
	}
	
	public void initialize(Context context, String basePath) {
		checkNotEmpty(basePath, "Title base path cannot be empty");
		this.basePath = basePath;
	}
	
}
