/*
 * Robolectric tests for ConfigActivity, the main screen. They prepare the print app, storage
 * permission, the auto-print setting and stored folders through Host, launch the screen, and
 * settle its executor. They then check the header, the service switch, the Add button, the two
 * warning texts, and the folder rows. Started services are read to confirm the reboot action goes
 * to AutoPrintService when the setting changes or is on at creation.
 */
package ru.a402d.autoprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Settles the screen's executor so the folder list loaded there is in the adapter before the
     * asserts.
     */
    private ConfigActivity launch() throws Exception {
        ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class).setup();
        Host.settle(controller.get().executor);
        return controller.get();
    }

    @Test
    public void mainScreenShowsVersionSwitchAndWatchedFolders() throws Exception {
        Host.installPrintApp();
        Host.grantStorage();
        Host.store("/sdcard/Scan", true);
        Host.store("/sdcard/Old", false);
        ConfigActivity activity = launch();

        assertEquals("AutoPrint for RawBT", ((CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout)).getTitle());
        assertEquals("App version 1.0.1", ((TextView) activity.findViewById(R.id.textAppVersion)).getText().toString());
        assertTrue(activity.findViewById(R.id.serviceRun).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAdd).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textNoMainApp).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textPermnotGrand).getVisibility());

        ListView list = activity.findViewById(R.id.monitoring_dirs);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        TextView name = row.findViewById(R.id.dirItem_name);
        assertEquals("Old", name.getText().toString());
        // The name of a switched-off folder is drawn in gray, and that of an active folder in
        // color_important.
        assertEquals(activity.getColor(R.color.gray), name.getCurrentTextColor());
        assertEquals("/sdcard/Old", ((TextView) row.findViewById(R.id.dirItem_path)).getText().toString());
        TextView onName = list.getAdapter().getView(0, null, list).findViewById(R.id.dirItem_name);
        assertEquals(activity.getColor(R.color.color_important), onName.getCurrentTextColor());
    }

    /**
     * Each switch click stores the new setting and sends the reboot action.
     */
    @Test
    public void switchStoresSettingAndRestartsService() throws Exception {
        Host.installPrintApp();
        Host.grantStorage();
        ConfigActivity activity = launch();
        SwitchCompat serviceRun = activity.findViewById(R.id.serviceRun);

        serviceRun.performClick();
        assertTrue(serviceRun.isChecked());
        assertTrue(new AppSettings(activity).isServiceAutoPrint());
        Intent sent = shadowOf(Host.app()).getNextStartedService();
        assertEquals(AutoPrintService.class.getName(), sent.getComponent().getClassName());
        assertEquals(AutoPrintService.REBOOT_ACTION, sent.getAction());

        // Turning the switch off also sends the reboot action. The service tests show that the
        // service stops when the setting is off.
        serviceRun.performClick();
        assertFalse(new AppSettings(activity).isServiceAutoPrint());
        assertEquals(AutoPrintService.REBOOT_ACTION, shadowOf(Host.app()).getNextStartedService().getAction());
    }

    @Test
    public void firstCreationWithSettingOnRestartsService() throws Exception {
        Host.installPrintApp();
        Host.grantStorage();
        new AppSettings(Host.app()).setServiceAutoPrint(true);
        launch();
        assertEquals(AutoPrintService.REBOOT_ACTION, shadowOf(Host.app()).getNextStartedService().getAction());
    }

    /** The given warning shows, the other doesn't; the switch is disabled, Add hidden, the setting off. */
    private static void assertLockedWith(ConfigActivity activity, int shown, int hidden) {
        assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        assertEquals(View.GONE, activity.findViewById(hidden).getVisibility());
        assertFalse(activity.findViewById(R.id.serviceRun).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.btnAdd).getVisibility());
        assertFalse(new AppSettings(Host.app()).isServiceAutoPrint());
    }

    /**
     * Each missing prerequisite locks the screen and turns a stored on setting off. The setting is
     * switched on again before the second launch, so that case is checked on its own.
     */
    @Test
    public void missingPrintAppOrPermissionDisablesAndTurnsSettingOff() throws Exception {
        Host.grantStorage();
        new AppSettings(Host.app()).setServiceAutoPrint(true);
        assertLockedWith(launch(), R.id.textNoMainApp, R.id.textPermnotGrand);

        // The second case has the print app installed but storage denied.
        Host.installPrintApp();
        shadowOf(Host.app()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        new AppSettings(Host.app()).setServiceAutoPrint(true);
        assertLockedWith(launch(), R.id.textPermnotGrand, R.id.textNoMainApp);
    }

    /**
     * The warning's button opens PermissionsActivity, which requests storage reading and finishes
     * on the answer. Resuming the main screen rereads the grant and unlocks it.
     */
    @Test
    public void permissionsScreenAsksForStorageAndMainScreenFollowsAnswer() throws Exception {
        Host.installPrintApp();
        ActivityController<ConfigActivity> main = Robolectric.buildActivity(ConfigActivity.class).setup();
        Host.settle(main.get().executor);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.textPermnotGrand).getVisibility());

        main.get().findViewById(R.id.goPermissions).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), opened.getComponent().getClassName());
        // Setup runs onCreate with no saved state, so the request is launched.
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, opened).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                shadowOf(permissions).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        Host.grantStorage();
        // The grant is set on the shadow first, because delivering the answer alone does not
        // change what permission checks return.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(permissions.isFinishing());

        // Pause then resume makes onResume run again, which rereads the permission.
        main.pause().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.textPermnotGrand).getVisibility());
        assertTrue(main.get().findViewById(R.id.serviceRun).isEnabled());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.btnAdd).getVisibility());
    }
}
