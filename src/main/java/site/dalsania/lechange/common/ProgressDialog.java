/*
 * A loading dialog whose content is a spinner and a tip text side by side. setStart sets the tip
 * and then shows the dialog; setStop dismisses it.
 */
package site.dalsania.lechange.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinner and a tip.
 */
public class ProgressDialog extends Dialog {

    private final TextView mTip;

    public ProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new ProgressBar(context));
        mTip = new TextView(context);
        layout.addView(mTip);
        setContentView(layout);
    }

    public void setStart(String tip) {
        mTip.setText(tip);
        show();
    }

    public void setStop() {
        dismiss();
    }
}
