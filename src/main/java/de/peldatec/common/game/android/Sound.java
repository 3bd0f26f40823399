package de.peldatec.common.game.android;

import android.media.MediaPlayer;

/**
 * Encapsulate a sound on the application
 *
 */
public abstract class Sound {

    /** volume to play the sound with */
    protected float volume = 1.0f;
    /** sound manager that maintains the sound */
    protected final SoundManager audio;

    /**
     * Create a new sound instance.
     * The actual sound implementation is created depending on the type of sound instance
     * 
     * @param audio sound manager that maintains the sound instance
     * @param soundId sound to create a clip from
     * @return      new sound instance
     */
    public static Sound create(final SoundManager audio, final int soundId) {
        // Resource ids produce a SoundClip and MediaPlayer instances produce a MediaPlayerSound.
        // The overload is chosen at compile time by argument type.
        return new SoundClip(audio, soundId);
    }

    /**
     * Create a new sound instance.
     * The actual sound implementation is created depending on the type of sound instance
     * 
     * @param audio sound manager that maintains the sound instance
     * @param player sound to create a clip from
     * @return      new sound instance
     */
    public static Sound create(final SoundManager audio, final MediaPlayer player) {
        return new MediaPlayerSound(audio, player);
    }

    /**
     * Create a new instance
     * 
     * @param audio sound manager that manages this sound instance   */
    protected Sound(final SoundManager audio) {
        this.audio = audio;
    }

    /**
     * Set a new volume for subsequent plays of the clip.
     * 
     * @param volume new volume to set
     */
    public void setVolume(final float volume) {
        // The value is not checked here. MediaPlayerSound applies it at the next play.
        this.volume = volume;
    }

    /**
     * Play this clip
     * 
     * @param loop set to true if sound should be looped
     */
    public abstract void play(final boolean loop);

    /**
     * Find out whether the clip is actually playing
     * 
     * @return true if the clip is playing, false else
     */
    public abstract boolean isPlaying();

    /**
     * Pause the sound clip
     */
    public abstract void pause();

    /**
     * Stop the sound clip 
     */
    public abstract void stop();

    /**
     * Release resource held by the sound clip
     */
    public abstract void release();
}
