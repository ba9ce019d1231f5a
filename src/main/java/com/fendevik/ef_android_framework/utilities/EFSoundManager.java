/*
 * Plays, stops and pauses raw sound resources through a static map of EFMediaPlayer instances
 * keyed by a cache key, creating each player on first use and reusing it after that. Sounds play
 * only when the user returned by EFConfig has sound effects turned on. flush releases every
 * player, while softFlush, which EFMediaPlayer calls on an error, releases only idle players other
 * than the caller.
 */
package com.fendevik.ef_android_framework.utilities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.models.EFUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class EFSoundManager
{

	/**
	 * Created lazily by playSound and set back to null by flush, so every method checks it for
	 * null first.
	 */
	private static HashMap<String, EFMediaPlayer> mMediaPlayers;


	public interface EFSoundManagerCustomizer
	{
		public void customize (MediaPlayer mediaPlayer);
	}


	public static void flush ()
	{
		if (mMediaPlayers != null)
		{
			Collection<EFMediaPlayer> flattenedMediaPlayers =  mMediaPlayers.values();
			for (EFMediaPlayer mediaPlayer : flattenedMediaPlayers)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
			}

			mMediaPlayers = null;
		}
	}


	public static void softFlush(String skipKey)
	{
		if (mMediaPlayers != null)
		{
			// Keys are collected and removed after the loop because removing from the map while
			// iterating its keySet would throw ConcurrentModificationException.
			HashSet<String> keysToRemove = new HashSet<String>();
			Set<String> keys = mMediaPlayers.keySet();
			for (String key : keys)
			{
				if (!key.equals(skipKey))
				{
					EFMediaPlayer mediaPlayer = mMediaPlayers.get(key);
					if (!mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
						mediaPlayer.release();

						keysToRemove.add(key);
					}
				}
			}

			for (String key : keysToRemove)
			{
				mMediaPlayers.remove(key);
			}
		}
	}


	private static void doPlayMediaPlayer (EFMediaPlayer mediaPlayer)
	{
		mediaPlayer.start();
	}


	public static void playSound (int soundResId,
								  String cacheKey,
								  EFSoundManagerCustomizer customizer,
								  boolean music)
	{
		EFUser user = EFConfig.getUser();

		if (user.getSoundEffects())
		{
			if (mMediaPlayers == null)
			{
				mMediaPlayers = new HashMap<String,EFMediaPlayer>(10);
			}

			// A key already in the map reuses its player whatever soundResId is passed, so each
			// key should stay tied to one resource.
			EFMediaPlayer mediaPlayer = mMediaPlayers.get(cacheKey);
			if (mediaPlayer == null)
			{
				mediaPlayer = new EFMediaPlayer(EFConfig.getContext(), soundResId, cacheKey);
				mMediaPlayers.put(cacheKey, mediaPlayer);
			}

			// Volume and looping are reset on every play before the customizer runs, so the
			// customizer's changes override these defaults and last only until the next play.
			mediaPlayer.setVolume(1.0f, 1.0f);
			mediaPlayer.setLooping(false);

			if (customizer != null)
			{
				customizer.customize(mediaPlayer);
			}

			doPlayMediaPlayer(mediaPlayer);
		}
	}


	public static void playSound(int soundResId,
			 					 String cacheKey,
			  					 EFSoundManagerCustomizer customizer)
	{
		playSound(soundResId, cacheKey, customizer, false);
	}


	public static void playSound (int soundResId, String cacheKey)
	{
		playSound(soundResId, cacheKey, null);
	}


	public static void playSound (int soundResId, EFSoundManagerCustomizer customizer)
	{
		// The default key is the resource id in decimal, so 42 becomes "42", and the one-argument
		// stop and pause overloads find the same player.
		playSound(soundResId, Integer.toString(soundResId), customizer);
	}


	public static void playSound (int soundResId)
	{
		playSound(soundResId, Integer.toString(soundResId), null);
	}


	public static void stopSound (int soundResId, String cacheKey)
	{
		if (mMediaPlayers != null)
		{
			EFMediaPlayer mediaPlayer = mMediaPlayers.get(cacheKey);
			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
			}
		}
	}


	public static void stopSound (int soundResId)
	{
		stopSound(soundResId, Integer.toString(soundResId));
	}


	public static void pauseSound (int soundResId, String cacheKey)
	{
		if (mMediaPlayers != null)
		{
			EFMediaPlayer mediaPlayer = mMediaPlayers.get(cacheKey);
			if (mediaPlayer != null)
			{
				mediaPlayer.pause();
			}
		}
	}


	public static void pauseSound (int soundResId)
	{
		pauseSound(soundResId, Integer.toString(soundResId));
	}


	public static void vibrate ()
	{
		Vibrator v = (Vibrator)EFConfig.getContext()
					  .getSystemService(Context.VIBRATOR_SERVICE);

	    // Vibrates for 100 milliseconds.
	    v.vibrate(100);
	}

}
