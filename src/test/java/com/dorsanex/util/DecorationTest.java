/*
 * Checks the item offsets that grid decorations produce by laying out a real RecyclerView under
 * Robolectric and reading back each child's decoration insets. The offsets helper builds the list,
 * adds the given decorations in order, and lays the list out once. It then returns one left, top,
 * right, bottom list per child, and the test compares chosen positions against expected values.
 */
package com.dorsanex.util;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecorationTest {
    /** Left, top, right, bottom offsets of each item of a 3-column grid of 7. */
    static List<List<Integer>> offsets(RecyclerView.ItemDecoration... decorations) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        GridLayoutManager grid = new GridLayoutManager(list.getContext(), 3);
        list.setLayoutManager(grid);
        for (RecyclerView.ItemDecoration d : decorations) list.addItemDecoration(d);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View v = new View(parent.getContext());
                // Width -1 is MATCH_PARENT, so each item fills its cell; at 20 px high, the 3 rows
                // needed for 7 items fit well inside 600 px.
                v.setLayoutParams(new RecyclerView.LayoutParams(-1, 20));
                return new RecyclerView.ViewHolder(v) {};
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 7;
            }
        });
        // Both measure and layout must run before insets can be read; the fixed 300 by 600 size
        // lets every item be attached, so the child count equals the item count.
        list.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(600, EXACTLY));
        list.layout(0, 0, 300, 600);
        List<List<Integer>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            // The layout manager reports each side as the sum over all added decorations, so
            // stacked decorations show as one total per side.
            out.add(List.of(grid.getLeftDecorationWidth(c), grid.getTopDecorationHeight(c),
                    grid.getRightDecorationWidth(c), grid.getBottomDecorationHeight(c)));
        }
        return out;
    }

    @Test
    public void gridSpacingWithAndWithoutEdgesAndTopSpacing() {
        // Spacing 5 rounds to 3 a side, 6 at the edges: top row and outer columns; never the bottom.
        List<List<Integer>> edge = offsets(new GridSpacingDecoration(3, 5, true));
        assertEquals(7, edge.size());
        // Position 0 is the top-left corner, position 1 the top middle and position 2 the
        // top-right corner; position 6 sits alone in the third row, in the left column.
        assertEquals(List.of(6, 6, 3, 3), edge.get(0));
        assertEquals(List.of(3, 6, 3, 3), edge.get(1));
        assertEquals(List.of(3, 6, 6, 3), edge.get(2));
        assertEquals(List.of(6, 3, 3, 3), edge.get(6));
        // Without edges the first item gets only the inner offset on every side; the next check
        // uses position 4, the centre of the middle row, so its top of 10 is 3 plus the added 7.
        assertEquals(List.of(3, 3, 3, 3), offsets(new GridSpacingDecoration(3, 5, false)).get(0));
        // A top spacing adds to every item's top only.
        assertEquals(List.of(3, 10, 3, 3), offsets(new GridSpacingDecoration(3, 5, false),
                new TopSpacingDecoration(7)).get(4));
    }
}
