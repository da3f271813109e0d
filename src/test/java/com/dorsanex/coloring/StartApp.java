package com.dorsanex.coloring;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the app as Android would and writes a PNG of the screen it
 * shows, to the path in the system property "screen" (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity screen = AppHost.launch();
        // Picasso delivers the covers from its own threads.
        ViewGroup covers = screen.findViewById(R.id.list);
        AppHost.await(() -> covers.getChildCount() > 0
                && ((ImageView) covers.getChildAt(0)).getDrawable() != null);
        // and fades them in
        AppHost.run(500);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screen", "target/screen.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(screen.getClass().getSimpleName() + " written to " + out.getAbsolutePath());
    }
}
