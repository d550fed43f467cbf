/*
 * Plays short effects through a SoundPool and one background track through a MediaPlayer, normally
 * reached through getInstance. Effects must first go through loadSound, whose returned ID is what
 * playSound takes. playMusic replaces any earlier player and marks music as playing but does not
 * start it; startMusic, pauseMusic and stopMusic act only while that flag is set, and releaseMusic
 * clears it. mute and unmute move effects between volume 0 and 1, and music between 0 and 0.5.
 * pauseAll and resumeAll pair the music with every SoundPool stream.
 */
package com.solvatia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * One SoundPool for effects and one looping MediaPlayer for music.
 */
public class SoundEngine
{
	private MediaPlayer musicPlayer;
    private SoundPool soundPool;
    /**
     * Set only by playMusic and cleared only by releaseMusic. pauseMusic and stopMusic leave it
     * true.
     */
    private boolean musicPlaying = false;
    /**
     * Effect volume passed to every playSound call. mute sets both sides to 0 and unmute sets them
     * back to 1.
     */
    private float volumeLeft = 1;
    private float volumeRight = 1;
    /**
     * Music volume while not muted. The shown code never assigns these two fields again.
     */
    private float musicVolumeLeft = 0.5f;
    private float musicVolumeRight = 0.5f;
    /**
     * Read by playMusic so that a track created while muted starts silent.
     */
    private boolean muted = false;
    /**
     * Created lazily on the first getInstance call.
     */
    private static SoundEngine instance = null;
    
    /**
     * getInstance shares one instance, but this public constructor can still create others.
     */
    public SoundEngine()
    {
    	// At most 4 effect streams play at once, all on the music stream.
    	this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }
    
    /**
     * Being synchronized keeps two threads calling at once from each creating their own instance.
     */
    public static synchronized SoundEngine getInstance()
    {
        if (SoundEngine.instance == null)
        {
        	SoundEngine.instance = new SoundEngine();
        	return SoundEngine.instance;
        }
        else
        {
        	return SoundEngine.instance;
        }
    }

    /**
     * repeat 0 plays once and -1 loops without end. speed is SoundPool's playback rate, where 1.0
     * is normal.
     */
    public void playSound( int soundId, int priority, int repeat, float speed)
    {
       
    	try
    	{
    		// soundId must be the ID returned by loadSound, not a raw resource ID.
    		this.soundPool.play(soundId, volumeLeft, volumeRight, priority, repeat, speed);
    	}
    	catch (Exception e)
    	{
    		// Any failure is printed and swallowed, so a broken sound never throws into the game
    		// code that called it.
    		e.printStackTrace();
    	}
    }

   

    /**
     * Must come before startMusic, because MediaPlayer.create only prepares the player and no call
     * here starts it.
     */
    public void playMusic(Context context, int musicResourceId)
    {
        // Music player release
        if (this.musicPlayer != null) this.musicPlayer.release();

        // Music player create
        this.musicPlayer = MediaPlayer.create(context, musicResourceId);
        // Music plays at half volume, or silent while muted.
        this.musicPlayer.setVolume(this.muted ? 0 : this.musicVolumeLeft, this.muted ? 0 : this.musicVolumeRight);
        this.musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.musicPlayer.setLooping(true);
        // Marking music as playing before it actually starts is what lets the later startMusic
        // call go through.
        this.musicPlaying = true;
    }

    /**
     * Changes only the flag, not the volume; mute and unmute skip their work depending on this
     * flag.
     */
    public void setMuted(boolean muted)
    {
        this.muted = muted;
    }

    /**
     * The returned ID is the one playSound needs. Loading is asynchronous, so a play made right
     * after loading may stay silent.
     */
    public int loadSound(Context context, int soundResourceId)
    {
        return this.soundPool.load(context, soundResourceId, 1);
    }

    public boolean isMusicPlaying()
    {
        return this.musicPlaying;
    }

    public void startMusic()
    {
        // Before any playMusic call, and after releaseMusic, this does nothing.
        if (this.musicPlayer != null && this.isMusicPlaying())
        {
            this.musicPlayer.start();
        }
    }

    public void pauseMusic()
    {
        if (this.musicPlayer != null && this.isMusicPlaying())
        {
        	this.musicPlayer.pause();
        }
    }

    public void stopMusic()
    {
        if (this.musicPlayer != null && this.isMusicPlaying())
        {
            this.musicPlayer.stop();
        }
    }

    public void releaseMusic()
    {
        // The released player stays in the field. Clearing musicPlaying makes start, pause and
        // stop skip it.
        this.musicPlaying = false;
        if (this.musicPlayer != null) this.musicPlayer.release();
    }

    public void mute()
    {
        if (this.muted == false)
        {
            // Zeroing the fields also silences every later playSound call, not only sounds already
            // playing.
            this.volumeLeft = 0;
            this.volumeRight = 0;

            if (this.musicPlayer != null)
            {
            	this.musicPlayer.setVolume(volumeLeft, volumeRight);
            }

            // SoundPool's setVolume, pause and resume act only on the stream with the given ID.
            this.soundPool.setVolume(3, volumeLeft, volumeRight);

            this.muted = true;
        }
    }

    public void unmute()
    {
        if (this.muted == true)
        {
            this.volumeLeft = 1;
            this.volumeRight = 1;

            if (this.musicPlayer != null)
            {
            	// Music goes back to its own 0.5 level, not to the effect volume of 1.
            	this.musicPlayer.setVolume(musicVolumeLeft, musicVolumeRight);
            }

            this.soundPool.setVolume(3, volumeLeft, volumeRight);

            this.muted = false;
        }
    }

    public void pauseAll()
    {
        this.pauseMusic();
        // autoPause pauses every active SoundPool stream. autoResume in resumeAll resumes only the
        // streams it paused.
        this.soundPool.autoPause();
    }

    public void resumeAll()
    {
        this.startMusic();
        this.soundPool.autoResume();
    }

}
