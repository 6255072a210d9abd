/*
 * Plays a live RTSP stream for one channel, looked up by id through the Business singleton when
 * the object is built, using the play window, progress dialog and handler from MediaPlayBase. play
 * stops any running stream, shows a loading tip and starts real-time playback with the current
 * token. stop halts the stream and posts an error tip only for positive codes.
 */
package site.dalsania.lechange.media;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import site.dalsania.lechange.business.Business;
import site.dalsania.lechange.business.entity.ChannelInfo;

public class MediaPlayOnline extends MediaPlayBase {
    private ChannelInfo mChannelInfo;

    public MediaPlayOnline(String channelId, Context context, Activity activity, ViewGroup parent) {
        super(activity);
        System.out.println("MediaPlayOnline");
        mChannelInfo = Business.getInstance().getChannel(channelId);
        mPlayWin.initPlayWindow(context, parent, 0);
    }

    public void play(String tip) {
        // Passing -1 stops quietly, since only positive codes show an error tip.
        stop(-1);
        if (tip != null) {
            showLoading(tip);
        } else {
            showLoading("正在加载中");
        }
        // Falls back to the device code when the channel has no encryption key
        mPlayWin.playRtspReal(
                Business.getInstance().getToken(),
                mChannelInfo.getDeviceCode(),
                (mChannelInfo.getEncryptKey() != null) ? mChannelInfo.getEncryptKey() : mChannelInfo.getDeviceCode(),
                mChannelInfo.getIndex(), 1);
    }

    public void stop(final int errorCode) {
        mProgressDialog.setStop();
        mPlayWin.stopRtspReal();
        if (null != mHandler) {
            // The error tip is posted to the handler rather than shown directly.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorCode > 0) {
                        showErrorTip(errorCode);
                    }
                }
            });
        }
    }

}
