package com.brisatro.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurvivalTest.ShadowAdjust.class)
public class SurvivalTest {
    private static final String LINK = "https://example.com/play";

    /** Records what reaches Adjust.trackEvent; the real SDK stays silent with the placeholder token. */
    @Implements(Adjust.class)
    public static class ShadowAdjust {
        static final List<AdjustEvent> tracked = new ArrayList<>();

        @Implementation
        protected static void trackEvent(AdjustEvent event) {
            tracked.add(event);
        }
    }

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("server.url", server.url("/").toString());
        ShadowAdjust.tracked.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ActivityController<MainActivity> launch(String referrer, MockResponse config) {
        if (referrer != null) {
            PlayStore.install(referrer);
        }
        server.enqueue(config);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static ActivityController<SurvivalActivity> webScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurvivalActivity.class).putExtra("data", LINK);
        return Robolectric.buildActivity(SurvivalActivity.class, intent).setup();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && log.msg.contains(text));
    }

    @Test
    public void launchWithPaidReferrerOpensTheConfigLink() throws Exception {
        ActivityController<MainActivity> launcher =
                launch("utm_source=google&utm_medium=cpc", new MockResponse().setBody("{\"id\":\"" + LINK + "\"}"));

        Intent started = Start.awaitStartedActivity();
        assertEquals(1, server.getRequestCount());
        assertEquals(SurvivalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LINK, started.getStringExtra("data"));
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void webScreenLoadsTheLinkWithTheBridge() {
        SurvivalActivity activity = webScreen().get();
        WebView webView = Start.webView(activity);

        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(webView.getSettings().getDatabaseEnabled());
        assertSame(activity, shadowOf(webView).getJavascriptInterface("h5am"));
    }

    @Test
    public void trackAdjustEventHandsTheEventToAdjust() {
        webScreen().get().postMessage("{\"method\":\"trackAdjustEvent\",\"params\":{\"eventToken\":\"abc123\","
                + "\"cbParams\":{\"level\":\"3\",\"mode\":\"run\"},\"revenues\":{\"revenue\":\"0.99\",\"currency\":\"USD\"}}}");

        AdjustEvent event = ShadowAdjust.tracked.get(0);
        assertEquals("abc123", event.eventToken);
        assertEquals(Map.of("level", "3", "mode", "run"), event.callbackParameters);
        assertEquals(0.99, event.revenue, 0);
        assertEquals("USD", event.currency);
    }

    @Test
    public void openUrlByBrowserStartsAView() {
        webScreen().get().postMessage("{\"method\":\"openUrlByBrowser\",\"params\":{\"url\":\"https://example.com/offer\"}}");

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/offer"), started.getData());
    }

    @Test
    public void organicReferrerFetchesNothing() {
        launch("utm_source=google-play&utm_medium=organic", new MockResponse());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("isOrganic : true"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void emptyReferrerCountsAsNonOrganic() throws Exception {
        launch("", new MockResponse().setBody("{}"));
        assertNotNull(server.takeRequest(3, TimeUnit.SECONDS));
    }

    @Test
    public void withoutPlayStoreTheFailureIsLogged() {
        launch(null, new MockResponse());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("onInstallReferrerFailure"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void serverErrorOrConfigWithoutIdStartsNothing() throws Exception {
        launch("utm_medium=cpc", new MockResponse().setResponseCode(500).setBody("error"));
        assertNull(Start.awaitStartedActivity());
        assertTrue(logged("HTTP error"));

        launch("utm_medium=cpc", new MockResponse().setBody("{\"link\":\"" + LINK + "\"}"));
        assertNull(Start.awaitStartedActivity());
        assertTrue(logged("No value for id"));
        server.takeRequest();
        assertEquals("the error response released its connection", 1, server.takeRequest().getSequenceNumber());
    }

    @Test
    public void bridgeIgnoresEmptyEventTokenAndUnknownMethods() {
        SurvivalActivity activity = webScreen().get();
        activity.postMessage("{\"method\":\"trackAdjustEvent\",\"params\":{\"eventToken\":\"\"}}");
        activity.postMessage("{\"method\":\"shareToFriends\",\"params\":{\"url\":\"https://example.com\"}}");

        assertTrue(ShadowAdjust.tracked.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void openUrlByBrowserWithoutBrowserOrActivityIsLogged() {
        ActivityController<SurvivalActivity> controller = webScreen();
        String message = "{\"method\":\"openUrlByBrowser\",\"params\":{\"url\":\"https://example.com/offer\"}}";
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        controller.get().postMessage(message);
        assertTrue(logged("open browser error!"));

        controller.pause().stop().destroy();
        controller.get().postMessage(message);
        assertTrue(logged("activity is null !!!"));
    }
}
