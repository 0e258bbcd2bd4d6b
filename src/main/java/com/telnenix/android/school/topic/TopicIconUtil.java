/*
 * Builds a map from topic id strings to a display title and icon resource. It pairs the topicid
 * and topicname2 string arrays with the fixed iconids table by index. One shared instance is
 * created lazily and then reused for every lookup.
 */
package com.telnenix.android.school.topic;

import android.content.Context;

import com.ralsarex.mobile72.gx.R;

import java.util.HashMap;
import java.util.Map;

public class TopicIconUtil {
	private static TopicIconUtil instance;
	private Map<String, TopicIcon> topiciconMap = new HashMap<String, TopicIcon>();

	public static int[] iconids = { R.drawable.home_icon_fczs,
			R.drawable.home_icon_hdsq, R.drawable.home_icon_hdzq,
			R.drawable.home_icon_jjkt, R.drawable.home_icon_xgzc,
			R.drawable.home_icon_xyzx, R.drawable.home_icon_zjzx,
			R.drawable.home_icon_zxxx };

	/**
	 * Only the context given on the first call is used to read resources; later calls return the
	 * same instance whatever context they pass.
	 */
	public static TopicIconUtil getinstance(Context context) {
		if (instance == null) {
			instance = new TopicIconUtil(context);
		}
		return instance;
	}

	private TopicIconUtil(Context context) {
		String[] topicid = context.getResources().getStringArray(R.array.topicid);
		String[] topicname = context.getResources().getStringArray(R.array.topicname2);
		// Index i is read from all three arrays, so topicname2 and iconids must each have at least
		// as many entries as topicid.
		for (int i = 0; i < topicid.length; i++) {
			TopicIcon topicIcon = new TopicIcon();
			topicIcon.iconid = iconids[i];
			topicIcon.title = topicname[i];
			// If an id appears twice in topicid, the later entry replaces the earlier one.
			topiciconMap.put(topicid[i], topicIcon);
		}
	}

	public TopicIcon getTopicIcon(String topicid) {
		// Returns null for an id with no entry; callers fall back to their own icon and title in
		// that case.
		return topiciconMap.get(topicid);
	}

	public class TopicIcon {
		public int iconid;
		public String title;
	}

}
