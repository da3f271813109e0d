package com.dorsanex.coloring.home;

import static com.dorsanex.coloring.home.HomeTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorsanex.coloring.AppHost;
import com.dorsanex.coloring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Asserts before returning, so a wrong count or a visible progress bar fails here;
     * findViewHolderForAdapterPosition needs the list laid out, which AppHost.run(100) provides.
     */
    private static View row(MoreActivity more, int count) {
        RecyclerView list = more.findViewById(R.id.recyclerView);
        assertEquals(count, list.getAdapter().getItemCount());
        assertEquals(View.GONE, more.findViewById(R.id.progress_bar).getVisibility());
        AppHost.run(100);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void builtInListOpensStorePage() {
        View row = row(AppHost.start(MoreActivity.class, null), 2);
        assertEquals("Mandalas Coloring", ((TextView) row.findViewById(R.id.patchTextView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.patchDownloadBtn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.openView).getVisibility());
        row.performClick();
        Intent store = next();
        assertEquals("market://details?id=com.example.mandalas.coloring", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Without a store app the tap does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.performClick();
        assertNull(next());
    }

    @Test
    public void onlineListOpensInstalledApp() {
        // The preferences are written before the activity starts so that its list holds only this
        // entry; the package is this app's own, so it counts as installed.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE)
                .edit().putString("recommend_app", "[{\"name\":\"Installed\",\"packageName\":\"com.dorsanex.coloring\"}]")
                .commit();
        View row = row(AppHost.start(MoreActivity.class, null), 1);
        assertEquals("Installed", ((TextView) row.findViewById(R.id.patchTextView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.openView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.patchDownloadBtn).getVisibility());
        row.performClick();
        Intent open = next();
        // Launching this app's own package resolves to its LauncherActivity.
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
        // the other app starts in its own task
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, open.getFlags());
    }
}
