/*
 * Wraps a platform AlertDialog in a chained builder. build must be called first, because
 * setMessage, setPositiveButton and show all use the dialog it creates.
 */
package com.quanonia.wchathelper.Ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message with one button. The button runs its listener and closes the dialog.
 */
public class CustomAlertDialog {
    private Context context;
    private AlertDialog dialog;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog build() {
        dialog = new AlertDialog.Builder(context).create();
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        dialog.setMessage(message);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // dialog.getButton(which) turns the button code the platform passes into the
                // button view that the caller's View listener expects.
                listener.onClick(dialog.getButton(which));
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
