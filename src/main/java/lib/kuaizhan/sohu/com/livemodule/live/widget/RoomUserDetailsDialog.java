/*
 * Dialog fragment that shows one user's avatar and nickname and reports a mention click with that
 * nickname. newInstance copies the needed fields into the arguments bundle. onCreateView reads
 * them back, loads the avatar through Glide as a circle, and wires the mention button. The
 * listener is a plain field and is not kept in the arguments, so a fragment the system recreates
 * starts without one.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.util.CropCircleTransformation;

/**
 * 直播间用户资料对话框：头像、昵称和“@TA”按钮
 */
public class RoomUserDetailsDialog extends DialogFragment {
    private UserDetailsDialogListener mListener;

    public interface UserDetailsDialogListener {
        void onMentionClick(String username);
    }

    /**
     * A null info throws NullPointerException when its fields are read.
     */
    public static RoomUserDetailsDialog newInstance(UserOtherInfo userOtherInfo) {
        RoomUserDetailsDialog dialog = new RoomUserDetailsDialog();
        Bundle args = new Bundle();
        args.putString("userId", userOtherInfo.userId);
        args.putString("nickname", userOtherInfo.nickyName);
        // Only the tiny avatar URL is kept; without an avatar object, null is stored.
        args.putString("avatar", userOtherInfo.avatar != null ? userOtherInfo.avatar.tiny : null);
        dialog.setArguments(args);
        return dialog;
    }

    public void setUserDetailsDialogListener(UserDetailsDialogListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getDialog() is null when the fragment is used as a plain embedded view, so the title
        // feature is requested only when a dialog exists.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_user_details, container, false);
        // Final so the click listener can capture it; the mention reports the nickname, not the
        // user id.
        final String nickname = getArguments().getString("nickname");
        ((TextView) view.findViewById(R.id.user_details_nickname)).setText(nickname);
        ImageView avatarView = (ImageView) view.findViewById(R.id.user_details_avatar);
        // Glide.with(this) ties the load to this fragment's lifecycle; CropCircleTransformation
        // centre-crops the image to a circle before display.
        Glide.with(this)
                .load(getArguments().getString("avatar"))
                .placeholder(R.drawable.live_avatar)
                .bitmapTransform(new CropCircleTransformation(getContext()))
                .into(avatarView);
        view.findViewById(R.id.user_details_mention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMentionClick(nickname);
                }
            }
        });
        return view;
    }
}
