/*
 * Robolectric tests for the folder browser. They create files under the emulated external storage
 * root, open DirectorySelectionActivity, and read the names held by its list adapter. They check
 * listing order, entering folders, the shown folder surviving recreation, back handling, and the
 * selected_dir result.
 */
package ru.a402d.autoprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.a402d.autoprint.dirselect.DirectorySelectionActivity;
import ru.a402d.autoprint.dirselect.DirectorySelectionActivity.DirectoryEntry;

@RunWith(RobolectricTestRunner.class)
public class DirectorySelectionTest {

    /**
     * Reads names from the adapter's items rather than from row views, so only the model and its
     * order are checked.
     */
    private static List<String> shown(Activity activity) {
        ListView list = activity.findViewById(R.id.directoryList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((DirectoryEntry) list.getAdapter().getItem(i)).fileName);
        }
        return names;
    }

    @Test
    public void browsesOpensGoesBackAndReturnsShownFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File scans = new File(root, "Scans");
        assertTrue(new File(scans, "inbox").mkdirs());
        assertTrue(new File(root, "notes.txt").createNewFile());
        ActivityController<DirectorySelectionActivity> controller =
                Robolectric.buildActivity(DirectorySelectionActivity.class).setup();
        DirectorySelectionActivity activity = controller.get();
        // The folder Scans is listed before the file notes.txt.
        assertEquals(List.of("Scans", "notes.txt"), shown(activity));

        ListView list = activity.findViewById(R.id.directoryList);
        // Tapping a file, notes.txt at index 1, leaves the listing unchanged.
        shadowOf(list).performItemClick(1);
        assertEquals(List.of("Scans", "notes.txt"), shown(activity));
        shadowOf(list).performItemClick(0);
        assertEquals(List.of("inbox"), shown(activity));
        assertEquals("Scans", activity.getTitle().toString());

        // The shown folder survives recreation.
        controller.recreate();
        activity = controller.get();
        assertEquals(List.of("inbox"), shown(activity));

        // Below the root, back goes up to the parent instead of finishing. Confirm then returns
        // the folder shown at that moment, the storage root.
        activity.onBackPressed();
        assertEquals(List.of("Scans", "notes.txt"), shown(activity));
        shadowOf(activity).clickMenuItem(R.id.dir_select_confirm);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(root.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("selected_dir"));
    }

    @Test
    public void foldersComeFirstThenNamesIgnoringCase() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        for (String dir : new String[]{"b", "Zeta"}) assertTrue(new File(root, dir).mkdir());
        for (String file : new String[]{"c.txt", "A.txt", "a0.pdf"}) assertTrue(new File(root, file).createNewFile());
        DirectorySelectionActivity activity = Robolectric.buildActivity(DirectorySelectionActivity.class).setup().get();
        // Folders come before files, and names compare ignoring case within each group. For
        // example, a.txt sorts before a0.pdf because the dot sorts before the digit zero.
        assertEquals(List.of("b", "Zeta", "A.txt", "a0.pdf", "c.txt"), shown(activity));
    }

    /**
     * Starting at / through the saved state key, back has no parent to go to, so the screen
     * finishes with RESULT_CANCELED.
     */
    @Test
    public void backAtTheTopCancels() {
        Bundle saved = new Bundle();
        saved.putString(DirectorySelectionActivity.KEY_CURRENT_DIRECTORY, "/");
        DirectorySelectionActivity activity = Robolectric.buildActivity(DirectorySelectionActivity.class)
                .setup(saved).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void confirmWithNoListedFolderReturnsNothing() {
        File root = Environment.getExternalStorageDirectory();
        // The storage root is removed so nothing is listed. Confirm then does nothing and the
        // screen stays open.
        assertTrue(!root.exists() || root.delete());
        DirectorySelectionActivity activity = Robolectric.buildActivity(DirectorySelectionActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.dir_select_confirm);
        assertFalse(activity.isFinishing());
    }
}
