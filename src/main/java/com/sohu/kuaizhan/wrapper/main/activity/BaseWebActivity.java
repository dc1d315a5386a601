/*
 * Shared base for the app's web screens. onCreate inflates the layout, asks the subclass for a
 * page client, attaches it to the KZWebView, then loads the intent's "url" extra, or the subclass
 * default when that extra is empty. getState reports a simple lifecycle flag. loadLoginPage sends
 * the view to the site's passport page with the current page as the redirect target.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.sohu.kuaizhan.web_core.view.KZWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.pageclient.BasePageClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseWebActivity extends AppCompatActivity {
    public static final int STATE_CREATED = 0;
    public static final int STATE_RESUMED = 1;
    public static final int STATE_PAUSED = 2;

    protected KZWebView mWebView;
    protected View mPlaceHolderView;
    protected BasePageClient mPageClient;
    /**
     * Starts as STATE_CREATED and afterwards only moves between STATE_RESUMED and STATE_PAUSED; it
     * never goes back to STATE_CREATED.
     */
    private int mState = STATE_CREATED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mWebView = (KZWebView) findViewById(R.id.web_view);
        mPlaceHolderView = findViewById(R.id.place_holder);
        // Runs after both views are found, so a subclass can pass mPlaceHolderView to its client;
        // calling it earlier would give the subclass null.
        mPageClient = createPageClient();
        mWebView.setPageClient(mPageClient);

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = getDefaultUrl();
        }
        // The default is null unless a subclass overrides getDefaultUrl, and in that case nothing
        // is loaded.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    protected abstract BasePageClient createPageClient();

    // The url loaded when the intent brings none.
    protected String getDefaultUrl() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mState = STATE_RESUMED;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mState = STATE_PAUSED;
    }

    public int getState() {
        return mState;
    }

    public void loadLoginPage() {
        String homeUrl = KZApplication.getInstance().mHomeUrl;
        // getUrl is null before any page has loaded, so the home url is used as the redirect.
        // Example: with home H and a current page H/p?a=1, the view loads H/passport?redirect=
        // followed by that url, with characters such as : / ? = percent-encoded.
        String redirect = mWebView.getUrl();
        if (redirect == null) {
            redirect = homeUrl;
        }
        try {
            mWebView.loadUrl(homeUrl + "/passport?redirect=" + URLEncoder.encode(redirect, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
