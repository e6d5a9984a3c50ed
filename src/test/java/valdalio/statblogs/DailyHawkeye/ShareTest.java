package valdalio.statblogs.DailyHawkeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bitly.BitlyServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
    static final String GAME = "http://m.teamblog.example/game";

    /**
     * JUnit builds a new ShareTest for each test method, so each test gets a freshly set-up
     * activity.
     */
    Webview activity = Robolectric.setupActivity(Webview.class);

    @Test
    public void shareSendsTheShortLinkOfTheCurrentPage() throws Exception
    {
        HttpServer bitly = BitlyServer.start();
        try
        {
            // The short link of an earlier, different page is kept so the shared link can be shown
            // to differ from it.
            String link = activity.shorten("http://m.teamblog.example/other");
            // The client loads followed links in place, so this makes GAME the current page.
            shadowOf(activity.webview).getWebViewClient().shouldOverrideUrlLoading(activity.webview, GAME);

            shadowOf(activity).clickMenuItem(R.id.webview_menu_share);
            // The click returns before bit.ly answers: the network call is off the UI thread.
            assertNull(shadowOf(activity).getNextStartedActivity());

            Intent chooser = null;
            // Polls up to 100 times, 50 ms apart, about 5 seconds in all, for the background call
            // to post the chooser to the main looper.
            for (int i = 0; chooser == null && i < 100; i++)
            {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                chooser = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            assertEquals("Iowa Hawkeyes coverage by ScoreDesk", share.getStringExtra(Intent.EXTRA_SUBJECT));
            String shortLink = share.getStringExtra(Intent.EXTRA_TEXT);
            assertEquals(true, shortLink.startsWith("http://bit.ly/") && !shortLink.equals(link));
            assertEquals(shortLink, activity.shorten(GAME));
        }
        finally
        {
            bitly.stop(0);
        }
    }

    @Test
    public void shortenGivesBackTheUrlWhenTheServiceFails() throws Exception
    {
        // With no server on port 80 the request fails, and shorten returns the URL it was given.
        assertEquals(GAME, activity.shorten(GAME));

        HttpServer bitly = BitlyServer.start();
        try
        {
            assertEquals("about:blank", activity.shorten("about:blank"));
        }
        finally
        {
            bitly.stop(0);
        }

        // This server fails at the HTTP level with 503 and no body, since a length of -1 sends
        // none.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        down.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        try
        {
            assertEquals(GAME, activity.shorten(GAME));
        }
        finally
        {
            down.stop(0);
        }
    }
}
