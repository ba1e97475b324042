package com.cyderel.classicmania5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the launcher Activity the way Android does and drives it the way the view system and a
 * player would: frames drawn on a 480x800 canvas with the clock moving on between them, touches at
 * screen pixels, keys through the Activity. The engine's statics are set back to their first values
 * before each test, so no test sees what another left.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<engine> controller;
    protected engine activity;
    protected final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    protected Canvas canvas;

    @Before
    public void startApp() {
        ShadowChoreographer.setPaused(true);
        // The device has Google Play services and an accelerometer.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addPackage("com.google.android.gms");
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ReflectionHelpers.setStaticField(engine.class, "musicplaying", false);
        ReflectionHelpers.setStaticField(engine.class, "contadorStrips", 0);
        engine.gameFrozen = false;
        engine.ficheroTexto = "(por defecto)";
        game.aAdmob = true; game.aFace = true; game.mode_Admob_Face = true;
        game.score = 0; game.contadorAnuncios = 4200; game.estadoJuego = 0;
        game.ordenIrMenu1 = false; game.ordenIrJugando = false; game.ordenIrSubNivel = false;
        ReflectionHelpers.setStaticField(game.class, "animacionInicio", 36);
        startActivity();
    }

    /** Launches engine; its first frame runs initGame again, as at a new start of the app. */
    protected void startActivity() {
        ReflectionHelpers.setStaticField(engine.class, "AppState", 0);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(engine.class, launcher).setup();
        activity = controller.get();
        frame();
    }

    protected static MediaPlayer music() {
        return ReflectionHelpers.getStaticField(engine.class, "mPlayer");
    }

    @After
    public void stopApp() {
        if (!activity.isFinishing()) controller.pause().stop().destroy();
    }

    /** Lets the clock run on by ms, runs what the main thread has queued, then draws one frame. */
    protected void frame(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
        canvas = new Canvas(screen);
        activity.miPanel.draw(canvas);
    }

    /** The texts drawn on the screen in the last frame and on the HUD bitmap so far (legacy graphics). */
    protected List<String> texts() {
        List<String> all = new ArrayList<>();
        for (Canvas c : new Canvas[] {canvas, game.miCanvas}) {
            ShadowLegacyCanvas drawn = Shadow.extract(c);
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) all.add(drawn.getDrawnTextEvent(i).text);
        }
        return all;
    }

    /** Starts a game from the menu with a touch on its bottom. */
    protected void newGame() {
        touch(240, 760);
        frame();
    }

    /** Leaves only the elements the test makes. */
    protected static void clearElements() {
        for (Object e : game.elemento) ReflectionHelpers.setField(e, "creado", false);
    }

    protected static int count(int supertipo, int tipo) {
        int n = 0;
        for (Object e : game.elemento)
            if ((boolean) ReflectionHelpers.getField(e, "creado") && (int) ReflectionHelpers.getField(e, "supertipo") == supertipo
                    && (int) ReflectionHelpers.getField(e, "tipo") == tipo) n++;
        return n;
    }

    protected static int countElements(int tipo) {
        return count(game.SUPERTIPO_ENEMIGO, tipo);
    }

    /** Puts the frog at rest at x, y. */
    protected static void frogAt(int x, int y) {
        game.xHeroe = x; game.yHeroe = y; game.avanceHeroe = 0; game.arrastre = 0;
    }

    protected void frame() {
        frame(18);
    }

    /** Runs about n game steps at the first level's 18 ms step, eleven a frame. */
    protected void steps(int n) {
        for (int done = 0; done < n; done += 11) frame(198);
    }

    /** Touches the screen at game units (480x800), which are screen pixels here. */
    protected void touch(int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        activity.miPanel.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        activity.miPanel.dispatchTouchEvent(up);
    }

    protected void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
