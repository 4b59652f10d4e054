/*
 * Launches the app's launcher activity under Robolectric after Host.installPrintApp, runs every
 * service that launch queued, then prints the main screen as text. Control runs from the package
 * manager's launch intent to the built activity, whose executor goes to Host.settle, then to each
 * queued service in turn, whose executor goes there too, and only then are the views read.
 */
package ru.a402d.autoprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not one of the tests: runs the app in Robolectric as a phone would, with the print
 * service app installed, and prints the main screen. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host.installPrintApp();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        // The launcher class comes from the launch intent's component by name; the cast to
        // ConfigActivity on the next line throws if the launcher is another activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ConfigActivity main = (ConfigActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        Host.settle(main.executor);
        // The queue is polled again after each service, so a service started while an earlier one
        // settles is also run; the loop ends when the queue returns null.
        for (Intent started; (started = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            // Flags 0 and start id 1 are passed to the service's start command.
            AutoPrintService running = (AutoPrintService) Robolectric.buildService(service, started).create().startCommand(0, 1).get();
            Host.settle(running.executor);
        }

        SwitchCompat serviceRun = main.findViewById(R.id.serviceRun);
        System.out.println("== " + ((CollapsingToolbarLayout) main.findViewById(R.id.toolbar_layout)).getTitle());
        System.out.println(((TextView) main.findViewById(R.id.textAppVersion)).getText());
        for (int id : new int[]{R.id.textNoMainApp, R.id.textPermnotGrand}) {
            TextView warning = main.findViewById(id);
            if (warning.getVisibility() == View.VISIBLE) System.out.println("! " + warning.getText());
        }
        // A checked, enabled switch prints "[x] label"; an unchecked, disabled one prints "[ ]
        // label (disabled)".
        System.out.println("[" + (serviceRun.isChecked() ? "x" : " ") + "] " + serviceRun.getText()
                + (serviceRun.isEnabled() ? "" : " (disabled)"));
        ListView dirs = main.findViewById(R.id.monitoring_dirs);
        ListAdapter rows = dirs.getAdapter();
        System.out.println("Watched folders: " + rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row view for each index.
            View row = rows.getView(i, null, dirs);
            System.out.println("  " + ((TextView) row.findViewById(R.id.dirItem_name)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.dirItem_path)).getText());
        }
        // Buttons print in angle brackets, and only when visible.
        for (int id : new int[]{R.id.btnAdd, R.id.goPermissions}) {
            TextView button = main.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) System.out.println("<" + button.getText() + ">");
        }
    }
}
