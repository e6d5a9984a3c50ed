/*
 * Shows the splash layout for three seconds, then opens Webview and finishes so Back does not
 * return here. A Timer thread runs SplashTask, which posts arg1 = 1 to handler so the switch
 * happens on the UI thread.
 */
package valdalio.statblogs.DailyHawkeye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity {

    Intent nextIntent;
    Timer time;

    /**
     * Built with the activity on the main thread, so a message sent from the timer thread is
     * handled there. Only arg1 of 1 is acted on.
     */
    final Handler handler = new Handler()
    {
        public void handleMessage(Message mes)
        {
            if(mes.arg1 == 1)
            {
                startActivity(nextIntent);
                finish();
            }
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);


        time = new Timer();
        // The task runs once, after 3000 ms, on the Timer's own background thread.
        time.schedule(new SplashTask(handler),3000);

        nextIntent = new Intent(this, Webview.class);
    }

    // Stops the timer's thread, and the start of Webview if the user left before it fired.
    @Override
    public void onDestroy() {
        super.onDestroy();
        time.cancel();
    }

    class SplashTask extends TimerTask
    {
        Handler targetHandler;

        SplashTask(Handler h)
        {
            targetHandler = h;
        }

        public  void run() {

            // This runs off the UI thread, so it only signals the handler and does not start the
            // activity itself.
            Message mes = targetHandler.obtainMessage();
            mes.arg1 = 1;
            targetHandler.sendMessage(mes);
        }
    }
}
