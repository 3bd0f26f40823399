/*
 * Plays one music file and one short effect through a SoundManager on the test application,
 * checking isPlaying after play, pause, resume, stop and replay. The music goes through a media
 * player caught by a create listener, so that its shadow can emulate device states. The effect is
 * checked on the manager's sound pool.
 */
package de.peldatec.common.game.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravefen.world.games.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound manager's play, pause and stop do what their names say.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @Test
    public void playPauseAndStopDoWhatTheirNamesSay() {
        // A 60-second duration for every data source gives the music media info before it is
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        final SoundManager audio = new SoundManager(RuntimeEnvironment.getApplication());
        // Loading creates the single player that the listener stores as players.get(0).
        final Sound music = audio.load("musicgameover.midi");
        // the player keeps to the states of a device's media player
        players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        audio.play(music);
        assertTrue(music.isPlaying());
        audio.pause(music);
        assertFalse(music.isPlaying());
        // a paused sound plays on
        audio.play(music);
        assertTrue(music.isPlaying());
        audio.stop(music);
        assertFalse(music.isPlaying());
        // a stopped sound plays again, as the level music after a death
        audio.play(music, true);
        assertTrue(music.isPlaying());

        audio.play(audio.load("coin.ogg"));
        // The effect is checked on the sound pool's shadow by its raw resource id, not on a media
        // player.
        assertTrue(shadowOf(audio.getSoundPool()).wasResourcePlayed(R.raw.coin));
    }
}
