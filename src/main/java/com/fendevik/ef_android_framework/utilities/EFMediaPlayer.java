/*
 * Wraps the platform MediaPlayer to play one raw sound resource, tracking its own copy of the
 * player state so that calls that are invalid in the current state are skipped instead of passed
 * on. The constructor loads and prepares the resource synchronously and registers the instance as
 * its own completion, prepared, error and info listener, so those callbacks keep the tracked state
 * current. The guarded playback methods check and update that state, while release and reset set
 * it unconditionally. The cache key ties the player to its entry in EFSoundManager, which it calls
 * on one error code.
 */
package com.fendevik.ef_android_framework.utilities;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class EFMediaPlayer extends MediaPlayer
implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

	/**
	 * Mirrors the platform player's states; the field below starts at IDLE to match a newly built
	 * player.
	 */
	private enum EFMediaPlayerStates
	{
		IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, END, PLAYBACK_COMPLETE, PREPARING
	};

	private int mSoundResId;
	private Context mContext;
	private String mCacheKey;

	private EFMediaPlayerStates mState = EFMediaPlayerStates.IDLE;


	public EFMediaPlayer (Context context, int soundResId, String cacheKey)
	{
		super();

		mContext = context;
		mSoundResId = soundResId;
		mCacheKey = cacheKey;

		loadResource();
	}


	@Override
	public void release()
	{
		// None of the guarded methods here accept END, so after release start, stop, pause and
		// prepare do nothing.
		mState = EFMediaPlayerStates.END;
		super.release();
	}


	@Override
	public void reset()
	{
		mState = EFMediaPlayerStates.IDLE;
		super.reset();
	}


	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length)
	throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Calls made in any other state are ignored without an error.
		if (mState == EFMediaPlayerStates.IDLE)
		{
			mState = EFMediaPlayerStates.INITIALIZED;
			super.setDataSource(fd, offset, length);
		}
	}


	@Override
	public void prepare()
	throws IllegalStateException, IOException
	{
		if (mState == EFMediaPlayerStates.STOPPED ||
			mState == EFMediaPlayerStates.INITIALIZED)
		{
			// State becomes PREPARED only after the blocking prepare returns; if it throws, the
			// state stays STOPPED or INITIALIZED.
			super.prepare();
			mState = EFMediaPlayerStates.PREPARED;
		}
	}


	@Override
	public void prepareAsync()
	throws IllegalStateException
	{
		if (mState == EFMediaPlayerStates.STOPPED ||
			mState == EFMediaPlayerStates.INITIALIZED)
		{
			// Marked PREPARING before the async call; onPrepared moves it to PREPARED later.
			mState = EFMediaPlayerStates.PREPARING;
			super.prepareAsync();
		}
	}


	@Override
	public void start()
	throws IllegalStateException
	{
		// A stopped player has to be prepared again before it can start; if that fails, the error
		// is logged, the state stays STOPPED and the check below skips the start.
		if (mState == EFMediaPlayerStates.STOPPED)
		{
			try
			{
				prepare();
			}
			catch (IllegalStateException e)
			{
				Log.e(getClass().getName(), "IllegalStateException thrown in start().", e);
			}
			catch (IOException e)
			{
				Log.e(getClass().getName(), "IOException thrown in start().", e);
			}
		}


		// PLAYBACK_COMPLETE comes from onCompletion, so a finished sound can be replayed without
		// another prepare.
		if (mState == EFMediaPlayerStates.PREPARED ||
			mState == EFMediaPlayerStates.PAUSED ||
			mState == EFMediaPlayerStates.PLAYBACK_COMPLETE)
		{
			mState = EFMediaPlayerStates.STARTED;
			super.start();
		}
	}


	@Override
	public void stop()
	throws IllegalStateException
	{
		if (mState == EFMediaPlayerStates.STARTED ||
			mState == EFMediaPlayerStates.PAUSED ||
			mState == EFMediaPlayerStates.PLAYBACK_COMPLETE ||
			mState == EFMediaPlayerStates.PREPARED)
		{
			mState = EFMediaPlayerStates.STOPPED;
			super.stop();
		}
	}


	@Override
	public void pause()
	throws IllegalStateException
	{
		if (mState == EFMediaPlayerStates.STARTED)
		{
			mState = EFMediaPlayerStates.PAUSED;
			super.pause();
		}
	}


    @Override
    public void onCompletion(MediaPlayer mp)
    {
    	mState = EFMediaPlayerStates.PLAYBACK_COMPLETE;
    }


    @Override
    public void onPrepared(MediaPlayer mp)
    {
    	mState = EFMediaPlayerStates.PREPARED;
    }


    @Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
    	Log.i("HERE", "onInfo: " + what + " : " + extra);
    	return false;
	}


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
    	Log.i(getClass().getName(),
    			"onError: (" + Integer.toString(what) + ", " + Integer.toString(extra) + ")");


        // on error -19, free the other idle players, reload the resource and play again
        if (what == -19)
        {
            // reset returns the state to IDLE so that loadResource's setDataSource is accepted
            // again, and softFlush skips this player's own key so it is not released.
            reset();

            EFSoundManager.softFlush(mCacheKey);

            loadResource();
            start();
        }

    	// Returning true marks the error as handled, so the platform does not go on to call
    	// onCompletion.
    	return true;
    }


    /**
     * Exceptions are logged and not rethrown, so a failed load leaves the player constructed but
     * not PREPARED.
     */
    private void loadResource()
    {
		try
		{
			AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(mSoundResId);

			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			afd.close();

			setOnCompletionListener(this);
			setOnPreparedListener(this);
			setOnErrorListener(this);
	        setOnInfoListener(this);

			prepare();
		}
		catch (IllegalArgumentException e)
		{
			Log.e(getClass().getName(), "IllegalArgumentException thrown in loadResource().", e);
		}
		catch (IllegalStateException e)
		{
			Log.e(getClass().getName(), "IllegalStateException thrown in loadResource().", e);
		}
		catch (IOException e)
		{
			Log.e(getClass().getName(), "IOException thrown in loadResource().", e);
		}
    }
}
