/*
 * Wraps an AlertDialog.Builder bound to the given context; show builds a dialog from it, titles it
 * "MyDialog" and displays it.
 */
package site.dalsania.lechange.common;

import android.app.AlertDialog;
import android.content.Context;

public class MyDialog {

    Context mContext;
    AlertDialog.Builder mBuilder;
    AlertDialog mAlertDialog;

    MyDialog(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(mContext);
    }

    void show(){
        // Each call builds a fresh dialog and replaces the stored reference.
        mAlertDialog = mBuilder.create();
        mAlertDialog.setTitle("MyDialog");
        mAlertDialog.show();
    }
}
