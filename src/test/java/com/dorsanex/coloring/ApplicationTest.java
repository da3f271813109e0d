/*
 * Robolectric tests of ColoringApplication. The first test checks that the publish service's share
 * notification leads to the community page on the web, or in the Facebook app depending on the
 * app's version. The second checks that the app's settings and counters are written to the
 * SharedPreferences file named after the package. Both tests use the application instance that
 * Robolectric creates.
 */
package com.dorsanex.coloring;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    private final ColoringApplication app = (ColoringApplication) RuntimeEnvironment.getApplication();

    @Test
    public void shareNotificationOpensCommunityPage() throws Exception {
        // Runs the looper and the clock briefly, so any work posted while the app starts has
        // finished before notifications are read.
        AppHost.run(50);
        PublishService service = app.getPublishService();
        service.showShareNotification(true);
        service.showShareNotification(false);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Success and then failure leave a single notification with the failure title, so both
        // calls must post under the same notification id.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.share_fail), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // getSavedIntent recovers the intent held inside the notification's PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.facebook.com/Example-Community-" + PublishService.FACEBOOK_PAGE_ID,
                open.getDataString());
        // The page is opened from a notification rather than an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With the Facebook app installed the page opens in it; old versions by page id.
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // Version 3002850 is the lowest one expected to get the facewebmodal link; 3002849 one
        // below it must fall back to the page-id link.
        fb.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(fb);
        assertTrue(service.buildFacebookIntent(app).getDataString().startsWith("fb://facewebmodal/f?href=https://"));
        fb.versionCode = 3002849;
        // Installing the same package name again replaces the stored info, so the second check
        // sees the lower version.
        shadowOf(app.getPackageManager()).installPackage(fb);
        assertEquals("fb://page/" + PublishService.FACEBOOK_PAGE_ID, service.buildFacebookIntent(app).getDataString());
    }

    @Test
    public void settingsPersistInPreferences() {
        // Defaults on a fresh install: the colour tip is on, and the comment and like prompts are
        // off.
        assertTrue(app.isShowColorTipView());
        assertFalse(app.isShowComment() || app.isShowLikeOnFb());
        assertNull(app.getAccessToken());

        app.setShowColorTipView(false);
        app.setShowComment(true);
        app.setShowLikeOnFb(true);
        app.setAccessToken("token");
        app.putInt("count", 3);
        // The settings are read straight from the private preferences file named after the
        // package, to show that they were written there.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("show_color_tip_view", true));
        assertTrue(prefs.getBoolean("show_comment", false));
        assertTrue(prefs.getBoolean("show_like_on_fb", false));
        assertEquals("token", prefs.getString("access_token", null));
        assertEquals(3, app.getIntOrZero("count"));
        assertFalse(app.isShowColorTipView());
    }
}
