/*
 * Parcelable picker options built fluently, for example new
 * PickerMediaParameter().picture().max(9).requestCode(id). max defaults to 1 and requestCode to 0.
 * The picker sends requestCode back with its result so the caller can route the answer.
 */
package com.sydavex.iaaixzai.nagnpui.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PickerMediaParameter implements Parcelable {

    private int max = 1;
    private int requestCode;

    public PickerMediaParameter() {
    }

    /**
     * Sets no field and only returns this.
     */
    public PickerMediaParameter picture() {
        return this;
    }

    /**
     * No range check here. PickerMediaActivity refuses new picks once the selection count reaches
     * this value.
     */
    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getMax() {
        return max;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(max);
        dest.writeInt(requestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            // Reads max and then requestCode, the same order in which writeToParcel writes them.
            PickerMediaParameter p = new PickerMediaParameter();
            p.max = in.readInt();
            p.requestCode = in.readInt();
            return p;
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };
}
