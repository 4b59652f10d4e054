/*
 * Robolectric tests for adding, editing, validating and deleting watched folders in the folder
 * editor. The flow is driven as on a phone: the main screen starts the browser or editor for a
 * result, and the test builds that activity from the started intent and clicks through it. The
 * test then hands the activity's result back to the main screen with receiveResult. Database reads
 * and writes go through Host on its worker thread. Host.settle runs each screen's executor and the
 * main looper, so saves and list reloads finish before the asserts.
 */
package ru.a402d.autoprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import ru.a402d.autoprint.dao.EntityDir;
import ru.a402d.autoprint.dirselect.DirectorySelectionActivity;

@RunWith(RobolectricTestRunner.class)
public class DirEditorTest {

    /**
     * The main screen in its unlocked state, with the print app installed, storage granted, and
     * its first load settled.
     */
    private static ConfigActivity mainScreen() throws Exception {
        Host.installPrintApp();
        Host.grantStorage();
        ConfigActivity main = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        Host.settle(main.executor);
        return main;
    }

    /**
     * Opens the editor the way the main screen does, with the folder passed as the EntityDir
     * extra.
     */
    private static DirActivity editorFor(EntityDir dir) {
        Intent intent = new Intent(Host.app(), DirActivity.class).putExtra("EntityDir", dir);
        return Robolectric.buildActivity(DirActivity.class, intent).setup().get();
    }

    /**
     * A fresh entry with id -1 and only a path set. The editor supplies the other defaults, and
     * saving it inserts a row.
     */
    private static EntityDir newEntry(String path) {
        EntityDir dir = new EntityDir();
        dir.id = -1L;
        dir.path = path;
        return dir;
    }

    /** Save, then the editor's result handed back to the main screen. */
    private static void save(ConfigActivity main, Intent opened, DirActivity editor) throws Exception {
        editor.findViewById(R.id.btnSave).performClick();
        Host.settle(editor.executor);
        // Checks that Save passed validation, since a refused save leaves the editor open.
        assertTrue(editor.isFinishing());
        // Results do not travel between activities by themselves here, so the editor's result code
        // and intent are delivered to the main screen by hand.
        shadowOf(main).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Host.settle(main.executor);
    }

    /**
     * Builds a fresh row view from the adapter and reads its name, without depending on what is
     * laid out on screen.
     */
    private static String rowName(ConfigActivity main, int position) {
        ListView list = main.findViewById(R.id.monitoring_dirs);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.dirItem_name)).getText().toString();
    }

    /**
     * Full add flow: Add opens the browser, the first row enters Scans, and confirm returns that
     * path. The main screen then opens the editor with defaults. Save stores the folder with the
     * switch and both events on and an empty mask, lists it, and restarts the service with the
     * reboot action.
     */
    @Test
    public void addChosenFolderOpensEditorWithDefaultsAndSaveStoresIt() throws Exception {
        File scans = new File(Environment.getExternalStorageDirectory(), "Scans");
        assertTrue(scans.mkdirs());
        new AppSettings(Host.app()).setServiceAutoPrint(true);
        ConfigActivity main = mainScreen();
        // Starts from the first load are discarded, so the final check sees the start that follows
        // Save.
        shadowOf(Host.app()).clearStartedServices();

        main.findViewById(R.id.btnAdd).performClick();
        Intent browse = shadowOf(main).getNextStartedActivityForResult().intent;
        DirectorySelectionActivity browser = Robolectric.buildActivity(DirectorySelectionActivity.class, browse).setup().get();
        shadowOf((ListView) browser.findViewById(R.id.directoryList)).performItemClick(0);
        shadowOf(browser).clickMenuItem(R.id.dir_select_confirm);
        shadowOf(main).receiveResult(browse, Activity.RESULT_OK, shadowOf(browser).getResultIntent());

        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        DirActivity editor = Robolectric.buildActivity(DirActivity.class, opened).setup().get();
        // A folder not yet stored gets no menu item with id 1, the item used for deleting in
        // deleteAsksThenRemovesTheRow.
        assertNull(shadowOf(editor).getOptionsMenu().findItem(1));
        assertEquals("Scans", ((EditText) editor.findViewById(R.id.editName)).getText().toString());
        assertEquals(scans.getAbsolutePath(), ((EditText) editor.findViewById(R.id.editPath)).getText().toString());
        assertTrue(((CheckBox) editor.findViewById(R.id.checkCloseWrite)).isChecked());
        assertTrue(((CheckBox) editor.findViewById(R.id.checkMoveTo)).isChecked());
        save(main, opened, editor);

        List<EntityDir> stored = Host.storedDirs();
        assertEquals(1, stored.size());
        assertEquals(scans.getAbsolutePath(), stored.get(0).path);
        assertTrue(stored.get(0).on_off && stored.get(0).eventCloseWrite && stored.get(0).eventMoveTo);
        // The mask is stored as an empty string, not null.
        assertEquals("", stored.get(0).maskStartWith);
        assertEquals("Scans", rowName(main, 0));
        assertEquals(AutoPrintService.REBOOT_ACTION, shadowOf(Host.app()).getNextStartedService().getAction());
    }

    /**
     * The name is taken from the last path segment, Bills for Download/Bills, and this folder
     * under Download starts with the move event unchecked. The relative path Scans, which is no
     * existing folder, gets the name New Folder.
     */
    @Test
    public void newEntryDefaultsFollowThePath() {
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download/Bills");
        assertTrue(downloads.mkdirs());
        DirActivity editor = editorFor(newEntry(downloads.getAbsolutePath()));
        assertEquals("Bills", ((EditText) editor.findViewById(R.id.editName)).getText().toString());
        assertFalse(((CheckBox) editor.findViewById(R.id.checkMoveTo)).isChecked());
        assertEquals("New Folder", ((EditText) editorFor(newEntry("Scans")).findViewById(R.id.editName)).getText().toString());
    }

    /**
     * Tapping a stored row opens the editor on it. The changes to name, mask and move event are
     * saved onto that same row, and the list shows the new name.
     */
    @Test
    public void tapOnRowEditsTheStoredFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Scans");
        assertTrue(folder.mkdirs());
        Host.store(folder.getAbsolutePath(), true);
        ConfigActivity main = mainScreen();

        shadowOf((ListView) main.findViewById(R.id.monitoring_dirs)).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        DirActivity editor = Robolectric.buildActivity(DirActivity.class, opened).setup().get();
        assertEquals("Scans", ((EditText) editor.findViewById(R.id.editName)).getText().toString());
        ((EditText) editor.findViewById(R.id.editName)).setText("Invoices");
        ((EditText) editor.findViewById(R.id.editMask)).setText("inv_");
        ((CheckBox) editor.findViewById(R.id.checkMoveTo)).setChecked(false);
        save(main, opened, editor);

        EntityDir stored = Host.storedDirs().get(0);
        assertEquals("Invoices", stored.name);
        assertEquals("inv_", stored.maskStartWith);
        assertFalse(stored.eventMoveTo);
        assertEquals("Invoices", rowName(main, 0));
    }

    /**
     * A path that is not an existing folder shows the wrong_path toast, keeps the editor open, and
     * stores nothing.
     */
    @Test
    public void pathThatIsNoFolderStoresNothing() throws Exception {
        DirActivity editor = editorFor(newEntry("/no/such/folder"));
        editor.findViewById(R.id.btnSave).performClick();
        Host.settle(editor.executor);
        assertEquals(editor.getString(R.string.wrong_path), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(Host.storedDirs().isEmpty());
    }

    /**
     * With both events unchecked, the folder is still stored, but switched off.
     */
    @Test
    public void neitherEventStoresTheFolderSwitchedOff() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Scans");
        assertTrue(folder.mkdirs());
        DirActivity editor = editorFor(newEntry(folder.getAbsolutePath()));
        ((CheckBox) editor.findViewById(R.id.checkCloseWrite)).setChecked(false);
        ((CheckBox) editor.findViewById(R.id.checkMoveTo)).setChecked(false);
        editor.findViewById(R.id.btnSave).performClick();
        Host.settle(editor.executor);
        assertFalse(Host.storedDirs().get(0).on_off);
    }

    /**
     * Saving a new entry whose path is already stored is refused with a toast and leaves a single
     * row.
     */
    @Test
    public void samePathTwiceIsRefused() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Scans");
        assertTrue(folder.mkdirs());
        Host.store(folder.getAbsolutePath(), true);
        DirActivity editor = editorFor(newEntry(folder.getAbsolutePath()));
        editor.findViewById(R.id.btnSave).performClick();
        Host.settle(editor.executor);
        assertEquals("Path already observed", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(1, Host.storedDirs().size());
    }

    /**
     * Deletion does not check the path, so it works although /sdcard/Scans was never created. Menu
     * item 1 only opens the confirmation dialog. The row stays until the positive button is
     * pressed, and then the editor finishes.
     */
    @Test
    public void deleteAsksThenRemovesTheRow() throws Exception {
        EntityDir stored = Host.store("/sdcard/Scans", true);
        DirActivity editor = editorFor(stored);
        shadowOf(editor).clickMenuItem(1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.confirm_delete_title), shadowOf(dialog).getTitle().toString());
        assertEquals(1, Host.storedDirs().size());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(editor.executor);
        assertTrue(editor.isFinishing());
        assertTrue(Host.storedDirs().isEmpty());
    }
}
