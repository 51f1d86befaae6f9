/*
 * Shows an alert that back or outside taps cannot dismiss, with one confirm button that starts the
 * given intent, or only closes the dialog when the intent is null.
 */
package net.solsaro.android.talos.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class Dialog {

    public static void showDialog(final Context context, String message, final Intent intent){
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", (intent != null ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // If the target activity is already in the task, the activities above it
                        // are closed so it comes to the top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                } : null))
                .create()
                .show();
    }
}
