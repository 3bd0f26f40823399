package de.peldatec.common.game.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manages sound output for the Android platform
 */
public class SoundManager {

    /**
     * Short effects play through this pool; MIDI files are played by a MediaPlayer instead.
     */
    private final SoundPool soundPool;
    private final AudioManager audioManager;
    private final Context context;
    /**
     * Maps each loaded Sound to its Integer type; it is also the list of sounds that releaseAll
     * frees.
     */
    private Map<Sound, Integer> soundTypes = new HashMap<Sound, Integer>();
    /**
     * Maps a type Integer to a Boolean. Types 0 and 1 start enabled, and setTypeEnabled can add
     * others.
     */
    private Map<Integer, Boolean> typeEnabled = new HashMap<Integer, Boolean>();

    /**
     * Create a new SoundManager to play sounds mapped to a given Android context
     * and allow the default maximum number of parallel streams
     */
    public SoundManager(Context context) {
        // By default up to 5 streams play at once.
        this(context, 5);
    }

    /**
     * Create a new SoundManager to play sounds mapped to a given Android context
     * and a given maximum number of parallel streams
     */
    public SoundManager(Context context, int maxStreams) {
        this.context = context;

        this.soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        typeEnabled.put(new Integer(0), Boolean.TRUE);
        typeEnabled.put(new Integer(1), Boolean.TRUE);
    }

    protected SoundPool getSoundPool() {
        return soundPool;
    }

    /**
     * Load a sound stored in the resources folder
     *
     * @param resource the name of the resource
     * @return a new Sound
     */
    public Sound load(final String resource) {
        // MIDI files get type 1, all other sounds type 0
        return loadSound(resource, (resource.endsWith(".mid") || resource.endsWith(".midi")) ? 1 : 0);
    }

    /**
     * Load a sound stored in the resources folder
     *
     * @param resource the name of the resource
     * @param type     the type for this sound
     * @return a new Sound
     */
    public Sound loadSound(final String resource, final int type) {
        // The part before the first dot names the raw resource, e.g. "shot.wav" gives "shot". A
        // name without a dot makes substring throw.
        final int resId = context.getResources().getIdentifier(resource.substring(0, resource.indexOf('.')), "raw", context.getPackageName());
        // This extension check ignores case, while load() picks the type with a case-sensitive
        // check.
        Sound s = (resource.toLowerCase().endsWith(".mid") || resource.toLowerCase().endsWith(".midi")) ? Sound.create(this, MediaPlayer.create(context, resId))
                : Sound.create(this, soundPool.load(context, resId, 1));

        // assume the initial volume to be the current music and effect volume
        s.setVolume(getMusicVolume() * getEffectVolume());

        // Every loaded sound is registered here, so releaseAll and release can reach it.
        soundTypes.put(s, new Integer(type));

        return s;
    }

    public void setTypeEnabled(final int type, final boolean enabled) {
        typeEnabled.put(new Integer(type), Boolean.valueOf(enabled));
    }

    /**
     * Play a sound if its type is enabled
     *
     * @param sound   the Sound object
     * @param loop    true to loop the sound, false to play it once
     */
    public void setPlaying(final Sound sound, final boolean loop) {
        // only play sounds if the corresponding sound effect is enabled
        try {
            // A sound that was never registered, or a type never put into typeEnabled, gets null
            // here. Unboxing it then throws, the exception is caught, and nothing plays.
            if (typeEnabled.get(soundTypes.get(sound))) {
                sound.play(loop);
            }
        } catch (Exception e) {
            // silently swallow any kind of exceptions when playing sound
        }
    }

    /**
     * Check if a sound is currently playing
     */
    public boolean isPlaying(final Sound sound) {
        return sound != null && sound.isPlaying();
    }

    protected AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * Stop a sound
     *
     * @param sound the Sound object
     */
    public void stop(final Sound sound) {
        try {
            sound.stop();
        } catch (Exception e) {
            // silently swallow any exceptions when stopping sound
        }
    }

    /**
     * Stop a looping sound
     *
     * @param sound the Sound object
     */
    public void stopLoop(final Sound sound) {
        stop(sound);
    }

    /**
     * Stop a sound if it is playing
     *
     * @param sound the Sound object
     */
    public void stopIfPlaying(final Sound sound) {
        if (isPlaying(sound)) {
            stop(sound);
        }
    }

    protected float getMusicVolume() {
        AudioManager mgr = getAudioManager();

        // Returns a fraction from 0 to 1, e.g. 10 of 15 gives about 0.667. Multiplied by a system
        // fraction of 4/7, this gives an initial volume of about 0.38.
        return ((float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC)) / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Play a sound
     */
    public void play(final Sound sound) {
        play(sound, false);
    }

    /**
     * Play a sound once or looped
     *
     * @param sound the Sound object
     * @param loop  true to loop the sound
     */
    public void play(final Sound sound, final boolean loop) {
        setPlaying(sound, loop);
    }

    protected float getEffectVolume() {
        AudioManager mgr = getAudioManager();

        return ((float) mgr.getStreamVolume(AudioManager.STREAM_SYSTEM)) / mgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    /**
     * Pause a sound
     */
    public void pause(final Sound sound) {
        try {
            sound.pause();
        }
        catch (Exception e) {
            // silently swallow any exceptions when playing sound
        }
    }

    /**
     * Release all sounds.
     * Call this once you don't use the sounds anymore.
     */
    public void releaseAll() {
        // A failing release is skipped so the remaining sounds are still freed; the map is only
        // cleared afterwards.
        for (Iterator<Sound> it = soundTypes.keySet().iterator(); it.hasNext();) {
            final Sound s = it.next();

            try {
                s.release();
            } catch (Exception e) {
                // silently swallow any exceptions when releasing the sounds
            }
        }
        soundTypes.clear();
    }

    /**
     * Release all sounds and the sound pool
     */
    public void releaseAudio() {
        releaseAll();
        try {
            soundPool.release();
        } catch (Exception e) {
            // silently swallow any exceptions when releasing the pool
        }
    }

    /**
     * Release one sound
     * @param s the sound we want to unload
     */
    public void release(final Sound s) {
        if (s != null) {
            try {
                s.release();
            } catch (Exception e) {
                // silently swallow any exceptions when releasing the sounds
            }
            // The sound is unregistered even when release threw.
            soundTypes.remove(s);
        }
    }

    /**
     * Frees all sounds when the manager is garbage collected, at whatever time the collector
     * picks.
     */
    @Override
    protected void finalize() {
        releaseAll();
    }
}
