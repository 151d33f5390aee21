/*
 * Parcelable holder for ttsAction settings: an action code, a scroll distance, a click point and a
 * speed. writeToParcel writes the five ints in a fixed order that the Parcel constructor reads
 * back in the same order, and TtsParameterV2 appends its own fields after them, so this order
 * cannot change without breaking both.
 */
package vivo.contentcatcher;

import android.os.Parcel;
import android.os.Parcelable;

public class TtsParameter implements Parcelable {
    /**
     * setTtsAction accepts any int, not only these three values.
     */
    public static final int ACTION_PROCESS_CONTENT = 1;
    public static final int ACTION_PROCESS_SCROLL = 2;
    public static final int ACTION_PROCESS_CLICK = 3;

    public TtsParameter() {

    }

    // 内容处理/ 滚屏处理
    private int ttsAction;

    // 滚屏距离
    private int ttsScrollDistance;

    private int ttsClickX;

    private int ttsClickY;

    /**
     * Defaults to 10 only for the no-argument constructor; the Parcel constructor overwrites it
     * with the transmitted value.
     */
    private int ttsSpeed = 10;

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTtsAction() {
        return ttsAction;
    }

    public int getTtsClickX() {
        return ttsClickX;
    }

    public int getTtsClickY() {
        return ttsClickY;
    }

    public int getTtsScrollDistance() {
        return ttsScrollDistance;
    }

    public int getTtsSpeed() {
        return ttsSpeed;
    }

    public void setTtsAction(int ttsAction) {
        this.ttsAction = ttsAction;
    }

    public void setTtsClickX(int ttsClickX) {
        this.ttsClickX = ttsClickX;
    }

    public void setTtsClickY(int ttsClickY) {
        this.ttsClickY = ttsClickY;
    }

    public void setTtsScrollDistance(int ttsScrollDistance) {
        this.ttsScrollDistance = ttsScrollDistance;
    }

    public void setTtsSpeed(int ttsSpeed) {
        this.ttsSpeed = ttsSpeed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ttsAction);
        dest.writeInt(ttsScrollDistance);
        dest.writeInt(ttsClickX);
        dest.writeInt(ttsClickY);
        dest.writeInt(ttsSpeed);
    }

    public static final Parcelable.Creator<TtsParameter> CREATOR = new Parcelable.Creator<TtsParameter>() {

        @Override
        public TtsParameter createFromParcel(Parcel source) {
            return new TtsParameter(source);
        }

        @Override
        public TtsParameter[] newArray(int size) {
            return new TtsParameter[size];
        }
    };

    /**
     * Must read the same five ints writeToParcel writes, in that order; a subclass reads its extra
     * fields only after this returns.
     */
    public TtsParameter(Parcel parcel) {
        ttsAction = parcel.readInt();
        ttsScrollDistance = parcel.readInt();
        ttsClickX = parcel.readInt();
        ttsClickY = parcel.readInt();
        ttsSpeed = parcel.readInt();
    }
}
