/*
 * Turns hardware and headset media-button broadcasts into PlayerService commands. Play, pause,
 * play/pause and the headset hook all map to one toggle action, and next and previous map to their
 * own actions. Other keys are ignored.
 */
package com.evrolia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.evrolia.ustaz_abubeker_ahmed.PlayerService;

/**
 * Receives the media buttons (PlayerService registers it with the AudioManager) and turns a press
 * into PlayerService's toggle, next or previous action.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts other than media-button ones end here.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key-down half of a press counts, so one press and release sends one command,
        // not two.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // A single headset button has no separate play or pause, so it toggles too.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                action = "action.ACTION_TOGGLE";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = "action.ACTION_NEXT";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = "action.ACTION_PREVIOUS";
                break;
            // Any other key code sends nothing.
            default:
                return;
        }
        // The command reaches the player as a service start with the chosen action.
        Intent serviceIntent = new Intent(context, PlayerService.class);
        serviceIntent.setAction(action);
        context.startService(serviceIntent);
    }
}
