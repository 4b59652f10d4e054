/*
 * Edit screen for one monitored directory. It receives an EntityDir as a serializable extra and
 * binds it to the activity_dir layout, with this activity as the handler. An id of -1 means a new
 * directory: defaults are derived from the path before binding, saving inserts a row, and the
 * delete menu item is not offered. Saves and deletes run on a single-thread executor and then set
 * RESULT_OK and finish, which makes ConfigActivity refresh its list. A constraint failure on save
 * is reported with a toast posted through a main-thread Handler.
 */
package ru.a402d.autoprint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.a402d.autoprint.dao.AppDatabase;
import ru.a402d.autoprint.dao.EntityDir;
import ru.a402d.autoprint.dao.ModelDir;
import ru.a402d.autoprint.databinding.ActivityDirBinding;

public class DirActivity extends AppCompatActivity {


    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private EntityDir entityDir = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dir);

        setTitle(getString(R.string.title_observ_entity));

        ActionBar app_bar = getSupportActionBar();
        if (null != app_bar) {
            app_bar.setDisplayHomeAsUpEnabled(true);
            app_bar.setDisplayShowHomeEnabled(true);
        }
        handleIntent(getIntent());

    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item (id 1) appears only for stored rows, because new entries have id -1.
        if ((null != entityDir) && (entityDir.id > -1)) {
            menu.add(Menu.NONE, 1, 1, getString(R.string.mitem_delete));
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void handleIntent(Intent intent) {
        // An intent without the entity cannot be edited, so the screen closes at once.
        if (!intent.hasExtra("EntityDir")) {
            Toast.makeText(this, "wrong data", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        entityDir = (EntityDir) intent.getSerializableExtra("EntityDir");
        ActivityDirBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_dir);
        // For a new entry the fields are prefilled so the form opens with usable values.
        if (entityDir.id == -1) {
            if (entityDir.path == null) {
                Toast.makeText(this, "root dir not allowed", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            String[] segments = entityDir.path.split("/");
            // The last path segment becomes the name. For example, "/storage/emulated/0/Print"
            // splits into six segments, and the last one, "Print", is used. A path without a slash
            // gives a single segment and falls back to "New Folder".
            entityDir.name = ((segments.length > 1) ? segments[segments.length - 1] : "New Folder");
            entityDir.on_off = true;
            entityDir.eventCloseWrite = true;
            // Move-in events default to off when the path contains "download" in any case;
            // close-after-write defaults to on.
            entityDir.eventMoveTo = !entityDir.path.toLowerCase().contains("download");
            entityDir.maskStartWith = "";

        }

        binding.setEntityDir(entityDir);
        binding.setHandler(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Deletion happens only after the user confirms in the dialog, and it runs on the executor
        // before the screen closes.
        if (id == 1) {
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.alert)
                    .setTitle(getString(R.string.confirm_delete_title))
                    .setMessage(entityDir.name)
                    .setPositiveButton(getString(R.string.btn_yes),
                            (dialog, which) -> {

                                AppDatabase db = App.getDatabase();
                                Objects.requireNonNull(db);
                                ModelDir dirDao = db.dirDao();
                                executor.execute(() -> {
                                    dirDao.delete(entityDir);
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                });

                            })
                    .setNegativeButton(getString(R.string.btn_no), null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from the bound layout with the edited entity. Paths that are not existing directories
     * are rejected with a toast and nothing is saved.
     */
    public void onAction(EntityDir newEntity) {

        if (!(new File(newEntity.path).isDirectory())) {
            Toast.makeText(this, getString(R.string.wrong_path), Toast.LENGTH_LONG).show();
            return;
        }

        // If neither event type is selected, the entry is stored switched off because it could
        // never trigger a print.
        if (newEntity.eventMoveTo || newEntity.eventCloseWrite) {
        } else {
            newEntity.on_off = false;
        }

        Context context = this;
        // Toasts need a Looper thread, so the worker posts a message here to show the
        // duplicate-path toast on the main thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(context, "Path already observed", Toast.LENGTH_LONG).show();
            }
        };

        AppDatabase db = App.getDatabase();
        Objects.requireNonNull(db);
        ModelDir dirDao = db.dirDao();
        // Insert or update is chosen by the id of the entity received in the intent, not by
        // newEntity.
        if (entityDir.id == -1) {
            executor.execute(() -> {
                try {
                    // The id is set to 0 before the insert and put back to -1 if a constraint
                    // fails, so a later save from this screen again takes the insert branch.
                    entityDir.id = 0L;
                    dirDao.insert(newEntity);
                    setResult(RESULT_OK, new Intent());
                    finish();
                } catch (SQLiteConstraintException e) {
                    entityDir.id = -1L;
                    handler.obtainMessage(1, null).sendToTarget();
                }
            });
        } else {
            executor.execute(() -> {
                try {
                    dirDao.update(newEntity);
                    setResult(RESULT_OK, new Intent());
                    finish();
                } catch (SQLiteConstraintException e) {
                    handler.obtainMessage(1, null).sendToTarget();
                }

            });
        }
    }
}
