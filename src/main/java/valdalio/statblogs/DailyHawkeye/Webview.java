/*
 * Hosts a JavaScript-enabled WebView for a fixed mobile site, with a loading overlay, an error
 * panel, Back navigation through page history and a menu to refresh or share the current page.
 * SsWebViewClient drives the overlay: each page start shows it and arms a ten-second Timer, and
 * each finish hides it and cancels that timer. If the timer fires first, LoadTask posts arg1 = 1
 * to handler, which hides the overlay on the UI thread anyway. Sharing sends the current URL to
 * the Bitly API on a worker thread and opens a chooser with the result.
 */
package valdalio.statblogs.DailyHawkeye;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Webview extends Activity
{

    WebView webview;
    ImageView splash;
    ProgressBar splashLoad;
    /**
     * This overlay shows while a page loads. It is hidden when the page finishes, on an error, or
     * by the ten-second fallback.
     */
    LinearLayout loadingLayout;

    /**
     * Only onReceivedError shows this panel, and it hides the WebView when it does.
     */
    LinearLayout error;
    /**
     * Serves as both the share subject and the chooser title.
     */
    String shareString = "Iowa Hawkeyes coverage by ScoreDesk";

    /**
     * Created on the main thread with the activity, so LoadTask's message from the timer thread is
     * handled where views may be touched. It reveals the page even if loading has not finished.
     */
    final Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if(msg.arg1 == 1)
            {
                loadingLayout.setVisibility(LinearLayout.INVISIBLE);
                webview.setVisibility(WebView.VISIBLE);
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        webview = findViewById(R.id.webview);
        splash = findViewById(R.id.splash);
        splashLoad = findViewById(R.id.splash_load);
        loadingLayout = findViewById(R.id.ll);
        error = findViewById(R.id.error);
        Button button = findViewById(R.id.error_button);

        // LOAD_DEFAULT lets the WebView use its cache under normal HTTP caching rules. The custom
        // client keeps link clicks inside this view.
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new SsWebViewClient());

        /**
         This is where we're going to call the URL that we want to appear in the webview in its original state
         */

        webview.loadUrl("http://m.teamblog.example");


        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        });

    }

    // When the back key is pressed, return to the previous webview page instead of exiting the Activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack())
        {
            webview.goBack();
            return true;
        }

        // With no page history, the default Back handling takes over and ends the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for the two handled items; any other id takes the superclass result.
        boolean ret = true;

        switch(item.getItemId())
        {
            case R.id.webview_menu_refresh:
                // Reloads by loading the current URL again.
                webview.loadUrl(webview.getUrl());
                break;

            case R.id.webview_menu_share:

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_SUBJECT, shareString);

                // shorten makes a blocking network call, so it runs on its own thread and the
                // chooser is started back on the UI thread.
                String longUrl = webview.getUrl();
                new Thread()
                {
                    public void run()
                    {
                        // Gets the original URL back when shortening fails, so the share always
                        // carries a link.
                        String url = shorten(longUrl);

                        share.putExtra(Intent.EXTRA_TEXT, url);
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                startActivity(Intent.createChooser(share, shareString));
                            }
                        });
                    }
                }.start();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     Attempt to Shorten URL using Bit.ly, or provide URL if failed
     */
    public String shorten(String longUrl)
    {
        // Starting value; only the url field of a parsed 200 reply replaces it.
        String shortUrl = longUrl;

        HttpClient client = new DefaultHttpClient();
        // Uri.encode percent-encodes the long URL so its own ?, & and = don't split this query
        // string. format=json asks for a JSON reply.
        String url = "http://api.bit.ly/v3/shorten?login=YOUR_BITLY_LOGIN&apiKey=YOUR_BITLY_API_KEY&longUrl="+Uri.encode(longUrl)+"&format=json";

        HttpGet request = new HttpGet(url);
        HttpResponse response;

        try
        {
            response = client.execute(request);
            // The break makes the body run at most once, so this works as an if on a 200 status.
            while (response != null && response.getStatusLine().getStatusCode() == 200)
            {
                String json = EntityUtils.toString(response.getEntity());

                try
                {
                    JSONObject reply = new JSONObject(json);
                    // The reply is read as {"data": {"url": ...}}. A missing key throws
                    // JSONException, which restores the long URL.
                    JSONObject data = reply.getJSONObject("data");
                    shortUrl = data.getString("url");
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    shortUrl=longUrl;
                }
                break;
            }
            // On a non-200 status shortUrl is still the original URL, as it is on an IOException.
            longUrl = shortUrl;
        }

        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }

        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Releases the client's connections after success or after either caught exception.
        client.getConnectionManager().shutdown();

	// Example: a 200 reply with data.url set returns that short link, while a 404 or an
	// IOException from execute returns the input URL unchanged.
	return longUrl;
    }

    private class SsWebViewClient extends WebViewClient
    {
        Timer time;

        // Keep navigation inside this WebView
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);

            // Returning true tells the WebView that the app has handled the URL itself.
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap bitmap)
        {
            // A new Timer per page start; the previous one is cancelled so its fallback can't fire
            // during this load.
            if(time != null) time.cancel();
            time = new Timer();
            loadingLayout.setVisibility(LinearLayout.VISIBLE);
            webview.setVisibility(WebView.VISIBLE);
            // Ten seconds after the start, LoadTask posts to handler unless onPageFinished or the
            // next page start cancels this timer first.
            time.schedule(new LoadTask(handler),10000);


        }

        public void onPageFinished(WebView view, String url)
        {
            loadingLayout.setVisibility(LinearLayout.INVISIBLE);
            webview.setVisibility(WebView.VISIBLE);
            // Stops the fallback so it cannot act after this page is already shown.
            time.cancel();
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            loadingLayout.setVisibility(LinearLayout.INVISIBLE);
            // The WebView is hidden so that only the error panel shows; its button ends the
            // process.
            webview.setVisibility(WebView.INVISIBLE);
            error.setVisibility(LinearLayout.VISIBLE);
        }

        public  class LoadTask extends TimerTask
        {
            Handler targetHandler;

            LoadTask(Handler h)
            {
                targetHandler = h;
            }

            /**
             * Runs on the Timer's thread, so it only sends arg1 = 1 and leaves the view changes to
             * handler.
             */
            public  void run()
            {
                Message mes = targetHandler.obtainMessage();
                mes.arg1 = 1;
                targetHandler.sendMessage(mes);
            }
        }
    }
}
