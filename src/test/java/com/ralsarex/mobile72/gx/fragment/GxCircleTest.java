/*
 * Tests the class circle tab of the main screen: a web page loaded with the user's token, the
 * bridge object its scripts call, and pictures that reach the page from the camera or the album.
 * logInAsTeacher goes through login and the advert to the main screen; circlePage switches the
 * pager to the circle tab and returns its WebView once a URL has been loaded. A picture is picked
 * by calling the bridge's upload method, tapping a choice in the dialog it shows, building the
 * started screen from its intent and delivering its result back. The page is then expected to be
 * loaded with a javascript:uploadImage call carrying the server's answer.
 */
package com.ralsarex.mobile72.gx.fragment;

import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralsarex.mobile72.gx.ClazzTalkActivity;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.activity.BrowseImageActivity;
import com.ralsarex.mobile72.gx.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.gx.utils.multipic.ImgFileListActivity;
import com.telnenix.android.school.activity.AdvertiseActivity;
import com.telnenix.android.school.activity.AppHost;
import com.telnenix.android.school.activity.GetAttendanceActivity;
import com.telnenix.android.school.activity.NewMainActivity;
import com.telnenix.android.school.fragment.main.NewCircleFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** The class circle tab of the main screen: its page, its JS bridge and pictures uploaded to it. */
@RunWith(RobolectricTestRunner.class)
public class GxCircleTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.startOnce();
    }

    /** Opens the main screen's circle tab and waits for its page. */
    private static WebView circlePage(NewMainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // The tab's fragment is found by type among the activity's fragments; if none is there the
        // next line throws.
        NewCircleFragment circle = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewCircleFragment) circle = (NewCircleFragment) f;
        }
        WebView page = circle.getView().findViewById(R.id.pb_webview);
        waitFor("circle page", () -> shadowOf(page).getLastLoadedUrl() != null);
        return page;
    }

    private static NewMainActivity logInAsTeacher() {
        AppHost.logIn(AppHost.startToLogin(), "teacher", "123456");
        // The advert shown after login is skipped with its skip button before the main screen is
        // taken.
        AppHost.tap(AppHost.next(AdvertiseActivity.class), R.id.tiaoguo);
        NewMainActivity main = AppHost.next(NewMainActivity.class);
        // Drains every other screen the main screen started, such as the first-login page, so
        // later checks see only what the test causes.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the first-login page
        }
        return main;
    }

    /** The page's JS bridge, as its scripts call it. */
    private static BanjiFragment.JsInteration bridge(WebView page) {
        // androidMethod is the name the bridge is registered under on the page.
        return (BanjiFragment.JsInteration) shadowOf(page).getJavascriptInterface("androidMethod");
    }

    /** The page's "upload" button: the bridge offers camera or album; the choice is tapped. */
    private static Intent choose(NewMainActivity main, WebView page, int button) {
        // Asks for at most 9 pictures; the number must come back as the album's choose_pic_max
        // extra.
        bridge(page).uploadPicture(9);
        // The dialog the bridge shows holds both the camera and album buttons; the given id picks
        // one.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void circlePageLoadsAndAPictureFromTheAlbumIsUploadedToIt() throws Exception {
        StubServer.reset();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // A small file named class.jpg in the public DCIM folder gives the album one picture to
        // list.
        Files.write(new File(dcim, "class.jpg").toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        NewMainActivity main = logInAsTeacher();
        WebView page = circlePage(main);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL carries the token and ends with fixed values for installed, flag and
        // userType.
        assertTrue(url, url.startsWith("http://127.0.0.1/xxt/gx/circle/index.html?token="));
        assertTrue(url, url.endsWith("&installed=0&flag=new&userType=1"));
        // a link to the circle's own site stays in the page, with its bridge; one to another site opens outside
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/xxt/gx/circle/topic.html"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.org/news.html"));
        // The outside link is handed to another activity as its data URI.
        assertEquals("http://example.org/news.html", shadowOf(main).getNextStartedActivity().getDataString());
        // the page's "动态" opens the class news under its own title
        bridge(page).controlAndroidView(3);
        assertEquals("班级动态", AppHost.text(AppHost.next(ClazzTalkActivity.class), R.id.title));

        Intent pick = choose(main, page, R.id.btnAlbum);
        assertEquals(9, pick.getIntExtra("choose_pic_max", 0));
        Activity album = Robolectric.buildActivity(ImgFileListActivity.class, pick).setup().get();
        ((ListView) album.findViewById(R.id.listview)).setItemChecked(0, true);
        album.findViewById(R.id.btn_ok).performClick();
        // The album result is delivered with the pick intent, so the main screen can match it to
        // its request.
        shadowOf(main).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        waitFor("picture handed to the page", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:uploadImage("));
        // The regex requires a 200 code and a path naming upload, circle and 1.jpg.
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("javascript:uploadImage\\(\\{\"code\":200,.*upload.*circle.*1\\.jpg.*"));
        // The progress dialog shown for the upload must be hidden once the page has its answer.
        assertFalse(ProgressDialogUtils.proDialog.isShowing());
    }

    @Test
    public void aPhotoTakenIsShownThenUploaded_whileAnotherScreensResultOrACancelOpensNothing() throws Exception {
        StubServer.reset();
        NewMainActivity main = logInAsTeacher();
        WebView page = circlePage(main);
        // home tab → 考勤 → back: its result is not the circle's
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        main.findViewById(R.id.attendance_layout).performClick();
        Intent attendance = shadowOf(main).getNextStartedActivity();
        assertEquals(GetAttendanceActivity.class.getName(), attendance.getComponent().getClassName());
        // The cancelled result of the attendance screen must start no screen.
        shadowOf(main).receiveResult(attendance, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        // the camera cancelled, then the album cancelled
        shadowOf(main).receiveResult(choose(main, page, R.id.btnTakePhoto), Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(choose(main, page, R.id.btnAlbum), Activity.RESULT_CANCELED, null);
        // Neither cancelled pick may start a preview or reach the page.
        assertNull(shadowOf(main).getNextStartedActivity());

        // a photo: the camera writes it where the app asked, the app shows it, 确定 uploads it
        Intent camera = choose(main, page, R.id.btnTakePhoto);
        // The camera intent carries the output URI; the test writes a 40 by 30 picture to that
        // path and returns RESULT_OK with no data.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        AppHost.writeJpeg(new File(output.getPath()), 40, 30);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent browse = shadowOf(main).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(BrowseImageActivity.class, browse).setup().get();
        // The preview shows the written picture, checked by its 40-pixel width.
        assertEquals(40, ((ImageView) shown.findViewById(R.id.image)).getDrawable().getIntrinsicWidth());
        shown.findViewById(R.id.btn_ok).performClick();
        shadowOf(main).receiveResult(browse, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        waitFor("photo handed to the page", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:uploadImage("));
        // Any jpg name is accepted here, since the photo's file name is chosen by the app.
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("javascript:uploadImage\\(\\{\"code\":200,.*upload.*circle.*\\.jpg.*"));
    }
}
