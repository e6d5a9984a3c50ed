/*
 * Checks how the Webview activity drives its WebView. It loads the blog with JavaScript on and
 * default caching, and it loads followed links itself. It shows a loading overlay until the page
 * finishes or ten seconds pass, and it swaps to an error panel on load errors. Back steps through
 * history before finishing, and the refresh menu item reloads the current entry. The tests call
 * the activity's own WebViewClient callbacks directly, as the engine would.
 */
package valdalio.statblogs.DailyHawkeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest
{
    static final String BLOG = "http://m.teamblog.example";

    Webview activity;
    WebView webview;
    ShadowWebView page;
    WebViewClient client;

    /**
     * Runs before each test; client is the one the activity set on its WebView, so each callback
     * call reaches the activity's handlers.
     */
    @Before
    public void open()
    {
        activity = Robolectric.setupActivity(Webview.class);
        webview = activity.findViewById(R.id.webview);
        page = shadowOf(webview);
        client = page.getWebViewClient();
    }

    @Test
    public void loadsTheBlogAndFollowsLinksInPlace()
    {
        assertEquals(BLOG, page.getLastLoadedUrl());
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_DEFAULT, webview.getSettings().getCacheMode());

        // True tells the WebView not to handle the link itself; the client has already loaded it
        // in the same view, as the last loaded URL shows.
        assertTrue(client.shouldOverrideUrlLoading(webview, BLOG + "/game"));
        assertEquals(BLOG + "/game", page.getLastLoadedUrl());
    }

    @Test
    public void overlayShowsWhileLoadingAndHidesOnFinishOrAfterTenSeconds() throws Exception
    {
        View overlay = activity.findViewById(R.id.ll);

        client.onPageStarted(webview, BLOG, null);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // onPageFinished is never called here, so the overlay must hide on its own after ten
        // seconds; 10.5 s and an idle of the main looper let that timeout run.
        Thread.sleep(10500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        client.onPageStarted(webview, BLOG, null);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        client.onPageFinished(webview, BLOG);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // A finished load leaves the page itself visible.
        assertEquals(View.VISIBLE, webview.getVisibility());
    }

    @Test
    public void loadErrorShowsTheErrorPanel()
    {
        client.onPageStarted(webview, BLOG, null);
        client.onReceivedError(webview, WebViewClient.ERROR_HOST_LOOKUP, "host not found", BLOG);

        // On an error both the page and the loading overlay are hidden, and only the error panel
        // shows.
        assertEquals(View.INVISIBLE, webview.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());
        // Only the presence of a click handler on the error button is checked, not what it does.
        assertTrue(activity.findViewById(R.id.error_button).hasOnClickListeners());
    }

    @Test
    public void backGoesBackInHistoryThenFinishes()
    {
        // With two entries, the first Back calls goBack once; the second finds no earlier page and
        // finishes the activity without another goBack.
        page.pushEntryToHistory(BLOG);
        page.pushEntryToHistory(BLOG + "/game");
        pressBack();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        pressBack();
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshLoadsTheCurrentUrlAgain()
    {
        // The shadow's goBack loads nothing, so the last loaded URL stays BLOG; the refresh must
        // reload the current entry, /scores, rather than the last loaded URL.
        page.pushEntryToHistory(BLOG + "/scores");
        page.pushEntryToHistory(BLOG + "/game");
        pressBack();
        assertEquals(BLOG, page.getLastLoadedUrl());

        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.webview_menu_refresh)));
        assertEquals(BLOG + "/scores", page.getLastLoadedUrl());
    }

    /**
     * Sends both a down and an up event, as a real key press does, so handling on either action is
     * reached.
     */
    void pressBack()
    {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
