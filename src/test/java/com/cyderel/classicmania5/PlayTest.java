package com.cyderel.classicmania5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** A game from the menu's touch to its end, and the rules they rest on. */
public class PlayTest extends GameTestBase {

    /** A car that stands still in the given lane: d1 picks its picture (1..4 are 64 wide, 5 is 96). */
    private static void car(int x, int y, int picture) {
        game.creaElemento(0, game.SUPERTIPO_ENEMIGO, 1, x, y, 0, 0, picture, 0, 0);
    }

    private void hopUp() {
        key(KeyEvent.KEYCODE_DPAD_UP);
        for (int i = 0; i < 14; i++) frame();
    }

    @Test
    public void touchOnMenuBottomLaysOutLevelOneWithItsHud() {
        newGame();
        assertEquals(game.EstadoJuegoJugando, game.estadoJuego);
        assertEquals(2, game.vidas);
        assertEquals(6000, game.tiempo);
        assertEquals(9, countElements(1));  // cars
        assertEquals(11, countElements(2)); // logs
        assertEquals(7, countElements(3));  // turtle groups
        assertEquals(0, countElements(4) + countElements(5));
        frame();
        assertTrue(texts().containsAll(java.util.Arrays.asList("1UP", "0", "HIGH SCORE", "TIME:", "STAGE:  1")));
    }

    @Test
    public void padTouchesAndKeysHopTheFrogUntilTheEdges() {
        newGame();
        touch(440, 700); // right of the right pad
        steps(22);
        assertEquals(288, game.xHeroe);
        assertEquals(20, game.score);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        steps(22);
        assertEquals(240, game.xHeroe);
        assertEquals(40, game.score);

        game.controlFXint = 1; // the whole screen is the pad, centred on it
        touch(100, 420);
        steps(22);
        assertEquals(192, game.xHeroe);
        touch(240, 600);       // down from the start row: the edge stops it
        steps(22);
        assertEquals(720, game.yHeroe);
        assertEquals(60, game.score);

        game.controlFXint = 2; // left pad
        frogAt(480, 720);
        touch(160, 700);       // right of the left pad, at the right edge
        steps(22);
        assertEquals(480, game.xHeroe);
        touch(40, 700);
        steps(22);
        assertEquals(432, game.xHeroe);
        assertEquals(80, game.score);
    }

    @Test
    public void carsTakeTheLivesOneByOneUntilGameOver() {
        newGame();
        clearElements();
        car(240, 672, 5);
        hopUp();
        assertEquals(1, game.vidas);
        assertEquals(720, game.yHeroe);
        assertEquals(1, count(game.SUPERTIPO_FX, 3)); // the death animation
        hopUp();
        hopUp();
        assertEquals(0, game.vidas);
        assertTrue(game.finDePartida > 0);
        steps(30);
        assertTrue(texts().contains("GAME OVER"));
    }

    @Test
    public void hazardsKillOnlyWithinTheirReach() {
        newGame();
        clearElements();
        game.vidas = 5;
        car(240, 480, 1);          // 64 wide: kills within 32
        car(240, 528, 5);          // 96 wide: kills within 48
        game.creaElemento(0, game.SUPERTIPO_ENEMIGO, 5, 240, 432, 0, 0, 0, 0, 0); // snake: within 40
        int[][] safe = {{273, 480}, {289, 528}, {281, 432}};
        int[][] deadly = {{270, 480}, {286, 528}, {278, 432}};
        for (int[] at : safe) {
            frogAt(at[0], at[1]);
            frame();
            assertEquals(5, game.vidas);
        }
        for (int i = 0; i < deadly.length; i++) {
            frogAt(deadly[i][0], deadly[i][1]);
            frame();
            assertEquals(4 - i, game.vidas);
            assertEquals(720, game.yHeroe);
        }
        // A frog in mid-hop is not hit.
        frogAt(240, 480);
        game.avanceHeroe = 5;
        frame();
        assertEquals(2, game.vidas);
    }

    @Test
    public void riverCarriersCarryAndDiveAndBite() {
        newGame();
        clearElements();
        game.vidas = 5;
        // Nothing under the frog: it drowns.
        frogAt(240, 336);
        frame();
        assertEquals(4, game.vidas);
        // A log (d1 = 1) carries within 64 of its centre at its speed.
        game.creaElemento(0, game.SUPERTIPO_ENEMIGO, 2, 240, 336, 1, 0, 1, 0, 0);
        frogAt(300, 336);
        frame();
        frame();
        assertEquals(4, game.vidas);
        frogAt(310, 336);
        frame();
        assertEquals(3, game.vidas);
        clearElements();
        // Diving turtles (d2 = 0) carry at speed -2 until their phase passes 270.
        game.creaElemento(0, game.SUPERTIPO_ENEMIGO, 3, 240, 240, -2, 0, 1, 0, 260);
        frogAt(240, 240);
        for (int i = 0; i < 10; i++) frame();
        assertEquals(222, game.xHeroe);
        assertEquals(3, game.vidas);
        frame();
        assertEquals(2, game.vidas);
        clearElements();
        // A crocodile carries; its open jaws (phase 120..239) kill on its right part only.
        game.creaElemento(0, game.SUPERTIPO_ENEMIGO, 4, 240, 192, 1, 0, 0, 0, 130);
        frogAt(260, 192);
        frame();
        assertEquals(2, game.vidas);
        frogAt(280, 192);
        frame();
        assertEquals(1, game.vidas);
        clearElements();
        // Carried off the screen.
        game.creaElemento(0, game.SUPERTIPO_ENEMIGO, 2, 500, 288, 2, 0, 2, 0, 0);
        frogAt(516, 288);
        steps(11);
        assertEquals(0, game.vidas);
    }

    @Test
    public void timerRunsOutAndStartsAgainShorterOnLaterLevels() {
        newGame();
        clearElements();
        game.tiempo = 3;
        steps(3);
        assertEquals("Time Out!", game.mensajeError);
        assertEquals(1, game.vidas);
        assertTrue(game.tiempo > 5900);
        game.subNivel = 70;
        game.ordenIrSubNivel = true;
        frame();
        assertEquals(1200, game.tiempo); // the floor
    }

    @Test
    public void filledHomeSlotsEndTheLevelAndNextStartsAHarderOne() {
        newGame();
        clearElements();
        game.contadorMosca = 0;
        game.casillaLibre[0] = false;
        game.casillaLibre[2] = false;
        game.casillaLibre[3] = false;
        frogAt(192, 192);
        hopUp();
        assertEquals(20 + 2000, game.score);
        assertFalse(game.casillaLibre[1]);
        assertEquals(2000, game.yHeroe);
        steps(22);
        assertEquals(2020 + 2 * 500, game.score); // 500 a life left
        steps(33);
        assertTrue(game.finDeNivel > 50);
        touch(240, 760); // NEXT
        frame();
        assertEquals(1, game.subNivel);
        assertEquals(17, (int) ReflectionHelpers.getStaticField(game.class, "MILISEGUNDOS_POR_CICLO"));
        assertEquals(10, countElements(1));
        assertTrue(game.casillaLibre[1]);
        assertEquals(720, game.yHeroe);
    }

    @Test
    public void slotRulesScoreByLevelAndFlyAndBlockTheRest() {
        newGame();
        game.subNivel = 2;
        game.vidas = 5;
        game.extra = 100000;
        clearElements();
        int[][] tries = {
                // x, fly at slot, crocodile head at slot (-1: none), score gained, lives after
                {192, 3, -1, 3000, 5},     // free slot at level 3
                {192, 3, -1, 0, 4},        // the same slot again: occupied
                {240, 3, -1, 0, 3},        // the gap between two slots
                {288, 2, -1, 12000, 3},    // the fly doubles and more
                {432, 0, 3, 0, 2},         // guarded by the crocodile head
        };
        for (int[] t : tries) {
            game.posicionMosca = t[1];
            game.contadorMosca = 380;
            game.posicionCoco = Math.max(t[2], 0);
            game.contadorCoco = t[2] < 0 ? 0 : 450;
            int before = game.score;
            frogAt(t[0], 144);
            frame();
            assertEquals(t[3], game.score - before);
            assertEquals(t[4], game.vidas);
        }
    }

    @Test
    public void levelsGrowHarderAtTheirThresholds() {
        newGame();
        int[][] expected = {
                // level index: cars, logs, turtle groups, crocodiles, snakes
                {1, 10, 9, 6, 0, 0},
                {3, 12, 5, 6, 3, 1},
                {9, 17, 2, 5, 4, 2},
        };
        for (int[] e : expected) {
            game.subNivel = e[0];
            game.ordenIrSubNivel = true;
            frame();
            for (int tipo = 1; tipo <= 5; tipo++) assertEquals("level " + e[0] + " type " + tipo, e[tipo], countElements(tipo));
        }
    }

    @Test
    public void everyTenThousandPointsGivesALife() {
        newGame();
        game.score = 9990;
        touch(440, 700);
        frame();
        frame();
        assertEquals(3, game.vidas);
        assertTrue(texts().contains("+1UP"));
        game.score = 19990;
        steps(22);
        assertEquals(3, game.vidas);
        touch(440, 700);
        frame();
        frame();
        assertEquals(4, game.vidas);
    }

    @Test
    public void gameOverTouchGoesToMenuAndKeepsTheHighScore() {
        newGame();
        clearElements();
        game.score = 4321;
        game.vidas = 0;
        frogAt(240, 336); // drowns
        steps(55);
        assertTrue(game.finDePartida > 50);
        touch(240, 760);
        frame();
        assertEquals(game.EstadoJuegoMenu1, game.estadoJuego);
        assertEquals("High Score!", game.mensajeError);
        assertEquals(4321, activity.leerRecord_seguro(0));
        assertEquals(4321 * 3 + 7, activity.preferences.getInt("record0n", 0));
        frame();
        assertTrue(texts().contains("004321"));
    }
}
