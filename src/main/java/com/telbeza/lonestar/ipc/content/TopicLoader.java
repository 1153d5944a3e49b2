package com.telbeza.lonestar.ipc.content;

import android.content.Context;
import android.text.Html;

import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.repository.models.Topic;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class TopicLoader extends BaseContentLoader {

	private Context context;
	private JSONObject targets;
	/**
	 * Holds the topic URL built by the most recent getTopicById call; it is empty until then.
	 */
	private String lastUrl = "";
	
	public TopicLoader() {		
	}
	
	private String toRelativePath(String url) {
		String s = url.substring(url.indexOf("content"));
		return s.substring(s.indexOf("/"));
	}
	
	private void loadTargets(Context context, String targetsFileName) {
		
		try {
			targets = new JSONObject(
					FileHelper.readFile(context,
							targetsFileName));
		} catch (Exception e) {
			e.printStackTrace();
			targets = new JSONObject();
		}		
	}
	
	@Override
	public void initialize(Context context, String basePath) {
		super.initialize(context, basePath);		
		this.context = context;
		loadTargets(context, resolvePath("meta" + File.separator + "targets.json"));
	}

	public Topic getTopicById(String targetId) {

		JSONObject topicObject = null;
		Topic topic = null;

		try {

			if (targetId != null) {
				topicObject = targets.getJSONObject(targetId);
				
				if (topicObject == null)
					return topic;

				topic = new Topic();

				try {
					topic.setTargetId(targetId);
					topic.setTopicTitle(Html.fromHtml(topicObject.getString("title")).toString());
					topic.setTopicUrl(lastUrl = "file://"
							+ resolvePath("content" + File.separator + topicObject.getString("Target")));

					if(topicObject.has("hiddenId")) {
						topic.setTopicHiddenId(topicObject.getString("hiddenId"));
					}
				} catch (JSONException e) {
					topic = null;
				}
			}
		} catch (JSONException e) { }

		return topic;
	}

	public Topic getTopicByTitle(String title) {
		for (Iterator<?> iterator = targets.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();


			JSONObject jObj;
			try {
				jObj = targets.getJSONObject(key);
				if(jObj.getString("title").equals(title)) {
					Topic element = new Topic();

					element.setTargetId(key);
					element.setTopicTitle(jObj.getString("title"));
					element.setTopicUrl(jObj.getString("Target"));
					if(jObj.has("hiddenId")) {
						element.setTopicHiddenId(jObj.getString("hiddenId"));
					}
					return element;
				}
			}

			catch (JSONException e) { }

		}

		return null;
	}

	/**
	 * Plain substring test: a url fragment "p.html" also matches a Target of "chap.html", and the
	 * first match the key iterator yields wins.
	 */
	public Topic getTopicByUrl(String url) {
		JSONObject jObj;

		for (Iterator<?> iterator = targets.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();

			try {
				jObj = targets.getJSONObject(key);
				if(jObj.getString("Target").contains(url)) {
					Topic element = new Topic();

					element.setTargetId(key);
					element.setTopicTitle((Html.fromHtml(jObj.getString("title"))).toString());
					element.setTopicUrl(jObj.getString("Target"));
					if(jObj.has("hiddenId")) {
						element.setTopicHiddenId(jObj.getString("hiddenId"));
					}	
					return element;
				}
			}

			catch (JSONException e) { }
		}

		return null;
	}

	public String resolveUrl(String topicUrl) {

		JSONObject item;
		String anchor = null;

		if(topicUrl.contains("#")) {
			anchor = topicUrl.substring(topicUrl.indexOf("#"));
			topicUrl = topicUrl.substring(0,topicUrl.indexOf("#"));
		}

		String relativeUrl = toRelativePath(topicUrl);

		String absoluteUrl = null;
		for (Iterator<?> iterator = targets.keys(); iterator.hasNext();) {
			
			String key = (String) iterator.next();			

			try {
				item = targets.getJSONObject(key);				

				if(item == null) {
					continue;
				}

				String url = "file://" + resolvePath("content" + File.separator + item.getString("Target"));
				// Removes "../" and "./" pieces so relative Target values can still contain the
				// cleaned-up relative path. The "../" pieces go first, because removing "./" first
				// would leave stray dots.
				url = url.replace("../", "");
				url = url.replace("./", "");

				if (url.toLowerCase().contains(relativeUrl.toLowerCase())) {
					absoluteUrl = url;
					if(anchor != null) {
						absoluteUrl += anchor;
					}
				}
			}

			catch (JSONException e) { }
		}

		return absoluteUrl;
	}
}
