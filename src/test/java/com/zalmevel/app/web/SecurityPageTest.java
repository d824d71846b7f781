/*
 * Starts SecurityWebViewActivity the way a caller does, through its launch method, and rebuilds it
 * from the intent that was recorded. It then checks three things: the URL that was loaded, that
 * the bridge interface is absent although JavaScript is on, and that a title the page reports
 * reaches the top bar. shows searches the view tree for that text.
 */
package com.zalmevel.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The privacy and protocol pages open in a plain web view: the page, its title, and no bridge. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPageTest {

    @Test
    public void protocolPageShowsWithItsTitleAndNoBridge() {
        // A bare FragmentActivity is enough as the caller; launch only needs a context to start
        // from.
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SecurityWebViewActivity.launch(caller, "https://terms.example/privacy.html");
        // Robolectric records the started intent but does not run it, so the screen is built from
        // that intent by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SecurityWebViewActivity screen = Robolectric.buildActivity(SecurityWebViewActivity.class, intent).setup().get();

        WebView web = screen.findViewById(R.id.security_web);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://terms.example/privacy.html", shadow.getLastLoadedUrl());
        // No object is registered under the bridge's interface name, so the page's script cannot
        // call app commands.
        assertNull(shadow.getJavascriptInterface("WebViewJavascriptBridgeNative"));
        // JavaScript still runs; only the bridge is withheld.
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Plays the web view reporting the document title, as a loaded page would.
        shadow.getWebChromeClient().onReceivedTitle(web, "Privacy Policy");
        assertTrue(shows(screen.getTopBar(), "Privacy Policy"));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly.
     * It returns true at the first match and false for a tree with none.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
