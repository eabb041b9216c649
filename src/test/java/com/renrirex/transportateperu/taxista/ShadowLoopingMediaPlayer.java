package com.renrirex.transportateperu.taxista;

import android.media.MediaPlayer;
import android.os.SystemClock;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's MediaPlayer: Robolectric's looping playback posts each restart twice, so the posts
 * double at every loop and the main looper never idles. A device loops once per pass: one post
 * per event and time.
 */
@Implements(MediaPlayer.class)
public class ShadowLoopingMediaPlayer extends ShadowMediaPlayer {
    MediaEvent last;
    long lastAt;

    @Override
    public void postEventDelayed(MediaEvent e, long delay) {
        long at = SystemClock.uptimeMillis() + delay;
        if (e == last && at == lastAt) return;
        last = e;
        lastAt = at;
        super.postEventDelayed(e, delay);
    }

    @Override
    public void doStop() {
        last = null;
        super.doStop();
    }
}
