package de.peldatec.common.game.android;

import android.media.SoundPool;

/**
 * Uses a {@link SoundPool} to play back a one-shot sound
 * 
 * 
 */
public class SoundClip extends Sound {

    /**
     * Holds only the stream of the latest play call; earlier streams of this clip cannot be paused
     * or stopped through it.
     */
    private int streamId = 0;
    private final int soundId;

    /**
     * Create a new clip for a given sample
     * 
     * @param		manager	sound manager providing the sound pool
     * @param		soundId	id of the sound within the sound pool
     */
    public SoundClip(SoundManager manager, int soundId) {
        super(manager);
        this.soundId = soundId;
    }

    /**
     * Returns the sound pool in use for this clip
     * 
     * @return the sound pool in use by this clip
     */
    private SoundPool getSoundPool() {
        return this.audio.getSoundPool();
    }

    /**
     * Play this clip
     * 
     * @param		loop		true to loop this clip
     */
    @Override
    public void play(boolean loop) {
        final float vol = this.volume;
        // A loop value of -1 repeats until stopped and 0 plays once; priority is 1 and rate 1 is
        // normal speed.
        this.streamId = getSoundPool().play(this.soundId, vol, vol, 1, (loop ? -1 : 0), 1);
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    /**
     * Pause this clip
     */
    @Override
    public void pause() {
        getSoundPool().pause(this.streamId);
    }

    /**
     * Stop this clip
     */
    @Override
    public void stop() {
        getSoundPool().stop(this.streamId);
    }

    /**
     * Release this instance
     */
    @Override
    public void release() {
        // stop playback and unload the sound
        getSoundPool().stop(this.streamId);
        // After unload this soundId is no longer valid, so the clip cannot be played again.
        getSoundPool().unload(this.soundId);
    }
}
