package com.ralsarex.mobile72.gx.fragment;

import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.utils.multipic.ImgFileListActivity;
import com.telnenix.android.school.activity.AdvertiseActivity;
import com.telnenix.android.school.activity.AppHost;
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

/** The class circle tab of the main screen: its page, its JS bridge and a picture uploaded to it. */
@RunWith(RobolectricTestRunner.class)
public class GxCircleTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.startOnce();
    }

    @Test
    public void circlePageLoadsAndAPictureFromTheAlbumIsUploadedToIt() throws Exception {
        StubServer.reset();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Files.write(new File(dcim, "class.jpg").toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        AppHost.logIn(AppHost.startToLogin(), "teacher", "123456");
        AppHost.tap(AppHost.next(AdvertiseActivity.class), R.id.tiaoguo);
        NewMainActivity main = AppHost.next(NewMainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        NewCircleFragment circle = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewCircleFragment) circle = (NewCircleFragment) f;
        }
        WebView page = (WebView) circle.getView().findViewById(R.id.pb_webview);
        waitFor("circle page", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1/xxt/gx/circle/index.html?token="));
        assertTrue(url, url.endsWith("&installed=0&flag=new&userType=1"));

        // the page's "upload" button calls the bridge, which offers camera or album
        ((BanjiFragment.JsInteration) shadowOf(page).getJavascriptInterface("androidMethod")).uploadPicture(9);
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.btnAlbum).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(9, pick.getIntExtra("choose_pic_max", 0));
        Activity album = Robolectric.buildActivity(ImgFileListActivity.class, pick).setup().get();
        ((ListView) album.findViewById(R.id.listview)).setItemChecked(0, true);
        album.findViewById(R.id.btn_ok).performClick();
        shadowOf(main).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        waitFor("picture handed to the page", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:uploadImage("));
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("javascript:uploadImage\\(\\{\"code\":200,.*upload.*circle.*1\\.jpg.*"));
    }
}
