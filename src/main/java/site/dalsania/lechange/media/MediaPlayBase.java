package site.dalsania.lechange.media;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;

import site.dalsania.lechange.common.ProgressDialog;

/**
 * A player: its play window, the loading dialog shown while a stream starts, and a main-thread
 * Handler for tips.
 */
public class MediaPlayBase {

    protected Activity mActivity;
    protected LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();
    protected ProgressDialog mProgressDialog;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public MediaPlayBase(Activity activity) {
        mActivity = activity;
        mProgressDialog = new ProgressDialog(activity);
    }

    public void showLoading(String tip) {
        mProgressDialog.setStart(tip);
    }

    public void showErrorTip(int errorCode) {
        Toast.makeText(mActivity, "播放失败，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
    }
}
