/*
 * Abstract API for talking to the title manager: the install state, catalog, title metadata, cover
 * images, topics, index lists and search, plus commands that delete, update or store settings for
 * a title. Code gets an instance from TitleManagerConnection.getTitleManager. In the code shown,
 * TitleManagerBinderClient is the only subclass, and it passes each call across a binder.
 */
package com.telbeza.lonestar.callback;

import android.graphics.Bitmap;

import com.telbeza.lonestar.repository.models.Catalog;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Parser;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.repository.models.Topic;

import java.util.List;

public abstract class TitleManagerClient {

	/**
	 * Gate calls on this: the binder subclass returns false both when the service is not ready and
	 * when the remote call fails.
	 */
	public abstract boolean isReady();

	public abstract boolean isTitleInstalled(String titleCode);

	public abstract void deleteTitle(String titleCode);

	public abstract Catalog getCatalog();

	public abstract List<HierarchicalList> getHierarchicalLists(String titleCode, String buildCode, boolean fullyLoaded);

	public abstract String[] listTitleFiles(String titleCode);

	public abstract String getTargetUrl(String targetId);

	public abstract Title getTitle(String titleCode);

	public abstract Bitmap getCoverImage(String titleCode, String buildCode, boolean fullyLoaded);

	public abstract Topic getTopicByKey(String titleCode, String edition, String targetId, boolean fullyLoaded);

	public abstract Topic getTopicByTitle(String titleCode, String edition, String textTitle, boolean fullyLoaded);

	public abstract Topic getTopicByUrl(String titleCode, String edition, String url, boolean fullyLoaded);

	public abstract String[] getTopicIds(String titleCode);

	public abstract void updateTitle(String titleCode, String buildCode, boolean fullyLoaded);

	/**
	 * Stores a guid and key against a title code; the binder subclass sends these three values to
	 * the service's storeSetting.
	 */
	public abstract void setUserData(String titleCode, String guid, String storeKey);

	public abstract void setTitleProperty(String code, String key);

	public abstract HierarchicalList searchHierarchicalList(String titleCode, String buildCode, HierarchicalList list,
			boolean fullyLoaded, String searchText, Parser handler);
}
