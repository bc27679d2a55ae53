package com.brisatro.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: does the host's part under Robolectric and no more. It serves the config
 * (-Dconfig, -Dstatus) from a server on this machine, installs the Play Store stand-in with
 * -Dreferrer, launches MainActivity, launches what it starts, and hands each line of the
 * -Dmessages file to the web screen's "h5am" interface as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(Integer.getInteger("status", 200))
                .setBody(System.getProperty("config", "{}")));
        server.start();
        System.setProperty("server.url", server.url("/").toString());
        PlayStore.install(System.getProperty("referrer", ""));

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = awaitStartedActivity();
        System.out.println("config server requests: " + server.getRequestCount());
        server.shutdown();
        if (started == null) {
            System.out.println("no activity started");
            return;
        }
        SurvivalActivity survival = Robolectric.buildActivity(SurvivalActivity.class, started).setup().get();
        ShadowWebView webView = shadowOf(webView(survival));
        System.out.println("web screen loaded: " + webView.getLastLoadedUrl());

        Path messages = Path.of(System.getProperty("messages", "stubs/messages.txt"));
        if (!Files.exists(messages)) {
            System.out.println("no messages file: " + messages);
            return;
        }
        Object bridge = webView.getJavascriptInterface("h5am");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        for (String line : Files.readAllLines(messages)) {
            System.out.println("page posts: " + line);
            postMessage.invoke(bridge, line);
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("activity started: " + intent.getAction() + " " + intent.getData());
            }
        }
    }

    /** The WebView that SurvivalActivity put in its layout. */
    static WebView webView(SurvivalActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Idles the main looper until an activity is started, for three seconds at most. */
    static Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
