/*
 * Shows a paged, pull-to-refresh list of live rooms, plus a button that starts a broadcast when
 * the current user is allowed to. onCreate checks that the site may use live and closes the screen
 * if the server says it may not. It then binds the views, works out the user's mobile number (from
 * preferences or the `/club/apiv1/me` endpoint) to decide whether the start button is shown, and
 * loads the first page after a short delay. Later pages load by server offset as the list nears
 * its end. Each page is filtered before it reaches the adapter.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.KuaizhanBaseActivity;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.R;

import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveStream;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveUserDetail;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LiveEnterActivity extends KuaizhanBaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LiveAdapter mLiveAdapter;
    private TextView noDataView;
    private boolean authSucc = false;
    /**
     * Gates the start button's click; first seeded from the cached per-mobile flag, then
     * overwritten by the server's answer in checkUser.
     */
    private boolean isAbleLive = false;
    private ImageView startLive;
    /**
     * Set synchronously in getUserInfo before the delayed first getData runs, so the own-room
     * filter in getData sees the stored id.
     */
    private String userId = "";
    private String pushUrl;
    private String siteId;
    private int nextOffset = 0; //服务器分页的下一页起点（过滤前的条数）
    private String TAG = "LiveEnterActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_enter);

        siteId = ApplicationProxy.getInstance().mSiteId;
        // init must run before getUserInfo, because a cached mobile makes checkUser run at once
        // and touch startLive, which init assigns.
        checkSiteIsLive();
        init();
        getUserInfo();


        // The first page (offset 0) is requested 500 ms later through the refresh layout's message
        // queue; getData needs the views bound by init.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData(0);
            }
        }, 500);
    }


    /**
     * Only a non-null result with valid false closes the screen; a null result or a request
     * failure leaves it open.
     */
    private void checkSiteIsLive(){
        LiveRequestApi.getInstance().checkSiteValid(ApplicationProxy.getInstance().mSiteId, new ResultCallback<ValidRoom>() {
            @Override
            protected void onSuccess(ValidRoom data) {
                if (data != null){
                    if (!data.valid){
                        // runOnUiThread moves the toast and finish onto the main thread, whatever
                        // thread the callback arrives on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(LiveEnterActivity.this,R.string.live_permission_deny);
                                LiveEnterActivity.this.finish();
                            }
                        });

                    }
                }
            }

        });

    }

    /**
     * Binds the list, empty view, refresh and start-button listeners; the empty view starts hidden
     * until getData finds an empty page.
     */
    private void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.live_enter_swipe);
        noDataView = (TextView) findViewById(R.id.live_no_data);
        noDataView.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.live_list);
        mLiveAdapter = new LiveAdapter(this);
        mRecyclerView.setAdapter(mLiveAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast relies on the LinearLayoutManager set just above.
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                // Loads the next page only once scrolling stops, the list has children, and the
                // last visible row is within 10 of the end. For example, with 30 items, row 20 or
                // later triggers a load at the server's next offset.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPosition >= totalItemCount - 10
                        && visibleItemCount > 0) {
                    getData(nextOffset);
                }
            }
        });
        // Pull-to-refresh restarts from offset 0, so getData replaces the adapter contents instead
        // of appending.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(0);
            }
        });

        startLive = (ImageView) findViewById(R.id.live_want_live);
        // Denied users get a toast; allowed users trigger a stream creation request before
        // anything opens.
        startLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAbleLive) {
                    ToastUtils.showToast(LiveEnterActivity.this, R.string.live_user_denny);
                } else {
                    getPushUrl();
                }
            }
        });
    }

    /**
     * Asks the server to create a stream for this site. A non-null stream opens
     * LiveRecordMsgActivity with the "pushUrl" and "streamName" extras; a null one shows a retry
     * toast and stays here.
     */
    private void getPushUrl() {
        LiveRequestApi.getInstance().createLiveStream(ApplicationProxy.getInstance().mSiteId, new ResultCallback<LiveStream>() {
            @Override
            protected void onSuccess(LiveStream data) {
                if (data != null) {
                    pushUrl = data.pushUrl;
                    Intent intent = new Intent(LiveEnterActivity.this, LiveRecordMsgActivity.class);
                    intent.putExtra("pushUrl", pushUrl);
                    intent.putExtra("streamName", data.streamName);
                    startActivity(intent);
                    LogUtils.e("LiveEnterActivity", data.pullUrl + "\n" + data.pushUrl);
                } else {
                    Toast.makeText(LiveEnterActivity.this, "获取信息失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }


        });
    }

    /**
     * Shows or hides the start button in two stages: first from the boolean cached under the
     * mobile number as key, then from the server check, whose answer is saved back under the same
     * key. A null server result keeps the cached value.
     */
    private void checkUser(final String mobile) {
        isAbleLive = SharedPreferencesUtils.getBoolean(this, mobile, false);
        if (isAbleLive)
            startLive.setVisibility(View.VISIBLE);
        else
            startLive.setVisibility(View.GONE);
        LiveRequestApi.getInstance().checkUserValid(siteId, mobile, new ResultCallback<ValidRoom>() {
            @Override
            protected void onSuccess(ValidRoom data) {
                if (data != null) {
                    isAbleLive = data.valid;
                    if (isAbleLive)
                        startLive.setVisibility(View.VISIBLE);
                    else
                        startLive.setVisibility(View.GONE);
                    SharedPreferencesUtils.putBoolean(LiveEnterActivity.this, mobile, isAbleLive);
                }

            }

        });
    }


    /**
     * Reads the mobile number from "key_live_user_mobile". If it is absent and a home URL is set,
     * the number is fetched from `/club/apiv1/me` with the app cookie. If both are missing,
     * checkUser never runs and isAbleLive stays false.
     */
    private void getUserInfo() {
        userId = SharedPreferencesUtils.getString(this, "user_id", "");
        LiveUtils.getUserInfo(userId, null);
        String userMobile = SharedPreferencesUtils.getString(LiveEnterActivity.this, "key_live_user_mobile", null);
        if (TextUtils.isEmpty(userMobile)) {
            if (!TextUtils.isEmpty(ApplicationProxy.getInstance().mHomeUrl)) {
                final OkHttpClient client = new OkHttpClient.Builder().build();
                Request request = new Request.Builder()
                        .addHeader("Cookie", ApplicationProxy.getInstance().mCookie)
                        .url(ApplicationProxy.getInstance().mHomeUrl + "/club/apiv1/me")
                        .build();
                // OkHttp's enqueue calls back on a background thread, so every view or toast
                // change below is posted with runOnUiThread.
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A missing body or unparsable JSON throws here and lands in the catch,
                        // which shows the same toast as an empty mobile.
                        try {
                            String data = response.body().string();
                            Gson gson = new Gson();
                            final LiveUserDetail userData = gson.fromJson(data, LiveUserDetail.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a non-empty mobile is checked and cached, so later
                                    // visits skip this request and go straight to checkUser.
                                    if (userData != null && userData.mobile != null && !userData.mobile.equals("")) {
                                        checkUser(userData.mobile);
                                        SharedPreferencesUtils.putString(LiveEnterActivity.this, "key_live_user_mobile", userData.mobile);
                                    } else
                                        ToastUtils.showToast(LiveEnterActivity.this, R.string.live_mobile_null);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(LiveEnterActivity.this, R.string.live_mobile_null);
                                }
                            });
                        }

                    }
                });
            }
        } else
            checkUser(userMobile);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches one server page starting at offset. Offset 0 replaces the adapter data; any other
     * offset appends to it. The spinner stays on until success or failure.
     */
    private void getData(final int offset) {
        noDataView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        LiveRequestApi.getInstance().getLiveList(offset, new ResultCallback<List<LiveData>>() {

            @Override
            protected void onSuccess(List<LiveData> liveList) {
                // Advances by the unfiltered page size so filtered rooms are not asked for again.
                // For example, offset 20 with 10 rooms returned, 3 of them filtered, gives
                // nextOffset 30 and appends 7.
                nextOffset = offset + liveList.size();
                List<LiveData> temp = new ArrayList<LiveData>();
                for (LiveData live : liveList) {
                    // Drops the current user's own rooms with status 1 and any room whose roomId
                    // is null or empty.
                    if (live.getStatus() == 1 && live.getOwnerId().equals(userId))
                        temp.add(live);
                    else if (live.getRoomId() == null || live.getRoomId().equals(""))
                        temp.add(live);
                }
                if (temp.size() != 0)
                    liveList.removeAll(temp);
                // The empty view appears when this page is empty and either replaces the list or
                // the adapter held nothing before it.
                if (liveList.size() == 0 && (offset == 0 || mRecyclerView.getAdapter().getItemCount() == 0))
                    noDataView.setVisibility(View.VISIBLE);
                if (offset != 0) {
                    mLiveAdapter.addData(liveList);
                } else {
                    mLiveAdapter.setData(liveList);
                }
                swipeRefreshLayout.setRefreshing(false);
            }

            // On failure only the spinner stops; nextOffset is unchanged, so the next scroll near
            // the end asks for the same offset again.
            @Override
            public void onFailure(retrofit2.Call<List<LiveData>> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Item spacing for a two-column layout, with space converted from dp to pixels once in the
     * constructor.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = DisplayUtil.dip2px(LiveEnterActivity.this, space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Positions 0 and every even position get a full left gap and half a right gap; odd
            // positions get the reverse. For example, if space converts to 20 px, position 3 gets
            // left 10 and right 20, and position 4 gets left 20 and right 10.
            if (parent.getChildPosition(view) != 0)
                if (parent.getChildPosition(view) % 2 == 1) {
                    outRect.left = space / 2;
                    outRect.right = space;
                } else {
                    outRect.left = space;
                    outRect.right = space / 2;
                }
            else {
                outRect.left = space;
                outRect.right = space / 2;
            }
        }
    }
}
