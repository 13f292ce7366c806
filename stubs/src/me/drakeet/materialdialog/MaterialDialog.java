// Stand-in for me.drakeet.materialdialog.MaterialDialog (not served): hands on to android.app.AlertDialog.
package me.drakeet.materialdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Collects title, message and a positive button on a platform AlertDialog builder, creating and
 * showing the dialog only when show is called.
 */
public class MaterialDialog {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public MaterialDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public MaterialDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public MaterialDialog setPositiveButton(CharSequence text, final View.OnClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                listener.onClick(dialog.getButton(which));
            }
        });
        return this;
    }

    public void show() {
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
