package cn.hzw.doodle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Doodle library's DoodleParams (cn.hzw.doodle, served only by JitPack): what
 * the editor {@link DoodleActivity} opens, where it saves, and the brush size.
 */
public class DoodleParams implements Parcelable {
    public String mImagePath;
    public String mSavePath;
    public float mPaintUnitSize;

    public DoodleParams() {
    }

    protected DoodleParams(Parcel in) {
        mImagePath = in.readString();
        mSavePath = in.readString();
        mPaintUnitSize = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImagePath);
        dest.writeString(mSavePath);
        dest.writeFloat(mPaintUnitSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleParams> CREATOR = new Creator<DoodleParams>() {
        @Override
        public DoodleParams createFromParcel(Parcel in) {
            return new DoodleParams(in);
        }

        @Override
        public DoodleParams[] newArray(int size) {
            return new DoodleParams[size];
        }
    };
}
