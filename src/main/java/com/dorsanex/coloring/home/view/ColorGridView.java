/*
 * Draws up to 28 colour swatches in a staggered grid and reports which swatch a tap lands on.
 * colorAt and onDraw repeat the same cell geometry, so a change to the layout math must be made in
 * both. onDraw shrinks each cell to a centred square card, while colorAt hit-tests the whole cell.
 * onTouchEvent records the down point and, on lift, passes a short, still touch to colorAt and
 * then to the registered OnColorClickListener. setColors does not redraw by itself.
 */
package com.dorsanex.coloring.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorsanex.coloring.R;
import com.dorsanex.util.DensityUtil;

public class ColorGridView extends View {
    /**
     * Only the first 28 entries are laid out; null draws nothing and makes every hit test miss.
     */
    private int[] colors;
    private Paint paint;
    private int spacing = 0;
    private Bitmap cardBackground;
    private Bitmap cardForeground;
    private float downX;
    private float downY;
    /**
     * Sum of the pressed-state duration and the tap timeout; a touch held this long or longer is
     * not a tap.
     */
    private int tapTimeout;
    private int touchSlop;
    private OnColorClickListener colorClickListener;

    public ColorGridView(Context context) {
        super(context);
        init(context);
    }

    public ColorGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Returns the colour under (x, y), or -2 when the view has no size,
     * colors is null, or the point hits no cell.
     */
    public int colorAt(float x, float y) {
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            // 计算
            int cellW = (w - (4 + 1) * spacing) / 4;
            int cellH = (h - (8 + 1) * spacing) / 8;
            for (int i = 0; colors != null && i < colors.length && i < 28; i++) {
                // Every seven indexes fill a pair of rows: positions 0-2 go on an even row and 3-6
                // on the next odd row, so index 10 (group 1, position 3) lands on row 3, column 0.
                int row = i / 7 * 2 + (i % 7 < 3 ? 0 : 1);
                int column = i % 7 < 3 ? i % 7 : i % 7 - 3;
                int left, top;
                if (row % 2 ==  0) {
                    // 偶数行向右偏移1/2格子
                    left = (int) ((0.5 + column) * cellW + (column + 1.5) * spacing);
                    top = row * cellH + (row + 1) * spacing;
                } else {

                    left = (column + 1) * spacing + column * cellW;
                    top = row * cellH + (row + 1) * spacing;
                }
                RectF rectF = new RectF(left, top, left + cellW, top + cellH);
                if (rectF.contains(x, y)) {
                    return colors[i];
                }
            }
            return -2;
        }
        return -2;
    }

    public void init(Context context) {
        paint = new Paint();
        spacing = DensityUtil.dip2px(context, 16.0F);
        BitmapDrawable background = (BitmapDrawable) context.getResources().getDrawable(R.drawable.color_card_background);
        cardBackground = background.getBitmap();
        BitmapDrawable foreground = (BitmapDrawable) context.getResources().getDrawable(R.drawable.color_card_foreground);
        cardForeground = foreground.getBitmap();
        tapTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration
                .getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int[] getColors() {
        return colors;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            // The offscreen layer lets the SRC_IN fill below blend only with the cards drawn in
            // this layer, not with whatever lies under the view; restore composites it back.
            canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
            // 计算
            int cellW = (w - (4 + 1) * spacing) / 4;
            int cellH = (h - (8 + 1) * spacing) / 8;
            // Cards are square, so the shorter cell side wins and the slack is split evenly on
            // both sides.
            int cellSize = Math.min(cellW, cellH);
            // centre the square card inside the cell
            int offsetX = (cellW - cellSize) / 2;
            int offsetY = (cellH - cellSize) / 2;
            for (int i = 0; colors != null && i < colors.length && i < 28; i++) {
                int row = i / 7 * 2 + (i % 7 < 3 ? 0 : 1);
                int column = i % 7 < 3 ? i % 7 : i % 7 - 3;
                int left, top;
                if (row % 2 ==  0) {
                    // 偶数行向右偏移1/2格子
                    left = (int) ((0.5 + column) * cellW + (column + 1.5) * spacing);
                    top = row * cellH + (row + 1) * spacing;
                } else {

                    left = (column + 1) * spacing + column * cellW;
                    top = row * cellH + (row + 1) * spacing;
                }
                RectF rectF = new RectF(left + offsetX, top + offsetY, left + offsetX + cellSize, top + offsetY + cellSize);
                // 绘制背景
                canvas.drawBitmap(cardBackground, null, rectF, null);
                // 绘制颜色
                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colors[i]);
                // SRC_IN keeps the colour only where the card background is opaque, so the swatch
                // takes the background bitmap's shape.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawRect(rectF, paint);
                // 绘制前景
                canvas.drawBitmap(cardForeground, null, rectF, null);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float dx =  Math.abs(x - downX);
        float dy = Math.abs(y - downY);
        switch (action){
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float interval = event.getEventTime() - event.getDownTime();
                break;
            case MotionEvent.ACTION_UP:
                interval = event.getEventTime() - event.getDownTime();
                int color = colorAt(x, y);
                // A tap must stay within the touch slop on both axes, end before tapTimeout and
                // land on a cell; anything else is ignored.
                if (!(dy <touchSlop && dx<touchSlop && interval < tapTimeout) || color == -2) {
                    // 不符合点击规则
                    break;
                } else if (colorClickListener != null) {
                    colorClickListener.onColorClick(this, color);
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true while enabled claims the gesture from ACTION_DOWN, which is what lets
        // ACTION_UP reach this view.
        return isEnabled();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setOnColorClickListener(OnColorClickListener onColorClickListener) {
        this.colorClickListener = onColorClickListener;
    }

    public interface OnColorClickListener{
        void onColorClick(View v, int color);
    }
}
