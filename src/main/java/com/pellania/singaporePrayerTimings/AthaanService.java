/*
 * Plays one notification sound per start request, then stops itself. onStartCommand reads the
 * "waqthname" extra, releases any player left from an earlier start and passes the name to
 * playAthaan. playAthaan picks a raw sound from that name and the "athaanType" value in the
 * "settings" preferences, the same value the Settings screen saves. When playback completes the
 * service calls stopSelf, and onDestroy then stops and releases the player. Binding is not
 * supported, so the service is only ever started.
 */
package com.pellania.singaporePrayerTimings;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import app.prayer.timing.PreferenceHelper;

public class AthaanService extends Service {
    MediaPlayer mediaPlayer;

    /**
     * The system creates services through a public no-argument constructor, so this one has to
     * stay.
     */
    public AthaanService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // Stops playback if the service is destroyed while a sound is still playing, and frees the
        // player.
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String waqthName= intent.getStringExtra("waqthname");
        // A sound still playing from an earlier start is stopped and freed before the new one.
        if(mediaPlayer!=null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playAthaan(waqthName);
        // With START_NOT_STICKY, if the system kills the service mid-sound it is not recreated
        // until another start request arrives, so a cut-off sound is not replayed.
        return START_NOT_STICKY;
    }



    private void playAthaan(String waqthName) {
        String athType = PreferenceHelper.getStringPref(AthaanService.this, "settings", "athaanType");

        // "sunrise" plays the wake sound under every type handled here. "subhu" plays the fajr
        // sound under Haram Shareef, Hafil Thowheed and Hafil Hasan, but the type's usual sound
        // under Alert Sound, Beep Sound and Thakbeer. For example, type "Hafil Hasan" gives fajr
        // for "subhu", wake for "sunrise" and hasan for any other name.
        if(!athType.equals("Thakbeer")){
            if (athType.equals("Haram Shareef")) {
                if(!waqthName.equals("subhu")){
                    if(waqthName.equals("sunrise")){
                        mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.wake);
                    }else{
                        mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.adhan);
                    }

                }else{
                    mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.fajr);
                }

            } else if (athType.equals("Alert Sound")) {
                if(waqthName.equals("sunrise")){
                    mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.wake);
                }else {
                    mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.notification);
                }
            } else if (athType.equals("Beep Sound")) {
                if(waqthName.equals("sunrise")){
                    mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.wake);
                }else{
                    mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.beep);
                }

            } else if (athType.equals("Hafil Thowheed")) {
                if(!waqthName.equals("subhu")){
                    if(waqthName.equals("sunrise")){
                        mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.wake);
                    }
                    else{
                        mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.thawheed);
                    }

                }else{
                    mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.fajr);
                }
            } else if (athType.equals("Hafil Hasan")) {
                if(!waqthName.equals("subhu")){
                    if(waqthName.equals("sunrise")){
                        mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.wake);
                    }else {
                        mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.hasan);
                    }
                }else {
                    mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.fajr);
                }
            }
        }else{
            if(waqthName.equals("sunrise")){
                mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.wake);
            }
            else{
                mediaPlayer = MediaPlayer.create(AthaanService.this, R.raw.thakbeer);
            }

        }



        // The player is null if no branch matched or if MediaPlayer.create could not prepare the
        // resource. The service stops itself once the sound has played.
        if(mediaPlayer!=null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // stopSelf leads to onDestroy, which releases this player; because of
                    // START_NOT_STICKY nothing restarts the service afterwards.
                    stopSelf();
                }
            });
            mediaPlayer.start();
        }


    }
}
