/*
 * Bridges a hosted WebView to the app: the web view's callbacks arrive here, and it routes
 * navigation to login and logout requests, live-room screens, other apps or other activities. A
 * placeholder view covers the first load and is faded out once progress passes 25 or after five
 * seconds, and later loads show a loading dialog instead, tracked by mFirstShowPage.
 * shouldOverrideUrlLoading sets mHasOverride and onPageStarted clears it, so onPageFinished asks
 * the page for its info only on loads that were not intercepted. Login and logout run as
 * asynchronous HTTP calls and post their redirect target back to the web view's thread for
 * findActivityToGo.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.web_core.view.IPageClient;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.BaseWebActivity;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;
import com.sohu.kuaizhan.wrapper.utils.AccountUtils;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.PageInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.baselib.util.StringUtils;
import lib.kuaizhan.sohu.com.livemodule.live.LiveEnterActivity;
import lib.kuaizhan.sohu.com.livemodule.live.LivePlayActivity;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveVideoInfo;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;

public class BasePageClient implements IPageClient {
    /**
     * Milliseconds after construction at which a still-visible placeholder is removed, whatever
     * the load progress.
     */
    private static final long DELAYED_TIME = 5000;
    public static final int PAGE_HOME = 1;
    public static final int PAGE_OTHER = 2;
    /**
     * Starts as PAGE_HOME and is reset from the page's page_info result in onPageFinished.
     */
    public int mPageType = PAGE_HOME;
    /**
     * True between an intercepted navigation and the next onPageStarted, and while true
     * onPageFinished skips the page_info query.
     */
    private boolean mHasOverride;
    protected long mStartTime;
    protected Activity mActivity;
    protected View mPlaceHolderView;
    /**
     * True until the first page finishes, fails or passes 25 percent progress; while true the
     * placeholder, not the dialog, covers loading.
     */
    protected boolean mFirstShowPage;

    /**
     * Created once in the constructor, and showDialog and closeDialog check its state so repeated
     * calls do nothing extra.
     */
    protected Dialog mDialog;

    public BasePageClient(Activity activity, View placeHolderView) {
        mActivity = activity;
        mPlaceHolderView = placeHolderView;
        mDialog = DialogUtils.createLoadingDialog(activity, true);
        mFirstShowPage = true;

        // Fallback so the placeholder cannot stay up: after DELAYED_TIME, if onProgressChanged has
        // not already hidden it, it is hidden here.
        mPlaceHolderView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlaceHolderView.getVisibility() ==  View.VISIBLE) {

                    // Precondition: the activity must be a BaseWebActivity, otherwise this cast
                    // throws when the timer fires.
                    BaseWebActivity activity = (BaseWebActivity) mActivity;
                    // A paused activity hides the placeholder at once without animation, and in
                    // any state other than paused or resumed it is left as it is.
                    if (activity.getState() == BaseWebActivity.STATE_PAUSED) {
                        mPlaceHolderView.setVisibility(View.GONE);
                    } else if (activity.getState() == BaseWebActivity.STATE_RESUMED) {
                        animateClosePlaceHolder();
                    }
                }
            }
        }, DELAYED_TIME);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        mHasOverride = true;
        if (url.startsWith("kuaizhan://")) {
            return onHandleKuaiZhanSchemeUrl(url);
        } else if (url.startsWith("http") || url.startsWith("https")) {
            if (UrlUtils.isLogin(url)) {
                doLogin(webView, url);
                return true;
            } else if (UrlUtils.isLogout(url)) {
                doLogout(webView, url);
                return true;
            } else if (url.contains("jump-to")) {
                // Loading it explicitly keeps it in this web view instead of routing it elsewhere.
                webView.loadUrl(url);
                return true;
            } else if (KZApplication.getInstance().isExternalLink) {
                LogUtils.e("BasePageClient", "isExternalLink:true");
                webView.loadUrl(url);
                return true;
            } else if (url.startsWith(StringUtils.transformHttpsToHttp(ApplicationProxy.getInstance().mHomeUrl)+"/app/live/")) {
              goToLive(url);
              return true;
            }
        } else {
          return handleSchemeUrl(url);
        }
        return false;
    }

  private void goToLive(String url) {
    String[] separated = url.split("/");
    String siteId = separated[separated.length - 4];
    String streamName = separated[separated.length - 2];
    LiveRequestApi.getInstance().getRoomInfo(siteId, streamName, new ResultCallback<LiveVideoInfo>() {
      @Override
      protected void onSuccess(LiveVideoInfo data) {
        super.onSuccess(data);
        LiveUtils.getUserInfo(data.getOwnerId(), new LiveUtils.UserInfoCallBack() {
          @Override
          public void onGetUserInfo(UserOtherInfo userOtherInfo) {
            // The player is started only when the owner profile is non-null; otherwise nothing
            // happens.
            if (userOtherInfo != null) {
              Intent intent = new Intent(mActivity, LivePlayActivity.class);
              intent.putExtra("owner_id", data.getOwnerId());
              intent.putExtra("room_id", data.getRoomId());
              intent.putExtra("stream_name", data.getStreamName());
              intent.putExtra("host_name", userOtherInfo.nickyName);
              intent.putExtra("host_avatar",userOtherInfo.avatar.tiny);
              // Status 2 with a non-empty video URL plays that recording as type 2, status 2
              // without one plays the pull stream as type 3, and any other status passes the pull
              // stream with no type extra.
              if (data.getStatus() == 2 && (data.getVideoUrl() != null && !data.getVideoUrl().equals(""))) {
                intent.putExtra("data_resource", data.getVideoUrl());
                intent.putExtra("type", 2);
              } else if(data.getStatus() == 2) {
                String url = data.getPullUrl();
                url = url.replace("http://" , "rtmp://");
                url = url.replace(".m3u8", "");
                intent.putExtra("data_resource", url);
                intent.putExtra("type", 3);
              } else {
                String url = data.getPullUrl();
                url = url.replace("http://" , "rtmp://");
                url = url.replace(".m3u8", "");
                intent.putExtra("data_resource", url);
              }
              mActivity.startActivity(intent);
            }
          }
        });
      }

      @Override
      public void onFailure(Call<LiveVideoInfo> call, Throwable t) {
        super.onFailure(call, t);
        // Every failed room lookup shows the same playback-unavailable toast.
        Toast.makeText(mActivity, "该视频暂未上传，无法回放", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Sends the login request itself with the web view's user agent and cookies, and expects a 302
   * whose Set-Cookie carries the session. The cookie is stored through AccountUtils and the
   * redirect target is opened by findActivityToGo on the web view's thread.
   */
  private void doLogin(final WebView webView, String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url)
                .get()
                .addHeader("User-Agent", webView.getSettings().getUserAgentString());
        // A failed cookie lookup is ignored, so the request still goes out, just without a Cookie
        // header.
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            builder.addHeader("Cookie", cookie);
        } catch (Exception e) {
        }
        showDialog();
        final Request request = builder.build();
        okhttp3.Call call = OkHttpManager.getInstance().getPageClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialog();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                closeDialog();
                // Any response other than 302 is only closed, leaving the user on the current
                // page.
                if (response.code() == 302) {
                    final String location = response.header("Location");

                    String cookie = response.header("Set-Cookie");
                    if (cookie == null) {
                        // No cookie yet: follow the redirect once to obtain it
                        okhttp3.Call call1 = OkHttpManager.getInstance().getPageClient().newCall(
                                builder.url(location)
                                        .build());
                        // The builder is reused, so this second request keeps the same User-Agent
                        // and Cookie headers with only the URL changed.
                        call1.enqueue(new Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                                String location1 = response.header("Location");
                                String cookie = response.header("Set-Cookie");
                                response.close();
                                AccountUtils.logIn(cookie, null);
                                // OkHttp callbacks run on a worker thread, so navigation is posted
                                // to the web view's thread.
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        findActivityToGo(location1, webView);
                                    }
                                });
                            }
                        });
                    } else {
                        AccountUtils.logIn(cookie, null);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                findActivityToGo(location, webView);
                            }
                        });
                    }
                }
                response.close();
            }
        });
    }

    /**
     * Works like doLogin, but on a 302 it writes the returned Set-Cookie under the home URL and
     * clears the account through AccountUtils.logOut before navigating.
     */
    private void doLogout(final WebView webView, String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url)
                .get()
                .addHeader("User-Agent", webView.getSettings().getUserAgentString());
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            builder.addHeader("Cookie", cookie);
        } catch (Exception e) {

        }
        showDialog();
        final Request request = builder.build();
        okhttp3.Call call = OkHttpManager.getInstance().getPageClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialog();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                closeDialog();
                if (response.code() == 302) {
                    final String location;
                    // A club client goes back to the configured club URL when one is set, and
                    // falls back to the redirect Location otherwise.
                    if (BasePageClient.this instanceof ClubPageClient) {
                       if (!TextUtils.isEmpty(KZApplication.getInstance().mClubUrl)) {
                           location = KZApplication.getInstance().mClubUrl;
                       } else {
                           location = response.header("Location");
                       }
                    } else {
                        location = response.header("Location");
                    }

                    String cookie = response.header("Set-Cookie");
                    CookieManager.getInstance().setCookie(KZApplication.getInstance().mHomeUrl, cookie);
                    AccountUtils.logOut();

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            findActivityToGo(location, webView);
                        }
                    });
                }
                response.close();
            }
        });
    }

    /**
     * Chooses where the URL opens by matching its kind to this client's subclass: club URLs,
     * main-site URLs and all others each belong to one client type. That type loads the URL in
     * place, while any other client starts the matching activity with the URL as the "url" extra.
     * Club checks come first, so a URL that is both club and main goes to the club.
     */
    private void findActivityToGo(String url, WebView webView) {
        if (UrlUtils.isClub(url) || UrlUtils.isClubApi(url)) {
            if (BasePageClient.this instanceof ClubPageClient) {
                webView.loadUrl(url);
            } else {
                Intent intent = new Intent(mActivity, ClubActivity.class);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        } else if (UrlUtils.isMainUrl(url)) {
            if (BasePageClient.this instanceof MainPageClient) {
                webView.loadUrl(url);
            } else {
                // The main activity class comes from configuration rather than being fixed.
                Intent intent = new Intent(mActivity, BaseMainActivity.findActivityByConfig());
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        } else {
            if (BasePageClient.this instanceof OtherPageClient) {
                webView.loadUrl(url);
            } else {
                Intent intent = new Intent(mActivity, OtherActivity.class);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * Each new load clears the override flag and, after the first page, shows the loading dialog.
     */
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        mHasOverride = false;
        mStartTime = System.currentTimeMillis();
        if(!mFirstShowPage){
            if(mDialog!=null) showDialog();
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {

    }

    @Override
    public void onPageFinished(WebView webView, final String url) {
        if(mFirstShowPage){
            mFirstShowPage = false;
        }
        closeDialog();
        // Pages reached through an intercepted navigation skip the page_info query.
        if (!mHasOverride) {
            // The page's page_info result sets mPageType: a parsed result with isIndex true means
            // home, and an empty or unparseable result means other.
            webView.evaluateJavascript("SOHUZ.api.page_info()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    if (TextUtils.isEmpty(result)) {
                        mPageType = PAGE_OTHER;
                    } else {
                        try {
                            PageInfo pageInfo = GsonHelper.getInstance().fromJson(result, PageInfo.class);
                            mPageType = pageInfo.isIndex ? PAGE_HOME : PAGE_OTHER;
                            // Only pages whose info parsed are registered with ResourceProxy.
                            ResourceProxy.getInstance().addHtml(url);
                        } catch (Exception e) {
                            mPageType = PAGE_OTHER;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // A failed load also ends the first-show phase, so later loads use the dialog, while the
        // placeholder is left to the timer.
        if (mFirstShowPage) {
            mFirstShowPage = false;
        }
        closeDialog();
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        // Past 25 percent, the first load fades the placeholder and ends the first-show phase, and
        // later loads close the dialog before onPageFinished.
        if (progress > 25) {
            if (mFirstShowPage) {
                mFirstShowPage = false;
                animateClosePlaceHolder();
            } else {
                closeDialog();
            }
        }
    }

    /**
     * Serves the JS SDK from the bundled asset jssdk/kzjssdk.js when the page requests it from its
     * CDN path. Returning null lets the web view fetch every other resource normally, and this one
     * too if the asset cannot be opened.
     */
    @Override
    public WebResourceResponse handleResourceRequest(WebView webView, WebResourceRequest webResourceRequest) {
        if (webResourceRequest.getUrl().toString().contains("kzcdn.itc.cn/res/mobile/js/lib/kzjssdk.js")) {
            InputStream assetInputStream = null;
            try {
                assetInputStream = mActivity.getResources().getAssets().open("jssdk/kzjssdk.js");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (assetInputStream != null) {
                return new WebResourceResponse("text/javascript", "utf-8", assetInputStream);
            }
        }
        return null;
    }

    /**
     * Opens a non-web scheme in another app only when at least one default activity can handle it;
     * otherwise it returns false.
     */
    public boolean handleSchemeUrl(String url) {
        PackageManager manager = mActivity.getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            mActivity.startActivity(action);
            return true;
        }
        return false;
    }

    public boolean onHandleKuaiZhanSchemeUrl(String url) {
        PackageManager manager = mActivity.getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> list = manager.queryIntentActivities(action, 0);
        String siteId = KZApplication.getInstance().mSiteId;

        if (list.isEmpty()) {
            return false;
        }
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.packageName.contains(siteId)) {
                if (SharedPreferencesUtils.getString(mActivity, "user_id", "").equals("")) {
                  String sessionId = SharedPreferencesUtils.getString(KZApplication.getInstance(), "access_token", "");
                  SiteApi.getInstance().getUserId(sessionId).enqueue(new ResultCallback<UserInfo>() {
                    @Override
                    protected void onSuccess(UserInfo data) {
                      if (data != null && data.userDetail != null && data.userDetail.userId != null) {
                        boolean suc = SharedPreferencesUtils.putString(KZApplication.getInstance(), "user_id", data.userDetail.userId);
                        // The screen opens only if the user id was written successfully.
                        if (suc) {
                          Intent startLiveIntent = new Intent(mActivity, LiveEnterActivity.class);
                          mActivity.startActivity(startLiveIntent);
                        }
                      }
                    }
                    @Override
                    public void onResponseFailure(retrofit2.Response<UserInfo> response) {
                      ToastUtils.showToast(mActivity, R.string.live_login_tip);
                      if (mActivity instanceof BaseWebActivity) {
                        ((BaseWebActivity) mActivity).loadLoginPage();
                      }
                    }
                  });
                  // Returns true at once, and the live screen opens later from the callback, if at
                  // all.
                  return true;
                }
                Intent startLiveIntent = new Intent(mActivity, LiveEnterActivity.class);
                mActivity.startActivity(startLiveIntent);
                return true;
            }
        }
        return false;
    }

    /**
     * Same asset substitution as the request-based overload, for callers that pass only the URL
     * string.
     */
    @Override
    public WebResourceResponse handleResourceRequest(WebView webView, String url) {
        if (url.contains("kzcdn.itc.cn/res/mobile/js/lib/kzjssdk.js")) {
            InputStream assetInputStream = null;
            try {
                assetInputStream = mActivity.getResources().getAssets().open("jssdk/kzjssdk.js");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (assetInputStream != null) {
                return new WebResourceResponse("text/javascript", "utf-8", assetInputStream);
            }
        }
        return null;
    }

    protected void closeDialog(){
        if(mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    protected void showDialog(){
        if(mDialog != null && !mDialog.isShowing()){
            mDialog.show();
        }
    }

    /**
     * Fades the placeholder from fully visible to transparent over 500 ms, then sets it to GONE so
     * it leaves the layout.
     */
    private void animateClosePlaceHolder() {
        mPlaceHolderView.animate().alphaBy(1.0f).alpha(0.0f).setDuration(500)
                .setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPlaceHolderView.setVisibility(View.GONE);
            }
        });
    }
}
