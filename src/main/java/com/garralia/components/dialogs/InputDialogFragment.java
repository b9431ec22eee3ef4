/*
 * Shows a text prompt in an AlertDialog and returns the trimmed input to the hosting activity
 * through OnInputListener. The factories and the setters all write into the arguments Bundle, so
 * setHint, setInputType and setText must be called after newInstance and before the dialog is
 * created; onCreateDialog then reads everything from there. OK with text calls onInput, OK with
 * blank text calls onNoInput, and the Cancel button or any other cancel goes through onCancel,
 * which also calls onNoInput.
 */
package com.garralia.components.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputDialogFragment extends MyDialogFragment {

    /**
     * Stays null when no code was given, so the listener gets null rather than 0.
     */
    private Integer code;

    public static InputDialogFragment newInstance(Integer code, int message) {
        return newInstance(code, message, null);
    }

    public static InputDialogFragment newInstance(Integer code, String message) {
        return newInstance(code, null, message);
    }

    private static InputDialogFragment newInstance(Integer code, Integer message, String strMessage) {
        InputDialogFragment fragment = new InputDialogFragment();
        Bundle args = new Bundle();
        if (code != null)
            args.putInt("code", code);
        if (message != null)
            args.putInt("title", message);
        if (strMessage != null)
            args.putString("titleStr", strMessage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The setters write to the arguments, so they only take effect if called before onCreateDialog
     * reads them.
     */
    public void setHint(int hint) {
        getArguments().putInt("hint", hint);
    }

    public void setHint(String hint) {
        getArguments().putString("hintStr", hint);
    }

    public void setInputType(int inputType) {
        getArguments().putInt("inputType", inputType);
    }

    public void setText(String text) {
        getArguments().putString("text", text);
    }

    public interface OnInputListener {
        void onInput(Integer code, String text);

        void onNoInput(Integer code);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args.containsKey("code"))
            code = args.getInt("code");
        // Unset int keys read as 0, which the checks below treat as absent; a title resource beats
        // the title string.
        int title = args.getInt("title");
        String titleStr = args.getString("titleStr");
        int hint = args.getInt("hint");
        String hintStr = args.getString("hintStr");
        int inputType = args.getInt("inputType");
        String text = args.getString("text");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (title != 0)
            builder.setTitle(title);
        else if (titleStr != null)
            builder.setTitle(titleStr);

        final EditText editText = new EditText(getActivity());
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        // 0 means no type was set; the default is text with sentences capitalised.
        if (inputType > 0)
            editText.setInputType(inputType);
        else
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setText(text);
        // The hint resource wins; otherwise hintStr is used, and a null leaves no hint.
        if (hint != 0)
            editText.setHint(hint);
        else
            editText.setHint(hintStr);
        builder.setView(editText);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (getActivity() instanceof OnInputListener) {
                    // Trimming makes input of only spaces count as none, so "  " leads to
                    // onNoInput.
                    String input = editText.getText().toString().trim();
                    if (!input.isEmpty())
                        ((OnInputListener) getActivity()).onInput(code, input);
                    else
                        ((OnInputListener) getActivity()).onNoInput(code);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling rather than dismissing runs onCancel below, which sends onNoInput.
                getDialog().cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // showSoftInput above has no effect on a view that is not shown yet, so the window asks
        // for the keyboard when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // This runs for the Cancel button and other cancels such as the back key, so leaving
        // without OK reports onNoInput.
        if (getActivity() instanceof OnInputListener)
            ((OnInputListener) getActivity()).onNoInput(code);
    }

}
