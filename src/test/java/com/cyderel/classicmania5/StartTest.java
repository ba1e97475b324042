/*
 * Checks the app's start on a Robolectric host with native graphics drawing. It resolves the
 * launcher intent to the game activity, then asserts what the started game holds: a full-screen
 * window, the first menu state, sprite widths, a typeface, sound flags and looping music. Finally
 * it runs more frames and saves the screen bitmap as a PNG.
 */
package com.cyderel.classicmania5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command: the launcher opens the game, its first frames load
 * everything and show the menu, and the screen is written to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends GameTestBase {

    @Test
    public void launcherOpensTheMenuWithEverythingLoaded() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(activity.getPackageName());
        List<ResolveInfo> found = activity.getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first match is checked, so at least one activity must answer the launcher
        // intent; an empty list throws IndexOutOfBoundsException.
        assertEquals(engine.class.getName(), found.get(0).activityInfo.name);

        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(game.EstadoJuegoMenu1, game.estadoJuego);
        assertEquals(64, engine.Sprites[9].getWidth());   // coche01
        assertEquals(96, engine.Sprites[13].getWidth());  // coche05
        assertEquals(480, engine.Sprites[49].getWidth()); // backgroundmenu
        assertTrue(engine.MiColor.getTypeface() != null);
        assertTrue(game.sonidoFX && game.musicaFX);
        MediaPlayer music = music();
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());

        for (int i = 0; i < 40; i++) frame();
        // FileOutputStream throws FileNotFoundException if the target folder does not exist;
        // try-with-resources closes the file even when compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so Android ignores the quality of 100.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
