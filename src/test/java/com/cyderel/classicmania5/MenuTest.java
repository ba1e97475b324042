/*
 * Touches the menu's left column of settings buttons and its right column of privacy and Play
 * Games buttons, then checks the resulting flags, messages, started intents and saved state.
 * Settings are changed by touch, saved when Back leaves the menu, and read again at relaunch. The
 * Play Games test reads Games.Achievements.unlocked and Games.Leaderboards.best to see what a
 * finished game reported.
 */
package com.cyderel.classicmania5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.gms.games.Games;

import org.junit.Test;

/** The menu's settings, privacy and Play Games buttons. */
public class MenuTest extends GameTestBase {

    @Test
    public void settingsButtonsToggleAndCycleAndAreSavedOnLeaving() {
        // The settings buttons sit at x 65, at y 240, 320, 400 and 480 for sound, music, CRT and
        // control.
        touch(65, 240);
        assertFalse(game.sonidoFX);
        assertEquals("Sound Settings OFF", game.mensajeError);
        // Music toggles off, on and off again, stopping and restarting playback.
        touch(65, 320);
        assertFalse(game.musicaFX);
        assertFalse(music().isPlaying());
        touch(65, 320);
        assertTrue(music().isPlaying());
        touch(65, 320);
        assertEquals("Music Settings OFF", game.mensajeError);
        // CRT cycles 2, 0, 1, 2 from a start of 1: 2 is CRT+ ON, 0 OFF and 1 ON.
        String[] crt = {"CRT+ Monitor ON", "CRT Monitor OFF", "CRT Monitor ON", "CRT+ Monitor ON"};
        for (int i = 0; i < crt.length; i++) {
            touch(65, 400);
            assertEquals((i + 2) % 3, game.crtFXint);
            assertEquals(crt[i], game.mensajeError);
        }
        // Control cycles 1, 2, 0, 1 from a start of 0: 1 is Screen Control, 2 Left Pad and 0 Right
        // Pad.
        String[] control = {"Screen Control", "Left Pad", "Right Pad", "Screen Control"};
        for (int i = 0; i < control.length; i++) {
            touch(65, 480);
            assertEquals((i + 1) % 3, game.controlFXint);
            assertEquals(control[i], game.mensajeError);
        }
        frame();
        assertTrue(texts().contains("Screen Control"));

        // Back on the menu finishes the Activity and saves the settings, so the values set before
        // relaunch are replaced by the saved ones and music stays stopped.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());

        game.sonidoFX = true; game.musicaFX = true; game.crtFXint = 1; game.controlFXint = 0;
        startActivity();
        assertFalse(game.sonidoFX);
        assertFalse(game.musicaFX);
        assertEquals(2, game.crtFXint);
        assertEquals(1, game.controlFXint);
        assertFalse(music().isPlaying());
    }

    @Test
    public void privacyButtonOpensThePolicyPage() {
        // The privacy button starts a VIEW intent on an https page.
        touch(415, 660);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https", page.getData().getScheme());
    }

    @Test
    public void playGamesSignInOutScreensAndAchievements() {
        // The base installs Play services, so the client connects at launch; 415,240 toggles
        // sign-in, and while signed out the other two buttons and a finished game report nothing.
        assertTrue(activity.mGoogleApiClient.isConnected()); // signed in at start
        touch(415, 240);
        assertFalse(activity.mGoogleApiClient.isConnected());
        touch(415, 320);
        touch(415, 400);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Games.Achievements.unlocked.clear();
        newGame();
        game.score = 1000;
        game.ordenIrMenu1 = true;
        frame();
        assertTrue(Games.Achievements.unlocked.isEmpty());

        touch(415, 240);
        assertTrue(activity.mGoogleApiClient.isConnected());
        touch(415, 320);
        Intent scores = shadowOf(activity).getNextStartedActivity();
        assertEquals(getString(R.string.leaderboard_id), scores.getStringExtra("leaderboard"));
        touch(415, 400);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());

        // unlocked is never cleared between rounds, so sizes add up: the first game gives one,
        // 5000, 10000, 20000, 50000 and 100000 each add one, and 99999 adds none.
        int[] scoresReached = {4999, 5000, 10000, 20000, 50000, 99999, 100000};
        int[] unlocked = {1, 2, 3, 4, 5, 5, 6};
        for (int i = 0; i < scoresReached.length; i++) {
            newGame();
            game.score = scoresReached[i];
            game.ordenIrMenu1 = true;
            frame();
            assertEquals(unlocked[i], Games.Achievements.unlocked.size());
            assertEquals(scoresReached[i], (long) Games.Leaderboards.best.get(getString(R.string.leaderboard_id)));
        }
    }

    private String getString(int id) {
        return activity.getString(id);
    }
}
