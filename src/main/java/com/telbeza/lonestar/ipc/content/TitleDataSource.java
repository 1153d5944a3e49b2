/*
 * Front end for reading one title from disk: index lists, the poster image, topic lookups, URL
 * resolution and index search. Each kind of content has its own loader, created and initialized on
 * first use and then reused. Every loader gets this source's basePath. The Context passed on a
 * loader's first use is the one that loader keeps. Public methods check their arguments and then
 * pass the call to the matching loader.
 */
package com.telbeza.lonestar.ipc.content;

import static com.telbeza.lonestar.service.security.Checks.checkNotEmpty;
import static com.telbeza.lonestar.service.security.Checks.checkNotNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Parser;
import com.telbeza.lonestar.repository.models.Topic;

import java.util.List;

public class TitleDataSource {

	private IndexListLoader indexLoader = null;
	private SearchLoader searchLoader = null;
	private TopicLoader topicLoader = null;
	private PosterImageLoader imageLoader = null;	
	
	private String edition;
	private String basePath;

	/**
	 * One lock per loader, so first-time setup of one loader (for example, parsing targets.json)
	 * does not block callers of another.
	 */
	private Object indexLock = new Object();
	private Object searchLock = new Object();
	private Object topicLock = new Object();
	private Object imageLock = new Object();
	
	public TitleDataSource(String edition, String basePath) {
		checkNotEmpty(edition, "edition cannot be empty");
		checkNotEmpty(basePath, "Title base path cannot be empty");
		this.edition = edition;
		this.basePath = basePath;
	}

	/**
	 * The loader is built and initialized while the lock is held, so concurrent first callers wait
	 * and then all get the same loader. No caller sees one that is only partly initialized.
	 */
	private SearchLoader getSearchLoader(Context context) {
		synchronized (searchLock) {
			if (searchLoader == null) {
				searchLoader = new SearchLoader();
				initLoader(context, searchLoader);
			}
			
			return searchLoader;
		}
	}

	private IndexListLoader getIndexLoader(Context context) {
		synchronized (indexLock) {
			if (indexLoader == null) {
				indexLoader = new IndexListLoader();
				initLoader(context, indexLoader);
			}
			
			return indexLoader;
		}
	}

	private TopicLoader getTopicLoader(Context context) {
		synchronized (topicLock) {
			if (topicLoader == null) {
				topicLoader = new TopicLoader();
				initLoader(context, topicLoader);
			}
			
			return topicLoader;
		}
	}
	
	private PosterImageLoader getImageLoader(Context context) {
		synchronized (imageLock) {
			if (imageLoader == null) {
				imageLoader = new PosterImageLoader();
				initLoader(context, imageLoader);
			}
			
			return imageLoader;
		}
	}

	/**
	 * The loaders read the basePath given to this source's constructor.
	 */
	private void initLoader(Context context, BaseContentLoader loader) {
		if (loader == null)
			return;
		
		loader.initialize(context, basePath);
	}

	/**
	 * The edition argument is only checked for emptiness; loading uses basePath alone. The
	 * returned list is the loader's own list, not a copy.
	 */
	public List<HierarchicalList> getIndexList(Context context, String edition) {
		checkNotNull(context, "Context cannot be null");
		checkNotEmpty(edition, "edition cannot be empty");

		IndexListLoader loader = getIndexLoader(context);
		return loader.getLists();
	}

	/**
	 * The loader is cached, but the bitmap is decoded and scaled again on every call.
	 */
	public Bitmap getPosterImage(Context context, String edition) {
		checkNotNull(context, "Context cannot be null");
		checkNotEmpty(edition, "edition cannot be empty");

		PosterImageLoader loader = getImageLoader(context);
		return loader.loadPosterImage();
	}

	public Topic getTopicById(Context context, String targetId) {
		checkNotNull(context, "Context cannot be null");
		checkNotEmpty(targetId, "target Id cannot be empty");

		TopicLoader loader = getTopicLoader(context);
		return loader.getTopicById(targetId);
	}

	public Topic getTopicByTitle(Context context, String title) {
		checkNotNull(context, "Context cannot be null");
		checkNotEmpty(title, "topic title cannot be empty");

		TopicLoader loader = getTopicLoader(context);
		return loader.getTopicByTitle(title);
	}

	public Topic getTopicByUrl(Context context, String url) {
		checkNotNull(context, "Context cannot be null");
		checkNotEmpty(url, "topic url cannot be empty");

		TopicLoader loader = getTopicLoader(context);
		return loader.getTopicByUrl(url);
	}

	/**
	 * Returns the topic loader's resolveUrl result, which is null when no target matches.
	 */
	public String getResolvedUrl(Context context, String url) {
		checkNotNull(context, "Context cannot be null");
		checkNotEmpty(url, "target Id cannot be empty");

		TopicLoader loader = getTopicLoader(context);
		return loader.resolveUrl(url);
	}

	/**
	 * Only context and edition are checked here: a null list or handler reaches
	 * SearchLoader.search, where the error is caught and printed.
	 */
	public HierarchicalList searchIndex(Context context, String edition, HierarchicalList list, String searchText,
			Parser handler) {
		checkNotNull(context, "Context cannot be null");
		checkNotEmpty(edition, "edition cannot be empty");

		SearchLoader loader = getSearchLoader(context);
		return loader.search(list, searchText, handler);
	}
}
