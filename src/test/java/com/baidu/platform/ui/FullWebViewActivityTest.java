/*
 * Drives the full-screen web page that the float pages' bridges open, through a started GameRun.
 * The first two tests log in a guest and open the page from a user-center bridge, checking which
 * token its URL and its own bridge get. The last opens it from a FloatWebView bridge without a
 * login and covers the network-error panel, retry and close.
 */
package com.baidu.platform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tellevan.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.upgrade.LoginSessionManager;
import app.floatwindow.FloatWebView;
import app.floatwindow.UserCenterWebView;

/** The full-screen web page the float pages' bridges open. */
@RunWith(RobolectricTestRunner.class)
public class FullWebViewActivityTest {
    private final GameRun run = new GameRun();

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Waits for the opened page, since the bridge opens it as a new activity.
     */
    private FullWebViewActivity page() throws Exception {
        run.await(() -> run.top() instanceof FullWebViewActivity);
        return (FullWebViewActivity) run.top();
    }

    @Test
    public void theUserCentreOpensThePageWithTheLoginsToken() throws Exception {
        run.start();
        run.loginGuest();
        String token = LoginSessionManager.InstanceHolder.instance.getAccessToken();
        UserCenterWebView centre = new UserCenterWebView(run.game);
        // pageUrl and shownUrl are the same, so the view counts as still on its own page and may
        // hand out the token.
        centre.pageUrl = centre.shownUrl = "http://127.0.0.1:18080/float/usercenter";
        // The placeholder in the URL is replaced by the login's access token before loading.
        centre.new JsBridge().openFullWebView("https://help.example/faq?t=ACCESSTOKEN_PLACEHOLDER");
        FullWebViewActivity page = page();

        assertEquals("https://help.example/faq?t=" + token, shadowOf(page.webView).getLastLoadedUrl());
        FullWebViewActivity.JsBridge bridge =
                (FullWebViewActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("BaiduMobileGameJsBridge");
        assertEquals(token, bridge.getAccessToken());

        // The page asks for the back button; with no history back closes the page.
        bridge.showBackButton(true);
        // The button's visibility changes on the UI thread, so it is pumped before the check.
        run.pump();
        assertEquals(View.VISIBLE, page.backButton.getVisibility());
        // With no history to go back to, the back button finishes the page.
        page.backButton.performClick();
        run.pump();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theTokenGoesToThePageOpenedNotToAnotherSiteItMovesOnTo() throws Exception {
        run.start();
        run.loginGuest();
        new UserCenterWebView(run.game).new JsBridge().openFullWebView("https://help.example/faq");
        FullWebViewActivity page = page();
        FullWebViewActivity.JsBridge bridge =
                (FullWebViewActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("BaiduMobileGameJsBridge");
        assertEquals(LoginSessionManager.InstanceHolder.instance.getAccessToken(), bridge.getAccessToken());

        // A link to another site loads in place: its script gets no token, nor a page opened with it.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://other.example/");
        assertNull(bridge.getAccessToken());
        UserCenterWebView moved = new UserCenterWebView(run.game);
        moved.pageUrl = "http://127.0.0.1:18080/float/usercenter";
        // shownUrl differs from pageUrl, so this view counts as moved away from its page.
        moved.shownUrl = "https://other.example/";
        moved.new JsBridge().openFullWebView("https://other.example/?t=ACCESSTOKEN_PLACEHOLDER");
        run.await(() -> run.top() != page);
        // The placeholder is replaced with nothing: the new page gets no token.
        assertEquals("https://other.example/?t=", shadowOf(((FullWebViewActivity) run.top()).webView).getLastLoadedUrl());
    }

    @Test
    public void aNetworkErrorShowsTheRetryPanelAndRetryLoadsThePageAgain() throws Exception {
        run.start();
        new FloatWebView(run.game).new JsBridge().openFullWebView("https://news.example/today");
        FullWebViewActivity page = page();
        FullWebViewActivity.JsBridge bridge =
                (FullWebViewActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("BaiduMobileGameJsBridge");

        // A network error swaps the web view for the retry panel.
        bridge.onNetError("https://news.example/today");
        run.pump();
        assertEquals(View.VISIBLE, page.errorLayout.getVisibility());
        assertEquals(View.GONE, page.webView.getVisibility());

        // Retry hides the panel at once, clears the error flag and reloads the same URL.
        page.retryButton.performClick();
        assertEquals(View.GONE, page.errorLayout.getVisibility());
        assertFalse(page.netError);
        assertEquals("https://news.example/today", shadowOf(page.webView).getLastLoadedUrl());

        // The close button finishes the page.
        page.closeButton.performClick();
        run.pump();
        assertTrue(page.isFinishing());
    }
}
