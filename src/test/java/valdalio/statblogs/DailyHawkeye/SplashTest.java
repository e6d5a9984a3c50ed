/*
 * Checks that Splash shows its splash view and starts nothing at first, and that after its
 * three-second delay it has started Webview and is finishing.
 */
package valdalio.statblogs.DailyHawkeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
    @Test
    public void startsWebviewAfterThreeSecondsAndFinishes() throws Exception
    {
        Splash splash = Robolectric.setupActivity(Splash.class);
        assertEquals(R.id.splash, splash.findViewById(R.id.splash).getId());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 3.5 s leaves half a second past the delay before the main looper is idled.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Webview.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
