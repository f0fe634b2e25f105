/*
 * Loads a fixed set of short effects into a SoundPool and plays them by constant id at per-sound
 * volumes, and plays one looping background track at a time through a MediaPlayer. initSounds must
 * run first: it stores the context used for music and fills two 256-entry arrays indexed by the
 * constants. One array holds pool sound ids, or raw resource ids for the music constants, and the
 * other holds volumes.
 */
package com.lanlelin.ui.vubeph;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.lanlelin.main.R;

public final class SoundManager {
	private static SoundPool soundPool;
	private static int[] soundPoolMap;
	private static float[] soundPoolVol;
	private static Context context;
    public static void initSounds(Context theContext) { 
        context = theContext;
        
        // SoundPool.Builder exists from API 21 on; older versions use the constructor. Both are
        // capped at 12 simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	soundPool =  new SoundPool.Builder().setMaxStreams(12).build();
        } else {
        	soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 100);
        }
        soundPoolMap = new int[256];
        soundPoolVol = new float[256];
        
        soundPoolMap[CLICK] = soundPool.load(context, R.raw.click, 1);
        soundPoolVol[CLICK] = 1.5f;
        soundPoolMap[COIN_ADD] = soundPool.load(context, R.raw.coinadd, 1);
        soundPoolVol[COIN_ADD] = 0.35f;
        soundPoolMap[COIN_REMOVE] = soundPool.load(context, R.raw.coinremove, 1);
        soundPoolVol[COIN_REMOVE] = 0.25f;
        soundPoolMap[LOSE] = soundPool.load(context, R.raw.lose, 1);
        soundPoolVol[LOSE] = 0.65f;
        soundPoolMap[WIN] = soundPool.load(context, R.raw.win, 1);
        soundPoolVol[WIN] = 0.7f;
        soundPoolMap[RED_CARD] = soundPool.load(context, R.raw.redcard, 1);
        soundPoolVol[RED_CARD] = 0.27f;
        soundPoolMap[TURNO] = soundPool.load(context, R.raw.turno, 1);
        soundPoolVol[TURNO] = 1.8f;
        soundPoolMap[ACCEPT] = soundPool.load(context, R.raw.accept, 1);
        soundPoolVol[ACCEPT] = 0.9f;
        soundPoolMap[CLICK2] = soundPool.load(context, R.raw.click2, 1);
        soundPoolVol[CLICK2] = 0.6f;
        soundPoolMap[BELL] = soundPool.load(context, R.raw.bell, 1);
        soundPoolVol[BELL] = 0.25f;
        
        // Music entries hold raw resource ids for MediaPlayer, not pool sound ids
        soundPoolMap[HALLOWEEN_MUSIC] = R.raw.event_halloween;
        soundPoolVol[HALLOWEEN_MUSIC] = 0.35f;
        soundPoolMap[HALLOWEEN_WITCH_DEATH] = soundPool.load(context, R.raw.event_halloween_witch_death, 1);
        soundPoolVol[HALLOWEEN_WITCH_DEATH] = 0.5f;
        
        soundPoolMap[NAVIDAD_MUSIC] = R.raw.event_christmas;
        soundPoolVol[NAVIDAD_MUSIC] = 0.8f;
        
        soundPool.play(soundPoolMap[CLICK], 0, 0, 1, -1, 1f);
        mediaPlayer = null;
    }
 
    public static void playSound(int sound) {
        // Stored volumes may exceed 1 and are scaled by 0.3 here, so CLICK plays at 1.5 * 0.3 =
        // 0.45 and TURNO at 0.54. sound must be an effect constant, not a music one, because music
        // slots hold resource ids.
        float vol = soundPoolVol[sound];
        soundPool.play(soundPoolMap[sound], 0.3f * vol, 0.3f * vol, 1, 0, 1f);
    }
    
    public static final int CLICK = 0;
    public static final int COIN_ADD = 1;
    public static final int COIN_REMOVE = 2;
    public static final int LOSE = 3;
    public static final int WIN = 4;
    public static final int RED_CARD = 5;
    public static final int TURNO = 6;
    public static final int ACCEPT = 7;
    public static final int CLICK2 = 8;
    public static final int BELL = 9;
    public static final int HALLOWEEN_MUSIC = 10;
    public static final int HALLOWEEN_WITCH_DEATH = 11;
    public static final int NAVIDAD_MUSIC = 12;

    private static MediaPlayer mediaPlayer;

    public static void stopMusic()
    {
    	if (mediaPlayer != null)
    	{
    		mediaPlayer.stop();
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    }
    
    public static void playMusic(int sound)
    {
    	// Stopping first releases any previous player, so at most one track plays.
    	stopMusic();
    	
    	// Only HALLOWEEN_MUSIC and NAVIDAD_MUSIC hold resource ids usable here. Their volumes are
    	// applied unscaled, unlike in playSound.
    	mediaPlayer = MediaPlayer.create(context, soundPoolMap[sound]);
    	mediaPlayer.setLooping(true);
    	mediaPlayer.setVolume(soundPoolVol[sound], soundPoolVol[sound]);
    	mediaPlayer.start();
    	
    }
}
