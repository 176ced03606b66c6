/*
 * Checks the legacy home. The drawer must list the categories, and moving into a category must
 * show its gallery. A grid row built for the category at index 1 must end in a "see all" item that
 * opens that category's vertical grid.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.cisco.infinitevideo.api.Channel;
import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.VerticalGridView;
import com.welrino.template.ui.grid.GridRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class LegacyHomeTest {

    @Test
    public void theDrawerListsTheCategoriesEachShowsItsGalleryAndSeeAllOpensTheGrid() throws Exception {
        Device.getServer().setShowOption("use_native_ui_screens", 0);
        Device device = Device.start("tv");
        assertTrue(device.getText(), device.getText().contains("Featured\n> Off Road Racing\n> Shows\n> Live\n> Account\n> Search"));

        device.press("DPAD_DOWN");
        device.press("DPAD_RIGHT");
        device.press("DPAD_RIGHT");
        // After one step down and two right, the category title is followed by the text 2 | 5,
        // with Desert Sprint focused.
        assertTrue(device.getText(), device.getText().contains("  Off Road Racing\n  2 | 5\n"));
        assertTrue(device.getText(), device.getText().contains("> Desert Sprint\n"));

        // a row of the grid home ends in "see all", which opens the category's grid
        View row = new GridRow().getGridRow(device.getActivity(), Channel.getInstance().getCategorySet(false), 1, null, null);
        // Waiting for more than one item ensures the gallery has filled before its last position
        // is taken as the see-all entry.
        Platform.await(() -> ((AdapterView<?>) row.findViewById(R.id.main_grid_row_gallery)).getCount() > 1);
        AdapterView<?> gallery = row.findViewById(R.id.main_grid_row_gallery);
        // Position count - 1 is the last item, the see-all entry; a null view and id -1 are passed
        // since only the position is used to pick it.
        gallery.performItemClick(null, gallery.getCount() - 1, -1);
        device.settle();
        assertEquals(VerticalGridView.class, device.getActivity().getClass());
        assertTrue(device.getText(), device.getText().contains("Off Road Racing\n> Pro 4 Unlimited\n> Desert Sprint\n"));
    }
}
