/*
 * Extends TtsParameter with a read type and a content type, both defaulting to 0. writeToParcel
 * writes the parent's five ints first and then these two, and the Parcel constructor reads them
 * back in that order.
 */
package vivo.contentcatcher;

import android.os.Parcel;
import android.os.Parcelable;

public class TtsParameterV2 extends TtsParameter{

    private static final int CONTENT_TYPE_WEB = 0;

    private static final int CONTENT_SOURCE_ORIGINAL = 1;

    private static final int READ_TYPE_ALL = 0;

    private static final int READ_TYPE_SPECIAL = 1;

    // 朗读类型 全文朗读/指定区域
    private int ttsReadType = READ_TYPE_ALL;

    // 内容来源类型，web和原创
    private int ttsContentType = CONTENT_TYPE_WEB;

    public int getTtsContentType() {
        return ttsContentType;
    }

    public int getTtsReadType() {
        return ttsReadType;
    }

    public void setTtsContentType(int ttsContentType) {
        this.ttsContentType = ttsContentType;
    }

    public void setTtsReadType(int ttsReadType) {
        this.ttsReadType = ttsReadType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(ttsReadType);
        dest.writeInt(ttsContentType);
    }

    /**
     * Parcels written by this class must be read through this CREATOR; TtsParameter.CREATOR would
     * stop after the base five ints.
     */
    public static final Parcelable.Creator<TtsParameterV2> CREATOR = new Parcelable.Creator<TtsParameterV2>() {

        @Override
        public TtsParameterV2 createFromParcel(Parcel source) {
            return new TtsParameterV2(source);
        }

        @Override
        public TtsParameterV2[] newArray(int size) {
            return new TtsParameterV2[size];
        }
    };

    public TtsParameterV2() {

    }

    /**
     * super reads the base five ints first, so the read type and content type follow in the order
     * writeToParcel appended them.
     */
    public TtsParameterV2(Parcel parcel) {
        super(parcel);
        ttsReadType = parcel.readInt();
        ttsContentType = parcel.readInt();
    }
}
