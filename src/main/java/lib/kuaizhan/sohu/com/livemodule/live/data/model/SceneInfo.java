/*
 * Parcelable pair of scene name and introduction. writeToParcel and the Parcel constructor must
 * keep the same order, name first and then introduction, because a Parcel is read back by
 * position. CREATOR is the static field Android looks up by name to rebuild instances, so it must
 * stay public static and keep that name.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 场景直播的配置：标题和简介
 */
public class SceneInfo implements Parcelable {
    private String sceneName;
    private String introduce;

    protected SceneInfo(Parcel in) {
        sceneName = in.readString();
        introduce = in.readString();
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getIntroduce() {
        return introduce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sceneName);
        dest.writeString(introduce);
    }

    public static final Creator<SceneInfo> CREATOR = new Creator<SceneInfo>() {
        @Override
        public SceneInfo createFromParcel(Parcel in) {
            return new SceneInfo(in);
        }

        @Override
        public SceneInfo[] newArray(int size) {
            return new SceneInfo[size];
        }
    };
}
