/*
 * Calls the engine's drawing, sprite, sound, storage and utility methods directly on the launched
 * Activity and checks results pixel by pixel or through Robolectric shadows. Native graphics mode
 * makes bitmap drawing produce real pixels that getPixel can read back. Drawing tests point
 * engineCanvas at a fresh bitmap through drawOn, and several tests build one red 20x10 sprite in
 * slot 150 with the engine's own canvas-switching calls.
 */
package com.cyderel.classicmania5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The engine's public calls that a game makes, on the started Activity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest extends GameTestBase {
    /**
     * Opaque red in ARGB; pixels nothing was drawn on read 0, which the edge checks compare
     * against.
     */
    private static final int RED = 0xFFFF0000;

    private Bitmap drawOn(int width, int height) {
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every later engine draw call in the test lands on the returned bitmap, since the engine
        // draws on engineCanvas.
        activity.engineCanvas = new Canvas(target);
        return target;
    }

    /** A 20x10 red sprite in slot 150, drawn with the engine's own calls. */
    private void redSprite() {
        assertTrue(activity.createSprite(150, 20, 10));
        // setSpriteCanvas redirects drawing into the sprite, so setDefaultCanvas(null) must follow
        // or later draws keep landing in it.
        assertTrue(activity.setSpriteCanvas(150));
        activity.setColor(RED);
        activity.fillArea(0, 0, 20, 10);
        activity.setDefaultCanvas(null);
    }

    @Test
    public void spritesAreCreatedLoadedCutAndRemovedWithinTheirBounds() {
        redSprite();
        assertEquals(RED, engine.Sprites[150].getPixel(19, 9));
        assertTrue(activity.loadSprite(151, R.drawable.coche05));
        assertEquals(96, activity.getSpriteWidth(151));
        assertFalse(activity.setSpriteCanvas(151)); // decoded pictures are immutable
        assertTrue(activity.loadSprite4444(152, R.drawable.mosca));
        assertEquals(24, activity.getSpriteHeight(152));
        assertTrue(activity.loadScaledSprite(153, R.drawable.coche05, 2));
        assertEquals(48, activity.getSpriteWidth(153));
        // Four vertical strips of 480x200 and four horizontal ones of 120x800 both add up to the
        // 480x800 picture: 4 x 200 = 800 and 4 x 120 = 480.
        assertTrue(activity.loadSpritesVertical(160, 4, R.drawable.fondo));
        assertEquals(480, activity.getSpriteWidth(163));
        assertEquals(200, activity.getSpriteHeight(163));
        assertTrue(activity.loadSpritesHorizontal(170, 4, R.drawable.fondo));
        assertEquals(120, activity.getSpriteWidth(173));
        assertEquals(800, activity.getSpriteHeight(173));
        assertTrue(activity.createSprites(180, 3, 10, 10));
        assertTrue(activity.removeSprite(182));
        assertTrue(engine.Sprites[182].isRecycled());
        assertFalse(activity.removeSprite(199));  // empty
        // Slot MaxSprites lies past the array and is refused by remove, create and load alike; a
        // run of three from 198 is refused while 180 to 182 was accepted.
        assertFalse(activity.removeSprite(engine.MaxSprites));
        assertFalse(activity.createSprite(engine.MaxSprites, 1, 1));
        assertFalse(activity.loadSprite(engine.MaxSprites, R.drawable.mosca));
        assertFalse(activity.createSprites(198, 3, 1, 1));
        // The base resets the strip counter to 0; the two strip loads above count as two, and the
        // 48 calls here bring it to 50.
        for (int strips = 2; strips < 50; strips++) assertTrue(activity.loadSpritesVertical(190, 1, R.drawable.mosca));
        assertFalse(activity.loadSpritesHorizontal(190, 1, R.drawable.mosca)); // the 51st strip
    }

    @Test
    public void spritesAreDrawnByTheirAnchorScaledAndFiltered() {
        redSprite();
        Bitmap target = drawOn(100, 100);
        // POS_CENTER at 50,50 places the 20x10 sprite over x 40..59 and y 45..54; each check pairs
        // an edge pixel with the one just outside it.
        activity.drawSprite(150, 50, 50, engine.POS_CENTER);
        assertEquals(RED, target.getPixel(40, 45));
        assertEquals(0, target.getPixel(39, 45));
        assertEquals(RED, target.getPixel(59, 54));
        assertEquals(0, target.getPixel(60, 54));
        // POS_DOWN_RIGHT puts the bottom right corner at 100,100, so the sprite covers 80..99 by
        // 90..99 and 79,89 stays empty.
        activity.drawSprite(150, 100, 100, engine.POS_DOWN_RIGHT);
        assertEquals(RED, target.getPixel(80, 90));
        assertEquals(0, target.getPixel(79, 89));
        // Stretched to 10x40 from the origin, the last covered pixel is 9,39.
        activity.drawScaledSprite(150, 0, 0, 10, 40);
        assertEquals(RED, target.getPixel(9, 39));
        // The checks need the doubled sprite centred on 50,20: 40 wide it spans x 30..69, so 31 is
        // inside and 29 outside.
        activity.draw3DSpriteComplex(150, 50, 20, 0f, 0f, 0f, 2f, 2f, 0.5f, 0.5f);
        assertEquals(RED, target.getPixel(31, 11));
        assertEquals(0, target.getPixel(29, 11));

        // Zero multipliers and a green add of 255 turn the red pixels into opaque green
        // 0xFF00FF00; the reset must follow or later draws stay tinted.
        activity.setColorFilterMulAdd(0, 0, 0, 0, 255, 0);
        activity.drawSprite(150, 0, 90);
        assertEquals(0xFF00FF00, target.getPixel(0, 90));
        activity.resetColorFilterMulAdd();
        // Half alpha on a transparent bitmap leaves alpha about 128, with 1 of slack for rounding;
        // alpha goes back to 255 for later draws.
        activity.setAlpha(128);
        activity.drawSpriteBitmap(engine.Sprites[150], 0, 60);
        assertEquals(128, Color.alpha(target.getPixel(0, 60)), 1);
        activity.setAlpha(255);
    }

    @Test
    public void virtualScreenOffsetsAndLimits() {
        Bitmap target = drawOn(480, 800);
        // The 480 width fits the canvas, so x 100 stays 100; the spare 80 rows of height split
        // into two 40-row bars, so y 100 maps to 140.
        activity.defineVirtualScreen(480, 720);
        assertEquals(140, activity.trValueY(100));
        assertEquals(100, activity.trValueX(100));
        activity.setColor(0xFF0000FF);
        // clearLimits paints only the bars, rows 0..39 and 760..799, in the current colour: 10,39
        // and 10,790 turn blue while 10,400 stays empty.
        activity.clearLimits();
        assertEquals(0xFF0000FF, target.getPixel(10, 39));
        assertEquals(0, target.getPixel(10, 400));
        assertEquals(0xFF0000FF, target.getPixel(10, 790));
        activity.setColor(255, 255, 255, 255);
        // The translated rectangle 0..10 by 0..10 lands at rows 40..50, so 5,45 is white.
        activity.fillAreaTr(0, 0, 10, 10);
        assertEquals(Color.WHITE, target.getPixel(5, 45));
        // Without antialiasing the one-pixel line from 100,100 lands exactly on row 140.
        activity.setAntialias(false);
        activity.drawLineaTr(100, 100, 200, 100);
        assertEquals(Color.WHITE, target.getPixel(150, 140));
    }

    @Test
    public void textHelpersRestoreColourAndAlignment() {
        drawOn(100, 100);
        activity.setText(30);
        assertEquals(30f, engine.MiColor.getTextSize(), 0f);
        activity.setTextAlign(engine.POS_UP_RIGHT);
        activity.setTextAlign(engine.POS_CENTER); // not a text alignment: left as it was
        assertEquals(Paint.Align.RIGHT, engine.MiColor.getTextAlign());
        activity.setTextAlign(engine.POS_UP_CENTER);
        activity.setColor(255, 10, 20, 30);
        // The three text helpers change colour and alignment while drawing; the checks after them
        // show the paint's colour and CENTER alignment come back.
        activity.drawText("A", 10, 10, engine.POS_UP_RIGHT);
        activity.drawShadowedTextTr("A", 10, 10, engine.POS_UP_LEFT, 2, Color.BLACK);
        activity.drawOutlinedText("A", 10, 10, engine.POS_UP_RIGHT, 2, Color.WHITE);
        assertEquals(Color.argb(255, 10, 20, 30), engine.MiColor.getColor());
        assertEquals(Paint.Align.CENTER, engine.MiColor.getTextAlign());
        assertTrue(activity.getTextWidth("AA") > activity.getTextWidth("A"));
    }

    @Test
    public void soundsAndMusicPlayAndStop() {
        // The engine's static SoundPool is read by reflection so its shadow can report which
        // resources were played.
        SoundPool pool = ReflectionHelpers.getStaticField(engine.class, "sPool");
        assertTrue(activity.loadSound(0, R.raw.salto));
        activity.playSound(0, 1f);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.salto));
        // Sound slot 10 and music slot 5 are refused while sound slot 0 and music slot 2 load.
        assertFalse(activity.loadSound(10, R.raw.salto));
        assertTrue(activity.loadMusic(2, R.raw.gameover));
        assertFalse(activity.loadMusic(5, R.raw.gameover));
        // Arguments are slot, looping and volume: false gives a one-shot player at 0.5 left
        // volume, and stopMusic halts it.
        activity.playMusic(2, false, 0.5f);
        MediaPlayer music = music();
        assertTrue(music.isPlaying());
        assertFalse(music.isLooping());
        assertEquals(0.5f, shadowOf(music).getLeftVolume(), 0f);
        activity.stopMusic();
        assertFalse(music.isPlaying());
    }

    @Test
    public void savedDataKeepsTheBestAndReadsTamperedRecordsAsZero() {
        // Boolean and int settings under the same index 7 are kept apart: the boolean reads back
        // false despite a default of true.
        activity.guardarAjuste(7, false);
        activity.guardarAjusteInt(7, 42);
        assertFalse(activity.leerAjuste(7, true));
        assertEquals(42, activity.leerAjusteInt(7, 0));
        assertEquals(0, activity.leerRecord_seguro(3));
        // The record is stored as 3 x value + 7, so 100 becomes 307, beside a check value; saving
        // the lower 50 keeps 100.
        activity.guardarRecord_seguro(3, 100);
        assertEquals(307, activity.preferences.getInt("record3n", 0));
        assertEquals(249, activity.preferences.getInt("record3c", 0));
        activity.guardarRecord_seguro(3, 50);
        assertEquals(100, activity.leerRecord_seguro(3));
        // Writing a new stored value without a matching check value makes the read return 0.
        activity.preferences.edit().putInt("record3n", 3 * 9999 + 7).commit();
        assertEquals(0, activity.leerRecord_seguro(3));
        // Old-style records, stars and completion follow the same keep-the-best rule: 10 beats 5
        // and 3 stars beat 1.
        activity.guardarRecord_old(3, 10);
        activity.guardarRecord_old(3, 5);
        assertEquals(10, activity.leerRecord_old(3));
        activity.guardarEstrella(2, 3);
        activity.guardarEstrella(2, 1);
        assertEquals(3, activity.leerEstrella(2));
        assertFalse(activity.leerCompletado(2));
        activity.guardarCompletado(2);
        assertTrue(activity.leerCompletado(2));
        assertEquals(300, activity.leerOro());
        // sumarOro takes a negative amount and lets the gold go below zero: 300 - 500 = -200.
        activity.sumarOro(-500);
        assertEquals(-200, activity.leerOro());
    }

    @Test
    public void pathStepsClockMemoryAndEmail() {
        assertEquals(3, activity.pathX(0, 0, 10, 5, 4));
        assertEquals(1, activity.pathY(0, 0, 10, 5, 4));
        // Reversing the start and end flips the sign of each step: -3 for int, -1.98 for float.
        assertEquals(-3, activity.pathX(10, 5, 0, 0, 4));
        assertEquals(3.96f, activity.pathX(0f, 0f, 10f, 5f, 4f), 0.01f);
        assertEquals(-1.98f, activity.pathY(10f, 5f, 0f, 0f, 4f), 0.01f);
        long before = activity.currentTime();
        // currentTime follows Robolectric's shadow clock, so advancing it by 1 s adds exactly
        // 1000.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(before + 1000, activity.currentTime());
        assertTrue(activity.freeMemoryAvailable() > 0);

        // enviarEmail wraps an ACTION_SEND intent carrying subject and body in a chooser intent.
        activity.enviarEmail("Subject", "Body");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
