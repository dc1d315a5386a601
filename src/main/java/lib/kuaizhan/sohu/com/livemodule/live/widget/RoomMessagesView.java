/*
 * Compound view made of a message RecyclerView and an input bar. It keeps its own list of text
 * messages, which the inner adapter reads directly. Each message's kind and sender nickname come
 * from its attribute map; they drive both the row rendering and the per-type counts. Callers must
 * call init() after construction to attach the layout manager, adapter and send handler. The
 * listener and user id can be set at any time, because they are read only when a row binds or a
 * button is clicked.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;

/**
 * 直播间消息列表和输入框
 */
public class RoomMessagesView extends LinearLayout {
    private RecyclerView mRecyclerView;
    private View mInputBar;
    private EditText mEtMessage;
    private Button mBtSend;
    /**
     * Compared with each message's sender to pick the nickname colour. While it is null, every row
     * gets the colour for other users.
     */
    private String mUserId;
    private MessageViewListener mListener;
    /**
     * Backing list for the adapter; every change made here is followed by a full
     * notifyDataSetChanged.
     */
    private List<AVIMTextMessage> mMessageList = new ArrayList<>();
    private MessageAdapter mAdapter = new MessageAdapter();

    public interface MessageViewListener {
        void onMessageSend(String content);

        void onItemClickListener(AVIMTextMessage message);

        void onHiderBottomBar();
    }

    public RoomMessagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_room_messages, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.room_message_list);
        mInputBar = findViewById(R.id.room_input_bar);
        mEtMessage = (EditText) findViewById(R.id.room_et_message);
        mBtSend = (Button) findViewById(R.id.room_bt_send);
    }

    public void init() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mBtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored and left in the box. Otherwise the
                // trimmed text goes to the listener, and the box is cleared even when there is no
                // listener.
                String content = mEtMessage.getText().toString().trim();
                if (!content.isEmpty()) {
                    if (mListener != null) {
                        mListener.onMessageSend(content);
                    }
                    mEtMessage.setText("");
                }
            }
        });
    }

    public void setMessageViewListener(MessageViewListener listener) {
        mListener = listener;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void addMessage(AVIMTextMessage message) {
        mMessageList.add(message);
        // Refreshes every row, not only the new one. It does not scroll; refreshSelectLast does
        // that.
        mAdapter.notifyDataSetChanged();
    }

    public void setMessageList(List<AVIMTextMessage> messageList) {
        // The caller's list is copied, so later changes to it do not show here. The list is
        // cleared before the copy, so a null argument leaves it empty and then throws
        // NullPointerException from addAll.
        mMessageList.clear();
        mMessageList.addAll(messageList);
        mAdapter.notifyDataSetChanged();
    }

    public List<AVIMTextMessage> getMessageList() {
        // Returns the backing list itself, not a copy; changes made through it appear only after
        // the next notify.
        return mMessageList;
    }

    public void refreshSelectLast() {
        if (mMessageList.size() > 0) {
            // Jumps to the newest row without animation; does nothing when the list is empty.
            mRecyclerView.scrollToPosition(mMessageList.size() - 1);
        }
    }

    public void setShowInputView(boolean show) {
        mInputBar.setVisibility(show ? View.VISIBLE : View.GONE);
        // The listener hears only when the bar is shown, never when it is hidden.
        if (show && mListener != null) {
            // 输入框出现时通知外部隐藏底栏
            mListener.onHiderBottomBar();
        }
    }

    public void setCanInput(boolean canInput) {
        // The field and the send button are always enabled or disabled together.
        mEtMessage.setEnabled(canInput);
        mBtSend.setEnabled(canInput);
    }

    /**
     * 收到的加入消息（类型"3"）数量
     */
    public int getJoinSize() {
        return countType(EMMessage.MESSAGE_TYPE_JOIN);
    }

    /**
     * 文本消息（类型"1"）数量
     */
    public int getTextSize() {
        return countType(EMMessage.MESSAGE_TYPE_TXT);
    }

    /**
     * Scans the whole list on every call. A message without a type attribute reads as "", so it is
     * counted for neither the join type nor the text type.
     */
    private int countType(String type) {
        int count = 0;
        for (AVIMTextMessage message : mMessageList) {
            if (type.equals(getAttr(message, EMMessage.Live_Message_Type_KEY))) {
                count++;
            }
        }
        return count;
    }

    /**
     * A missing map and a missing key both give "". Any other value goes through String.valueOf,
     * so a number 3 and a string "3" compare equal.
     */
    private static String getAttr(AVIMTextMessage message, String key) {
        Map<String, Object> attrs = message.getAttrs();
        if (attrs == null || attrs.get(key) == null) {
            return "";
        }
        return String.valueOf(attrs.get(key));
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.item_room_message, parent, false));
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            final AVIMTextMessage message = mMessageList.get(position);
            String nickname = getAttr(message, EMMessage.Live_Message_Sender_Nickname_KEY);
            String type = getAttr(message, EMMessage.Live_Message_Type_KEY);
            // Join and exit rows hide the nickname label and put the nickname inside the content,
            // followed by the join or leave phrase. Every other type, text included, shows the
            // nickname plus a colon and then the message text.
            if (EMMessage.MESSAGE_TYPE_JOIN.equals(type) || EMMessage.MESSAGE_TYPE_EXIT.equals(type)) {
                holder.nicknameView.setVisibility(View.GONE);
                holder.contentView.setText(nickname
                        + (EMMessage.MESSAGE_TYPE_JOIN.equals(type) ? " 加入直播间" : " 离开直播间"));
            } else {
                holder.nicknameView.setVisibility(View.VISIBLE);
                holder.nicknameView.setText(nickname + "：");
                // 自己发的消息昵称用蓝色，其他人的用黄色
                if (mUserId != null && mUserId.equals(message.getFrom())) {
                    holder.nicknameView.setTextColor(0xFF68AEFF);
                } else {
                    holder.nicknameView.setTextColor(0xFFE0A800);
                }
                holder.contentView.setText(message.getText());
            }
            // A new listener is set on every bind and captures this row's message, so a recycled
            // row reports the message it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClickListener(message);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mMessageList.size();
        }
    }

    private class MessageHolder extends RecyclerView.ViewHolder {
        TextView nicknameView;
        TextView contentView;

        MessageHolder(View itemView) {
            super(itemView);
            nicknameView = (TextView) itemView.findViewById(R.id.room_message_nickname);
            contentView = (TextView) itemView.findViewById(R.id.room_message_content);
        }
    }
}
