/*
 * Plays the alarm tone, or the default ringtone when no alarm tone is set, in a loop on the alarm
 * stream after raising that stream to its maximum volume. onCreate publishes the running instance
 * in mService so other code can reach stopAlert(). onStartCommand builds a player only when none
 * exists, and stopAlert() releases it and stops the service.
 */
package com.app.findmymobile;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

/**
 * Plays the alarm sound in a loop on the alarm stream at full volume, so a phone on silent rings,
 * until stopAlert().
 */
public class PlayerService extends Service {

    public static PlayerService mService;
    MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        mService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null player means nothing is playing yet, so a repeated start request while the sound
        // plays does not stack a second sound.
        if (mediaPlayer == null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
            // getActualDefaultRingtoneUri returns null when no alarm tone is set, and the default
            // ringtone URI is used in its place.
            if (sound == null) {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            mediaPlayer = new MediaPlayer();
            // Any exception from setting the source, preparing or starting is printed and
            // swallowed, and the player object is kept in mediaPlayer.
            try {
                mediaPlayer.setDataSource(this, sound);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until another
        // start request arrives.
        return START_NOT_STICKY;
    }

    /**
     * Stops and releases the sound and stops the service; a second call does nothing.
     */
    public void stopAlert() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
