// Stand-in for the Lechange SDK's native player window (a renderer): its view shows, as text,
// which real-time stream it plays.
package com.lechange.opensdk.media;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class LCOpenSDK_PlayWindow {

    private TextView mView;

    public void initPlayWindow(Context context, ViewGroup parent, int index) {
        mView = new TextView(context);
        parent.addView(mView);
    }

    public int playRtspReal(String token, String deviceCode, String key, int channel, int bateMode) {
        mView.setText("playing token=" + token + " device=" + deviceCode + " key=" + key + " channel=" + channel);
        return 0;
    }

    public int stopRtspReal() {
        if (mView != null) {
            mView.setText("");
        }
        return 0;
    }
}
