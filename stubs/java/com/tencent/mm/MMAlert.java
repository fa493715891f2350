// Stand-in for MMAlert from the WeChat SDK's sample code (not served anywhere): a dialog that lists
// the items under a title and tells the listener which one was picked.
package com.tencent.mm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MMAlert {

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    /** exit, when given, is the text of a button that only closes the dialog. */
    public static void showAlert(Context context, String title, String[] items, String exit,
            final OnAlertSelectId listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(which);
                    }
                });
        if (exit != null) {
            builder.setNegativeButton(exit, null);
        }
        builder.show();
    }
}
