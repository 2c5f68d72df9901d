/*
 * Result of one picker launch: whether pictures were picked, the request code that was sent, and
 * the chosen MediaModel list. LauncherActivity acts only when isPicker is true and uses the
 * request code to choose the feature.
 */
package com.sydavex.iaaixzai.nagnpui.entity;

import java.util.ArrayList;

public class PickerMediaResult {

    private final boolean isPicker;
    private final int requestCode;
    private final ArrayList<MediaModel> resultData;

    public PickerMediaResult(boolean isPicker, int requestCode, ArrayList<MediaModel> resultData) {
        this.isPicker = isPicker;
        this.requestCode = requestCode;
        this.resultData = resultData;
    }

    public boolean isPicker() {
        return isPicker;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }
}
