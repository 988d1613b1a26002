/*
 * Lets the user pan and pinch-zoom an image behind a fixed square frame, and returns the part
 * inside the frame as a bitmap. Two full-size children are stacked: the image view underneath
 * handles gestures through its own matrix, and a border view on top paints the mask and outline.
 * Both inner classes share the outer layout's frame geometry, a square as wide as the layout minus
 * the side padding and centred vertically. After every move or zoom, the image is shifted back so
 * its edges stay outside the frame.
 */
package com.ixvetor.dianguanjiaphone.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 图片裁剪布局: 图片可缩放拖动,中间正方形框内的部分为裁剪结果
 */
public class ClipImageLayout extends RelativeLayout {

    private ClipZoomImageView zoomImageView;
    private ClipBorderView borderView;
    //裁剪框左右边距(dp)
    private int horizontalPadding = 20;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts the dp padding to pixels; for example, 20 at density 3 becomes 60.
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                horizontalPadding, getResources().getDisplayMetrics());
        zoomImageView = new ClipZoomImageView(context);
        borderView = new ClipBorderView(context);
        // Both children fill the layout, so frame coordinates are the same in each.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(zoomImageView, lp);
        addView(borderView, lp);
    }

    public void setImage(Drawable drawable) {
        zoomImageView.setImageDrawable(drawable);
    }

    /**
     * 裁剪图片
     */
    public Bitmap clip() {
        return zoomImageView.clip();
    }

    private int getFrameSize() {
        // With a 1080-pixel width and 60-pixel padding, the frame side is 960.
        return getWidth() - 2 * horizontalPadding;
    }

    private int getFrameTop() {
        // Centres the frame vertically; a height of 1800 with a 960 side gives a top of 420.
        return (getHeight() - getFrameSize()) / 2;
    }

    /**
     * 可缩放、拖动的图片
     */
    private class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

        private Matrix matrix = new Matrix();
        /**
         * Scratch array for matrix reads, reused by getScale and checkBorder.
         */
        private float[] values = new float[9];
        private ScaleGestureDetector scaleDetector;
        private float lastX;
        private float lastY;
        /**
         * Pointer count from the previous touch event; a change makes the averaged position jump,
         * so the drag reference is reset.
         */
        private int lastPointerCount;
        /**
         * Cleared when the drawable changes, so the next layout recomputes the fitting matrix.
         */
        private boolean initialized = false;
        /**
         * The smallest scale at which the image covers the frame; zoom is limited to between this
         * value and four times it.
         */
        private float minScale = 1f;

        ClipZoomImageView(Context context) {
            super(context);
            // The MATRIX scale type makes setImageMatrix control how the image is drawn.
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, this);
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            initialized = false;
            // Forces onLayout so the new image is fitted once the view has a size.
            requestLayout();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            Drawable d = getDrawable();
            // Waits for a drawable and a real width, and fits only once per drawable so later
            // layouts keep the user's zoom and pan.
            if (initialized || d == null || getWidth() == 0) {
                return;
            }
            // 初始缩放: 图片刚好铺满裁剪框并居中
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            int frame = getFrameSize();
            // The larger ratio makes the short side match the frame; a 2000x1000 image with a 960
            // frame gives max(0.48, 0.96) = 0.96, so it becomes 1920x960.
            minScale = Math.max(frame * 1f / dw, frame * 1f / dh);
            matrix.reset();
            // Translates first to centre the image at natural size, then scales around the view
            // centre so it stays centred.
            matrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
            matrix.postScale(minScale, minScale, getWidth() / 2f, getHeight() / 2f);
            setImageMatrix(matrix);
            initialized = true;
        }

        private float getScale() {
            matrix.getValues(values);
            // Scaling is uniform, so the x entry stands for both axes.
            return values[Matrix.MSCALE_X];
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float scale = getScale();
            // Clamps the gesture so the result stays between minScale and four times minScale; at
            // 0.96 a factor of 5 would reach 4.8, above 3.84, so the factor becomes 4.
            if (scale * factor < minScale) {
                factor = minScale / scale;
            } else if (scale * factor > minScale * 4) {
                factor = minScale * 4 / scale;
            }
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            // Zooming out around a focus point can open a gap inside the frame, so the border
            // check follows every scale step.
            checkBorder();
            setImageMatrix(matrix);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first; the drag below then follows the average
            // position of all pointers.
            scaleDetector.onTouchEvent(event);
            float x = 0;
            float y = 0;
            int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x = x / pointerCount;
            y = y / pointerCount;
            // Re-anchors when a finger is added or lifted, so the jump in the averaged position is
            // not treated as a drag.
            if (pointerCount != lastPointerCount) {
                lastX = x;
                lastY = y;
            }
            lastPointerCount = pointerCount;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Moves the image by the change in averaged position since the last event.
                    matrix.postTranslate(x - lastX, y - lastY);
                    checkBorder();
                    setImageMatrix(matrix);
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Zero forces a re-anchor on the next touch.
                    lastPointerCount = 0;
                    break;
            }
            return true;
        }

        /**
         * 不让图片边缘进入裁剪框内
         */
        private void checkBorder() {
            Drawable d = getDrawable();
            if (d == null) {
                return;
            }
            matrix.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            float left = values[Matrix.MTRANS_X];
            float top = values[Matrix.MTRANS_Y];
            float right = left + d.getIntrinsicWidth() * scale;
            float bottom = top + d.getIntrinsicHeight() * scale;
            // Frame edges in view coordinates, the same ones the border view draws.
            float frameLeft = horizontalPadding;
            float frameRight = getWidth() - horizontalPadding;
            float frameTop = getFrameTop();
            float frameBottom = frameTop + getFrameSize();
            float dx = 0;
            float dy = 0;
            // If an image edge has moved inside the frame, it is shifted back to the frame edge; a
            // left edge at 80 with the frame at 60 gives dx = -20. Only one side per axis is
            // corrected, which is enough while the image is at least as large as the frame.
            if (left > frameLeft) {
                dx = frameLeft - left;
            } else if (right < frameRight) {
                dx = frameRight - right;
            }
            if (top > frameTop) {
                dy = frameTop - top;
            } else if (bottom < frameBottom) {
                dy = frameBottom - bottom;
            }
            matrix.postTranslate(dx, dy);
        }

        Bitmap clip() {
            // Renders the view with its current matrix into a full-size bitmap, then cuts out the
            // frame square, for example 960x960 starting at 60, 420.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Draws only this view, so the sibling border view's mask does not appear in the
            // result.
            draw(canvas);
            return Bitmap.createBitmap(bitmap, horizontalPadding, getFrameTop(), getFrameSize(), getFrameSize());
        }
    }

    /**
     * 裁剪框: 框外半透明遮罩,框为白色边线
     */
    private class ClipBorderView extends View {

        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * One dp, converted to pixels in the constructor.
         */
        private int borderWidth = 1;

        ClipBorderView(Context context) {
            super(context);
            borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    borderWidth, getResources().getDisplayMetrics());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int frame = getFrameSize();
            int top = getFrameTop();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#aa000000"));
            // Four mask strips: full-width strips above and below, plus side strips spanning only
            // the frame height.
            canvas.drawRect(0, 0, getWidth(), top, paint);
            canvas.drawRect(0, top + frame, getWidth(), getHeight(), paint);
            canvas.drawRect(0, top, horizontalPadding, top + frame, paint);
            canvas.drawRect(getWidth() - horizontalPadding, top, getWidth(), top + frame, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(borderWidth);
            // The white outline is drawn on the frame edges after switching to stroke style.
            canvas.drawRect(horizontalPadding, top, getWidth() - horizontalPadding, top + frame, paint);
        }
    }
}
