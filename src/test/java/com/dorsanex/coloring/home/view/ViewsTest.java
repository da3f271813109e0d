/*
 * Robolectric tests for custom views driven directly, without an activity: a radio group whose
 * buttons sit in nested rows, a colour grid, drawer layouts, a draggable undo button, and views
 * checked by their drawn pixels. Helpers send synthetic touch events, give a view an exact size
 * through measure and layout, and render a view into a bitmap to read one pixel. Listeners append
 * to got, so each test compares the order of callbacks.
 */
package com.dorsanex.coloring.home.view;

import static android.view.MotionEvent.*;
import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dorsanex.coloring.R;
import com.dorsanex.coloring.coloring.UndoDragView;
import com.dorsanex.ui.ColorBallView;
import com.dorsanex.ui.FilterRadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final List<Integer> got = new ArrayList<>();

    /**
     * Events carry time 0 and no meta state; the return value says whether the view consumed the
     * event.
     */
    static boolean touch(View v, int action, float x, float y) {
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A tap is a down and an up at the same point, with no move in between.
     */
    static void tap(View v, float x, float y) {
        touch(v, ACTION_DOWN, x, y);
        touch(v, ACTION_UP, x, y);
    }

    /**
     * EXACTLY specs force the size whatever the layout params say, and layout at the origin keeps
     * coordinates local.
     */
    static void place(View v, int w, int h) {
        v.measure(makeMeasureSpec(w, EXACTLY), makeMeasureSpec(h, EXACTLY));
        v.layout(0, 0, w, h);
    }

    static int pixel(View v, int x, int y) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        v.draw(new Canvas(b)); // FilterRadioButton sets its background while drawing
        return b.getPixel(x, y);
    }

    RadioButton radio() {
        RadioButton r = new RadioButton(ctx);
        // Unique ids let the group and the assertions tell the three buttons apart.
        r.setId(View.generateViewId());
        return r;
    }

    @Test
    public void radioGroupLayoutChecksOneButtonAcrossNestedRows() {
        RadioGroupLayout group = new RadioGroupLayout(ctx);
        RadioButton r1 = radio(), r2 = radio(), r3 = radio();
        LinearLayout row = new LinearLayout(ctx);
        // r3 sits inside a LinearLayout rather than directly in the group, so the group must find
        // buttons in nested rows.
        row.addView(r3);
        group.addView(r1);
        group.addView(r2);
        group.addView(row);
        group.setOnCheckedChangeListener((g, id) -> got.add(id));
        tap(r2, 1, 1);
        tap(r3, 1, 1);
        assertTrue(r3.isChecked());
        assertFalse(r2.isChecked());
        assertEquals(r3.getId(), group.getCheckedRadioButtonId());
        tap(r1, 1, 1);
        assertFalse(r3.isChecked());
        // The listener fires once per tap with the newly checked id, in tap order.
        assertEquals(List.of(r2.getId(), r3.getId(), r1.getId()), got);
        group.check(r2.getId());
        assertTrue(r2.isChecked() && !r1.isChecked());
        assertEquals(r2.getId(), group.getCheckedRadioButtonId());
        group.clearCheck();
        assertFalse(r2.isChecked());
        assertEquals(-1, group.getCheckedRadioButtonId());
    }

    @Test
    public void colorGridViewHitsItsCellsAndReportsTaps() {
        ColorGridView grid = new ColorGridView(ctx);
        int[] colors = new int[11];
        // Colours 0xff000000 to 0xff00000a, so each cell's colour gives its index.
        for (int i = 0; i < colors.length; i++) colors[i] = 0xff000000 + i;
        grid.setColors(colors);
        // -2 means no cell at that point.
        assertEquals(-2, grid.colorAt(70, 20)); // no size yet
        // 400x800, spacing 16: cells 80x82; rows of 3 (shifted half a cell) and 4 alternate.
        place(grid, 400, 800);
        // Row 0 holds colours 0-2, row 1 holds 3-6, row 2 holds 7-9 and row 3 starts at 10; (20,
        // 20) falls in row 0's half-cell shift, and (120, 320) is row 3's second cell, index 11,
        // past the 11 colours.
        assertEquals(colors[0], grid.colorAt(70, 20));
        assertEquals(colors[3], grid.colorAt(20, 120));
        assertEquals(colors[10], grid.colorAt(20, 320));
        assertEquals(-2, grid.colorAt(20, 20));
        assertEquals(-2, grid.colorAt(120, 320)); // the 12th cell: no colour
        grid.setOnColorClickListener((v, color) -> got.add(color));
        tap(grid, 100, 50);
        touch(grid, ACTION_DOWN, 100, 50);
        // A 30 px shift between down and up is not a tap, so only colours[0] from the first tap is
        // recorded.
        touch(grid, ACTION_UP, 130, 50); // moved: not a tap
        assertEquals(List.of(colors[0]), got);
    }

    @Test
    public void drawerLayoutsAndTheirTouches() {
        DrawerInterceptLayout drawer = new DrawerInterceptLayout(ctx);
        DrawerAwareLinearLayout content = new DrawerAwareLinearLayout(ctx);
        drawer.addView(content, new LayoutParams(-1, -1));
        drawer.addView(new View(ctx), new DrawerLayout.LayoutParams(100, -1, Gravity.RIGHT));
        MotionEvent down = MotionEvent.obtain(0, 0, ACTION_DOWN, 5, 5, 0);
        // With the drawer closed, the content does not intercept a down.
        assertFalse(content.onInterceptTouchEvent(down));
        // Locked open: the drawer layout lets touches through and the content takes them.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.RIGHT);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        assertFalse(drawer.onInterceptTouchEvent(down));
        assertTrue(content.onInterceptTouchEvent(down));
        // Open: a vertical swipe on the content keeps it, a tap closes it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        touch(content, ACTION_DOWN, 5, 5);
        touch(content, ACTION_UP, 5, 100);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        tap(content, 5, 5);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void undoDragViewKeepsTheButtonInsideItsPadding() {
        View undo = new View(ctx);
        undo.setId(R.id.undoBtn);
        // The subclass adds the child with id R.id.undoBtn and then calls onFinishInflate, as
        // inflation would after adding children.
        UndoDragView layout = new UndoDragView(ctx) {
            {
                addView(undo, 100, 100);
                onFinishInflate();
            }
        };
        layout.setPadding(20, 20, 20, 20);
        place(layout, 300, 400);
        touch(layout, ACTION_DOWN, 50, 50);
        touch(layout, ACTION_MOVE, 1050, 1050);
        // A drag far past the corner clamps to the padded area: left 300 - 20 - 100 = 180, top 400
        // - 20 - 100 = 280.
        assertEquals(List.of(180, 280), List.of(undo.getLeft(), undo.getTop()));
        touch(layout, ACTION_MOVE, -1000, -1000);
        // A drag far the other way stops at the padding, 20 and 20.
        assertEquals(List.of(20, 20), List.of(undo.getLeft(), undo.getTop()));
    }

    @Test
    public void drawnViews() {
        RefreshImageView image = new RefreshImageView(ctx);
        image.setRefreshCallback(v -> got.add(1));
        // The callback runs on invalidate, here exactly once.
        image.invalidate();
        assertEquals(List.of(1), got);

        FilterRadioButton filter = new FilterRadioButton(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.filterFillColor, "#ff00ff00").build());
        place(filter, 60, 40);
        // The centre pixel shows the filterFillColor attribute, while the pixel 3 px from the top
        // shows the border.
        assertEquals(Color.GREEN, pixel(filter, 30, 20));
        assertEquals(0xff9e9e9e, pixel(filter, 30, 3)); // filter_border_color_normal
        filter.setChecked(true);
        assertEquals(0xffff4081, pixel(filter, 30, 3)); // filter_border_color_selected

        android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mainColor, "#ff0000ff").addAttribute(R.attr.ballSize, "20").build();
        assertEquals(Color.BLUE, new ColorBallView(ctx, attrs).getMainColor()); // as inflated
        // The three-argument constructor must read the same attributes as the two-argument one.
        ColorBallView ball = new ColorBallView(ctx, attrs, 0);
        assertEquals(Color.BLUE, ball.getMainColor());
        place(ball, 40, 40);
        assertEquals(Color.BLUE, pixel(ball, 20, 20));
        // Pixel (1, 1) lies outside the drawn ball and stays transparent.
        assertEquals(0, pixel(ball, 1, 1));
        ball.setSelected(true); // the check mark: white on a strong colour, grey on a pale one
        assertEquals(Color.WHITE, pixel(ball, 20, 20));
        ball.setMainColor(0xfff0f0f0);
        assertEquals(Color.GRAY, pixel(ball, 20, 20));
    }
}
