// Stand-in for the puzzle library's piece: a picture, its rotation/flip matrix and its area.
package com.xiaopo.flying.puzzle;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class PuzzlePiece {

    Bitmap bitmap;
    final Matrix matrix = new Matrix();
    final RectF area;

    PuzzlePiece(Bitmap bitmap, RectF area) {
        this.bitmap = bitmap;
        this.area = area;
    }
}
