/*
 * Lets the user browse the file system one folder at a time and hand a chosen folder path back to
 * the caller. The screen opens in the folder saved across recreation if it is still a readable
 * directory, and otherwise in the external storage root. Tapping a row passes that entry to
 * changeDirectory, which lists, sorts and shows the folder and records it in mSelectedDir. Back
 * moves up one level or cancels, and the confirm menu item returns mSelectedDir with RESULT_OK.
 */
package ru.a402d.autoprint.dirselect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.a402d.autoprint.R;

public class DirectorySelectionActivity extends AppCompatActivity {

    /**
     * Bundle key for the path of the listed folder, written in onSaveInstanceState and read back
     * in onCreate.
     */
    public static final String KEY_CURRENT_DIRECTORY = "CURRENT_DIRECTORY";
    /**
     * Result extra key under which onSelectDirectory returns the chosen absolute path.
     */
    public static final String RESULT_SELECTED_DIR = "selected_dir";
    static {
        // Runs once when the class loads, before any row inflates the vector folder and file
        // icons.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Path restored from saved state; it stays null on a fresh start, which makes onCreate fall
     * back to the external storage root.
     */
    String mInitialDirectory = null;
    /**
     * Folder currently shown; assigned only after a successful listing, so it never names a folder
     * that failed to open.
     */
    private File mSelectedDir;
    private DirectoryEntryAdapter mAdapter;

    void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow acts like back, moving up one folder or cancelling; with no return it
        // still reaches the confirm check and then super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.dir_select_confirm) {
            // Confirms the folder currently listed, not a tapped entry; with none listed yet there
            // is nothing to confirm.
            if (mSelectedDir != null) onSelectDirectory(mSelectedDir.getAbsolutePath());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the path to the caller under RESULT_SELECTED_DIR with RESULT_OK and closes the screen.
     */
    public void onSelectDirectory(String folder) {
        final Intent intent = new Intent();
        intent.putExtra(RESULT_SELECTED_DIR, folder);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onCancelChooser() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.confirm, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_selection);
        this.setupActionBar();

        /*мы должны сохранять состояние экрана и запоминать текущий путь*/
        if (savedInstanceState != null) {
            mInitialDirectory = savedInstanceState.getString(KEY_CURRENT_DIRECTORY);
        }

        ListView lv = findViewById(R.id.directoryList);
        mAdapter = new DirectoryEntryAdapter(this);
        lv.setAdapter(mAdapter);
        // Tapping a file rather than a folder reaches changeDirectory, which only logs, so the
        // list stays as it is.
        lv.setOnItemClickListener((p, v, pos, id) -> {
            DirectoryEntry de = (DirectoryEntry) mAdapter.getItem(pos);
            changeDirectory(de.file);
        });

        // The restored path is used only if it is non-empty and still a readable directory. For
        // example, a saved folder deleted before recreation makes the screen start at the external
        // storage root.
        changeDirectory(mInitialDirectory != null && !TextUtils.isEmpty(mInitialDirectory) && isValidFile(new File(mInitialDirectory)) ? new File(mInitialDirectory) : Environment.getExternalStorageDirectory());

    }

    /*
     * Soll der aktuelle Pfad gespeichert werden
     * wird der aktuelle Pfad in die savedInstanceState geschrieben.
     * Beim wiederherstellen des vorherigen Zustands wird aus der savedInstanceState gelesen
     * */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Before the first successful listing nothing is saved, so recreation then starts at the
        // default folder.
        if (mSelectedDir != null) {
            savedInstanceState.putString(KEY_CURRENT_DIRECTORY, mSelectedDir.getAbsolutePath());
        }
    }

    /**
     * On a null dir, a non-directory, or a folder whose listFiles returns null, this only logs and
     * keeps the previous list and mSelectedDir.
     */
    private void changeDirectory(final File dir) {
        if (dir == null) {
            debug("Could not change folder: dir was null");
        } else if (!dir.isDirectory())
            debug("Could not change folder: dir is no directory");
        else {
            // Auflisten der Dateien im neuen Ordner
            List<DirectoryEntry> lst = new ArrayList<>();
            File[] contents = dir.listFiles();
            // Überprüfen
            if (contents != null) {
                int count = 0;
                for (File f : contents) {
                    DirectoryEntry de = new DirectoryEntry();
                    de.file = f;
                    de.fileName = f.getName();
                    de.isDir = f.isDirectory();
                    lst.add(de);
                    if (f.isDirectory()) count++;
                }
                debug("counts dir:"+count);
                // Folders come first because the comparison of f2 against f1 ranks true before
                // false, and names then sort ignoring case. Folder "b", file "A.txt" and folder
                // "a" therefore order as a, b, A.txt.
                Collections.sort(lst, (f1, f2) -> {
                    int fd = Boolean.compare(f2.isDir, f1.isDir);
                    if (fd == 0) {
                        return f1.fileName.compareToIgnoreCase(f2.fileName);
                    } else {
                        return fd;
                    }
                });
                // Set only here, after the listing succeeds, so confirm and saved state always
                // match what is shown.
                mSelectedDir = dir;
                setTitle(dir.getName());
                mAdapter.setDirectoryEntries(lst);
                // setDirectoryEntries only swaps the reference, so the ListView redraws only after
                // this notify.
                mAdapter.notifyDataSetChanged();
                debug("Changed directory to %s", dir.getAbsolutePath());
            } else
                debug("Could not change folder: contents of dir were null");

        }
    }

    @Override
    public void onBackPressed() {
        File parent = null;
        // Cancels when nothing is listed yet, at a root with no parent, or when the parent is
        // unreadable. The assignment inside the condition captures parent for the step up below.
        if ((mSelectedDir == null) || ((parent = mSelectedDir.getParentFile()) == null) || !isValidFile(parent)) {
            onCancelChooser();
            return;
        }
        changeDirectory(parent);
    }

    private static void debug(String message, Object... args) {
        // Formats the message with args in String.format style and logs it at debug level under a
        // fixed tag.
        Log.d("OTLADKA DIR SELECT", String.format(message, args));
    }

    private boolean isValidFile(File file) {
        // Used for the restored start folder and for the parent on back; a folder that exists but
        // cannot be read counts as invalid here.
        return (file != null) && (file.isDirectory()) && (file.canRead());
    }

    /**
     * Backs the list with the sorted entries supplied by changeDirectory, and each row's position
     * doubles as its id.
     */
    static class DirectoryEntryAdapter extends BaseAdapter {

        private final LayoutInflater lInflater;
        private List<DirectoryEntry> mDirectoryEntries = new ArrayList<>();

        public DirectoryEntryAdapter(Context context) {
            lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mDirectoryEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return mDirectoryEntries.get(position);
        }

        /**
         * Keeps the caller's list without copying it; the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void setDirectoryEntries(List<DirectoryEntry> directoryEntries) {
            mDirectoryEntries = directoryEntries;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // используем созданные, но не используемые view
            // Recycled rows are reused, so both branches below must set typeface, color and icon,
            // or an old entry's style would remain.
            if (view == null) view = lInflater.inflate(R.layout.dir_select_item, viewGroup, false);
            DirectoryEntry de = (DirectoryEntry) getItem(i);
            TextView textView = view.findViewById(R.id.text);
            //Добавление картинки
            if (de.isDir) {
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextColor(view.getResources().getColor(R.color.color_important));
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        AppCompatResources.getDrawable(view.getContext(),R.drawable.ic_folder_open_black_24dp),
                        null, null, null);
            } else {
                textView.setTypeface(null, Typeface.NORMAL);
                textView.setTextColor(view.getResources().getColor(R.color.gray));
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        AppCompatResources.getDrawable(view.getContext(),R.drawable.ic_not_dir),
                        null, null, null);
            }
            textView.setText(de.fileName);
            return view;
        }
    }

    /**
     * One list row, holding the file, the name shown, and whether it was a folder when the listing
     * was taken.
     */
    public static class DirectoryEntry {
        public File file;
        public String fileName;
        public boolean isDir;
    }

}
