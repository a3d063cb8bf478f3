package com.drabelia.android.ui.jobdetail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.ui.dialog.VworkDialogFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog for editing one note's text. The result goes to the Listener, together with the note id
 * passed to newInstance.
 */
public class NoteEditorDialogFragment extends VworkDialogFragment {

    @BindView(R.id.note_editor_content)
    EditText noteContent;

    @BindView(R.id.note_editor_save)
    Button okButton;

    @BindView(R.id.note_editor_cancel)
    Button cancelButton;

    private Listener listener;

    public static NoteEditorDialogFragment newInstance(String noteId, String note) {

        Bundle args = new Bundle();
        args.putString("noteId", noteId);
        args.putString("note", note);

        NoteEditorDialogFragment f = new NoteEditorDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notes_editor_dialog, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The watcher is added before setText, so the initial text also runs it. Because that text
        // equals the "note" argument, save starts disabled.
        noteContent.addTextChangedListener((NoteEditorDialogFragment.this).new EnableSaveWhenTextIsChangedAndNonEmptyTextWatcher());

        // The text is set only on first creation. After recreation the EditText restores its own
        // content, and overwriting it would lose the user's edits.
        if (savedInstanceState == null) {
            noteContent.setText(getArguments().getString("note"));
        }

        getDialog().setTitle(R.string.note_editor_title);

        App.showSoftKeyboard(getActivity(), noteContent, true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.note_editor_save)
    public void saveNotePressed() {

        // With no listener set, the edit is dropped but the dialog still closes.
        if (listener != null) {
            listener.onNoteEdited(getArguments().getString("noteId"), noteContent.getText().toString());
        }

        dismiss();
    }

    @OnClick(R.id.note_editor_cancel)
    public void cancelPressed() {
        dismiss();
    }

    private class EnableSaveWhenTextIsChangedAndNonEmptyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Save is enabled only for non-empty text that differs from the original. With
            // original "abc", typing "abc" or "" leaves it disabled and "abd" enables it. A
            // missing "note" argument counts as "".
            okButton.setEnabled(String.valueOf(s).length() > 0 && !StringUtils.equals(String.valueOf(s), getArguments().getString("note", "")));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // NO-OP
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // NO-OP
        }

    }

    public static interface Listener {
        public void onNoteEdited(String noteId, String newNote);
    }

}
