/*
 * Checks two ad paths. First, AdActionUtils.getIntent picks the target screen from an ad's type
 * and post flag, and gives no intent for links that are not web links. Second, a photo wall page
 * opened through AdActionUtils.open hands its wall id and a picked picture on to
 * SendToPhotoWallActivity, which uploads it. The second test drives the app through AppHost from
 * first launch and login to the advertise screen before the wall opens.
 */
package com.ralsarex.mobile72.gx.utils;

import static com.telnenix.android.school.activity.AppHost.logIn;
import static com.telnenix.android.school.activity.AppHost.next;
import static com.telnenix.android.school.activity.AppHost.startToLogin;
import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.activity.SendToPhotoWallActivity;
import com.ralsarex.mobile72.gx.activity.WebViewADbyWallActivity;
import com.ralsarex.mobile72.gx.activity.WebViewActivity;
import com.ralsarex.mobile72.gx.activity.WebViewAdActivity;
import com.ralsarex.mobile72.gx.activity.WebViewbyWallActivity;
import com.telnenix.android.school.activity.AdvertiseActivity;
import com.telnenix.android.school.activity.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

/** Which page an ad link opens, and the photo wall page handing its wall on to the upload. */
@RunWith(RobolectricTestRunner.class)
public class AdActionTest {

    /**
     * Runs before every test: the shared server is started if needed and then reset, so the reset
     * happens on every test, not only the first.
     */
    @Before
    public void server() throws Exception {
        StubServer.startOnce();
        StubServer.reset();
    }

    /**
     * Builds the intent with a fixed id of 9 and title "t". It returns the target class name, or
     * null when getIntent gives no intent, so tests can compare a name or assert null.
     */
    private static String target(String action, String needPost, int type) {
        Intent i = AdActionUtils.getIntent(RuntimeEnvironment.getApplication(), action, needPost, type, 9, "t");
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void theAdsTypeAndPostFlagPickThePageAndOnlyWebLinksOpen() {
        String url = "http://127.0.0.1/xxt/gx/news/1.html";
        // Type 1 with post flag "1" goes to WebViewADbyWallActivity, and with "0" to
        // WebViewbyWallActivity. Type 2 with "1" goes to WebViewAdActivity, and with a null flag
        // to WebViewActivity.
        assertEquals(WebViewADbyWallActivity.class.getName(), target(url, "1", 1));
        assertEquals(WebViewbyWallActivity.class.getName(), target(url, "0", 1));
        assertEquals(WebViewAdActivity.class.getName(), target(url, "1", 2));
        assertEquals(WebViewActivity.class.getName(), target(url, null, 2));
        // An ftp scheme and an empty link both yield no intent, whatever the type.
        assertNull(target("ftp://127.0.0.1/a", "0", 1));
        assertNull(target("", "0", 2));
    }

    @Test
    public void aWallPictureGoesToTheUploadWithTheWallsSubid() throws Exception {
        logIn(startToLogin(), "teacher", "123456");
        Activity from = next(AdvertiseActivity.class);
        AdActionUtils.open(from, "http://127.0.0.1/xxt/gx/news/1.html", "0", 1, 42, "照片墙");
        WebViewbyWallActivity wall = next(WebViewbyWallActivity.class);
        tap(wall, R.id.set);
        // Tapping set shows a dialog whose album button starts a picker for a result; that
        // request's intent is captured so a result can be sent back to it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlbum).performClick();
        Intent pick = shadowOf(wall).getNextStartedActivityForResult().intent;
        File jpg = File.createTempFile("wall", ".jpg");
        AppHost.writeJpeg(jpg, 40, 30);
        // Answers the picker with a 40×30 JPEG, as a gallery would, which makes the wall start the
        // upload screen for a result.
        shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        Intent upload = shadowOf(wall).getNextStartedActivityForResult().intent;
        assertEquals(SendToPhotoWallActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(42, upload.getLongExtra("subid", 0));
        assertEquals(jpg.getPath(), upload.getData().getPath());
        // the picture shows; 上传 sends it and the screen closes
        SendToPhotoWallActivity send = Robolectric.buildActivity(SendToPhotoWallActivity.class, upload).setup().get();
        // An intrinsic width of 40 shows the upload screen decoded the picked file itself.
        assertEquals(40, ((ImageView) send.findViewById(R.id.wall_picture)).getDrawable().getIntrinsicWidth());
        tap(send, R.id.set);
        // waitFor keeps running the main looper until the upload answer makes the screen finish;
        // the result code is then checked as OK.
        waitFor("the upload", send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
    }
}
