package com.dorsanex.coloring;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.dorsanex.coloring.library.BookLibrary;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric creates this in place of ColoringApplication. It does the host's part that Android
 * does on a phone: each test is a fresh process (BookLibrary's singleton starts empty), and the
 * bind in onCreate is answered with PublishService's binder.
 */
public class TestColoringApplication extends ColoringApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(BookLibrary.class, "instance", null);
        PublishService service = Robolectric.setupService(PublishService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, PublishService.class), service.onBind(null));
        super.onCreate();
    }
}
