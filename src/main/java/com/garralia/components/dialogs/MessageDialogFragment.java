/*
 * Shows a message in an AlertDialog with one neutral button and, if the hosting activity
 * implements OnMessageDismissListener, tells it when that button is pressed. The public overloads
 * cover the mixes of resource id and text for title and message; all feed one private factory that
 * stores only non-null values under the KEY_ constants. onCreateDialog reads them back and, for
 * each of title, message and button, prefers the resource id, then the text, then for the button
 * alone the platform OK string.
 */
package com.garralia.components.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class MessageDialogFragment extends MyDialogFragment {

    /**
     * Argument keys shared by the factory and onCreateDialog; a resource id and its text form use
     * separate keys, so both can be stored.
     */
    private static String KEY_CODE = "code",
            KEY_TITLE = "title",
            KEY_TITLE_STR = "titleStr",
            KEY_MSG = "message",
            KEY_MSG_STR = "messageStr",
            KEY_BTN = "button",
            KEY_BTN_STR = "buttonStr";

    public static MessageDialogFragment newInstance(Integer code, int message) {
        return newInstance(code, null, null, message, null, null, null);
    }

    public static MessageDialogFragment newInstance(Integer code, CharSequence message) {
        return newInstance(code, null, null, null, message, null, null);
    }

    public static MessageDialogFragment newInstance(Integer code, int title, int message) {
        return newInstance(code, title, null, message, null, null, null);
    }

    public static MessageDialogFragment newInstance(Integer code, int title, CharSequence message) {
        return newInstance(code, title, null, null, message, null, null);
    }

    public static MessageDialogFragment newInstance(Integer code, CharSequence title, int message) {
        return newInstance(code, null, title, message, null, null, null);
    }

    public static MessageDialogFragment newInstance(Integer code, CharSequence title, CharSequence message) {
        return newInstance(code, null, title, null, message, null, null);
    }

    /**
     * The only overload that sets a custom button label; passing null for any of the boxed ids
     * leaves that key out.
     */
    public static MessageDialogFragment newInstance(Integer code, Integer title, Integer message, Integer button) {
        return newInstance(code, title, null, message, null, button, null);
    }

    private static MessageDialogFragment newInstance(Integer code, Integer title, CharSequence titleString, Integer message, CharSequence messageString, Integer button, CharSequence buttonString) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();

        if (code != null)
            args.putInt(KEY_CODE, code);
        if (title != null)
            args.putInt(KEY_TITLE, title);
        if (titleString != null)
            args.putCharSequence(KEY_TITLE_STR, titleString);
        if (message != null)
            args.putInt(KEY_MSG, message);
        if (messageString != null)
            args.putCharSequence(KEY_MSG_STR, messageString);
        if (button != null)
            args.putInt(KEY_BTN, button);
        if (buttonString != null)
            args.putCharSequence(KEY_BTN_STR, buttonString);

        fragment.setArguments(args);
        return fragment;
    }

    public interface OnMessageDismissListener {
        void onDismiss(Integer code);
    }

    /**
     * An int, so without a stored code the listener receives 0, not null.
     */
    private int code;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args.containsKey(KEY_CODE))
            code = args.getInt(KEY_CODE);
        // Missing int keys read as 0, which means unset, so a resource id of 0 can't be passed
        // through these keys.
        int title = args.getInt(KEY_TITLE),
                message = args.getInt(KEY_MSG),
                btnTxt =  args.getInt(KEY_BTN);
        CharSequence titleStr = args.getCharSequence(KEY_TITLE_STR),
                messageStr = args.getCharSequence(KEY_MSG_STR),
                btnTxtStr = args.getCharSequence(KEY_BTN_STR);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // If both title forms were stored the resource id wins; with neither, the dialog has no
        // title.
        if (title != 0)
            builder.setTitle(title);
        else if (titleStr != null)
            builder.setTitle(titleStr);

        if (message != 0)
            builder.setMessage(message);
        else if (messageStr != null)
            builder.setMessage(messageStr);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the button reports; a cancel such as the back key calls nothing here.
                if (getActivity() instanceof OnMessageDismissListener)
                    ((OnMessageDismissListener) getActivity()).onDismiss(code);
            }
        };

        // For example, newInstance(code, title, message, null) stores no button key, so the button
        // reads OK.
        if (btnTxt != 0)
            builder.setNeutralButton(btnTxt, onClickListener);
        else if (btnTxtStr != null)
            builder.setNeutralButton(btnTxtStr, onClickListener);
        else
            builder.setNeutralButton(android.R.string.ok, onClickListener);
        return builder.create();
    }
}
