/*
 * Tests of the SchoolApiExt client's calls against the in-process server. They cover a successful
 * list, a request the server refuses, and a call made while there is no network. The first test
 * uses the client held in SchoolApp.mXxtApisExt. The second builds a new client after clearing the
 * network, so that client sees no connection.
 */
package com.telnenix.android.school.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.ext.model.NearActivities;
import com.telnenix.android.school.ext.request.GetinfodetailRequest;
import com.telnenix.android.school.ext.request.NearByInfolistRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/** The ext API client the home tab's banner rests on: the list, the server's refusal, no network. */
@RunWith(RobolectricTestRunner.class)
public class SchoolApiExtTest {

    @Before
    public void server() throws Exception {
        StubServer.startOnce();
        StubServer.reset();
    }

    @Test
    public void nearbyActivitiesComeFromTheServerAndARefusalCarriesItsReason() throws Exception {
        // The date argument is passed to the request. The server answers with its three nearby
        // activities, in the order the assertions below read them.
        List<NearActivities> list = SchoolApp.mXxtApisExt.getNearByInfolist(new NearByInfolistRequest("2026-01-01"));
        assertEquals(3, list.size());
        assertEquals("科技馆亲子日", list.get(0).getTitle());
        assertEquals("http://127.0.0.1/xxt/gx/banner/1.png", list.get(0).getAddress());
        try {
            // Id 0 matches no article, so the server refuses it. The client raises a
            // SchoolException carrying the server's own reason as its message.
            SchoolApp.mXxtApisExt.getinfodetail(new GetinfodetailRequest(0));
            fail();
        } catch (SchoolException e) {
            assertEquals("文章不存在", e.getMessage());
        }
    }

    @Test
    public void withoutANetworkNothingIsSent() throws Exception {
        SchoolApp app = SchoolApp.getInstance();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NearByInfolistRequest request = new NearByInfolistRequest("2026-01-01");
        try {
            // A fresh client is built after the network is cleared, so its availability check
            // fails.
            new SchoolApiExt(app, new Config("http://127.0.0.1/ext/")).getNearByInfolist(request);
            fail();
        } catch (SchoolException e) {
            // The failure surfaces as a SchoolException with the no-network message, not as an I/O
            // error.
            assertEquals("网络不可用", e.getMessage());
        }
        // The request still holds its relative URL after the failed call.
        assertEquals("nearbyinfo", request.getUrl());
    }
}
