/*
 * Adds server calls that each send one command request, parse the JSON reply and map it into model
 * objects. Every public method goes through request2, which refuses to run while mIsActive is
 * false, rewrites the request URL through onPrepare2, logs the call and reads the reply with
 * Utility.openUrl3. The reply string is then turned into a JSONObject and passed to the inherited
 * checkResponse before any fields are read. The list methods read the "msglist" array and build
 * one model per element.
 */
package com.telnenix.android.school.ext;

import android.content.Context;

import com.telnenix.android.school.Request;
import com.telnenix.android.school.SchoolApi;
import com.telnenix.android.school.Utility;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.ext.model.Article;
import com.telnenix.android.school.ext.model.NearActivities;
import com.telnenix.android.school.ext.model.Topic;
import com.telnenix.android.school.ext.request.GethottopicinfolistRequest;
import com.telnenix.android.school.ext.request.GetinfodetailRequest;
import com.telnenix.android.school.ext.request.GettopicinfolistRequest;
import com.telnenix.android.school.ext.request.GettopicinfolistnewRequest;
import com.telnenix.android.school.ext.request.GettopiclistRequset;
import com.telnenix.android.school.ext.request.NearByInfolistRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolApiExt extends SchoolApi {
	
	public SchoolApiExt(Context context,Config config) throws Exception {
		super(context, config);
	
}

	/**
	 * Turns the relative command URL into an absolute one by prefixing the host and appending a
	 * slash. For example, a host H and the command gettopiclist give H + "gettopiclist/". No
	 * separator is inserted between them, so the host must already end with one. The request is
	 * changed in place, so a request passed in a second time would get the host prefixed again.
	 */
	protected void onPrepare2(Request request) throws SchoolException {
		request.setUrl(mConfig.getHost() + request.getUrl()+"/");
	}

	/**
	 * The inactive check runs before onPrepare2, so an offline call leaves the request URL
	 * untouched. An IOException is rethrown as SchoolException with the same message used for the
	 * offline case, so callers see one exception type for both.
	 */
	protected String request2(Request request) throws SchoolException {
		if (!mIsActive) {
			throw new SchoolException("网络不可用");
		}
		onPrepare2(request);
		String response = "";
		try {
			// This line only logs the call. The parameters are encoded as a query string for
			// display, whatever the request method is.
			logd(request.getMethod() + " URL:" + request.getUrl() + "?"
					+ Utility.encodeUrl(request.getParams()));
			response = Utility.openUrl3(request.getMethod(),
					request.getUrl(), request.getParams());
			logd("response:" + response);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SchoolException("网络不可用");
		}
		return response;
	}

	/**
	 * 获得专题列表
	 * 
	 * @param request
	 * @return
	 * @throws SchoolException
	 */
	public List<Topic> gettopiclist(GettopiclistRequset request)
			throws SchoolException {

		// An exception from request2 or checkResponse stops the method here, so the list below is
		// only built for a reply the server accepted.
		String response = request2(request);
		JSONObject json = toJSONObject(response);
        checkResponse(json);

		JSONArray jsonArray = json.optJSONArray("msglist");
		// A reply without "msglist" gives a count of 0, so the method returns an empty list
		// instead of failing.
		int count = jsonArray == null ? 0 : jsonArray.length();
		JSONObject itemjson;
		List<Topic> list = new ArrayList<Topic>();

		for (int i = 0; i < count; i++) {
			itemjson = jsonArray.optJSONObject(i);

			Topic t = new Topic();

			// Missing keys do not fail: with org.json, optLong yields 0 and optString yields an
			// empty string.
			t.setId(itemjson.optLong("topic_id"));
			t.setTitle(itemjson.optString("topic_title"));
			t.setDesc(itemjson.optString("topic_desc"));
			t.setIshtml(itemjson.optString("is_html5"));
			list.add(t);
		}

		return list;
	}

	/**
	 * 获得某个专题下信息内容
	 * 
	 * @param request
	 * @return
	 * @throws SchoolException
	 */
    public List<Article> gettopicinfolistnew(GettopicinfolistnewRequest request) throws SchoolException {
        // Parses the reply with the same field mapping as gettopicinfolist; only the request type
        // passed in differs.
        String response = request2(request);
        JSONObject json = toJSONObject(response);
        checkResponse(json);
        JSONArray jsonArray = json.optJSONArray("msglist");
        int count = jsonArray == null ? 0 : jsonArray.length();
        JSONObject itemjson;
        List<Article> list = new ArrayList<Article>();
        for (int i = 0; i < count; i++) {
            itemjson = jsonArray.optJSONObject(i);
            Article article = new Article();
            article.setId(itemjson.optLong("msg_id"));
            article.setTitle(itemjson.optString("msg_title"));
            article.setTime(itemjson.optString("msg_time"));
            article.setIshtml(itemjson.optString("is_html5"));
            article.setMsg_image(itemjson.optString("msg_image"));
            list.add(article);
        }
        return list;
    }
    
    /**
     * 获得某个专题下信息内容
     * @param request
     * @return
     * @throws SchoolException
     */
	public List<Article> gettopicinfolist(GettopicinfolistRequest request) throws SchoolException {
		String response = request2(request);
		JSONObject json = toJSONObject(response);
		checkResponse(json);
		JSONArray jsonArray = json.optJSONArray("msglist");
		int count = jsonArray == null ? 0 : jsonArray.length();
		JSONObject itemjson;
		List<Article> list = new ArrayList<Article>();
		for (int i = 0; i < count; i++) {
			itemjson = jsonArray.optJSONObject(i);
			Article article = new Article();
			article.setId(itemjson.optLong("msg_id"));
			article.setTitle(itemjson.optString("msg_title"));
			article.setTime(itemjson.optString("msg_time"));
			article.setIshtml(itemjson.optString("is_html5"));
			article.setMsg_image(itemjson.optString("msg_image"));
			list.add(article);
		}
		return list;
	}

	/**
	 * 获得当前图文消息
	 * 
	 * @param request
	 * @return
	 * @throws SchoolException
	 */
	public Article getinfodetail(GetinfodetailRequest request)
			throws SchoolException {

		// The detail fields sit at the top level of the reply, not in an array. Only title, time
		// and content are filled; the id and image stay unset.
		String response = request2(request);
		JSONObject json = toJSONObject(response);
		checkResponse(json);

		Article article = new Article();
		article.setTitle(json.optString("info_title"));
		article.setTime(json.optString("info_time"));
		article.setContent(json.optString("info_content"));
		return article;
	}

	/**
	 * 热门专题内容列表
	 * 
	 * @param request
	 * @return
	 * @throws SchoolException
	 */
	public List<Article> gethottopicinfolist(GethottopicinfolistRequest request)
			throws SchoolException {

		String response = request2(request);
		JSONObject json = toJSONObject(response);
		checkResponse(json);
		// Unlike the other article lists, this mapping leaves is_html5 and msg_image unset and
		// fills only id, title and time.
		JSONArray jsonArray = json.optJSONArray("msglist");
		int count = jsonArray == null ? 0 : jsonArray.length();
		JSONObject itemjson;
		List<Article> list = new ArrayList<Article>();

		for (int i = 0; i < count; i++) {
			itemjson = jsonArray.optJSONObject(i);
			Article article = new Article();
			article.setId(itemjson.optLong("msg_id"));
			article.setTitle(itemjson.optString("msg_title"));
			article.setTime(itemjson.optString("msg_time"));
			list.add(article);
		}

		return list;
	}

	/**
	 * 附近活动
	 * 
	 * @param request
	 * @return
	 * @throws SchoolException
	 */
	public List<NearActivities> getNearByInfolist(NearByInfolistRequest request)
			throws SchoolException, JSONException {
		String response = request2(request);
		JSONObject json = toJSONObject(response);
		checkResponse(json);
		// getJSONArray throws JSONException when "nearbyinfolist" is absent, which is why this
		// method declares it. The other list methods return an empty list in that case.
		JSONArray jsonArray = json.getJSONArray("nearbyinfolist");
		JSONObject itemjson;
		NearActivities near_a;
		int size = jsonArray.length();
		List<NearActivities> list = new ArrayList<NearActivities>();
		for (int i = 0; i < size; i++) {
			// getJSONObject throws JSONException for an element that is not an object, rather than
			// returning null.
			itemjson = jsonArray.getJSONObject(i);
			near_a = new NearActivities();
			near_a.setTitle(itemjson.optString("title"));
			near_a.setAddress(itemjson.optString("address"));
			near_a.setLongitude(itemjson.optString("longitude"));
			near_a.setLatitude(itemjson.optString("latitude"));
			near_a.setIntime(itemjson.optString("intime"));
			near_a.setHdtime(itemjson.optString("hdtime"));
			near_a.setUrl(itemjson.optString("url"));
			list.add(near_a);
		}

		return list;
	}


}
