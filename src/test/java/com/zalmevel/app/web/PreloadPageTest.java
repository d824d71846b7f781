package com.zalmevel.app.web;

import static com.zalmevel.app.web.BridgePage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;
import testsupport.StandInServerRule;

/**
 * After sign-in the main screen preloads the pages the server's system configuration names
 * (appPreLoadUrl), one after another, in a hidden web view whose page can call bridge commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreloadPageTest.LoadingWebViews.class)
public class PreloadPageTest {
    @Rule
    public final StandInServerRule app = new StandInServerRule();

    /** Robolectric's web view, keeping each web view that is given a page to load. */
    @Implements(WebView.class)
    public static class LoadingWebViews extends ShadowWebView {
        static final List<WebView> LOADING = new CopyOnWriteArrayList<>();
        @RealObject
        private WebView web;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            LOADING.add(web);
        }
    }

    @Test
    public void afterSignInTheMainScreenPreloadsThePageTheServerNames() throws Exception {
        StandInServer server = app.server();
        server.content().setPolicy("appPreLoadUrl", "/h5/workbench,/h5/todo");
        BridgePage.signIn(server, "demo", "demo123");
        CustomWebView preload = null;
        for (int i = 0; preload == null && i < 20; i++) {
            idle();
            for (WebView web : LoadingWebViews.LOADING) {
                if (web.getParent() == null && (server.getBaseUrl() + "/h5/workbench").equals(shadowOf(web).getLastLoadedUrl())) {
                    preload = (CustomWebView) web;
                }
            }
        }
        assertNotNull("nothing preloaded", preload);
        assertEquals(0, BridgePage.reply(preload, BridgePage.send(preload, "getOrientation", "")).getInt("errCode"));
        // the next page of the list is loaded once the first has finished, not as it starts
        String first = server.getBaseUrl() + "/h5/workbench";
        shadowOf(preload).getWebViewClient().onPageStarted(preload, first, null);
        assertEquals(first, shadowOf(preload).getLastLoadedUrl());
        shadowOf(preload).getWebViewClient().onPageFinished(preload, first);
        assertEquals(server.getBaseUrl() + "/h5/todo", shadowOf(preload).getLastLoadedUrl());
    }
}
