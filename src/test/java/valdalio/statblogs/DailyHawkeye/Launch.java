package valdalio.statblogs.DailyHawkeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bitly.BitlyServer;

/** Starts the app at its launcher activity, Splash, in Robolectric: mvn -B test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void start() throws Exception
    {
        HttpServer bitly = BitlyServer.start();
        Splash splash = Robolectric.setupActivity(Splash.class);
        System.out.println("Showing " + splash.getClass().getSimpleName());
        Thread.sleep(3500);
        // Sleeping past the three-second splash delay, then idling the main looper, lets Splash
        // start its next activity.
        shadowOf(Looper.getMainLooper()).idle();

        // Building Webview from the intent Splash started passes that activity whatever extras
        // Splash put in it.
        Activity shown = Robolectric.buildActivity(Webview.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        WebView webview = shown.findViewById(R.id.webview);
        System.out.println("Showing " + shown.getClass().getSimpleName() + ", loading " + shadowOf(webview).getLastLoadedUrl());
        bitly.stop(0);
    }
}
