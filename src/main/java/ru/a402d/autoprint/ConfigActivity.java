/*
 * Settings screen that lists the monitored directories, lets the user add or edit them, and
 * switches the auto-print service on or off. A single-thread executor reads the directory rows
 * from the database and posts them to the main thread, which resizes the list and updates the
 * adapter. Adding a directory chains two result launchers: a directory picker first, then the edit
 * screen. An OK result from the edit screen refreshes the list and, if auto-print is on, sends the
 * restart intent. Each resume checks that the RawBT package is installed and that storage
 * permission is granted; if either check fails, the switch is disabled, the add button is hidden
 * and auto-print is turned off in the settings.
 */
package ru.a402d.autoprint;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.a402d.autoprint.adapters.DirAdapter;
import ru.a402d.autoprint.dao.AppDatabase;
import ru.a402d.autoprint.dao.EntityDir;
import ru.a402d.autoprint.dao.ModelDir;
import ru.a402d.autoprint.dirselect.DirectorySelectionActivity;

public class ConfigActivity extends AppCompatActivity {

    /**
     * One worker thread keeps database reads off the UI thread and runs them in the order they are
     * submitted; it is shut down in onDestroy.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Carries results from the executor back to the main thread, because views may only be changed
     * there.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    DirAdapter mAdapter;
    ListView dirsView;

    Button addBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        setSupportActionBar(findViewById(R.id.toolbar));
        CollapsingToolbarLayout toolBarLayout = findViewById(R.id.toolbar_layout);

        toolBarLayout.setTitle("AutoPrint for RawBT");
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        TextView v = findViewById(R.id.textAppVersion);
        v.setText(String.format("App version %s", BuildConfig.VERSION_NAME));
        AppSettings s = new AppSettings(this);

        SwitchCompat serviceRun = findViewById(R.id.serviceRun);
        serviceRun.setChecked(s.isServiceAutoPrint());
        // The click flips the stored setting instead of reading the switch's checked state, then
        // sends the restart intent so the service sees the new value whichever way it went.
        serviceRun.setOnClickListener(v1 -> {
            s.setServiceAutoPrint(!s.isServiceAutoPrint());
            restartServices();
        });

        // Both launchers must be registered during onCreate. The picker returns the chosen path in
        // the RESULT_SELECTED_DIR extra.
        readActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // There are no request codes
                            Intent data = result.getData();
                            EntityDir newDir = null;
                            if (data != null) {
                                newDir = new EntityDir();
                                // An id of -1 marks a directory that is not yet stored;
                                // DirActivity uses it to fill in defaults and to insert rather
                                // than update.
                                newDir.id = -1L;
                                newDir.path = data.getStringExtra(DirectorySelectionActivity.RESULT_SELECTED_DIR);
                                // If the extra is missing the path is null, so the edit screen is
                                // not opened.
                                if (newDir.path != null) {
                                    Intent intent = new Intent(ConfigActivity.this, DirActivity.class);
                                    intent.putExtra("EntityDir", newDir);
                                    editActivityResultLauncher.launch(intent);
                                }
                            }
                        }
                    }
                });


        editActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // There are no request codes
                            Intent data = result.getData();
                            // DirActivity always returns RESULT_OK with a non-null empty Intent
                            // after a save or delete, so this branch runs for both.
                            if (data != null) {
                                refreshList();
                                if (s.isServiceAutoPrint()) {
                                    restartServices();
                                }
                            }
                        }
                    }
                });

        addBtn = findViewById(R.id.btnAdd);
        addBtn.setOnClickListener(v1 -> {
            Intent intent = new Intent(ConfigActivity.this, DirectorySelectionActivity.class);
            readActivityResultLauncher.launch(intent);
        });

        findViewById(R.id.goPermissions).setOnClickListener(v1 -> {
            startActivity(new Intent(this, PermissionsActivity.class));
        });


        mAdapter = new DirAdapter(this);
        dirsView = findViewById(R.id.monitoring_dirs);
        dirsView.setAdapter(mAdapter);

        // The position indexes the adapter's current list, so the stored row with its real id is
        // passed and DirActivity will update it.
        dirsView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(ConfigActivity.this, DirActivity.class);
            intent.putExtra("EntityDir", mAdapter.getEntity(position));
            editActivityResultLauncher.launch(intent);
        });

        // This runs only on first creation and not when the activity is recreated, for example
        // after rotation, so the service is not restarted on every configuration change.
        if ((null == savedInstanceState) && s.isServiceAutoPrint()) {
            restartServices();
        }
    }

    /**
     * The read callback uses editActivityResultLauncher, which is assigned later in onCreate but
     * before any result can arrive.
     */
    private ActivityResultLauncher<Intent> readActivityResultLauncher;
    private ActivityResultLauncher<Intent> editActivityResultLauncher;

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();

        // enabled starts as whether the RawBT package is installed, and is then cleared if storage
        // permission is missing.
        boolean enabled = isPackageInstalled();
        if (enabled) {
            findViewById(R.id.textNoMainApp).setVisibility(View.GONE);
        } else {
            findViewById(R.id.textNoMainApp).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.textPermnotGrand).setVisibility(View.GONE);
        // Runtime permission checks exist only from API 23 (M); on older versions this check is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                enabled = false;
                findViewById(R.id.textPermnotGrand).setVisibility(View.VISIBLE);
            }
        }

        if (enabled) {
            findViewById(R.id.serviceRun).setEnabled(true);
            addBtn.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.serviceRun).setEnabled(false);
            addBtn.setVisibility(View.GONE);
            // Saving false here means a later onCreate will not restart the service, and the
            // switch shows off the next time it is set up.
            new AppSettings(this).setServiceAutoPrint(false);
        }
    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private void refreshList() {
        executor.execute(() -> {
            AppDatabase db = App.getDatabase();
            Objects.requireNonNull(db);
            ModelDir dirDao = db.dirDao();
            List<EntityDir> dirs = dirDao.getAll();
            // If getAll returns null, the list keeps its current contents.
            if (null == dirs) return;
            handler.post(() -> {
                // Any exception raised while updating the views is discarded, and the list stays
                // as far as it got.
                try {

                    ViewGroup.LayoutParams params = dirsView.getLayoutParams();

                    final int row_height_dpi = 64;
                    // Converts 64 dp per row into pixels so the list is tall enough to show every
                    // row. For example, 3 rows at 480 dpi give 3*64*480/160 = 576 px. All
                    // multiplications happen before the single integer division.
                    params.height = dirs.size() * row_height_dpi * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
                    dirsView.setLayoutParams(params);
                    mAdapter.setDirs(dirs);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            });
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, the same as the home button.
        finish();
    }

    /**
     * Sends REBOOT_ACTION to AutoPrintService. From API 26 (O) it uses startForegroundService,
     * which requires the service to call startForeground soon after it starts.
     */
    void restartServices() {
        Log.d("aaa", "restart send");
        Intent intent = new Intent(ConfigActivity.this, AutoPrintService.class);
        intent.setAction(AutoPrintService.REBOOT_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Asks PackageManager for the package info of ru.a402d.rawbtprinter with no extra flags; a
     * NameNotFoundException means the package is not installed.
     */
    private boolean isPackageInstalled() {
        PackageManager pm = getPackageManager();

        try {
            pm.getPackageInfo("ru.a402d.rawbtprinter", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
