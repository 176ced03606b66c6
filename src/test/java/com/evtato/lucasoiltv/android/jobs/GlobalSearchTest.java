package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.cisco.infinitevideo.internal.utils.SystemUtils;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
import com.evtato.lucasoiltv.android.common.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Android TV's global search asks the app for suggestions; a picked one opens that video's details. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class GlobalSearchTest {

    @Test
    public void suggestionsComeFromTheServerAndAPickedOneOpensItsDetails() throws Exception {
        Device device = Device.start("tv");
        Application app = RuntimeEnvironment.getApplication();
        // the images shown have reached the app's cache (coming back to an empty cache, the app restarts itself)
        device.await(() -> !SystemUtils.isEmptyCache(app));
        // Going to the launcher leaves the app in the background when the system search queries
        // it.
        device.press("HOME");

        // the system reads the searchable activity's configuration and queries its suggestion provider
        SearchableInfo searchable = SearchableInfo.getActivityMetaData(app, app.getPackageManager().getActivityInfo(
                new ComponentName(app, SplashActivity.class), PackageManager.GET_META_DATA), 0);
        // The configuration is read from SplashActivity's meta-data, and it must opt into global
        // search or the system would never ask.
        assertTrue(searchable.shouldIncludeInGlobalSearch());
        // The query "garage" must match exactly one video.
        Cursor cursor = ((SearchManager) app.getSystemService(Context.SEARCH_SERVICE)).getSuggestions(searchable, "garage");
        // the rows cross to the system's process in a window
        CursorWindow rows = new CursorWindow("suggestions");
        // Fills from row 0. Only the window is read from here on.
        DatabaseUtils.cursorFillWindow(cursor, 0, rows);
        assertEquals(1, rows.getNumRows());
        // Column indexes come from the cursor, since the window has no column names.
        assertEquals("Inside the Garage", rows.getString(0, cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        // the picked suggestion: the configured action, on the configured data and the row's data id
        String id = rows.getString(0, cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
        // The id is URI-encoded so a space or a slash in it stays within one path segment.
        Intent intent = new Intent(searchable.getSuggestIntentAction(), Uri.parse(searchable.getSuggestIntentData() + "/" + Uri.encode(id)));
        ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        app.startActivity(intent.setClassName(target.packageName, target.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        // The picked row's data id must open the details of video 104.
        assertEquals(104, Platform.getDetailsClip(device.getActivity()).getId());
    }
}
