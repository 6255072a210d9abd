/*
 * A RelativeLayout that the Weex component uses as its host view; its play method passes a channel
 * id and a container to MediaPlayOnline, which starts playback.
 */
package site.dalsania.lechange;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import site.dalsania.lechange.media.MediaPlayOnline;

public class LechangeView extends RelativeLayout {

    public LechangeView(Context context) {
        this(context, null);
    }

    public LechangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LechangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call builds a new MediaPlayOnline, so no player is kept or reused between calls; the
     * view group argument is forwarded unchanged.
     */
    public void play(String id, Context context, Activity activity, ViewGroup viewGroup) {
        System.out.println("#1");
        MediaPlayOnline lcMediaPlay = new MediaPlayOnline(id, context, activity, viewGroup);
        System.out.println("#2");

        lcMediaPlay.play("开始播放");
    }

}
