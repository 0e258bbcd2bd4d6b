package com.telnenix.android.school.topic;

import static com.telnenix.android.school.activity.AppHost.next;
import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.ext.model.Topic;
import com.telnenix.android.school.utils.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** Topics: the server's list, subscribing, a topic's articles and an article. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @Before
    public void server() throws Exception {
        StubServer.startOnce();
        StubServer.reset();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void subscribeATopicThenReadItsArticle() {
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        ListView list = (ListView) topics.findViewById(R.id.list);
        waitFor("the server's topics", () -> list.getAdapter().getCount() == 2);
        View safety = row(list, 1);
        assertEquals("安全教育", ((TextView) safety.findViewById(R.id.sub_title)).getText().toString());
        safety.findViewById(R.id.sub_addsubs).performClick();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.sub_added).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.sub_addsubs).getVisibility());
        tap(topics, R.id.left);
        assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
        List<Topic> saved = (List<Topic>) CacheUtil.readObject(RuntimeEnvironment.getApplication(), TopicConfig.CACHEKEY_TOPIC);
        assertEquals(1, saved.size());

        ArticleListActivity.start(topics, saved.get(0));
        ArticleListActivity articles = next(ArticleListActivity.class);
        ListView items = (ListView) articles.findViewById(R.id.list);
        waitFor("the topic's articles", () -> items.getAdapter().getCount() == 1);
        items.performItemClick(row(items, 0), 0, 0);
        WebView page = (WebView) articles.findViewById(R.id.webView);
        waitFor("the article", () -> page.getVisibility() == View.VISIBLE);
        assertEquals("冬季用电安全", ((TextView) articles.findViewById(R.id.title_name)).getText().toString());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("不要用湿手触摸插座"));
        articles.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, items.getVisibility());
    }
}
