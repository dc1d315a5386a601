/*
 * Abstract base activity for a live-streaming room that ties a chat conversation on the AVIM
 * messaging client to the room's UI: a message list, a horizontal strip of audience avatars and a
 * viewer-count label. onCreate reads the site and user ids, installs the client event handler and
 * gets the client for the user, then calls the subclass's onActivityCreate before binding views,
 * registering the text-message handler and wiring the message list. A host then calls
 * createLiveChatRoom, which asks the backend for a room id before opening the client and joining;
 * a viewer sets sRoomId and calls joinConversation. Incoming messages flow through callBack, which
 * appends them and, for join and exit notices, refreshes the avatar strip and reports the change
 * to the backend; outgoing ones go through sendMessage, which needs sUserinfo. onDestroy
 * unregisters the handler and closes the client.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.bumptech.glide.Glide;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.KuaizhanBaseActivity;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.StringUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ChatRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveRoomInfo;
import lib.kuaizhan.sohu.com.livemodule.live.util.CropCircleTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveChatUtil;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveDialogUtil;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;
import lib.kuaizhan.sohu.com.livemodule.live.widget.CommonDialog;
import lib.kuaizhan.sohu.com.livemodule.live.widget.RoomMessagesView;
import lib.kuaizhan.sohu.com.livemodule.live.widget.RoomUserDetailsDialog;

import retrofit2.Call;
import retrofit2.Response;

public abstract class LiveBase extends KuaizhanBaseActivity {

    private final static String TAG = "LiveBase";

    private boolean canClick = true;

    /**
     * Site id read from the application proxy in onCreate; sent with every member, join, leave and
     * room-creation request.
     */
    protected String sSiteId;

    /**
     * Conversation id of the chat room; createLiveChatRoom fills it from the backend, while a
     * subclass must set it before calling joinConversation.
     */
    protected String sRoomId;

    /**
     * User id left out of the avatar strip by showMemberList, and counted out of the viewer total.
     */
    protected String sOwnerId;

    protected String sUserId;

    protected View bottomBar;

    protected RecyclerView horizontalRecyclerView;

    protected TextView audienceNumView;

    protected RoomMessagesView messageView;

    protected ImageView messageImg;

    protected ImageView mIvAvatar;

    /**
     * Stream name read by the message callback for member refreshes and by the retry button of the
     * creation error dialog, so the subclass must keep it set.
     */
    protected String streamName;

    /**
     * Profile of the local user; sendMessage does nothing while it is null, and share reads its
     * nickname.
     */
    protected UserOtherInfo sUserinfo;

    protected AVIMClient sAVIMClient;

    protected AVIMConversation sConversation;

    protected AvatarAdapter horizontalAdapter;

    /**
     * Becomes true only after the conversation join succeeds in createLiveChatRoom or
     * joinConversation.
     */
    protected boolean isLiving = false;

    /**
     * True when onCreate received a saved state, i.e. the activity was recreated (as on rotation);
     * joinConversation then skips the backend join report and the join message so the same user is
     * not announced twice.
     */
    private boolean isChangeScreen = false;

    /**
     * Kept in a field so onDestroy can unregister the same instance that registerMessageHandler
     * installed.
     */
    protected LiveChatUtil.LiveMessageHandler liveMessageHandler;

    /**
     * Optional hooks; every call site checks for null first.
     */
    private LiveBaseInitCallBack initCallBack;

    /**
     * Invoked once the send attempt finishes, whether it failed or not.
     */
    protected interface MessageSendListener {
        void onMessageSend();
    }

    /**
     * Hooks a subclass registers through setInitCallBack to learn about connection milestones.
     */
    public interface LiveBaseInitCallBack {
        void onCreateChatRoomSucc();

        void onJoinConversationSucc();

        void onOffLine();
    }

    /**
     * Called from onCreate before initBaseView, so it must set the content view holding the ids
     * looked up there; otherwise the lookups return null and wiring the comment button fails.
     */
    protected abstract void onActivityCreate(@Nullable Bundle savedInstanceState);

    /**
     * Registered process-wide in onCreate; only the offline event is acted on, by forwarding it to
     * initCallBack.
     */
    private AVIMClientEventHandler avimClientEventHandler = new AVIMClientEventHandler() {

        @Override
        public void onConnectionPaused(AVIMClient avimClient) {

        }

        @Override
        public void onConnectionResume(AVIMClient avimClient) {

        }

        @Override
        public void onClientOffline(AVIMClient avimClient, int i) {
            /*自己被挤下线*/
            if (initCallBack != null) {
                initCallBack.onOffLine();
            }
        }
    };

    /**
     * Runs for each text message that liveMessageHandler receives from the conversation.
     */
    protected LiveChatUtil.LiveMessageCallBack callBack = new LiveChatUtil.LiveMessageCallBack() {
        @Override
        public void onReceiveMessage(AVIMTextMessage avimMessage, AVIMConversation conversation,
                AVIMClient client) {
            try {
                /**
                 * 接收到的每条信息在此处处理
                 */
                Log.d(TAG, "avimMessage");
                // The message is appended before its type is inspected, so join, exit and
                // host-leave notices also show in the list.
                messageView.addMessage(avimMessage);
                messageView.refreshSelectLast();
                // A message without the type attribute makes this switch throw on a null string;
                // the catch below logs it and the message stays displayed.
                switch ((String) avimMessage.getAttrs().get(EMMessage.Live_Message_Type_KEY)) {
                    case EMMessage.MESSAGE_TYPE_JOIN:
                        // Notices with an empty sender are shown but neither refresh the strip nor
                        // reach the backend.
                        if (!avimMessage.getFrom().isEmpty()) {
                            showMemberList(streamName);
                            onUserJoin(sSiteId, sRoomId, avimMessage.getFrom());
                        }
                        break;
                    // When the host leaves, viewers get a toast and the activity closes.
                    case EMMessage.MESSAGE_TYPE_HOST_LEAVE:
                        ToastUtils.showToast(LiveBase.this, R.string.live_over);
                        finish();
                        break;
                    case EMMessage.MESSAGE_TYPE_EXIT:
                        if (!avimMessage.getFrom().isEmpty()) {
                            showMemberList(streamName);
                            onUserLeave(sSiteId, sRoomId, avimMessage.getFrom());
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated rather than opened fresh.
        if (null != savedInstanceState) {
            isChangeScreen = true;
        }
        sSiteId = ApplicationProxy.getInstance().mSiteId;
        sUserId = LiveUtils.getUserId(this);
        AVIMClient.setMessageQueryCacheEnable(false);
        AVIMClient.setClientEventHandler(avimClientEventHandler);
        // One client per user id with the "Mobile" tag; it is opened later by createLiveChatRoom
        // or joinConversation and closed in onDestroy.
        sAVIMClient = AVIMClient.getInstance(sUserId, "Mobile");
        // Order matters: the subclass sets the layout first, views are bound next, and the message
        // handler is registered before the list is initialised.
        onActivityCreate(savedInstanceState);
        initBaseView();
        registerMessageHandler();
        onMessageListInit();
    }

    /**
     * Binds the shared views; the comment button starts hidden and unclickable until
     * setEnableMessageView is called.
     */
    private void initBaseView() {
        horizontalRecyclerView = (RecyclerView) findViewById(R.id.horizontal_recycle_view);
        audienceNumView = (TextView) findViewById(R.id.audience_num);
        messageView = (RoomMessagesView) findViewById(R.id.message_view);
        messageImg = (ImageView) findViewById(R.id.comment_image);
        messageImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputView();
            }
        });
        bottomBar = findViewById(R.id.live_start_bottom_bar);
        messageImg.setVisibility(View.INVISIBLE);
        messageImg.setClickable(false);
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        messageView.setUserId(sUserId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalRecyclerView.setLayoutManager(layoutManager);
        horizontalAdapter = new AvatarAdapter(this);
        horizontalRecyclerView.setAdapter(horizontalAdapter);
    }

    /**
     * Reverses the hidden, unclickable state set by initBaseView so the user can open the input
     * view.
     */
    protected void setEnableMessageView() {
        messageImg.setVisibility(View.VISIBLE);
        messageImg.setClickable(true);
    }

    /**
     * Overridable; called last in onCreate, after the handler is registered.
     */
    protected void onMessageListInit() {
        messageView.init();
        messageView.setMessageViewListener(new RoomMessagesView.MessageViewListener() {
            @Override
            public void onMessageSend(String content) {
                // Typed text goes out as a plain text-type message with no completion listener.
                sendMessage(content, EMMessage.MESSAGE_TYPE_TXT, null);
            }

            @Override
            public void onItemClickListener(AVIMTextMessage message) {
                //进行点击行为的处理
                if (!message.getFrom().equals(LiveUtils.getUserId(LiveBase.this))) {
                    // Clicking another user's message fetches that user's profile and opens the
                    // details dialog; clicks on the user's own messages are ignored.
                    LiveRequestApi.getInstance()
                            .getUserExtraInfo(message.getFrom(), new ResultCallback<UserOtherInfo>() {
                                @Override
                                protected void onSuccess(UserOtherInfo data) {
                                    if (data != null) {
                                        showUserDetailsDialog(data);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onHiderBottomBar() {
            }
        });
    }

    protected void showInputView() {
        messageView.setShowInputView(true);
    }

    protected void setDontInput() {
        messageView.setCanInput(false);
    }

    /**
     * Asks the backend for the room's members, then updates the avatar strip and viewer count on
     * the UI thread.
     */
    protected void showMemberList(final String streamName) {
        LiveRequestApi.getInstance().getChatRoomMember(streamName, sSiteId, new ResultCallback<LiveRoomInfo>() {
            @Override
            protected void onSuccess(final LiveRoomInfo data) {
                if (data != null && data.getMembers() != null && data.getMembers().size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> member = new ArrayList<>();
                            // At most the first five members are copied. Example: 8 members with
                            // the owner third gives the first five, then the owner is removed,
                            // leaving four avatars.
                            if (data.getMembers().size() <= 5) {
                                member.addAll(data.getMembers());
                            } else {
                                for (int i = 0; i < 5; i++) {
                                    member.add(data.getMembers().get(i));
                                }
                            }
                            // Removes only the first occurrence; a no-op if the owner is not among
                            // the copied members.
                            member.remove(sOwnerId);
                            // The total subtracts one for the owner, so 8 members show as 7
                            // viewers.
                            setAudienceNumTextViewNum(data.getMembers().size() - 1);
                            horizontalAdapter.setNamelist(member);
                            horizontalRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                } else {
                    // A missing or empty member list shows a count of 0.
                    setAudienceNumTextViewNum(0);
                }
            }
        });
    }

    /**
     * Builds the label text plus the number and colours only the digits. Example: num 12 gives a
     * 7-character string whose span runs from index 5 to 7.
     */
    protected void setAudienceNumTextViewNum(Integer num) {
        String str = "观看人数 " + num;
        Spannable spannable = new SpannableString(str);
        spannable.setSpan(new ForegroundColorSpan(0xFFFBE373), (str.length() - String.valueOf(num).length()), str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        audienceNumView.setText(spannable);
        audienceNumView.setVisibility(View.VISIBLE);
    }

    /**
     * Action messages carry empty text; their meaning travels in the type attribute read by
     * callBack.
     */
    protected void sendActionMessage(String actionType, MessageSendListener messageSendListener) {
        sendMessage("", actionType, messageSendListener);
    }

    private void registerMessageHandler() {
        liveMessageHandler = new LiveChatUtil.LiveMessageHandler(callBack);
        // Handles every AVIMTextMessage for the process until onDestroy unregisters it.
        AVIMMessageManager.registerMessageHandler(AVIMTextMessage.class, liveMessageHandler);
    }

    /**
     * Tells the backend a user entered the room; the reply gets only the base callback handling.
     */
    private void onUserJoin(String siteId, String roomId, String userId) {
        LiveRequestApi.getInstance().userJoin(siteId, roomId, userId, new ResultCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
            }
        });
    }

    /**
     * Tells the backend a user left the room; the reply gets only the base callback handling.
     */
    private void onUserLeave(String siteId, String roomId, String userId) {
        LiveRequestApi.getInstance().userLeave(siteId, roomId, userId, new ResultCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
            }
        });
    }

    /**
     * Host path: the backend creates the room and returns its id, then the client is opened and
     * the conversation joined. Backend failures show the retry dialog, while IM connection or join
     * failures are only logged.
     */
    protected void createLiveChatRoom(final String streamName) {
        LiveRequestApi.getInstance()
                .createChatRoom(sSiteId, LiveUtils.getUserId(this), streamName, new ResultCallback<ChatRoomModel>() {
                    @Override
                    protected void onSuccess(ChatRoomModel data) {
                        sRoomId = data.roomId;
                        sAVIMClient.open(new AVIMClientCallback() {
                            @Override
                            public void done(AVIMClient avimClient, AVIMException e) {
                                if (e == null) {
                                    sConversation = avimClient.getConversation(sRoomId);
                                    if (sConversation != null) {
                                        sConversation.join(new AVIMConversationCallback() {
                                            @Override
                                            public void done(AVIMException e) {
                                                if (e == null) {
                                                    LogUtils.e("Host join conversation");
                                                    // The member refresh uses the argument, not the
                                                    // streamName field.
                                                    showMemberList(streamName);
                                                    isLiving = true;
                                                } else {
                                                    Log.d("live", "未能加入虚拟房间" + e.getMessage());
                                                }
                                            }
                                        });
                                    } else {
                                        Log.d("live", "未查找到虚拟房间");
                                    }
                                } else {
                                    Log.d("live", "开启IM连接失败");
                                }
                            }
                        });
                    }

                    @Override
                    protected void onRequestFailure(Throwable t) {
                        super.onRequestFailure(t);
                        Log.d("live", "虚拟房间创建失败2");
                        showCreateVideoErrorDialog();
                    }

                    @Override
                    protected void onResponseFailure(Response<ChatRoomModel> response) {
                        super.onResponseFailure(response);
                        Log.d("live", "虚拟房间创建失败3");
                        showCreateVideoErrorDialog();
                    }
                });
    }

    /**
     * Offers retry or exit after room creation fails; retry passes the streamName field, so it
     * must match the stream that was being created.
     */
    private void showCreateVideoErrorDialog() {
        LiveDialogUtil.showDoubleButtonDialog(this, null, "直播发起失败，是否重试？", "重试", "退出",
                new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(CommonDialog commonDialog) {
                        createLiveChatRoom(streamName);
                    }

                    @Override
                    public void onNegtiveClick(CommonDialog commonDialog) {
                        finish();
                    }
                });
    }

    /**
     * Viewer path: opens the client and joins the conversation for sRoomId, which must be set
     * first. Any failure along the way is ignored silently.
     */
    protected void joinConversation(final String streamName) {
        sAVIMClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    sConversation = avimClient.getConversation(sRoomId);
                    if (sConversation != null) {
                        sConversation.join(new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                if (e == null) {
                                    if (initCallBack != null) {
                                        // Fired before the backend report and join message, so a
                                        // subclass can react as soon as the join completes.
                                        initCallBack.onJoinConversationSucc();
                                    }
                                    LogUtils.e("Host join conversation");
                                    if (!isChangeScreen) {
                                        /**
                                         * 如果不是横竖屏切换调用的会发送并且再次请求后台接口，否则不做处理
                                         */
                                        onUserJoin(sSiteId, sRoomId, sUserId);
                                        // Depends on sUserinfo: if it is still null, sendMessage
                                        // drops the join notice and other members are not told.
                                        sendActionMessage(EMMessage.MESSAGE_TYPE_JOIN, null);
                                    }
                                    // Runs on rotation too, so the strip and count are rebuilt for
                                    // the new instance.
                                    showMemberList(streamName);
                                    isLiving = true;
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds a text message whose attrs carry the type, the sender's small avatar and nickname,
     * which receivers read to render it. It is shown locally before sending, so the sender sees it
     * even if sending fails or no conversation has been joined yet.
     */
    protected void sendMessage(String content, final String messageType, final MessageSendListener messageSendListener) {
        if (sUserinfo != null) {
            AVIMTextMessage avimTextMessage = new AVIMTextMessage();
            avimTextMessage.setText(content);
            HashMap<String, Object> map = new HashMap<>();
            map.put(EMMessage.Live_Message_Type_KEY, messageType);
            // sUserinfo.avatar must be non-null here.
            map.put(EMMessage.Live_Message_Avatar_KEY, sUserinfo.avatar.tiny);
            map.put(EMMessage.Live_Message_Sender_Nickname_KEY, sUserinfo.nickyName);
            avimTextMessage.setAttrs(map);
            messageView.addMessage(avimTextMessage);
            messageView.refreshSelectLast();
            if (sConversation != null) {
                sConversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        if (messageSendListener != null) {
                            messageSendListener.onMessageSend();
                        }
                        if (e == null) {
                            LogUtils.e("message succ");
                        } else {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the profile dialog; the mention button only dismisses it.
     */
    public void showUserDetailsDialog(UserOtherInfo userOtherInfo) {
        final RoomUserDetailsDialog dialog = RoomUserDetailsDialog.newInstance(userOtherInfo);
        dialog.setUserDetailsDialogListener(new RoomUserDetailsDialog.UserDetailsDialogListener() {
            @Override
            public void onMentionClick(String username) {
                //点击@用户按钮时触发
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "RoomUserDetailsDialog");
    }

    /**
     * Replaces any earlier hooks; pass null to stop them.
     */
    protected void setInitCallBack(LiveBaseInitCallBack callBack) {
        this.initCallBack = callBack;
    }

    /**
     * Builds the share title from a format resource with the nickname and app name, and the link
     * from the home URL, site id and stream name ending in the chatroom path, converted from https
     * to http. The share dialog is then called by reflection; if that class or method cannot be
     * reached, the stack trace is printed and nothing is shown.
     */
    protected void share(Activity activity, String streamName) {

        String title = getResources().getString(R.string.live_share_title);
        title = String.format(title, sUserinfo.nickyName, ApplicationProxy.getInstance().mAppName);
        String content = getResources().getString(R.string.live_share_content);
        String shareUrl = ApplicationProxy.getInstance().mHomeUrl + "/app/live/" + ApplicationProxy.getInstance().mSiteId +
                "/scene/" + streamName+"/"+"chatroom";
        shareUrl = StringUtils.transformHttpsToHttp(shareUrl);
        try {
            Class shareUtil = Class.forName("com.sohu.kuaizhan.wrapper.utils.ShareUtils");
            // The lookup names a boxed Boolean parameter, so a method declared with primitive
            // boolean would not match and would throw NoSuchMethodException.
            Method method = shareUtil.getDeclaredMethod("showShareDialog", Context.class, String.class, String.class, String.class, Boolean.class);
            // Needs an accessible no-argument constructor; otherwise InstantiationException or
            // IllegalAccessException is caught below.
            Object object = shareUtil.newInstance();
            method.invoke(object, activity, title, content, shareUrl, true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The IM connection is closed and the message handler dropped on every destroy, rotation
        // included; joinConversation reopens the connection in the new instance.
        AVIMMessageManager.unregisterMessageHandler(AVIMTextMessage.class, liveMessageHandler);
        if (sAVIMClient != null) {
            sAVIMClient.close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    LogUtils.d("Logout!");
                }
            });
        }
        // Cleanup runs before the superclass teardown.
        super.onDestroy();
    }

    /**
     * Lists user ids for the avatar strip; each bound row fetches that user's profile to load the
     * avatar.
     */
    private class AvatarAdapter extends RecyclerView.Adapter<AvatarViewHolder> {

        List<String> namelist = new ArrayList<>();

        Context context;

        /**
         * Swaps the list reference without notifying; showMemberList calls notifyDataSetChanged
         * right after.
         */
        public void setNamelist(List<String> namelist) {
            this.namelist = namelist;
        }

        public AvatarAdapter(Context context) {
            this.context = context;
        }

        @Override
        public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AvatarViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.avatar_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final AvatarViewHolder holder, int position) {
            final String id = namelist.get(position);
            // Rows are recycled, so the placeholder is reset before each asynchronous profile
            // fetch, and a reply for a user the row no longer shows is dropped.
            holder.avatar.setImageResource(R.drawable.live_avatar);
            holder.id = id;
            LiveRequestApi.getInstance()
                    .getUserExtraInfo(id, new ResultCallback<UserOtherInfo>() {
                        @Override
                        protected void onSuccess(UserOtherInfo data) {
                            // Glide cannot start a load for a destroyed activity, so replies
                            // arriving after the room closes are dropped along with stale ones.
                            if (data != null && id.equals(holder.id) && !isDestroyed()) {
                                // The avatar is cropped to a circle, keeping the default image as
                                // placeholder while loading.
                                Glide.with(context).load(data.avatar.tiny)
                                        .bitmapTransform(new CropCircleTransformation(LiveBase.this))
                                        .placeholder(R.drawable.live_avatar).into(holder.avatar);
                            }
                        }
                    });
        }

        @Override
        public int getItemCount() {
            return namelist.size();
        }
    }

    /**
     * Besides the image, records the user id the row is currently bound to, which the asynchronous
     * profile callback compares against.
     */
    private class AvatarViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;

        String id;

        public AvatarViewHolder(final View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
        }
    }
}
