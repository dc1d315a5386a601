/*
 * Shows live-stream entries as list rows: setData replaces the list and addData appends to it, and
 * both refresh every row. Binding a row first fills in what the item itself holds: one of three
 * status badges, chosen from its status and video URL, and a duration for entries not in status 1.
 * It then asks LiveUtils for the owner's profile and, once that arrives, asks LiveRequestApi for
 * the scene config. Only a successful scene config sets the title, the real avatar and the tap
 * action, which opens LivePlayActivity with the source picked by the badge's rules.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.SceneInfo;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;

/**
 * Description: 直播列表界面的适配器类
 */
public class LiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never null: it is created empty in the constructor and afterwards only cleared or appended
     * to, so getItemCount and onBindViewHolder read it directly.
     */
    private List<LiveData> mList = null;
    private Context mContext;   //上下文环境，主要用于创建View，还有启动activity等

    /**
     * 构造方法，初始化上下文环境和空的数据集合
     * @param context   当前使用该适配器的活动
     */
    public LiveAdapter(Context context){
        // This must be an Activity, because the scene-config callback casts it to Activity to
        // check isDestroyed.
        mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * 设置整体的数据，用于刷新和第一次加载的情况。
     * @param datas     直播的列表数据
     */
    public void setData(List<LiveData> datas){
        //需先进行判空，防止NullPointException
        if (datas != null)
            mList.clear();
        // A null list skips the clear as well as the append, so the old items stay and only a
        // refresh happens. An empty list clears every row.
        addData(datas);
    }

    /**
     * 在列表最后添加数据，用于加载更多
     * @param datas     直播的列表数据
     */
    public void addData(List<LiveData> datas){
        // Appends after the existing items, e.g. 20 rows plus a page of 10 give positions 0 to 29.
        // Yet every visible row rebinds and starts its two lookups again.
        if (datas != null)
            mList.addAll(datas);
        //TODO: 或许改成局部刷新会比较合适
        notifyDataSetChanged();
    }

    /**
     * viewType is ignored, so every row uses the same layout. Passing false for attachToRoot
     * leaves adding the view to RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建ViewHolder的时候就需要加载好布局文件
        return new LiveHolder(LayoutInflater.from(mContext).inflate
                (R.layout.item_live_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //首先，取得该项的数据对象。
        final LiveData liveData = mList.get(position);
        // The cast holds because onCreateViewHolder only ever creates LiveHolder. The listener is
        // cleared first, so a recycled row does nothing when tapped until the scene config for
        // this item arrives; a reply for an item the row no longer shows is dropped.
        final LiveHolder liveHolder = (LiveHolder) holder;   //holder强制转换为相应的类型
        liveHolder.liveData = liveData;

        //clear the click listener (for reuse views case.)
        liveHolder.view.setOnClickListener(null);

        Glide.with(mContext)
                .load("")
                .placeholder(R.drawable.live_list_item_avatar)
                .into(liveHolder.itemAvatar);
        // This title stays if either lookup returns nothing, because only the scene-config
        // onSuccess replaces it.
        liveHolder.itemTitle.setText("loading...");


        // Status 1 shows badge 1. Otherwise a null or empty video URL shows badge 3, and any other
        // URL shows badge 2. The click handler below repeats this split to pick the playback
        // source.
        if(liveData.getStatus() == 1) { //直播方为推流状态
            setShowType(1, liveHolder);
        }
        else {
            if(liveData.getVideoUrl() == null || liveData.getVideoUrl().equals("")) {
                //vedio地址为空时显示为类型3
                setShowType(3, liveHolder);
            }
            else {
                setShowType(2, liveHolder);
            }
        }

        // For status 1 the duration view is hidden, which also clears a duration left behind by
        // the row's previous item.
        if(liveData.getStatus() != 1) {
            /**
             * 状态不为推流时，需要获取结束时间减去开始时间得到一个时间差
             * 以使用于格式化时间用来表示时长。
             */
            long timeSize = (liveData.getLastActive() - liveData.getCreatedAt())*1000;
            String time = LiveUtils.formatDate("HH:mm:ss", timeSize);
            liveHolder.itemTime.setText("时长 " + time);
            liveHolder.itemTime.setVisibility(View.VISIBLE);
        }
        else {
            liveHolder.itemTime.setVisibility(View.GONE);
        }

        // Two chained async calls: user info, then the scene config. The title, the click listener
        // and the real avatar are set only when both succeed while the row still shows this item.
        LiveUtils.getUserInfo(
                liveData.getOwnerId(),
                new LiveUtils.UserInfoCallBack() {
                    @Override
                    public void onGetUserInfo(final UserOtherInfo info) {
                        // A null profile ends the chain. No scene config is requested, and the row
                        // keeps its loading title and placeholder with no click listener.
                        if (info == null)
                            return;
                        LiveRequestApi.getInstance().getSceneConfig(
                                liveData.getSiteId(),
                                liveData.getStreamName(),
                                new ResultCallback<SceneInfo>() {
                                    @Override
                                    protected void onSuccess(SceneInfo data) {
                                        super.onSuccess(data);
                                        // Also stops once the host activity is destroyed, since
                                        // Glide.with rejects a destroyed activity.
                                        if (liveHolder.liveData != liveData || ((Activity) mContext).isDestroyed())
                                            return;
                                        liveHolder.itemTitle.setText(data.getSceneName());
                                        liveHolder.view.setOnClickListener(
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // A status 1 launch carries no type extra. For other
                                                        // statuses, type is 3 or 2, matching the badge
                                                        // shown.
                                                        Intent intent = new Intent(mContext, LivePlayActivity.class);
                                                        intent.putExtra("owner_id", liveData.getOwnerId());
                                                        //如果状态为推流则直接使用推流地址
                                                        if (liveData.getStatus() == 1) {
                                                            // A stream that is still pushing plays from its RTMP
                                                            // pull address.
                                                            intent.putExtra("data_resource", liveData.getRTMPPullUrl());
                                                        } else {
                                                            if (liveData.getVideoUrl() == null || liveData.getVideoUrl().equals("")) {
                                                                //如果vedio地址为空则提供推流地址直接使用
                                                                intent.putExtra("data_resource", liveData.getRTMPPullUrl());
                                                                intent.putExtra("type", 3);
                                                            } else {
                                                                //设置服务器提供的vedio地址
                                                                intent.putExtra("data_resource", liveData.getVideoUrl());
                                                                intent.putExtra("type", 2);
                                                            }
                                                        }
                                                        intent.putExtra("room_id", liveData.getRoomId());
                                                        intent.putExtra("stream_name", liveData.getStreamName());
                                                        // The host name and avatar come from the profile
                                                        // captured by the outer callback, not from liveData.
                                                        intent.putExtra("host_name", info.nickyName);
                                                        intent.putExtra("host_avatar", info.avatar.tiny);
                                                        mContext.startActivity(intent);
                                                    }
                                                });

                                        // The placeholder gives way to the owner's avatar only
                                        // after both lookups succeed for this row. The same tiny
                                        // URL is what the tap sends as host_avatar.
                                        Glide.with(mContext)
                                                .load(info.avatar.tiny)
                                                .placeholder(R.drawable.live_list_item_avatar)
                                                .into(liveHolder.itemAvatar);
                                    }
                                });
                    }
                }
        );
    }

    /**
     * 设置具体显示的类型
     * @param type      具体的类型
     * @param holder    holder
     */
    private void setShowType(int type, LiveHolder holder) {
        // Types 1 to 3 leave exactly one badge visible. Any other value leaves all three as they
        // were.
        switch (type) {
            case 1:
                holder.itemType1.setVisibility(View.VISIBLE);
                holder.itemType2.setVisibility(View.GONE);
                holder.itemType3.setVisibility(View.GONE);
                break;

            case 2:
                holder.itemType1.setVisibility(View.GONE);
                holder.itemType2.setVisibility(View.VISIBLE);
                holder.itemType3.setVisibility(View.GONE);
                break;

            case 3:
                holder.itemType1.setVisibility(View.GONE);
                holder.itemType2.setVisibility(View.GONE);
                holder.itemType3.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Descritption: ViewHolder内部类，用于缓存视图以提高效率
     */
    public class LiveHolder extends RecyclerView.ViewHolder {
        private View view; //收藏此View用于初始化点击的监听，也许一开始就设置比较方便
        private TextView itemTitle;
        private ImageView itemAvatar;
        private TextView itemTime;
        /**
         * These are the three status badges, of which setShowType shows one and hides the other
         * two.
         */
        private View itemType1;
        private View itemType2;
        private View itemType3;
        private LiveData liveData; //当前绑定的数据，异步回调据此判断该行是否已被复用

        /**
         * Looks up the child views once per created row, so binding reuses these references
         * instead of searching the layout again.
         */
        public LiveHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView)itemView.findViewById(R.id.live_list_item_title);
            itemAvatar = (ImageView)itemView.findViewById(R.id.live_list_item_avatar);
            itemTime = (TextView)itemView.findViewById(R.id.live_list_item_time);
            itemType1 = itemView.findViewById(R.id.live_list_item_type_1);
            itemType2 = itemView.findViewById(R.id.live_list_item_type_2);
            itemType3 = itemView.findViewById(R.id.live_list_item_type_3);

            view = itemView;
        }
    }
}
