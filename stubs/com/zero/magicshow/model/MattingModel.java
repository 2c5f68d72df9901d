// Stands in for the photo-editor library's MattingModel: one cut-out tool in the tool list.
package com.zero.magicshow.model;

import java.util.Arrays;
import java.util.List;

public class MattingModel {
    private final int iconModel;
    private final String name;

    public MattingModel(int iconModel, String name) {
        this.iconModel = iconModel;
        this.name = name;
    }

    /** -2 path matting, -1 free path matting, others an image matting model. */
    public int getIconModel() {
        return iconModel;
    }

    public String getName() {
        return name;
    }

    public static List<MattingModel> getModels() {
        return Arrays.asList(new MattingModel(-2, "多边形"), new MattingModel(-1, "自由"),
                new MattingModel(1, "人像"), new MattingModel(2, "物体"));
    }
}
