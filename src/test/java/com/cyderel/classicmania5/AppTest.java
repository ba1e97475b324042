/*
 * Drives the launched engine Activity through system events and checks how the game reacts. The
 * Back key in play opens a quit dialog that halts game steps until it is answered. Pause and
 * resume switch the music volume and the accelerometer listener. Interstitial ads load at one
 * level start and show at the next. A text file picked through a content chooser replaces the menu
 * text. Each test starts from the menu state the base class sets up and advances play with
 * frame(), reading the private step counter to tell whether the game moved.
 */
package com.cyderel.classicmania5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Surface;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;

/** The Back key, pause and resume, interstitial ads and the text file. */
public class AppTest extends GameTestBase {

    /**
     * Reads game's private static step counter by reflection; comparing it before and after a
     * frame shows whether the engine ran a step or stayed halted.
     */
    private static int stepsDone() {
        return ReflectionHelpers.getStaticField(game.class, "contadorCiclos");
    }

    @Test
    public void backInAGameAsksAndYesGoesToTheMenu() {
        newGame();
        key(KeyEvent.KEYCODE_BACK);
        // The dialog is taken as the latest one the shadow saw, so this lookup must come after
        // each Back press and before any other dialog opens.
        AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.salir), shadowOf(asked).getMessage().toString());
        int steps = stepsDone();
        frame();
        assertEquals(steps, stepsDone()); // the game waits for the answer
        assertEquals("No", asked.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frame();
        // Answering No resumes play: the next 18 ms frame runs exactly one step at the first
        // level's 18 ms step, and the state stays Jugando.
        assertEquals(steps + 1, stepsDone());
        assertEquals(game.EstadoJuegoJugando, game.estadoJuego);

        key(KeyEvent.KEYCODE_BACK);
        asked = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", asked.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        // Yes returns to the first menu state without finishing the Activity, unlike Back on the
        // menu itself, which MenuTest shows closes the app.
        assertEquals(game.EstadoJuegoMenu1, game.estadoJuego);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseMutesAndStopsTheSensorAndResumeBringsThemBack() {
        MediaPlayer music = music();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(activity));
        // Pausing drops the music's left volume to 0 and removes the sensor listener, and the
        // frame after it must not advance the step counter.
        controller.pause();
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0f);
        assertFalse(shadowOf(sensors).hasListener(activity));
        int steps = stepsDone();
        frame();
        assertEquals(steps, stepsDone());
        // The typeface is cleared before resume so the non-null check after it proves that resume
        // sets one again.
        engine.MiColor.setTypeface(null);
        controller.resume();
        assertEquals(1f, shadowOf(music).getLeftVolume(), 0f);
        assertTrue(shadowOf(sensors).hasListener(activity));
        assertNotNull(engine.MiColor.getTypeface());

        // At natural rotation the reading x 1, y 2 becomes cieloXAce -1 and cieloYAce 2: x is
        // negated and y kept.
        tilt(sensors);
        assertEquals(-1f, activity.cieloXAce, 0f);
        assertEquals(2f, activity.cieloYAce, 0f);
        // At 90 degrees the axes swap: cieloXAce takes y's 2 and cieloYAce takes x's 1.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        tilt(sensors);
        assertEquals(2f, activity.cieloXAce, 0f);
        assertEquals(1f, activity.cieloYAce, 0f);
    }

    /** The accelerometer reads x 1, y 2, z 3. */
    private static void tilt(SensorManager sensors) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {1f, 2f, 3f}).build());
    }

    /** Starts the next level the way the NEXT touch does, after enough steps for an ad. */
    private void nextLevelAfterManySteps() {
        // The raised ad counter plus the level order makes the next frame start a level with
        // enough steps counted to load an ad.
        game.contadorAnuncios = 4600;
        game.ordenIrSubNivel = true;
        frame();
    }

    @Test
    public void admobAdLoadsAtALevelStartAndTheNextShowsItWithTheGameFrozen() {
        newGame();
        nextLevelAfterManySteps();
        assertTrue(activity.anuncioCargado);
        game.ordenIrSubNivel = true;
        frame();
        // The second level start shows the loaded ad: the loaded flag drops and gameFrozen holds
        // the game.
        assertFalse(activity.anuncioCargado);
        assertTrue(engine.gameFrozen);
        int steps = stepsDone();
        // Drawing the panel directly while frozen must not run a step; the next frame closes the
        // ad and the counter moves by exactly one.
        activity.miPanel.draw(canvas);
        assertEquals(steps, stepsDone());
        frame(); // the ad closes
        assertFalse(engine.gameFrozen);
        assertEquals(steps + 1, stepsDone());
    }

    @Test
    public void failedLoadTriesAgainAtTheNextLevelStart() {
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the load fails and the counter is set to 6000; once the saved
        // network info is put back, the next level start loads.
        shadowOf(network).setActiveNetworkInfo(null);
        newGame();
        nextLevelAfterManySteps();
        assertFalse(activity.anuncioCargado);
        assertEquals(6000, game.contadorAnuncios);
        shadowOf(network).setActiveNetworkInfo(online);
        game.ordenIrSubNivel = true;
        frame();
        assertTrue(activity.anuncioCargado);
    }

    @Test
    public void facebookServesAdsWhenAdmobIsOffOrPlayServicesAreMissing() {
        game.aAdmob = false;
        newGame();
        nextLevelAfterManySteps();
        // With aAdmob off the Facebook path serves the ad: mode_Admob_Face ends false, yet the
        // load, freeze and release cycle runs as with AdMob.
        assertFalse(game.mode_Admob_Face);
        assertTrue(activity.anuncioCargado);
        game.ordenIrSubNivel = true;
        frame();
        assertTrue(engine.gameFrozen);
        frame();
        assertFalse(engine.gameFrozen);

        controller.pause().stop().destroy();
        // Removing the Play services package before relaunch makes startup turn aAdmob off and
        // leave mGoogleApiClient null, and ads still load.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        game.aAdmob = true; game.mode_Admob_Face = true;
        startActivity();
        assertFalse(game.aAdmob);
        assertNull(activity.mGoogleApiClient);
        newGame();
        nextLevelAfterManySteps();
        assertTrue(activity.anuncioCargado);
    }

    @Test
    public void chosenTextFileBecomesTheMenuText() throws Exception {
        // The picker request must be GET_CONTENT limited to text/plain.
        activity.seleccionarFicheroTexto();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        assertEquals("text/plain", asked.intent.getType());
        // The chooser answers with a content reference, not a file path.
        Uri chosen = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        String text = "A text file chosen from the device";
        shadowOf(activity.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(text.getBytes("UTF-8")));
        // A RESULT_OK answer reads the registered stream into engine.ficheroTexto at once; the
        // next frame then draws it.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(text, engine.ficheroTexto);
        frame();
        assertTrue(texts().contains(text));
        // A file Uri that cannot be opened leaves the earlier text in place instead of clearing
        // it.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/nonexistent/chosen.txt"))));
        assertEquals(text, engine.ficheroTexto);
    }
}
