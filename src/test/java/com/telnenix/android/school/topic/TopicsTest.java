/*
 * Exercises the topic screens against the stub server: the grid of subscribed topics, the list of
 * the server's topics with subscribing, and a topic's article list with one article shown in a
 * WebView. TopicActivity opens TopicListActivity for a result, and the test plays the system's
 * part by building the list from the captured intent and handing RESULT_OK back. Rows and cells
 * are built straight from each adapter with getView, so the assertions read the adapter's current
 * data.
 */
package com.telnenix.android.school.topic;

import static com.telnenix.android.school.activity.AppHost.next;
import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Topics: the subscribed grid, the server's list, subscribing, a topic's articles and an article. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @Before
    public void server() throws Exception {
        StubServer.startOnce();
        StubServer.reset();
    }

    private static View row(ListView list, int position) {
        // Passing no recycled view makes the adapter build a new row, so it reflects the adapter's
        // current data even for a position the list has not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The topic screen's grid page; nothing in the app opens the screen, so it is started directly. */
    private static GridView page(TopicActivity topics, int index) {
        // scroll_layout holds one child per grid page, and each of those wraps its GridView as its
        // first child.
        ViewGroup pages = topics.findViewById(R.id.scroll_layout);
        return (GridView) ((ViewGroup) pages.getChildAt(index)).getChildAt(0);
    }

    private static void tapCell(GridView grid, int position) {
        // The freshly built cell stands in for the clicked view, and the position is also passed
        // as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String title(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.main_item_title)).getText().toString();
    }

    @Test
    public void subscribeATopicThenReadItsArticle() {
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        // Without a saved topic list the first page has two cells: one topic, then at position 1
        // the cell that opens the topic list.
        assertEquals(2, page(topics, 0).getAdapter().getCount());
        assertEquals("家庭教育", title(page(topics, 0), 0));
        tapCell(page(topics, 0), 1);
        // The same captured intent is used both to build the list screen and later to deliver its
        // result back.
        Intent asked = shadowOf(topics).getNextStartedActivityForResult().intent;
        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class, asked).setup().get();
        ListView rows = list.findViewById(R.id.list);
        // The list is filled asynchronously from the server, so waitFor polls until both topics
        // are there.
        waitFor("the server's topics", () -> rows.getAdapter().getCount() == 2);
        // Row 0 already shows the added marker, since that topic is subscribed; row 1 is not yet.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.sub_added).getVisibility());
        View safety = row(rows, 1);
        assertEquals("安全教育", ((TextView) safety.findViewById(R.id.sub_title)).getText().toString());
        // Tapping the add button in row 1 subscribes it; a rebuilt row then shows the marker.
        safety.findViewById(R.id.sub_addsubs).performClick();
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.sub_added).getVisibility());
        tap(list, R.id.left);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // With the result delivered the grid is rebuilt with three cells, and the new topic takes
        // position 1, ahead of the add cell.
        shadowOf(topics).receiveResult(asked, Activity.RESULT_OK, null);

        assertEquals(3, page(topics, 0).getAdapter().getCount());
        assertEquals("安全教育", title(page(topics, 0), 1));
        tapCell(page(topics, 0), 1);
        // A topic cell opens the article list with a plain start, not for a result.
        ArticleListActivity articles = next(ArticleListActivity.class);
        ListView items = articles.findViewById(R.id.list);
        waitFor("the topic's articles", () -> items.getAdapter().getCount() == 1);
        items.performItemClick(row(items, 0), 0, 0);
        WebView page = articles.findViewById(R.id.webView);
        // The WebView only becomes visible once the article has loaded.
        waitFor("the article", () -> page.getVisibility() == View.VISIBLE);
        assertEquals("冬季用电安全", ((TextView) articles.findViewById(R.id.title_name)).getText().toString());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("不要用湿手触摸插座"));
        // Back while an article is shown returns to the article list instead of closing the
        // screen.
        articles.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, items.getVisibility());
    }

    @Test
    public void sixTopicsFillAPageAndTheAddCellOpensTheNext() {
        List<Topic> six = new ArrayList<Topic>();
        for (int i = 1; i <= 6; i++) {
            Topic t = new Topic();
            t.setId(i);
            t.setTitle("专题" + i);
            six.add(t);
        }
        // Seeding the cache under TopicConfig.CACHEKEY_TOPIC before the activity starts makes it
        // show these six topics instead of the default ones.
        CacheUtil.saveObject(RuntimeEnvironment.getApplication(), six, TopicConfig.CACHEKEY_TOPIC);
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        // Six topics fill page 0, so the add cell moves alone onto page 1, and a second page dot
        // appears.
        assertEquals(6, page(topics, 0).getAdapter().getCount());
        assertEquals("Item专题3", title(page(topics, 0), 2));
        assertEquals(1, page(topics, 1).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) topics.findViewById(R.id.mainIndexDotView)).getChildCount());
        tapCell(page(topics, 1), 0);
        assertEquals(TopicListActivity.class.getName(),
                shadowOf(topics).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
