/*
 * Parcelable settings for an edited picture, passed between activities under "Model".
 * MaskShapeActivity reads and rewrites the mask pair and returns the updated copy. The remaining
 * fields only ride along through the parcel.
 */
package com.sydavex.iaaixzai.nagnpui.entity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class ParamsModel implements Parcelable {

    public int maskColor = Color.WHITE;
    public String bg = null;
    public int paddingPercentage = 100;
    public int paddingV;
    public int paddingH;
    /**
     * framePosition with frame, and maskPosition with mask, each pair a list index with a drawable
     * id. -1 in both fields means none.
     */
    public int framePosition = -1;
    public int frame = -1;
    public String ratio = "1:1";
    public int maskPosition = -1;
    public int mask = -1;

    public ParamsModel() {
    }

    /**
     * The read order must match writeToParcel field for field. Otherwise values shift silently
     * into the wrong fields.
     */
    protected ParamsModel(Parcel in) {
        maskColor = in.readInt();
        // bg and ratio are nullable strings. writeString and readString carry null both ways.
        bg = in.readString();
        paddingPercentage = in.readInt();
        paddingV = in.readInt();
        paddingH = in.readInt();
        framePosition = in.readInt();
        frame = in.readInt();
        ratio = in.readString();
        maskPosition = in.readInt();
        mask = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maskColor);
        dest.writeString(bg);
        dest.writeInt(paddingPercentage);
        dest.writeInt(paddingV);
        dest.writeInt(paddingH);
        dest.writeInt(framePosition);
        dest.writeInt(frame);
        dest.writeString(ratio);
        dest.writeInt(maskPosition);
        dest.writeInt(mask);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParamsModel> CREATOR = new Creator<ParamsModel>() {
        @Override
        public ParamsModel createFromParcel(Parcel in) {
            return new ParamsModel(in);
        }

        @Override
        public ParamsModel[] newArray(int size) {
            return new ParamsModel[size];
        }
    };
}
