/*
 * Hand-wired binding for the folder editor. The constructor attaches listeners that copy every
 * text or check change into whichever EntityDir is currently attached. setEntityDir detaches the
 * entity, fills the form, then reattaches it. A Save click gives the handler the very object the
 * listeners have been writing to, not a copy.
 */
package ru.a402d.autoprint.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;

import ru.a402d.autoprint.DirActivity;
import ru.a402d.autoprint.dao.EntityDir;
import ru.a402d.autoprint.generated.callback.OnClickListener;

/**
 * Shows the EntityDir in the form and writes each edit back into that same object (two-way).
 * Save calls handler.onAction(entityDir).
 */
public class ActivityDirBindingImpl extends ActivityDirBinding implements OnClickListener.Listener {
    private final View.OnClickListener mCallback1;

    /**
     * Listener wiring happens once, here. Anything set up later only changes which entity and
     * handler these listeners use.
     */
    public ActivityDirBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        mCallback1 = new OnClickListener(this, 1);
        btnSave.setOnClickListener(mCallback1);
        onText(editName, 1);
        onText(editPath, 2);
        onText(editMask, 3);
        // Each check listener writes straight into the attached entity. While no entity is
        // attached, toggles are dropped.
        switchOn.setOnCheckedChangeListener((v, checked) -> {
            if (mEntityDir != null) mEntityDir.on_off = checked;
        });
        checkCloseWrite.setOnCheckedChangeListener((v, checked) -> {
            if (mEntityDir != null) mEntityDir.eventCloseWrite = checked;
        });
        checkMoveTo.setOnCheckedChangeListener((v, checked) -> {
            if (mEntityDir != null) mEntityDir.eventMoveTo = checked;
        });
    }

    /**
     * The field code picks the entity member: 1 is name, 2 is path, and any other value is the
     * start-with mask. The copy runs after each edit, so the entity always holds the full current
     * text.
     */
    private void onText(EditText view, int field) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while no entity is attached are dropped. This includes the setText
                // calls setEntityDir makes while filling the form.
                if (mEntityDir == null) return;
                if (field == 1) mEntityDir.name = s.toString();
                else if (field == 2) mEntityDir.path = s.toString();
                else mEntityDir.maskStartWith = s.toString();
            }
        });
    }

    @Override
    public void setEntityDir(EntityDir entityDir) {
        // Views are filled before the entity is attached, so filling them writes nothing back.
        mEntityDir = null;
        if (entityDir != null) {
            editName.setText(entityDir.name);
            editPath.setText(entityDir.path);
            switchOn.setChecked(entityDir.on_off);
            checkCloseWrite.setChecked(entityDir.eventCloseWrite);
            checkMoveTo.setChecked(entityDir.eventMoveTo);
            editMask.setText(entityDir.maskStartWith);
        }
        // A null entity is accepted. The form keeps its earlier contents, and later edits go
        // nowhere until another entity is set.
        mEntityDir = entityDir;
    }

    @Override
    public void setHandler(DirActivity handler) {
        mHandler = handler;
    }

    /**
     * sourceId is not checked, since Save is the only view given mCallback1. With no handler set,
     * the click has no effect.
     */
    @Override
    public void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        if (mHandler != null) {
            mHandler.onAction(mEntityDir);
        }
    }
}
