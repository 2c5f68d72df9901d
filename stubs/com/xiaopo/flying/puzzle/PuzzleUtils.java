// Stand-in for the puzzle demo's PuzzleUtils: straight layouts of pieceSize areas.
package com.xiaopo.flying.puzzle;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PuzzleUtils {

    /**
     * Only straight layouts exist, whatever the type. themeId % 3: 0 = grid in rows, 1 = one row per piece,
     * 2 = grid in columns.
     */
    public static PuzzleLayout getPuzzleLayout(int type, int pieceSize, int themeId) {
        int theme = themeId % 3;
        int lines = theme == 1 ? pieceSize : (int) Math.ceil(pieceSize / Math.ceil(Math.sqrt(pieceSize)));
        List<RectF> areas = new ArrayList<>();
        for (int i = 0; i < lines; i++) {
            int count = pieceSize / lines + (i < pieceSize % lines ? 1 : 0);
            for (int j = 0; j < count; j++) {
                float a = (float) i / lines, b = (float) (i + 1) / lines;
                float c = (float) j / count, d = (float) (j + 1) / count;
                areas.add(theme == 2 ? new RectF(a, c, b, d) : new RectF(c, a, d, b));
            }
        }
        return new PuzzleLayout(areas);
    }
}
