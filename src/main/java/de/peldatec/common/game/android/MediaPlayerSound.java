package de.peldatec.common.game.android;

import android.media.MediaPlayer;

/**
 * Sound that is based on an Android MediaPlayer.
 * 
 */
public class MediaPlayerSound extends Sound {
    
    private final MediaPlayer player;

    /**
     * Create a new instance with a given media player
     *
     * @param audio     sound manager that manages this sound instance
     * @param player    media player instance to use for each play
     */
    public MediaPlayerSound(final SoundManager audio, final MediaPlayer player) {
        super(audio);
        
        this.player = player;
    }

    @Override
    public void play(final boolean loop) {
        // Volume and looping are applied at each start, so setVolume affects the next play, not
        // one in progress.
        player.setVolume(this.volume, this.volume);
        player.setLooping(loop);
        player.start();
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;
        
        try {
            // isPlaying may throw if the player is in an invalid state
            playing = this.player.isPlaying();
        } catch (Exception e) {
        }
        
        return playing;
    }

    @Override
    public void pause() {
        // The guard keeps pause from being called on a player that isn't playing.
        if (this.player.isPlaying()) {
            this.player.pause();
        }
    }

    @Override
    public void stop() {
        // A stopped player can't start again without a new prepare, so it is paused and rewound.
        if (this.player.isPlaying()) {
            this.player.pause();
            this.player.seekTo(0);
        }
    }

    @Override
    public void release() {
        // The player must not be used after release.
        this.player.stop();
        this.player.release();
    }
}
