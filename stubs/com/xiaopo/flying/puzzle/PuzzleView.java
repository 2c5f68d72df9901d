// Stand-in for the puzzle library's PuzzleView: one picture per layout area, with lines, rounded corners and a selected piece.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {

    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private PuzzlePiece handlingPiece;
    private int lineSize = 4;
    private float pieceRadian;
    private boolean needDrawLine, needDrawOuterLine;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF(), bounds = new RectF();
    private final Matrix drawMatrix = new Matrix();
    private final Path clip = new Path();

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        handlingPaint.setColor(Color.rgb(255, 152, 0));
        handlingPaint.setStyle(Paint.Style.STROKE);
        handlingPaint.setStrokeWidth(6);
    }

    public PuzzleLayout getPuzzleLayout() {
        return puzzleLayout;
    }

    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        pieces.clear();
        handlingPiece = null;
        invalidate();
    }

    /** One picture per free area, in order. */
    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (pieces.size() < puzzleLayout.getAreaCount()) {
                pieces.add(new PuzzlePiece(bitmap, puzzleLayout.getArea(pieces.size())));
            }
        }
        invalidate();
    }

    /**
     * The path argument is ignored here: only the bitmap is swapped in and the piece's matrix is
     * reset. The library's view also keeps the path with the replaced piece.
     */
    public void replace(Bitmap bitmap, String path) {
        if (handlingPiece != null) {
            handlingPiece.bitmap = bitmap;
            handlingPiece.matrix.reset();
            invalidate();
        }
    }

    public PuzzlePiece getHandlingPiece() {
        return handlingPiece;
    }

    public void clearHandling() {
        handlingPiece = null;
        invalidate();
    }

    public void rotate(float degrees) {
        transform(degrees, 1, 1);
    }

    public void flipHorizontally() {
        transform(0, -1, 1);
    }

    public void flipVertically() {
        transform(0, 1, -1);
    }

    private void transform(float degrees, float sx, float sy) {
        if (handlingPiece == null) {
            return;
        }
        float cx = handlingPiece.bitmap.getWidth() / 2f, cy = handlingPiece.bitmap.getHeight() / 2f;
        handlingPiece.matrix.postRotate(degrees, cx, cy);
        handlingPiece.matrix.postScale(sx, sy, cx, cy);
        invalidate();
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    /** The gap around every piece, in pixels; lines, when drawn, fill it. */
    public int getLineSize() {
        return lineSize;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
        invalidate();
    }

    public float getPieceRadian() {
        return pieceRadian;
    }

    public void setPieceRadian(float pieceRadian) {
        this.pieceRadian = pieceRadian;
        invalidate();
    }

    /**
     * Touch here only picks a piece on ACTION_DOWN, keeping the last piece whose rect holds the
     * point, and ignores every later event. The library's PuzzleView also drags, zooms and swaps
     * pieces by touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handlingPiece = null;
            for (PuzzlePiece piece : pieces) {
                if (pieceRect(piece).contains(event.getX(), event.getY())) {
                    handlingPiece = piece;
                }
            }
            invalidate();
        }
        return true;
    }

    // The layout fills the view less half a line; each area is inset by half a line, so every gap is lineSize wide.
    private float x(float fraction) {
        return lineSize / 2f + fraction * (getWidth() - lineSize);
    }

    private float y(float fraction) {
        return lineSize / 2f + fraction * (getHeight() - lineSize);
    }

    private RectF pieceRect(PuzzlePiece piece) {
        RectF a = piece.area;
        rect.set(x(a.left), y(a.top), x(a.right), y(a.bottom));
        rect.inset(lineSize / 2f, lineSize / 2f);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (puzzleLayout == null) {
            return;
        }
        for (PuzzlePiece piece : pieces) {
            RectF r = pieceRect(piece);
            // Rotated/flipped picture scaled to cover its area, centred (centre crop).
            bounds.set(0, 0, piece.bitmap.getWidth(), piece.bitmap.getHeight());
            piece.matrix.mapRect(bounds);
            float scale = Math.max(r.width() / bounds.width(), r.height() / bounds.height());
            drawMatrix.set(piece.matrix);
            drawMatrix.postTranslate(-bounds.centerX(), -bounds.centerY());
            drawMatrix.postScale(scale, scale);
            drawMatrix.postTranslate(r.centerX(), r.centerY());
            clip.reset();
            clip.addRoundRect(r, pieceRadian, pieceRadian, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            canvas.drawBitmap(piece.bitmap, drawMatrix, bitmapPaint);
            canvas.restore();
        }
        linePaint.setStrokeWidth(lineSize);
        if (needDrawLine && lineSize > 0) {
            for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                RectF a = puzzleLayout.getArea(i);
                if (a.left > 0) canvas.drawLine(x(a.left), y(a.top), x(a.left), y(a.bottom), linePaint);
                if (a.top > 0) canvas.drawLine(x(a.left), y(a.top), x(a.right), y(a.top), linePaint);
            }
        }
        if (needDrawOuterLine && lineSize > 0) {
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(x(0), y(0), x(1), y(1), linePaint);
            linePaint.setStyle(Paint.Style.FILL);
        }
        if (handlingPiece != null) {
            RectF r = pieceRect(handlingPiece);
            r.inset(3, 3);
            canvas.drawRect(r, handlingPaint);
        }
    }
}
