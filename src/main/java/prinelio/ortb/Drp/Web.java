/*
 * Shows the web page whose address arrives in the "url" extra, but only when a connected network
 * exists; otherwise it shows an alert whose OK button closes the activity. Links inside the page
 * load in the same WebView, a progress bar is shown while each page loads, and Back steps through
 * the page history before leaving.
 */
package prinelio.ortb.Drp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import prinelio.ortb.R;

public class Web extends AppCompatActivity {
    Toolbar toolbar;
    private WebView webView;
    ProgressBar progressBar;
    WebView v;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url;
        ConnectivityManager  connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The layout is set only on this branch; without a network, the alert appears over an
        // empty window.
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected())
        {
        Bundle extras = getIntent().getExtras();
        // Requires the launching intent to carry extras, since getExtras() returns null otherwise.
        url = extras.getString("url");

        setContentView(R.layout.web);


        webView = (WebView) findViewById(R.id.webview1);

        // The client is installed before loadUrl so that the first page also drives the progress
        // bar.
        webView.setWebViewClient(new myWebViewClient());

        //load url
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);


    }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(Web.this);
            builder.setMessage("Pas d'accès internet").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
    }

    }
    /**
     * Sets a title and a back icon that closes the activity; it needs the toolbar id to exist in
     * the current layout.
     */
    public void initToolBar() {
        // Lets' work on toolbar now
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("TEST");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.retour);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to previous Activity
                finish();
            }
        });

    }
    private class myWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The bar is looked up here, so onPageFinished depends on onPageStarted having run at
            // least once.
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    //to handle back button clicks
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves to the previous page while history exists; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * These lifecycle overrides only log the stage under an empty tag before delegating.
     */
    @Override
    protected void onStart() {
        Log.i("", "Start");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i("", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i("", "Pause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i("", "Stop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
