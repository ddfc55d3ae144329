/*
 * Robolectric tests for how the app opens web pages. WebSiteActivity shows a URL under a toolbar
 * title, hands audio links to RecordingsPlayback and shows fullscreen video. The AppInfo and
 * MainActivity menu actions open a custom tab, or fall back to WebSiteActivity when no browser can
 * take the tab. Each test starts ChannelBackend first. The helper started captures the newest
 * activity start an action causes. assertCustomTab and assertFallback then check that start for
 * each of the two outcomes.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import backend.ChannelBackend;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * The Eastgate page URL is built from the backend's base by swapping one path piece, so it
     * follows whatever base ChannelBackend uses. If BASE lacked "wavelet.uk/", replace would
     * return it unchanged.
     */
    private static final String EASTGATE_SITE = ChannelBackend.BASE.replace("wavelet.uk/", "sites/eastgate/website");
    private Application app;

    @Before
    public void setUp() {
        // Runs before every test; the MainActivity tests wait for the channel list to fill before
        // using it.
        ChannelBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The activity start (with its options) the action asks for; the newest one comes first. */
    private static IntentForResult started(android.app.Activity activity, Runnable action) {
        // Drains starts queued by earlier steps, such as activity setup, so the start read after
        // the action is the action's own and not an older one.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drop earlier starts
        }
        action.run();
        // Reading after draining means an action that started nothing returns null, and the assert
        // fails the test.
        IntentForResult newest = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(newest);
        return newest;
    }

    /** A custom tab on the URL, in the app's colour, fading in and out. */
    private static void assertCustomTab(IntentForResult started, String url) {
        Intent intent = started.intent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // Both the dark and the light colour schemes must carry the same toolbar colour.
        for (int scheme : new int[]{CustomTabsIntent.COLOR_SCHEME_DARK, CustomTabsIntent.COLOR_SCHEME_LIGHT}) {
            assertEquals(Integer.valueOf(0xff1e5aa8), CustomTabsIntent.getColorSchemeParams(intent, scheme).toolbarColor);
        }
        // The enter animation travels in the start options bundle, while the exit animation sits
        // inside an intent extra bundle, so each is read from a different place.
        assertEquals(R.anim.fadein, started.options.getInt("android:activity.animEnterRes"));
        Bundle exit = intent.getBundleExtra(CustomTabsIntent.EXTRA_EXIT_ANIMATION_BUNDLE);
        assertEquals(R.anim.fadeout, exit.getInt("android:activity.animExitRes"));
    }

    /** The fallback's WebSiteActivity intent, opened as the system would; returns the activity. */
    private static WebSiteActivity assertFallback(IntentForResult started, String url, String title) {
        // After checking the target class, it launches that very intent, so the activity reads the
        // extras exactly as the app set them.
        assertEquals(WebSiteActivity.class.getName(), started.intent.getComponent().getClassName());
        WebSiteActivity web = Robolectric.buildActivity(WebSiteActivity.class, started.intent).setup().get();
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(title, ((Toolbar) web.findViewById(R.id.my_toolbar)).getTitle().toString());
        return web;
    }

    /**
     * Depth-first search that returns the first Button in child order, or null if there is none;
     * the AppInfo test relies on the first button found being the one that opens the site.
     */
    private static Button findButton(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        // The instanceof check in the loop condition lets plain views skip the loop and fall
        // through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = findButton(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void webSiteActivityShowsPageUnderTitle() {
        Intent intent = new Intent(app, WebSiteActivity.class).putExtra("URL", EASTGATE_SITE).putExtra("STREAMDDESC", "Eastgate Masjid");
        // The hand-made intent is wrapped with request code 0 and null options so assertFallback
        // can be reused; it reads only the intent.
        WebSiteActivity web = assertFallback(new IntentForResult(intent, 0, null), EASTGATE_SITE, "Eastgate Masjid");
        WebView view = web.webView;
        assertTrue(shadowOf(view).getWebViewClient() instanceof WebSiteActivity.AudioLinkWebViewClient);
        assertTrue(shadowOf(view).getWebChromeClient() instanceof WebSiteActivity.FullscreenChromeClient);

        // home walks back through the pages first, then leaves
        shadowOf(view).pushEntryToHistory(EASTGATE_SITE);
        shadowOf(view).pushEntryToHistory(EASTGATE_SITE + "/about");
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());

        // without a URL it shows the app's web site
        WebSiteActivity home = Robolectric.buildActivity(WebSiteActivity.class, new Intent(app, WebSiteActivity.class)).setup().get();
        assertEquals(app.getString(R.string.WebURL), shadowOf(home.webView).getLastLoadedUrl());
    }

    @Test
    public void webSiteActivityHandsAudioToPlaybackAndHasVideoPoster() {
        Intent intent = new Intent(app, WebSiteActivity.class).putExtra("URL", EASTGATE_SITE).putExtra("STREAMDDESC", "Eastgate Masjid");
        WebSiteActivity web = Robolectric.buildActivity(WebSiteActivity.class, intent).setup().get();
        WebView view = web.webView;
        // A page link returns false, so the WebView loads it itself. The .mp3 link returns true
        // and instead starts RecordingsPlayback with that URL and the same description.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, EASTGATE_SITE + "/talks.html"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, EASTGATE_SITE + "/talk.mp3"));
        Intent playback = shadowOf(web).getNextStartedActivity();
        assertEquals(RecordingsPlayback.class.getName(), playback.getComponent().getClassName());
        assertEquals(EASTGATE_SITE + "/talk.mp3", playback.getStringExtra("STREAMURL"));
        assertEquals("Eastgate Masjid", playback.getStringExtra("STREAMDDESC"));

        WebSiteActivity.FullscreenChromeClient chrome = (WebSiteActivity.FullscreenChromeClient) shadowOf(view).getWebChromeClient();
        // No poster before fullscreen; one exists after onShowCustomView.
        assertNull(chrome.getDefaultVideoPoster());
        View video = new View(web);
        boolean[] hidden = {false};
        // The callback records that onHideCustomView invoked it. Showing attaches the video view
        // to the window's decor view, and hiding detaches it again.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(web.getWindow().getDecorView(), video.getParent());
        assertNotNull(chrome.getDefaultVideoPoster());
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
    }

    @Test
    public void appInfoShowsVersionAndOpensWebSite() {
        AppInfo info = Robolectric.buildActivity(AppInfo.class).setup().get();
        // Fixed text, so this assert must change with the app's version string.
        assertEquals("Version 3.0.1", ((TextView) info.findViewById(R.id.version)).getText().toString());
        Button openWeb = findButton(info.getWindow().getDecorView());
        assertCustomTab(started(info, openWeb::performClick), app.getString(R.string.WebURL));
    }

    @Test
    public void purchaseOpensCustomTabOrFallsBackToWebSiteActivity() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // MainActivity is built from the intent StartActivity started, so it gets the same extras
        // it would at runtime.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        Toolbar toolbar = main.findViewById(R.id.my_toolbar);
        String url = app.getString(R.string.ReceiverPurchaseURL);
        // performIdentifierAction runs the menu item as if the user chose it.
        Runnable purchase = () -> toolbar.getMenu().performIdentifierAction(R.id.purchase, 0);
        assertCustomTab(started(main, purchase), url);

        // no browser can take the custom tab: the page opens in WebSiteActivity
        shadowOf(app).checkActivities(true);
        assertFallback(started(main, purchase), url, app.getString(R.string.app_name));
    }

    @Test
    public void playerWebPageOpensCustomTabOrFallsBackToWebSiteActivity() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ListView list = main.findViewById(R.id.user_list);
        // The channel list fills asynchronously, so this waits until an adapter is set and at
        // least one row is laid out.
        Await.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("eastgate", ((Map<?, ?>) list.getAdapter().getItem(0)).get("mountname"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Runs the tasks the click posted to the main thread before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.my_toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.web_page));
        Runnable webPage = () -> toolbar.getMenu().performIdentifierAction(R.id.web_page, 0);
        assertCustomTab(started(main, webPage), EASTGATE_SITE);

        // Same no-browser case as the purchase test, but the fallback title is the station's
        // description rather than the app name.
        shadowOf(app).checkActivities(true);
        assertFallback(started(main, webPage), EASTGATE_SITE, "Eastgate Masjid");
    }
}
