/*
 * Runs a slider captcha on top of an ImageView. createCaptcha picks a random spot and builds the
 * outline with buildPiecePath and DrawHelperUtils.drawPartCircle. cutPiece then copies the image
 * under that outline into pieceBitmap. onDraw paints a dark hole at the fixed path and the cut
 * piece at swipeValue, so the piece moves while the hole stays put. pieceBounds.left is both where
 * the hole starts and the swipe value a match needs. onSizeChanged rebuilds the captcha on a
 * resize, or when creation had to wait for layout.
 */
package com.baidu.platformsdk.widget.swipecaptchaview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * Slider captcha over an image. createCaptcha() cuts a puzzle piece (a square with a half-circle
 * bump on its top and right edges) out of the shown image at a random place, leaving a dark hole.
 * The piece starts at the left edge and moves right with setCurrentSwipeValue(). matchCaptcha()
 * reports a match when the piece sits within a few pixels of the hole.
 */
public class SwipeCaptchaView extends ImageView {

    /** Told the outcome of matchCaptcha(). */
    public interface OnCaptchaMatchCallback {
        void matchSuccess(SwipeCaptchaView swipeCaptchaView);

        void matchFailed(SwipeCaptchaView swipeCaptchaView);
    }

    /**
     * Not seeded, so each creation picks a new place and new bump directions.
     */
    private final Random random = new Random();
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnCaptchaMatchCallback onCaptchaMatchCallback;
    /** Side of the piece's square, and the largest distance still counted as a match, in px. */
    private int captchaSize;
    /**
     * 4 dp, for example 8 px at density 2.
     */
    private int matchDeviation;

    /** The hole, in view coordinates; null until a captcha is created. */
    private Path captchaPath;
    /** Bounds of captchaPath, bumps included. */
    private final RectF pieceBounds = new RectF();
    /** The image cut to the piece's shape, the size of pieceBounds. */
    private Bitmap pieceBitmap;
    /** Horizontal distance the piece has been dragged from the left edge. */
    private int swipeValue;
    /** Set when createCaptcha() ran before the view had a size. */
    private boolean createPending;

    public SwipeCaptchaView(Context context) {
        this(context, null);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // 40 dp, which is 80 px at density 2 and 120 px at density 3.
        captchaSize = (int) (40 * density);
        matchDeviation = (int) (4 * density);
        // Semi-transparent black, alpha 0x88, laid over the hole.
        holePaint.setColor(0x88000000);
        holePaint.setStyle(Paint.Style.FILL);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // At least 1 px, so the outline stays visible on low-density screens.
        outlinePaint.setStrokeWidth(Math.max(1f, density));
    }

    public void setOnCaptchaMatchCallback(OnCaptchaMatchCallback callback) {
        this.onCaptchaMatchCallback = callback;
    }

    /**
     * Makes a new piece from the image currently shown. Without an image it does nothing; before
     * layout it waits for the view's size.
     */
    public void createCaptcha() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            createPending = true;
            return;
        }
        createPending = false;
        // At most half the shorter side. For example, a 300x120 view at density 2 gives min(80,
        // 60) = 60. bump is the half circle's radius, half of the middle third (size / 6), so 10
        // here.
        int size = Math.min(captchaSize, Math.min(width, height) / 2);
        int bump = size / 6;
        // The hole is kept off the piece's start area so a match needs a real drag.
        int minX = Math.max(size + bump, width / 3);
        // The room left for bump keeps an outward right bump inside the view. With width 300, size
        // 60 and bump 10: minX = max(70, 100) = 100 and maxX = 229.
        int maxX = width - size - bump - 1;
        // When the view is too narrow for a range, x falls back to maxX (or 0) with no randomness.
        int x = maxX > minX ? minX + random.nextInt(maxX - minX + 1) : Math.max(0, maxX);
        // minY leaves room above the square for an outward top bump.
        int minY = bump;
        int maxY = height - size - 1;
        // With height 120 and size 60, y is drawn from 10 to 59.
        int y = maxY > minY ? minY + random.nextInt(maxY - minY + 1) : 0;
        captchaPath = buildPiecePath(x, y, size, random.nextBoolean(), random.nextBoolean());
        // Exact bounds, bumps included. cutPiece then rounds them out and clips them to the view.
        captchaPath.computeBounds(pieceBounds, true);
        pieceBitmap = cutPiece(drawable, width, height);
        // A new captcha always starts with the piece at the left edge.
        swipeValue = 0;
        invalidate();
    }

    /** Puts the piece back at the left edge. */
    public void resetCaptcha() {
        swipeValue = 0;
        invalidate();
    }

    /**
     * Checks where the piece sits and tells the callback. With no captcha made it fails.
     */
    public void matchCaptcha() {
        if (onCaptchaMatchCallback == null) {
            return;
        }
        // Succeeds when the piece's left edge is within matchDeviation of the hole's. For example,
        // with the hole at 150 and a deviation of 8, swipe values from 142 to 158 match.
        if (captchaPath != null && Math.abs(swipeValue - pieceBounds.left) <= matchDeviation) {
            onCaptchaMatchCallback.matchSuccess(this);
        } else {
            onCaptchaMatchCallback.matchFailed(this);
        }
    }

    /** Moves the piece to value px from the left edge (clamped to the view). */
    public void setCurrentSwipeValue(int value) {
        swipeValue = Math.max(0, Math.min(value, getMaxSwipeValue()));
        invalidate();
    }

    /** The farthest the piece can go: the view width less the piece width. */
    public int getMaxSwipeValue() {
        // Before any captcha exists, captchaSize is used as the piece width.
        int pieceWidth = captchaPath != null ? (int) Math.ceil(pieceBounds.width()) : captchaSize;
        return Math.max(0, getWidth() - pieceWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change rebuilds the captcha at a new random place, because the hole's coordinates
        // and the cut image depend on the old size.
        if (createPending || (captchaPath != null && (w != oldw || h != oldh))) {
            createCaptcha();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (captchaPath == null || pieceBitmap == null) {
            return;
        }
        canvas.drawPath(captchaPath, holePaint);
        // dx shifts the hole's path to the piece's position, so the white outline follows the
        // piece while the same path marks the hole.
        float dx = swipeValue - pieceBounds.left;
        // Drawn at pieceBounds.top, so the piece only moves sideways.
        canvas.drawBitmap(pieceBitmap, swipeValue, pieceBounds.top, piecePaint);
        canvas.save();
        canvas.translate(dx, 0);
        canvas.drawPath(captchaPath, outlinePaint);
        canvas.restore();
    }

    /**
     * A square at (x, y) whose top and right edges each carry a half circle on their middle third,
     * bulging out or in.
     */
    private Path buildPiecePath(int x, int y, int size, boolean topOut, boolean rightOut) {
        // For size 60, gap is 20: the bumps span 20 to 40 along each edge, with radius 10.
        int gap = size / 3;
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x + gap, y);
        DrawHelperUtils.drawPartCircle(new PointF(x + gap, y), new PointF(x + gap * 2, y), path, topOut);
        path.lineTo(x + size, y);
        path.lineTo(x + size, y + gap);
        DrawHelperUtils.drawPartCircle(new PointF(x + size, y + gap), new PointF(x + size, y + gap * 2), path, rightOut);
        path.lineTo(x + size, y + size);
        path.lineTo(x, y + size);
        path.close();
        return path;
    }

    /** Renders the image as the view shows it and keeps only the part inside captchaPath. */
    private Bitmap cutPiece(Drawable drawable, int width, int height) {
        // Draws the image the way ImageView does, padding first and then the image matrix, so the
        // piece matches the pixels on screen.
        Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas shownCanvas = new Canvas(shown);
        shownCanvas.translate(getPaddingLeft(), getPaddingTop());
        if (getImageMatrix() != null) {
            shownCanvas.concat(getImageMatrix());
        }
        drawable.draw(shownCanvas);

        Rect bounds = new Rect();
        pieceBounds.roundOut(bounds);
        // Clipped to the view, so a bump at the edge does not reach outside the rendered image.
        bounds.intersect(0, 0, width, height);
        // pieceBounds now holds the rounded and clipped rectangle that onDraw and matchCaptcha
        // use.
        pieceBounds.set(bounds);
        // At least 1x1, since createBitmap rejects a zero width or height.
        Bitmap piece = Bitmap.createBitmap(Math.max(1, bounds.width()), Math.max(1, bounds.height()), Bitmap.Config.ARGB_8888);
        Canvas pieceCanvas = new Canvas(piece);
        // Shifts the canvas so the path, which is in view coordinates, lands at the bitmap's
        // origin.
        pieceCanvas.translate(-bounds.left, -bounds.top);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The path is drawn opaque first as a mask. SRC_IN then keeps image pixels only where the
        // mask is.
        pieceCanvas.drawPath(captchaPath, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        pieceCanvas.drawBitmap(shown, 0, 0, maskPaint);
        // The full-size copy is freed at once; only the piece is kept.
        shown.recycle();
        return piece;
    }
}
