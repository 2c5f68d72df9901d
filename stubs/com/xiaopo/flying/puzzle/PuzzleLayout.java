// Stand-in for the puzzle library's layout: areas as fractions (0..1) of the view.
package com.xiaopo.flying.puzzle;

import android.graphics.RectF;

import java.util.List;

public class PuzzleLayout {

    private final List<RectF> areas;

    public PuzzleLayout(List<RectF> areas) {
        this.areas = areas;
    }

    public int getAreaCount() {
        return areas.size();
    }

    public RectF getArea(int index) {
        return areas.get(index);
    }
}
