package com.evrolia.ustaz_abubeker_ahmed;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's audio output for the player's tests: it takes what the player writes at once, as Robolectric's does,
 * but plays it out at the pace of the test clock, so a song lasts its length and the player's position moves with it.
 */
@Implements(AudioTrack.class)
public class ShadowClockedAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long playingSince = -1;

    @Implementation
    @Override
    protected void play() {
        super.play();
        playingSince = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long played = playingSince < 0 ? 0 : (SystemClock.uptimeMillis() - playingSince) * track.getSampleRate() / 1000;
        return (int) Math.min(super.getPlaybackHeadPosition(), played);
    }
}
