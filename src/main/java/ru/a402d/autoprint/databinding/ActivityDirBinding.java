/*
 * Abstract binding for the folder editor layout. The constructor looks up the seven form views
 * once from the inflated root, and subclasses implement the two setters that attach the edited
 * folder and the screen handling Save. The views stay final for the binding's life, while the
 * entity and handler can be replaced at any time.
 */
package ru.a402d.autoprint.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ru.a402d.autoprint.DirActivity;
import ru.a402d.autoprint.R;
import ru.a402d.autoprint.dao.EntityDir;

/**
 * Binding of layout activity_dir: the views of the folder editor, the edited EntityDir and the
 * handler whose onAction the Save button calls.
 */
public abstract class ActivityDirBinding extends ViewDataBinding {
    public final EditText editName;
    public final EditText editPath;
    public final SwitchCompat switchOn;
    public final CheckBox checkCloseWrite;
    public final CheckBox checkMoveTo;
    public final EditText editMask;
    public final Button btnSave;

    /**
     * Set by setEntityDir. Subclasses copy form edits into this object and pass it to the handler
     * on Save.
     */
    protected EntityDir mEntityDir;
    /**
     * The screen that a Save click reports to, set through setHandler. While it is null, a Save
     * click does nothing.
     */
    protected DirActivity mHandler;

    protected ActivityDirBinding(DataBindingComponent bindingComponent, View root) {
        // A zero count of observed fields is passed because the edited entity is a plain object.
        // Changes are picked up through view listeners, not observables.
        super(bindingComponent, root, 0);
        editName = root.findViewById(R.id.editName);
        editPath = root.findViewById(R.id.editPath);
        switchOn = root.findViewById(R.id.switchOn);
        checkCloseWrite = root.findViewById(R.id.checkCloseWrite);
        checkMoveTo = root.findViewById(R.id.checkMoveTo);
        editMask = root.findViewById(R.id.editMask);
        btnSave = root.findViewById(R.id.btnSave);
    }

    public abstract void setEntityDir(EntityDir entityDir);

    public abstract void setHandler(DirActivity handler);
}
