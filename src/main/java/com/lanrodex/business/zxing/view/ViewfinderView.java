/*
 * Draws the scan overlay: a mask over everything outside a square scan frame, red corner brackets
 * on the frame, and a centered hint text below it. The frame is computed on the first onDraw from
 * the screen resolution in CameraManager's configuration and then cached. drawViewfinder and
 * drawResultBitmap only change which mask color is used, then request a redraw.
 */
package com.lanrodex.business.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.lanrodex.business.R;
import com.lanrodex.business.zxing.camera.CameraConfigurationManager;
import com.lanrodex.business.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as a hint text below the rectangle.
 *
 */
public final class ViewfinderView extends View {

    /**
     * Shared by the mask and the corner lines, which each set their own color on every draw.
     */
    private final Paint paint;
    /**
     * In onDraw only its null or non-null state is used, to choose the mask color.
     */
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private Collection<ResultPoint> possibleResultPoints;
    /**
     * Never reset once computed, so it keeps the size from the first successful draw.
     */
    private Rect framingRect;//扫描框区域


    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);

        possibleResultPoints = new HashSet<ResultPoint>(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (framingRect == null) {
            CameraConfigurationManager configManager = CameraManager.get().getConfigMgr();

            // Nothing is drawn until the camera configuration exists, and the frame is retried on
            // the next draw.
            if (configManager == null) {
                return;
            }

            Point p = configManager.getScreenResolution();

            int offsetFromTop = 90;//距离顶部的偏移是屏幕已有的偏差

            // Scales a 550-wide frame from a 720-wide layout, e.g. p.x = 1080 gives width 825 and
            // leftOffset (1080 - 825) / 2 = 127.
            int width = (int) (p.x / 720f * 550);
            int leftOffset = (p.x - width) / 2;
            int topOffset = p.y - offsetFromTop - width;

            // With p.y = 1920 and width 825: topOffset = 1920 - 90 - 825 = 1005, rulerTopOffset =
            // (int)(1005 / 652 * 372) = 573, so the frame spans top 432 to bottom 1257.
            int rulerTopOffset = (int) ((p.y - offsetFromTop - width) / 652f * 372f);
            framingRect = new Rect(
                    leftOffset,
                    topOffset - rulerTopOffset,
                    leftOffset + width,
                    topOffset + width - rulerTopOffset);//这里是没有头部的有偏移
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four bands cover the canvas outside the frame. The +1 offsets keep the frame's right
        // column and bottom row unmasked.
        canvas.drawRect(0, 0, width, framingRect.top, paint);//上
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, paint);//左
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, paint);//右
        canvas.drawRect(0, framingRect.bottom + 1, width, height, paint);//下

        // The 6-wide stroke reaches 3 px on each side of a line. Each bracket line therefore
        // starts 3 px past the corner to fill the notch where the two lines meet.
        paint.setColor(Color.parseColor("#fa2a2a"));
        paint.setStrokeWidth(6);

        // Each corner gets one horizontal and one vertical line, px60 long, running inward along
        // the frame edges.
        canvas.drawLine(framingRect.left - 3, framingRect.top, framingRect.left + getResources().getDimension(R.dimen.px60), framingRect.top, paint);
        canvas.drawLine(framingRect.left, framingRect.top - 3, framingRect.left, framingRect.top + getResources().getDimension(R.dimen.px60), paint);

        canvas.drawLine(framingRect.right + 3, framingRect.top, framingRect.right - getResources().getDimension(R.dimen.px60), framingRect.top, paint);
        canvas.drawLine(framingRect.right, framingRect.top - 3, framingRect.right, framingRect.top + getResources().getDimension(R.dimen.px60), paint);

        canvas.drawLine(framingRect.left - 3, framingRect.bottom, framingRect.left + getResources().getDimension(R.dimen.px60), framingRect.bottom, paint);
        canvas.drawLine(framingRect.left, framingRect.bottom + 3, framingRect.left, framingRect.bottom - getResources().getDimension(R.dimen.px60), paint);

        canvas.drawLine(framingRect.right, framingRect.bottom + 3, framingRect.right, framingRect.bottom - getResources().getDimension(R.dimen.px60), paint);
        canvas.drawLine(framingRect.right + 3, framingRect.bottom, framingRect.right - getResources().getDimension(R.dimen.px60), framingRect.bottom, paint);

        // A new TextPaint is built on every draw.
        TextPaint textPaint = new TextPaint();
        //抗锯齿
        textPaint.setAntiAlias(true);
        //设置颜色
        textPaint.setColor(Color.parseColor("#a9b0b8"));
        textPaint.setTextSize(getResources().getDimension(R.dimen.font_28px));

        // Wraps the hint to the frame width minus px120. The px60 shift below then leaves equal
        // margins, so the centered text sits in the middle of the frame.
        StaticLayout sl = new StaticLayout("将二维码图像置于矩形方框内，距离10cm左右，系统会自动识别", textPaint, framingRect.width() - (int) getResources().getDimension(R.dimen.px120), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // The translation comes after all other drawing, so it moves only the text: px60 in from
        // the frame's left edge and px30 below its bottom.
        canvas.translate(framingRect.left + getResources().getDimension(R.dimen.px60), framingRect.bottom + getResources().getDimension(R.dimen.px30));

        sl.draw(canvas);
    }

    public void drawViewfinder() {
        resultBitmap = null;
        // Clearing the bitmap makes the mask go back to maskColor when invalidate triggers onDraw.
        invalidate();
    }


    public void drawResultBitmap(Bitmap barcode) {
        // The bitmap is kept, and onDraw uses it only to switch the mask to resultColor.
        resultBitmap = barcode;
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.clear();// nothing draws the points, so only the latest is kept
        possibleResultPoints.add(point);
    }

}
