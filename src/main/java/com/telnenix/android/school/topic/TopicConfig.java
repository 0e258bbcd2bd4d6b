/*
 * Holds the topic cache key and a site id, and turns topic JSON into Topic objects.
 */
package com.telnenix.android.school.topic;

import com.telnenix.android.school.ext.model.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicConfig {

	public static final String CACHEKEY_TOPIC = "topic";
	public static final String site_id = "1001321";

	/**
	 * Expects an object with a "msglist" array. Fields missing from an element become 0 or an
	 * empty string through optLong and optString. Returns null when the text is not valid JSON or
	 * the array is missing.
	 */
	public static List<Topic> gettopicinfolist(String str) {
		try {
			JSONObject jsonobject = new JSONObject(str);
			JSONArray jsonarray = jsonobject.getJSONArray("msglist");
			int len = jsonarray.length();
			List<Topic> topics = new ArrayList<Topic>();
			for (int i = 0; i < len; i++) {
				JSONObject obj = jsonarray.optJSONObject(i);
				Topic topic = new Topic();
				topic.setId(obj.optLong("topic_id"));
				topic.setTitle(obj.optString("topic_title"));
				topic.setDesc(obj.optString("topic_desc"));
				topics.add(topic);
			}
			return topics;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
