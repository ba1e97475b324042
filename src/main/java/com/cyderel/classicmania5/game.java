/*
 * Runs a lane-crossing arcade game on top of the engine object: initGame loads sprites, fonts,
 * music and saved settings and enters the menu, and processGame is then called repeatedly to
 * advance fisica in fixed time steps before drawing through pintar. Nearly all state is static and
 * shared between the touch handler and the loop; onTouch only raises flags (irIzq, ordenIrJugando
 * and the like) that fisica consumes on its next step, so every state change happens inside the
 * loop. Moving objects live in a fixed pool of Particula slots filled by creaElemento, moved and
 * collision-tested by mueveElementos, and drawn by pintaElementos. The static part of the
 * playfield is drawn into an offscreen 480x800 bitmap only when ordenRepintar is set, and that
 * bitmap is scaled onto the device every frame.
 */
package com.cyderel.classicmania5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;


/**
 * Holds the rules, drawing, input and sounds of the game; one instance wraps the engine, while the
 * state sits in static fields so static code such as creaElemento can reach it.
 */
public class game {

    /**
     * Gates the sign-in, leaderboard and achievement hit areas in onTouch.
     */
    public static final boolean googleGames = true; 
    public static final boolean tienePublicidad = true;
    /**
     * When true, gestionAnuncios writes a debug log line each time it runs.
     */
    public static boolean muestraTags = true;

    /**
     * finDePartida and finDeNivel stay 0 during play, become 1 at game over or level clear, and
     * then count steps: 20 plays the sound, above 20 shows the text, above 50 accepts the tap to
     * continue. direccionHeroe is 0..3 for up, right, down, left, avanceHeroe counts the steps
     * left in a hop, and arrastre is the horizontal drift per step taken from a platform.
     */
    public static volatile int vidas, extra, score, highscore, finDePartida, finDeNivel, direccionHeroe, avanceHeroe, arrastre, tiempo, controlFXint, crtFXint, posicionMosca, contadorMosca, posicionCoco, contadorCoco;
    /**
     * Direction requests set by onTouch; fisica starts a hop from them when the hero is standing,
     * and clears them on every step of a hop, so taps made mid-hop are dropped.
     */
    public static volatile boolean irIzq, irDer, irArr, irAba, sonidoFX=true, musicaFX=true;
    /**
     * Text of the pop-up message, shown by pintar while mensajeErrorTiempo is above 0; fisica
     * lowers that counter by one per step.
     */
    public static volatile String mensajeError=""; 
    public static volatile int mensajeErrorTiempo;

    /**
     * Requests from the touch handler, carried out at the end of fisica so that state changes
     * never happen in the middle of a step.
     */
    public static volatile boolean ordenIrMenu1, ordenIrJugando, ordenIrSubNivel, ordenRepintar;

    /**
     * Clock time in milliseconds that the fixed-step simulation has reached so far.
     */
    private static long lastTime;

    /**
     * Pad centres in game units, for control mode 0 (right pad) and mode 2 (left pad).
     */
    public static final int XPAD1 = 380, YPAD1 = 700;
    public static final int XPAD2 = 100, YPAD2 = 700;
    
    /**
     * Device pixels per game unit, set in initGame; every draw call and touch test passes game
     * coordinates through juegoX and juegoY, which use these.
     */
    private static float rANCHO_JUEGO = 1.0f, rALTO_JUEGO = 1.0f;
    private static final int ANCHO_JUEGO = 480, ALTO_JUEGO = 800;
    /**
     * The four home slots: casillaX holds their x centres and casillaLibre stays true while a slot
     * is still empty.
     */
    public static final int MAX_CASILLAS=4;
    public static final int casillaX[] = { 45, 175, 305, 435 };
    public static boolean casillaLibre[] = {true,true,true,true};
    

    /**
     * Offscreen surface, at game resolution, that holds the background, scores, lives and filled
     * slots.
     */
    public static Bitmap miBitmap;
    public static Canvas miCanvas;

    /**
     * Base indices into the engine sprite table: hero frames take 2..7, scenery 8..38 and menu
     * items 48..78, so the ranges never overlap.
     */
    private static final int Grafico_fondo=0;
    private static final int Grafico_heroe=2;
    private static final int Grafico_decorado=8;
    private static final int Grafico_varios=48;

    /**
     * Values of estadoJuego; fisica, pintar and onTouch each branch on it.
     */
    public static final int EstadoJuegoMenu1=1;
    public static final int EstadoJuegoJugando=10;
    public static int estadoJuego;
    /**
     * Kinds of pool element: enemies also cover the rideable platforms, and FX covers floating
     * scores and the death animation.
     */
    public static final int SUPERTIPO_ENEMIGO=1, SUPERTIPO_SOPORTE=2, SUPERTIPO_FX=4;
    public static final int MAXIMO_ELEMENTOS=100;
    /**
     * One pool slot, in use while creado is true. What d1..d3 mean depends on tipo: for platforms
     * d1 sets the length, for turtles d2 chooses the dive cycle and d3 holds the phase, and for
     * score effects d1 is the number shown.
     */
    private class Particula {
        int supertipo,tipo,grafico;
        int x,y,vx,vy;
        int d1,d2,d3;
        boolean shape;
        int tiempo;
        boolean creado=false;
    }
    /**
     * Entries are null until initGame fills every slot, so creaElemento must not run before that.
     */
    static Particula elemento[]=new Particula[MAXIMO_ELEMENTOS];    

    /**
     * Length of one simulation step: 18 ms on the menu, and 1260/(70+subNivel) in play, so level 0
     * gives 18 ms and level 20 gives 1260/90 = 14 ms, which makes later levels run faster.
     */
    private static int MILISEGUNDOS_POR_CICLO=18;

    /**
     * Hero position in game units; y 2000 puts the hero off-screen, out of reach of every
     * collision test, during end sequences.
     */
    public static volatile int xHeroe=240, yHeroe=730;
    public static volatile int subNivel=0;
    /**
     * Counted up on every step and reset by gestionAnuncios when it shows or requests an ad.
     */
    public static volatile int contadorAnuncios=4200;
	/**
	 * Steps since the last state change; drives blinking and the stage banner, which shows for the
	 * first 100 steps.
	 */
	private static int contadorCiclos;
	private static volatile int contadorArrastrandoMenu;
	private static volatile int desplazamientoMenuAux;
	private static volatile int desplazamientoMenu;
    /**
     * Last touch position, used to measure the distance of each move event.
     */
    static volatile int ultimoArrastreX, ultimoArrastreY;
    /**
     * Counts down from 36 to 0 on menu steps; menu items are offset by 15 units per count, so they
     * start 540 units off-screen and slide into place.
     */
    private static volatile int animacionInicio = 36; 

    public static volatile boolean puedeContinue;
    public static boolean aFace=true, aAdmob=true, mode_Admob_Face=true;

    engine miEngine;

    /**
     * Takes the engine that every load, draw, sound and storage call goes through.
     */
    game(engine miEngine) {
        this.miEngine = miEngine;
    }

    Typeface fuente1, fuente2;

    /**
     * fuente2 comes from an asset and is set on the engine's shared paint, so all later text uses
     * it.
     */
    public void cargarFuentes() {
        fuente1 = Typeface.create((String)null, Typeface.BOLD);
        fuente2 = Typeface.createFromAsset(miEngine.getAssets(),"joystix.ttf");
        engine.MiColor.setTypeface(fuente2);
    }


    /**
     * The order matters: the scale factors must exist before anything is drawn, and the pool slots
     * must be created before irSubNivel or creaElemento touch them; settings keys 1 to 4 match the
     * ones finishGame saves.
     */
    public void initGame () {
        // A 1080x1920 screen, for example, gives 1080/480 = 2.25 and 1920/800 = 2.4.
        rANCHO_JUEGO = (float)miEngine.AnchoDevice/ANCHO_JUEGO;
        rALTO_JUEGO = (float)miEngine.AltoDevice/ALTO_JUEGO;
        Log.e("JUEGO", "VALORES!:" + rANCHO_JUEGO + " " + rALTO_JUEGO + " " + miEngine.AnchoDevice + " " + miEngine.AltoDevice);

        cargarFuentes();
        
        miEngine.loadSprite4444(Grafico_fondo+0,R.drawable.fondo);
        miEngine.loadSprite4444(Grafico_heroe+0, R.drawable.ranaquieta);
        miEngine.loadSprite4444(Grafico_heroe+1,R.drawable.ranasaltando);
        miEngine.loadSprite4444(Grafico_heroe+2,R.drawable.muerte01);
        miEngine.loadSprite4444(Grafico_heroe+3,R.drawable.muerte02);
        miEngine.loadSprite4444(Grafico_heroe+4,R.drawable.muerte03);
        miEngine.loadSprite4444(Grafico_heroe+5,R.drawable.muerte04);
        miEngine.loadSprite4444(Grafico_decorado+0, R.drawable.negro);
        miEngine.loadSprite4444(Grafico_decorado+1,R.drawable.coche01);
        miEngine.loadSprite4444(Grafico_decorado+2,R.drawable.coche02);
        miEngine.loadSprite4444(Grafico_decorado+3,R.drawable.coche03);
        miEngine.loadSprite4444(Grafico_decorado+4,R.drawable.coche04);
        miEngine.loadSprite4444(Grafico_decorado+5,R.drawable.coche05);
        miEngine.loadSprite4444(Grafico_decorado+6,R.drawable.troncocabeza);
        miEngine.loadSprite4444(Grafico_decorado+7,R.drawable.troncofinal);
        miEngine.loadSprite4444(Grafico_decorado+8, R.drawable.troncointer01);
        miEngine.loadSprite4444(Grafico_decorado+9,R.drawable.troncointer02);

        miEngine.loadSprite4444(Grafico_decorado+10,R.drawable.tortugahundiendose02);
        miEngine.loadSprite4444(Grafico_decorado+11,R.drawable.tortugahundiendose01);
        miEngine.loadSprite4444(Grafico_decorado+12,R.drawable.tortuganadando1);
        miEngine.loadSprite4444(Grafico_decorado+13,R.drawable.tortuganadando2);
        miEngine.loadSprite4444(Grafico_decorado+14,R.drawable.tortuganadando1);
        miEngine.loadSprite4444(Grafico_decorado+15,R.drawable.tortuganadando2);
        miEngine.loadSprite4444(Grafico_decorado+16,R.drawable.tortugahundiendose01);
        miEngine.loadSprite4444(Grafico_decorado+17,R.drawable.tortugahundiendose02);
        miEngine.loadSprite4444(Grafico_decorado+18,R.drawable.tortugahundiendose03);
        miEngine.loadSprite4444(Grafico_decorado+19,R.drawable.vacio);
        miEngine.loadSprite4444(Grafico_decorado+20,R.drawable.vacio);
        miEngine.loadSprite4444(Grafico_decorado+21,R.drawable.vacio);
        miEngine.loadSprite4444(Grafico_decorado+22,R.drawable.vacio);
        miEngine.loadSprite4444(Grafico_decorado+23, R.drawable.tortugahundiendose03);
        miEngine.loadSprite4444(Grafico_decorado+24, R.drawable.cocodrilobobacerrada);
        miEngine.loadSprite4444(Grafico_decorado+25, R.drawable.cocodrilobocaabierta);
        miEngine.loadSprite4444(Grafico_decorado+26, R.drawable.serpienteframe01);
        miEngine.loadSprite4444(Grafico_decorado+27, R.drawable.serpienteframe02);

        miEngine.loadSprite4444(Grafico_decorado+28, R.drawable.ranaencasa);
        miEngine.loadSprite4444(Grafico_decorado+29, R.drawable.mosca);
        miEngine.loadSprite4444(Grafico_decorado+30, R.drawable.cabezadecocodrilo);

        miEngine.loadSprite(Grafico_varios+0, R.drawable.botonplay);
        miEngine.loadSprite(Grafico_varios+1, R.drawable.backgroundmenu);
        miEngine.loadSprite4444(Grafico_varios+3, R.drawable.requestemid);
        miEngine.loadSprite4444(Grafico_varios+4, R.drawable.requestepeq);
        miEngine.loadSprite4444(Grafico_varios+5, R.drawable.fullinterlaced);
        miEngine.loadSprite4444(Grafico_varios+6, R.drawable.cronometro);
        miEngine.loadSprite4444(Grafico_varios+7, R.drawable.pad);
        miEngine.loadSprite(Grafico_varios+8, R.drawable.reflejov7);
        miEngine.loadSprite(Grafico_varios+9, R.drawable.rollbar);
        miEngine.loadSprite(Grafico_varios+12,R.drawable.next);
        miEngine.loadSprite4444(Grafico_varios+13, R.drawable.btn_login);
        miEngine.loadSprite4444(Grafico_varios+14, R.drawable.btn_logout);
        miEngine.loadSprite4444(Grafico_varios+15, R.drawable.btn_leaderboard);
        miEngine.loadSprite4444(Grafico_varios+16, R.drawable.btn_logros);
        miEngine.loadSprite4444(Grafico_varios+17, R.drawable.btn_sound_on);
        miEngine.loadSprite4444(Grafico_varios+18, R.drawable.btn_sound_off);
        miEngine.loadSprite4444(Grafico_varios+19, R.drawable.btn_music_on);
        miEngine.loadSprite4444(Grafico_varios+20, R.drawable.btn_music_off);
        miEngine.loadSprite4444(Grafico_varios+21, R.drawable.btn_crt_off);
        miEngine.loadSprite4444(Grafico_varios+22, R.drawable.btn_crt_on);
        miEngine.loadSprite4444(Grafico_varios+23, R.drawable.btn_crt_plus_on);
        miEngine.loadSprite(Grafico_varios+24, R.drawable.btn_control1);
        miEngine.loadSprite(Grafico_varios+25, R.drawable.btn_control2);
        miEngine.loadSprite(Grafico_varios+26, R.drawable.btn_control3);

        miEngine.loadSprite(Grafico_varios+30, R.drawable.privacypolicy);


        miEngine. loadMusic(1, R.raw.froggeringame);
        miEngine.setAntialias(true);
        miEngine.setText(miEngine.trValue(20));
        int i;
        // Fill every pool slot with an empty element, so later code can test creado without null
        // checks.
        for(i=0;i<MAXIMO_ELEMENTOS;i++) {
            elemento[i]=new Particula();
            elemento[i].creado=false;   
        }
        
        // Loads the stored record into highscore before the menu first shows it.
        calcularHighScore();

        mensajeErrorTiempo=0;
        sonidoFX=miEngine.leerAjuste(1,true); musicaFX=miEngine.leerAjuste(2,true);
        crtFXint=miEngine.leerAjusteInt(3,1); controlFXint=miEngine.leerAjusteInt(4,0);
        // The HUD surface is fixed at 480x800 game units and is only scaled up when it is copied
        // to the screen.
        miBitmap=Bitmap.createBitmap(ANCHO_JUEGO,ALTO_JUEGO,Bitmap.Config.ARGB_8888);   miBitmap.setDensity(engine.EngineInDensity);
        miCanvas=new Canvas(miBitmap);
        contadorCiclos=0;                 
        // Starting from the current clock keeps the first processGame call from running a burst of
        // catch-up steps.
        lastTime=miEngine.currentTime();
        irMenu1();
    }

    /**
     * Hands the current score to the engine's record store, reads the record back, and unlocks
     * every achievement whose threshold it meets, so a record of 6000 unlocks both the 1000 and
     * the 5000 one; then submits the record.
     */
    void calcularHighScore() {
        miEngine.guardarRecord_seguro(0,score);
        highscore = miEngine.leerRecord_seguro(0);
        if (highscore>=1000) miEngine.desbloqueaLogro("ACHIEVEMENT_ID_1");
        if (highscore>=5000) miEngine.desbloqueaLogro("ACHIEVEMENT_ID_2");
        if (highscore>=10000) miEngine.desbloqueaLogro("ACHIEVEMENT_ID_3");
        if (highscore>=20000) miEngine.desbloqueaLogro("ACHIEVEMENT_ID_4");
        if (highscore>=50000) miEngine.desbloqueaLogro("ACHIEVEMENT_ID_5");
        if (highscore>=100000) miEngine.desbloqueaLogro("ACHIEVEMENT_ID_6");
        miEngine.subirRecord(highscore);
    }

    /**
     * Stops whatever is playing and restarts track 1 in a loop only when music is enabled; it is
     * called both on entering the menu and when the music setting is toggled.
     */
    void controlMusica() {
        miEngine.stopMusic();
        if (musicaFX==true) miEngine.playMusic(1,true,1.0f);
    }

    void irMenu1 () {
        // Only when leaving a game: the score is compared with the old record before
        // calcularHighScore replaces it, so the message reflects a new record.
        if (estadoJuego==EstadoJuegoJugando) { 
            if (score>highscore) { mensajeError("High Score!",120); }
            calcularHighScore(); 
        }	
        contadorCiclos=0;
        estadoJuego=EstadoJuegoMenu1;
        MILISEGUNDOS_POR_CICLO=18;
        controlMusica();
    }

    void irJugando(){
        // New game: 2 spare lives, level 0, and the first extra life at 10000 points.
        vidas=2; subNivel=0; score=0; extra=10000;
        irSubNivel();
    }

    /**
     * Steps allowed per life: 6000 minus 80 per level, never below 1200, a floor reached at level
     * 60. At level 10 that is 5200 steps of 15 ms, about 78 seconds.
     */
    int tiempoNivel(){
        int dato=6000-subNivel*80;
        if (dato<1200) dato=1200;
        return dato;
    }

    /**
     * Shows a loaded ad at once; otherwise it requests a new one only after the counter passes
     * 4500 steps, about 81 seconds at 18 ms. In both cases the counter starts over.
     */
    void gestionAnuncios(){
        if (muestraTags==true) Log.w("tag", "ADS GESTION ANUNCIOS ha entrado. contadorAnuncios="+contadorAnuncios);
        if (miEngine.anuncioCargado==true) {
            contadorAnuncios=0;
            miEngine.mostrarAnuncio();
        } else if (contadorAnuncios>4500) {
            contadorAnuncios=0;
            miEngine.cargarAnuncio();
        }
    }

    /**
     * Sets up a level; it serves both a fresh game and the next level, and resets everything that
     * is per level, but not lives or score.
     */
    void irSubNivel(){
        gestionAnuncios();
        contadorCiclos=0;
        estadoJuego=EstadoJuegoJugando;
        MILISEGUNDOS_POR_CICLO=1260/(70+subNivel);
        casillaLibre[0]=true; casillaLibre[1]=true; casillaLibre[2]=true; casillaLibre[3]=true;
        xHeroe=240; yHeroe=720; avanceHeroe=0; direccionHeroe=0;
        tiempo=tiempoNivel();
        arrastre=0; finDePartida=0; finDeNivel=0; 
        irIzq=false; irDer=false; irArr=false; irAba=false;
        // Math.random() is below 1, so the product stays under 3.95 and the cast gives an index
        // from 0 to 3 into the four slots.
        contadorMosca=0; posicionMosca=(int)(Math.random()*3.95);
        // The crocodile head starts at 300 and is only counted from level 2 on; on levels 0 and 1
        // it stays at 300, below the 350 needed to appear or block a slot.
        contadorCoco=300; posicionCoco=(int)(Math.random()*3.95);
        // Empties the pool before oleadas.generaNivel sets up the new level's objects.
        for(int i=0;i<MAXIMO_ELEMENTOS;i++) elemento[i].creado=false;
        oleadas.generaNivel(subNivel);
        ordenRepintar=true;
    }

    /**
     * rAncho and rAlto scale a fraction of the device size, juegoX and juegoY turn game units into
     * device pixels, and invertJuegoX does the reverse on x.
     */
    float rAncho(float valor) { return valor*miEngine.AnchoDevice; }
    float rAlto(float valor) { return valor*miEngine.AltoDevice; }
    float juegoX(float valor) { return valor*rANCHO_JUEGO; }
    float juegoY(float valor) { return valor*rALTO_JUEGO; }
    float invertJuegoX(float valor) { return valor/rANCHO_JUEGO; }
 



    /**
     * Spawns the death animation from slot 90 on, so it takes a high slot. vidas counts spare
     * lives: with 2 left the third death ends the game, and the finDePartida check keeps later
     * hits from restarting the game-over sequence.
     */
    void perderVida(){
        creaElemento(90,SUPERTIPO_FX,3,xHeroe,yHeroe,0,0,0,0,0);

        ordenRepintar=true;

        if (vidas>0) {
            vidas--; xHeroe=240; yHeroe=720; arrastre=0; avanceHeroe=0; direccionHeroe=0;
            tiempo=tiempoNivel();

            sonidoError(); 

        } else {
            if (finDePartida==0) {
                xHeroe=240; yHeroe=2000; finDePartida=1;
                sonidoError();
            }
        }   
    }

    /**
     * One fixed simulation step: menu animation, or the full game rules, then pending state
     * changes; nothing advances while the app is hidden.
     */
    private void fisica () {


        if (miEngine.AplicacionVisible==false) return;

        contadorCiclos++;
        contadorAnuncios++;

        if (estadoJuego==EstadoJuegoMenu1) {


            if (animacionInicio>0) animacionInicio--;


        } else if (estadoJuego==EstadoJuegoJugando) {
            // One extra life every 10000 points, with a floating "+1UP" effect above the hero.
            if (score>=extra) {
                extra+=10000; vidas++; 
                creaElemento(0,SUPERTIPO_FX,2,xHeroe,yHeroe-20,0,-1,0,0,0);
                ordenRepintar=true;
                sonidoPowerUp();
            }

            // The clock only runs during normal play. At 0 the hero loses a life and tiempo is
            // reset; otherwise a hero carried more than 40 units past either edge dies.
            if (finDeNivel==0 && finDePartida==0) tiempo--;
            if (tiempo==0 && finDePartida==0) {
                mensajeError("Time Out!",90);
                perderVida();
            } else if ((xHeroe < -40) || (xHeroe> 520)) perderVida();

            // The fly moves to a new random slot every 601 steps. It appears after step 350 of
            // that cycle, which is also when it starts to pay out.
            contadorMosca++; if (contadorMosca> 600)  { contadorMosca=0;  posicionMosca =(int)(Math.random()*3.95);  }
            if (subNivel>=2) {
                contadorCoco++; if (contadorCoco> 600) { contadorCoco=0; posicionCoco=(int)(Math.random()*3.95);   }
            }

            // Game-over counter: the sound plays at step 20, and onTouch accepts a tap once the
            // counter passes 50.
            if (finDePartida>0) {
                finDePartida++;
                if (finDePartida==20) sonidoGameOver();
            }
            // At step 20 of a level clear, 500 points are added per spare life, the same bonus
            // pintarJugando shows.
            if (finDeNivel>0 && finDePartida==0) {
                finDeNivel++;
                if (finDeNivel==20) { score+=vidas*500; ordenRepintar=true; sonidoLevelCompleted(); }
            }
            if (finDeNivel==0 && finDePartida==0) {
                // A hop moves 4 units on each of 12 steps, so each hop covers 48 units; the inline
                // tables turn direccionHeroe into dx and dy.
                if (avanceHeroe>0) {
                    avanceHeroe--; irIzq=false; irDer=false; irArr=false; irAba=false;
                    xHeroe+=new int[]{0,4,0,-4}[direccionHeroe];
                    yHeroe+=new int[]{-4,0,4,0}[direccionHeroe];
                } else {
                    // Platform drift only applies while standing; it uses the arrastre found by
                    // mueveElementos on the previous step.
                    xHeroe+=arrastre;
                    // Each hop scores 20 points. Later checks overwrite earlier ones, so when
                    // several flags are set, left beats down, down beats right, and right beats
                    // up.
                    if (irArr && yHeroe>96) { direccionHeroe=0; avanceHeroe=12; score+=20; ordenRepintar=true;  sonidoSalto(); }
                    if (irDer && xHeroe<460) { direccionHeroe=1; avanceHeroe=12; score+=20; ordenRepintar=true;   sonidoSalto(); }
                    if (irAba && yHeroe<720) { direccionHeroe=2; avanceHeroe=12; score+=20; ordenRepintar=true;  sonidoSalto(); }
                    if (irIzq && xHeroe>20) { direccionHeroe=3; avanceHeroe=12; score+=20; ordenRepintar=true;  sonidoSalto(); }
                    // The home row: hops of 48 up from 720 land at 144, the first height below
                    // 159. From there the hero either fills a free slot or dies.
                    if (yHeroe<159) {
                        ordenRepintar=true;
                        // Stays true, meaning death, unless the hero lines up with a free,
                        // unguarded slot.
                        boolean impacto=true;
                        // A slot guarded by the crocodile head cannot be entered
                        for(int i=0;i<MAX_CASILLAS;i++) if (casillaLibre[i]==true) {
                            // The hero must be within 28 units of a slot centre, and the slot is
                            // blocked while the crocodile head shows there, that is while
                            // contadorCoco is above 400 at posicionCoco.
                            if (Math.abs(xHeroe-casillaX[i])<28 && (contadorCoco<=400 || posicionCoco!=i)) {
                                // Catching the fly pays 10000 plus 1000 per level. It then hides
                                // the fly and puts the crocodile timer back to 300.
                                if (contadorMosca>350 && posicionMosca==i) { 
                                    score+=subNivel*1000+10000; creaElemento(0,SUPERTIPO_FX,1,xHeroe,yHeroe-20,0,-1,10000+subNivel*1000,0,0);
                                    contadorMosca=0; contadorCoco=300; sonidoHit1();
                                } else { 
                                    // A plain landing pays 2000 plus 500 per level, for example
                                    // 3500 on level 3.
                                    score+=subNivel*500+2000; creaElemento(0,SUPERTIPO_FX,1,xHeroe,yHeroe-20,0,-1,2000+subNivel*500,0,0);
                                }
                                casillaLibre[i]=false; impacto=false;

                                // Counts filled slots to see whether this landing completed all
                                // four.
                                int n=0;
                                for(int j=0;j<MAX_CASILLAS;j++) if (casillaLibre[j]==false) n++;

                                sonidoPowerUp();

                                // With every slot filled the hero is hidden and the level-clear
                                // sequence starts; otherwise the hero goes back to the start with
                                // a fresh clock.
                                if (n==MAX_CASILLAS) {
                                    xHeroe=240; yHeroe=2000; finDeNivel=1;
                                } else {
                                    xHeroe=240; yHeroe=720; avanceHeroe=0; direccionHeroe=0; tiempo=tiempoNivel();
                                }
                            }				
                        }
                        if (impacto==true) perderVida();
                    }
                }
            }

            // Cleared so mueveElementos can set it again from whichever platform is under the hero
            // on this step.
            arrastre=0;
            mueveElementos();
            // The water band lies between y 176 and 400: a hero standing there with no drift from
            // a platform drowns.
            if ((arrastre==0) && (avanceHeroe==0) && yHeroe>176 && yHeroe<400) perderVida();
        }
        if (mensajeErrorTiempo>0) mensajeErrorTiempo--;


        // Requests are carried out last, so the new state starts cleanly on the next step.
        if (ordenIrMenu1==true) { ordenIrMenu1=false; irMenu1(); }
        if (ordenIrJugando==true) { ordenIrJugando=false; irJugando(); }
        if (ordenIrSubNivel==true) { ordenIrSubNivel=false; irSubNivel(); }

    }


    // Draws the text word by word, wrapping at 'ancho'; a '*' forces a line break. Returns the total height used.
    private int pintaTextoPartidoRapido(String texto,int x,int y,int ancho,int alto,int LINEAS_MAX) { 

        String tex; 
        int n1,n3,fin,tamO;
        int tam=texto.length();
        int altoTotal=alto;
        int seguir=1;
        int n2=0;
        int saltoForzado=0;
        int salto=0;
        int ys=0;
        int LineasHechas=0;
        int xs=0;
        int ysUltimo=0;

        // n2 marks the start of the next word; each word is cut together with its trailing space.
        while (seguir!=0) {
            n1=texto.indexOf(' ', n2);
            n3=texto.indexOf('*', n2);
            // Without another space the rest of the text is the last word and the loop ends. A '*'
            // that comes before the next space ends the word just before it, and fin++ then skips
            // the '*'.
            if (n1==-1) { n1=tam-1; seguir=0; } else { if (n3<n1 && n3!=-1) { n1=n3-1; saltoForzado=1; } }
            fin=n1+1; tex=texto.substring(n2,fin); if (saltoForzado!=0) fin++;
            n2=fin;
            tamO=miEngine.getTextWidth(tex);

            // Starts a new line when the word would reach the width limit or a break was forced,
            // and stops once the lines pass the bottom of the virtual screen.
            if (salto+tamO>=ancho || saltoForzado!=0) {
                ys+=alto; LineasHechas++; altoTotal+=alto;
                if (y+ys>engine.AltoVirtualScreenDefined) seguir=0;
                saltoForzado=0; salto=0;
            }
            if (tex.length()>0) {
                // Once LINEAS_MAX lines are used, ".." is drawn after the last word drawn and
                // wrapping stops; xs drops the trailing space width so the dots touch that word.
                if (LineasHechas>=LINEAS_MAX) { miEngine.drawText("..",x+xs,y+ysUltimo); seguir=0; }
				else { if (y+ys<engine.AltoVirtualScreenDefined+tamO+30) miEngine.drawShadowedText(tex,x+salto,y+ys,3,Color.GRAY); xs=salto+tamO-miEngine.getTextWidth(" "); ysUltimo=ys; }
            } 
            // salto is the x offset within the current line; it goes back to 0 on each new line.
            salto+=tamO;
        }
        return altoTotal; 
    }


    /**
     * Triangle wave over 70 steps: the phase rises 0..35 and falls back, times 10, then clamped to
     * 80..255; step 20 gives 200.
     */
    private int alphaCiclico() {
        int n=contadorCiclos%70;
        if (n>=35) n=70-n; n*=10;
        if (n<80) n=80; else if (n>255) n=255;
        return n;
    }

    /**
     * Triangle wave over 30 steps, rising to 15*8 = 120 and back down; steps 10 and 20 both give
     * 80. Used as added brightness for blinking buttons.
     */
    private int alphaCiclico2() {
        int n=contadorCiclos%30;
        if (n>=15) n=30-n; n*=8;
        if (n<0) n=0; else if (n>255) n=255;
        return n;
    }

    /**
     * Mode 0 draws nothing. Mode 1 stacks the scanline sprite at five vertical offsets with alpha
     * cycling 100..210 over 12 steps. Mode 2 also draws a rolling bar and a reflection overlay;
     * alpha goes back to 255 at the end.
     */
    void pintaInterlaced(){
        if (crtFXint==0) return;
        int nn;
        nn=100+contadorCiclos%12*10;
        miEngine.setAlpha(nn);
        miEngine.draw3DSpriteFast(Grafico_varios+5,(int)juegoX(ANCHO_JUEGO/2),0,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
        miEngine.draw3DSpriteFast(Grafico_varios+5,(int)juegoX(ANCHO_JUEGO/2),ALTO_JUEGO*1,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
        miEngine.draw3DSpriteFast(Grafico_varios+5,(int)juegoX(ANCHO_JUEGO/2),ALTO_JUEGO*2,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
        miEngine.draw3DSpriteFast(Grafico_varios+5,(int)juegoX(ANCHO_JUEGO/2),ALTO_JUEGO*3,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
        miEngine.draw3DSpriteFast(Grafico_varios+5,(int)juegoX(ANCHO_JUEGO/2),ALTO_JUEGO*4,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);

        if (crtFXint==2) {
            miEngine.setAlpha(80);
            // ALTO_JUEGO*3/40 is 60, so the bar's y runs (0-60)*6 = -360 up to (239-60)*6 = 1074
            // game units, going round every 240 steps.
            miEngine.draw3DSpriteFast(Grafico_varios+9,(int)juegoX(ANCHO_JUEGO/2),(int)juegoY((contadorCiclos%240-ALTO_JUEGO*3/40)*6),rANCHO_JUEGO*1.01f,rALTO_JUEGO,0.5f,0.5f);
            miEngine.setAlpha(112);
            miEngine.draw3DSpriteFast(Grafico_varios+8,(int)juegoX(ANCHO_JUEGO/2),(int)juegoY(ALTO_JUEGO/2),rANCHO_JUEGO*2.01f,rALTO_JUEGO*2.01f,0.5f,0.5f);
        }
        miEngine.setAlpha(255);
    }

    private int precioUpgrade(int nivel){
        int preciolist[]={100,200,400,600,1000,1500,9999,9999};
        return preciolist[nivel];
    }


    /**
     * The background fades in as alpha 300-8*animacionInicio, from 12 at the start to full once
     * the count reaches 5 or below. Right-hand buttons slide in from x 955 to 415 and left-hand
     * ones from -475 to 65.
     */
    private void pintarMenu1 () {
        miEngine.setColor(255,0,0,0);
        miEngine.fillArea(0,0,miEngine.AnchoDevice+2,miEngine.AltoDevice+2);

        int nn=300-animacionInicio*8;
        if (nn<0) nn=0; else if (nn>255) nn=255;
        miEngine.setAlpha(nn);     
        miEngine.draw3DSpriteFast(Grafico_varios+1,(int)juegoX(ANCHO_JUEGO/2),(int)juegoY(0),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0f);
        miEngine.setAlpha(255);     

        miEngine.draw3DSpriteFast(Grafico_varios+30,(int)juegoX(animacionInicio*15+415),(int)juegoY(660),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

        nn=alphaCiclico2();
        miEngine.setColorFilterMulAdd(255,255,255, nn,nn,nn);
        // The play button pulses through the added brightness from alphaCiclico2 and rises into
        // place with the intro.
        miEngine.draw3DSpriteFast(Grafico_varios+0,(int)juegoX(ANCHO_JUEGO/2),(int)juegoY(animacionInicio*15+694),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.0f);
        miEngine.resetColorFilterMulAdd();

        if (highscore>0) {
            miEngine.setText((int)juegoX(24*1.75f)); miEngine.setTextAlign(engine.POS_UP_CENTER);
            // Each label is drawn twice: a half-transparent black copy 3 units down and right as a
            // shadow, then white on top.
            miEngine.setText((int)juegoX(24)); miEngine.setColor(128,0,0,0);
            miEngine.drawText("HIGHSCORE",(int)juegoX(240+3),(int)juegoY(360+3));
            miEngine.setColor(255,255,255,255);
            miEngine.drawText("HIGHSCORE",(int)juegoX(240),(int)juegoY(360)); miEngine.setText((int)juegoX(24*1.75f));
            // Pads to 6 digits: 1234 becomes "001234". Longer numbers keep their last 6 digits, so
            // 1234567 shows "234567".
            String temp = "000000" + highscore;
            temp = temp.substring(temp.length() - 6);
            miEngine.setColor(128,0,0,0);
            miEngine.drawText(temp,(int)juegoX(240+3),(int)juegoY(410+3));       
            miEngine.setColor(255,255,255,255);
            miEngine.drawText(temp,(int)juegoX(240),(int)juegoY(410));
        }

        // With a connected game-services client the sign-out, leaderboard and achievements buttons
        // show; otherwise only sign-in.
        if (miEngine.mGoogleApiClient!=null) {
            if (miEngine.mGoogleApiClient.isConnected()) {
                miEngine.draw3DSpriteFast(Grafico_varios+14,(int)juegoX(animacionInicio*15+415),(int)juegoY(240),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                miEngine.draw3DSpriteFast(Grafico_varios+15,(int)juegoX(animacionInicio*15+415),(int)juegoY(320),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                miEngine.draw3DSpriteFast(Grafico_varios+16,(int)juegoX(animacionInicio*15+415),(int)juegoY(400),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
            } else {
                miEngine.draw3DSpriteFast(Grafico_varios+13,(int)juegoX(animacionInicio*15+415),(int)juegoY(240),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
            }
        }

        // Each left-hand button picks the sprite that matches the current setting; onTouch toggles
        // these same settings.
        if(sonidoFX==true) miEngine.draw3DSpriteFast(Grafico_varios+17,(int)juegoX(65-15*animacionInicio),(int)juegoY(240),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        else miEngine.draw3DSpriteFast(Grafico_varios+18,(int)juegoX(65-15*animacionInicio),(int)juegoY(240),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        if(musicaFX==true) miEngine.draw3DSpriteFast(Grafico_varios+19,(int)juegoX(65-15*animacionInicio),(int)juegoY(320),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        else miEngine.draw3DSpriteFast(Grafico_varios+20,(int)juegoX(65-15*animacionInicio),(int)juegoY(320),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

        if(crtFXint==0) miEngine.draw3DSpriteFast(Grafico_varios+21,(int)juegoX(65-15*animacionInicio),(int)juegoY(400),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        else if(crtFXint==1) miEngine.draw3DSpriteFast(Grafico_varios+22,(int)juegoX(65-15*animacionInicio),(int)juegoY(400),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        else miEngine.draw3DSpriteFast(Grafico_varios+23,(int)juegoX(65-15*animacionInicio),(int)juegoY(400),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

        if(controlFXint==0) miEngine.draw3DSpriteFast(Grafico_varios+24,(int)juegoX(65-15*animacionInicio),(int)juegoY(480),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        else if(controlFXint==1) miEngine.draw3DSpriteFast(Grafico_varios+25,(int)juegoX(65-15*animacionInicio),(int)juegoY(480),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        else if(controlFXint==2) miEngine.draw3DSpriteFast(Grafico_varios+26,(int)juegoX(65-15*animacionInicio),(int)juegoY(480),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);


        miEngine.setText((int)juegoX(25)); miEngine.setTextAlign(engine.POS_UP_CENTER);
        miEngine.setColor(255,255,255,255);
        // The engine's text string is only shown when it is longer than 20 characters.
        if (engine.ficheroTexto.length()>20) miEngine.drawText(engine.ficheroTexto,(int)juegoX(240),(int)juegoY(200));

        pintaInterlaced();
    }

    /**
     * Points the engine at miCanvas with no offset and a 480x800 virtual screen, so the calls
     * below draw in game units. The engine's original canvas, offsets and screen size are restored
     * afterwards, because everything else drawn this frame relies on them.
     */
    private void repintarMiBitmap(){
        int desplazamientoX,desplazamientoY,anchoDefinido,altoDefinido;
        desplazamientoX=engine.DesplazamientoTrValueX; desplazamientoY=engine.DesplazamientoTrValueY; engine.DesplazamientoTrValueX=0; engine.DesplazamientoTrValueY=0;
        anchoDefinido=engine.AnchoVirtualScreenDefined; altoDefinido=engine.AltoVirtualScreenDefined; engine.AnchoVirtualScreenDefined=ANCHO_JUEGO; engine.AltoVirtualScreenDefined=ALTO_JUEGO;
        Canvas canvasAnterior= miEngine.engineCanvas; miEngine.engineCanvas=miCanvas;
        miEngine.drawSprite(Grafico_fondo+0,0,0);
        miEngine.setText(18); miEngine.setTextAlign(engine.POS_UP_RIGHT);
        miEngine.setColor(255,255,20,20); miEngine.drawText("1UP",120,20);
        miEngine.setColor(255,255,255,255); miEngine.drawText(""+score,120,44);
        miEngine.setColor(255,255,20,20); miEngine.drawText("HIGH SCORE",400,20);
        miEngine.setColor(255,255,255,255); miEngine.drawText(""+highscore,400,44);
        miEngine.setColor(255,255,20,20); miEngine.drawText("TIME:",240,784); 
        // One half-size hero icon per spare life, 32 units apart.
        if (vidas>0) for(int i=0;i<vidas;i++) miEngine.draw3DSpriteFast(Grafico_heroe,i*32+25,780,0.5f,0.5f,0.5f,0.5f);
        // Filled slots are drawn into the cache, which is why landing in a slot sets
        // ordenRepintar.
        for(int i=0;i<MAX_CASILLAS;i++) if (casillaLibre[i]==false) miEngine.draw3DSpriteFast(Grafico_decorado+28,casillaX[i],140,1,1,0.5f,0.5f);
        miEngine.engineCanvas=canvasAnterior; 
        engine.DesplazamientoTrValueX=desplazamientoX; engine.DesplazamientoTrValueY=desplazamientoY; engine.AnchoVirtualScreenDefined=anchoDefinido; engine.AltoVirtualScreenDefined=altoDefinido;
    }
    
    /**
     * Copies the cached HUD, refreshed first only when ordered, then draws the pool, fly,
     * crocodile head, hero, time bar and overlays on top.
     */
    private void pintarJugando () { 
        if (ordenRepintar==true) {
            repintarMiBitmap();
            ordenRepintar=false;
            miEngine.drawBitmapArea(miBitmap,0,0,ANCHO_JUEGO,ALTO_JUEGO,0,0,(int)juegoX(ANCHO_JUEGO),(int)juegoY(ALTO_JUEGO));
        } else {
            miEngine.drawBitmapArea(miBitmap,0,0,ANCHO_JUEGO,ALTO_JUEGO,0,0,(int)juegoX(ANCHO_JUEGO),(int)juegoY(ALTO_JUEGO));
        }

        pintaElementos();
        miEngine.setAlpha(255);

        // The fly shows steadily after step 400 and blinks two frames on, two off between steps
        // 351 and 400, and only over an empty slot.
        if (casillaLibre[posicionMosca]==true && (contadorMosca>400 || (contadorMosca>350 && contadorCiclos%4<2))) {
            miEngine.draw3DSpriteComplex(Grafico_decorado+29,(int)juegoX(casillaX[posicionMosca]),(int)juegoY(140),0.0f,0.0f,0.0f,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        }
        if (casillaLibre[posicionCoco]==true && (contadorCoco>400 || (contadorCoco>350 && contadorCiclos%4<2))) {
            miEngine.draw3DSpriteComplex(Grafico_decorado+30,(int)juegoX(casillaX[posicionCoco]),(int)juegoY(140),0.0f,0.0f,0.0f,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        }

        // Sprite 2 when standing, 3 while hopping, rotated by -90 degrees per direction step so it
        // faces the way it moves.
        int ng=Grafico_heroe+(avanceHeroe>0?1:0);
        miEngine.draw3DSpriteComplex(ng,(int)juegoX(xHeroe),(int)juegoY(yHeroe),0f,0f,-direccionHeroe*90.0f,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

        // The bar is (tiempo-30)/30 units wide, so at 6000 it spans x 250 to 449, and it vanishes
        // for the last 30 steps.
        if (tiempo>30) {
            int a=(tiempo-30)/30;
            miEngine.setColor(255,20,255,20); miEngine.fillArea((int)juegoX(250),(int)juegoY(766),(int)juegoX(250+a),(int)juegoY(786));
        }

        // The continue prompt appears once an end sequence passes 50 steps, the same point at
        // which onTouch accepts the tap.
        if (finDePartida>50 || finDeNivel>50) {
            int nn=alphaCiclico2();
            miEngine.setColorFilterMulAdd(255,255,255, nn,nn,nn);
            miEngine.draw3DSpriteFast(Grafico_varios+12,(int)juegoX(240),(int)juegoY(750),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
            miEngine.resetColorFilterMulAdd();
        }

        // The stage number shows for the first 100 steps of a level, in a random colour each
        // frame.
        if (contadorCiclos<100) {
            miEngine.setText((int)juegoX(24)); miEngine.setTextAlign(engine.POS_UP_CENTER);
            miEngine.setColor(255,(int)(55+200*Math.random()),(int)(55+200*Math.random()),(int)(55+200*Math.random()));
            String temp="STAGE:  "+(subNivel+1);
            miEngine.drawText(temp,(int)juegoX(240),(int)juegoY(375));
        }

        if (finDePartida>20) {
            miEngine.setText((int)juegoX(24)); miEngine.setTextAlign(engine.POS_UP_CENTER);
            miEngine.setColor(255,(int)(55+200*Math.random()),(int)(55+200*Math.random()),(int)(55+200*Math.random()));
            String temp=miEngine.getApplicationContext().getString(R.string.gameover);
            miEngine.drawText(temp,(int)juegoX(240),(int)juegoY(375));
        }
        if (finDeNivel>20) {
            miEngine.setText((int)juegoX(24)); miEngine.setTextAlign(engine.POS_UP_CENTER);
            miEngine.setColor(255,(int)(55+200*Math.random()),(int)(55+200*Math.random()),(int)(55+200*Math.random()));
            String temp=miEngine.getApplicationContext().getString(R.string.levelcompleted1);
            miEngine.drawText(temp,(int)juegoX(240),(int)juegoY(340));
            temp=miEngine.getApplicationContext().getString(R.string.levelcompleted2);
            miEngine.drawText(temp,(int)juegoX(240),(int)juegoY(390));
            if (vidas>0) miEngine.drawText("BONUS:  "+vidas*500,(int)juegoX(240),(int)juegoY(440));
        }

        // Only the pad modes draw a pad; screen control (mode 1) has none.
        if (controlFXint==0) miEngine.draw3DSpriteFast(Grafico_varios+7,(int)juegoX(XPAD1),(int)juegoY(YPAD1),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        if (controlFXint==2) miEngine.draw3DSpriteFast(Grafico_varios+7,(int)juegoX(XPAD2),(int)juegoY(YPAD2),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

        pintaInterlaced();

    }

    /**
     * Draws the current state, then any pop-up message on top.
     */
    private void pintar () {
        miEngine.setAlpha(255);
        if (estadoJuego==EstadoJuegoMenu1) pintarMenu1 ();
        else if (estadoJuego==EstadoJuegoJugando) pintarJugando();

        if (mensajeErrorTiempo>0) {            
            miEngine.draw3DSpriteFast(Grafico_varios+3,(int)juegoX(240),(int)juegoY(250),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
            miEngine.setColor(255,(int)(55+200*Math.random()),(int)(55+200*Math.random()),(int)(55+200*Math.random()));
            miEngine.setText((int)juegoX(18)); miEngine.setTextAlign(engine.POS_UP_CENTER);
            miEngine.drawText(mensajeError,(int)juegoX(240),(int)juegoY(250));
        }
    }

    /**
     * Replaces any message still on screen and restarts its timer.
     */
    void mensajeError(String texto, int tiempo) { 
        mensajeError=texto; mensajeErrorTiempo=tiempo;
    }

    // Fixed-step loop: runs the physics until it catches up with the clock (at most 200 ms behind), then draws
    public void processGame () {
        long tiempoActual;
        // If earlier calls ran ahead of the clock, this waits until the clock catches up instead
        // of drawing early.
        do { tiempoActual=miEngine.currentTime(); } while (tiempoActual<lastTime);
        // Caps the backlog at 200 ms; at 18 ms per step that is at most 12 catch-up steps, and any
        // longer pause is simply skipped.
        if (tiempoActual>lastTime+200) lastTime=tiempoActual-200;
        // Runs at least one step per call and leaves lastTime at or just past the current time.
        do { lastTime+=MILISEGUNDOS_POR_CICLO; fisica(); } while (tiempoActual>lastTime);
        pintar();
    }	

    /**
     * Plain Euclidean distance between two points.
     */
    double distancia (float x1, float y1, float x2, float y2) {
        return Math.sqrt((Math.abs(x1-x2)*Math.abs(x1-x2))+(Math.abs(y1-y2)*Math.abs(y1-y2)));
    }

    /**
     * Takes the first free slot at index desde or above; when none is free the element is silently
     * dropped. A type 1 enemy uses sprite Grafico_decorado+d1, so d1 = 3 gives sprite 11. Other
     * enemy kinds get a placeholder because pintaElementos chooses their sprites, and FX starts on
     * the hero sprite.
     */
    public static void creaElemento(int desde, int supertipo, int tipo, int x, int y, int vx, int vy, int d1, int d2, int d3) { 
        for(int i=desde;i<MAXIMO_ELEMENTOS;i++) {

            if (elemento[i].creado==false) {
                elemento[i].supertipo=supertipo;
                elemento[i].tipo=tipo;
                elemento[i].shape=false;
                elemento[i].tiempo=0;

                elemento[i].x=x; elemento[i].y=y;
                elemento[i].vx=vx; elemento[i].vy=vy;
                elemento[i].d1=d1; elemento[i].d2=d2; elemento[i].d3=d3;

                switch(elemento[i].supertipo) {
                    case SUPERTIPO_ENEMIGO:
                        elemento[i].grafico=Grafico_fondo;
                        if (elemento[i].tipo==1) elemento[i].grafico=Grafico_decorado+d1;
                        break;
                    case SUPERTIPO_FX:
                        elemento[i].grafico=Grafico_heroe;
                        break;
                }
                elemento[i].creado=true; break;

            }
        }

    }

    /**
     * One step for every live element: moves it, wraps it around, advances animation phases, tests
     * it against the hero, and retires effects that have run out.
     */
    void mueveElementos(){
        int m;
        for(int i=0;i<MAXIMO_ELEMENTOS;i++) if (elemento[i].creado==true) {
            elemento[i].tiempo++;
            switch(elemento[i].supertipo) {
                case SUPERTIPO_ENEMIGO:
                    switch(elemento[i].tipo) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            elemento[i].x+=elemento[i].vx; elemento[i].y+=elemento[i].vy;
                            // Wrapping happens 100 units beyond each edge by shifting 680 units,
                            // so x = -101 becomes 579.
                            if (elemento[i].x<-100) elemento[i].x+=ANCHO_JUEGO+200; if (elemento[i].x>ANCHO_JUEGO+100) elemento[i].x-=ANCHO_JUEGO+200;
                            if (elemento[i].tipo==3) {
                                elemento[i].d3++;
                                // With d2 at 0 the turtle phase runs through all 420 steps, dive
                                // frames included. Otherwise it loops 60..179, which keeps d3/30
                                // between 2 and 5, on the surface frames.
                                if (elemento[i].d2==0) { if (elemento[i].d3>=420) elemento[i].d3=0; } else { if (elemento[i].d3>=180) elemento[i].d3=60; }
                            }
                            if (elemento[i].tipo==4) {
                                elemento[i].d3++;
                                if (elemento[i].d3>=240) elemento[i].d3=0;
                            }

                            // Only a standing hero within 16 units vertically can be hit or
                            // carried. When several platforms overlap the hero, the last one in
                            // pool order sets arrastre.
                            if (avanceHeroe==0 && Math.abs(yHeroe-elemento[i].y)<16) {
                                if (elemento[i].tipo==1) {
                                    // A type 1 enemy kills when closer than half its sprite width
                                    // horizontally.
                                    m=engine.Sprites[elemento[i].grafico].getWidth()/2;
                                    if (Math.abs(xHeroe-elemento[i].x)<m) perderVida();
                                }
                                if (elemento[i].tipo==5) {
                                    m=40;
                                    if (Math.abs(xHeroe-(elemento[i].x))<m) perderVida();
                                }
                                if (avanceHeroe==0) {
                                    if (elemento[i].tipo==2) {
                                        // Log half-length is d1*32+32, so d1 = 2 carries the hero
                                        // within 96 units of its centre.
                                        m=elemento[i].d1*32+32;
                                        if (Math.abs(xHeroe-elemento[i].x)<m) arrastre=elemento[i].vx;
                                    } else if (elemento[i].tipo==3) {
                                        // A turtle group spans d1*64+32 each side, 96 for d1 = 1,
                                        // and only carries while the phase is at most 270.
                                        m=elemento[i].d1*64+32;
                                        if (Math.abs(xHeroe-elemento[i].x)<m && elemento[i].d3<=270) arrastre=elemento[i].vx;
                                    } else if (elemento[i].tipo==4) {
                                        // The crocodile carries within 98 units but kills a hero
                                        // standing more than 30 units right of its centre in the
                                        // second half of its cycle.
                                        m=98;
                                        if (Math.abs(xHeroe-elemento[i].x)<m) { arrastre=elemento[i].vx;
                                            if (xHeroe-elemento[i].x>30 && elemento[i].d3>=120) perderVida();
                                        }
                                    }
                                }
                            }
                    }
                    break;
                case SUPERTIPO_SOPORTE:
                    break;
                case SUPERTIPO_FX:
                    // Effects drift by their speed; scores and "+1UP" go after 100 steps, the
                    // death animation after 76.
                    elemento[i].x+=elemento[i].vx; elemento[i].y+=elemento[i].vy;
                    switch(elemento[i].tipo){
                        case 1:
                        case 2:
                            if (elemento[i].tiempo>100) elemento[i].creado=false;
                            break;
                        case 3:
                            if (elemento[i].tiempo>76) elemento[i].creado=false;
                            break;
                    }
                    break;

            }

        }
    }

    /**
     * Draws every live element at its game position scaled to the device; multi-part platforms are
     * built from tiles around their centre.
     */
    void pintaElementos() {
        int n2,n,m;

        miEngine.setText((int)juegoX(20)); miEngine.setTextAlign(engine.POS_UP_CENTER);
        miEngine.setAlpha(255);     
        for(int i=0;i<MAXIMO_ELEMENTOS;i++) if (elemento[i].creado==true) {
            switch(elemento[i].supertipo) {
                case SUPERTIPO_ENEMIGO:
                    if (elemento[i].tipo==2) {
                        // Log tiles fan out 32 units at a time from the centre, with end pieces at
                        // plus and minus d1*32 anchored outward.
                        m = elemento[i].d1*32;
                        if (elemento[i].d1>0) for (int j = 0; j < elemento[i].d1; j++) {
                            miEngine.draw3DSpriteFast(Grafico_decorado+8,(int)juegoX(elemento[i].x-j*32),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,1f,0.5f);
                            miEngine.draw3DSpriteFast(Grafico_decorado+9,(int)juegoX(elemento[i].x+j*32),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,0f,0.5f);
                        }
                        miEngine.draw3DSpriteFast(Grafico_decorado+7,(int)juegoX(elemento[i].x-m),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,1f,0.5f);
                        miEngine.draw3DSpriteFast(Grafico_decorado+6,(int)juegoX(elemento[i].x+m),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,0f,0.5f);
                    } else if (elemento[i].tipo==3) {
                        // Turtle frame from the phase. d3 0..419 maps to Grafico_decorado+10..+23.
                        // For example d3 300..329 gives Grafico_decorado+20.
                        n = Grafico_decorado+10+elemento[i].d3/30;
                        if (elemento[i].d1>0) for (int j = 0; j < elemento[i].d1; j++) {
                            miEngine.draw3DSpriteFast(n,(int)juegoX(elemento[i].x-(j+1)*64),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                            miEngine.draw3DSpriteFast(n,(int)juegoX(elemento[i].x+(j+1)*64),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                        }
                        miEngine.draw3DSpriteFast(n,(int)juegoX(elemento[i].x),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                    } else if (elemento[i].tipo==4) {
                        // The crocodile uses Grafico_decorado+24 for d3 0..119 and +25 for d3
                        // 120..239. The open jaws of +25 match the deadly half checked in
                        // mueveElementos.
                        n = Grafico_decorado+24+elemento[i].d3/120;
                        miEngine.draw3DSpriteFast(n,(int)juegoX(elemento[i].x),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                    } else if (elemento[i].tipo==5) {
                        // The snake switches between two frames every 30 steps of the global
                        // counter.
                        n = Grafico_decorado+26+(contadorCiclos/30)%2;
                        miEngine.draw3DSpriteFast(n,(int)juegoX(elemento[i].x),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                    } else {
                        miEngine.draw3DSpriteFast(elemento[i].grafico,(int)juegoX(elemento[i].x),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                    }
                    break;
                case SUPERTIPO_SOPORTE:
                    break;
                case SUPERTIPO_FX:
                    if (elemento[i].tipo==2 || elemento[i].tipo==1) {
                        n2=elemento[i].tiempo;
                        // Alpha is (100-tiempo)*7, clamped to 0..255, so the text stays fully
                        // opaque through step 63 and fades to 0 at step 100.
                        n=(100-n2)*7; if (n>255) n=255; else if (n<0) n=0; miEngine.setColor(n,255,20,20);
                        if (elemento[i].tipo==1) miEngine.drawText("+"+elemento[i].d1,(int)juegoX(elemento[i].x),(int)juegoY(elemento[i].y));        
                        else miEngine.drawText("+1UP",(int)juegoX(elemento[i].x),(int)juegoY(elemento[i].y));        
                    } else if (elemento[i].tipo==3) {
                        // Death animation. tiempo 0..76 maps to Grafico_heroe+2..+5. The element is
                        // removed after 76, so Grafico_heroe+5 is the last frame.
                        elemento[i].grafico=Grafico_heroe+2+elemento[i].tiempo/20;
                        miEngine.draw3DSpriteFast(elemento[i].grafico,(int)juegoX(elemento[i].x),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                    } else {
                        miEngine.draw3DSpriteFast(elemento[i].grafico,(int)juegoX(elemento[i].x),(int)juegoY(elemento[i].y),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                    }
                    break;
            } 
        }
    }

    /**
     * Saves the four settings under the same keys initGame reads them from.
     */
    public void finishGame (){
        miEngine.guardarAjuste(1,sonidoFX); miEngine.guardarAjuste(2,musicaFX);
        miEngine.guardarAjusteInt(3,crtFXint); miEngine.guardarAjusteInt(4,controlFXint);

    }
    public void despuesDeFinishGame (){
    }

    /**
     * Reads the acting pointer in device pixels and tests it against game-unit boxes scaled
     * through juegoX and juegoY. Up, cancel and move only update drag tracking; only down and
     * pointer-down reach the game logic.
     */
    public boolean onTouch(MotionEvent ev) {
        int valorAction = ev.getAction() & MotionEvent.ACTION_MASK;
        int index = ev.getActionIndex();
        int touchX=(int)ev.getX(index);
        int touchY=(int)ev.getY(index);	


        if (valorAction==MotionEvent.ACTION_CANCEL) {
            ultimoArrastreX=touchX; ultimoArrastreY=touchY;
            contadorArrastrandoMenu=0; return true;
        } else if (valorAction==MotionEvent.ACTION_UP) {
            ultimoArrastreX=touchX; ultimoArrastreY=touchY;
            return true;
        } else if (valorAction==MotionEvent.ACTION_DOWN || valorAction==MotionEvent.ACTION_POINTER_DOWN) {
            ultimoArrastreX=touchX; ultimoArrastreY=touchY;
            contadorArrastrandoMenu=0;
        } else if (valorAction==MotionEvent.ACTION_MOVE) {
            int dx=touchX-ultimoArrastreX;
            int dy=touchY-ultimoArrastreY;
            ultimoArrastreX=touchX; ultimoArrastreY=touchY; 
            contadorArrastrandoMenu+=Math.abs(dx)+Math.abs(dy);
            return true;
        } else return false;

        if (estadoJuego==EstadoJuegoMenu1) {
            if (touchX>(int)juegoX(350) && touchX<(int)juegoX(480) && touchY>(int)juegoY(620) && touchY<(int)juegoY(699)) {
                // Opens the privacy policy page in a browser.
                miEngine.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://games.example/privacy-policy.html")));
            }
            if (googleGames==true) {
                if (touchX>(int)juegoX(350) && touchX<(int)juegoX(480) && touchY>(int)juegoY(200) && touchY<(int)juegoY(280)) {
                    if (miEngine.mGoogleApiClient!=null) { if (miEngine.mGoogleApiClient.isConnected()) miEngine.signOutClicked(); else miEngine.signInClicked();  }
                }
                if (touchX>(int)juegoX(350) && touchX<(int)juegoX(480) && touchY>(int)juegoY(280) && touchY<(int)juegoY(360)) {
                    miEngine.recordsGoogleGames();
                }
                if (touchX>(int)juegoX(350) && touchX<(int)juegoX(480) && touchY>(int)juegoY(360) && touchY<(int)juegoY(440)) {
                    miEngine.logrosGoogleGames();
                }
            }
            // The left column toggles sound, toggles music (restarting playback), cycles the CRT
            // mode 0, 1, 2, and cycles the control mode 0, 1, 2, confirming each change with a
            // pop-up message.
            if (touchX>0 && touchX<(int)juegoX(130) && touchY>(int)juegoY(200) && touchY<(int)juegoY(280)) {
                sonidoFX=!sonidoFX; if (sonidoFX) mensajeError("Sound Settings ON",80); else mensajeError("Sound Settings OFF",80);
            }
            if (touchX>0 && touchX<(int)juegoX(130) && touchY>(int)juegoY(280) && touchY<(int)juegoY(360)) {
                musicaFX=!musicaFX; controlMusica(); if (musicaFX==true) { mensajeError("Music Settings ON",80); } else mensajeError("Music Settings OFF",80);  
            }
            if (touchX>0 && touchX<(int)juegoX(130) && touchY>(int)juegoY(360) && touchY<(int)juegoY(440)) {
                crtFXint++; if (crtFXint>2) crtFXint=0;
                if (crtFXint==0) mensajeError("CRT Monitor OFF",80);
                else if (crtFXint==1) mensajeError("CRT Monitor ON",80);
                else mensajeError("CRT+ Monitor ON",80);
            }
            if (touchX>0 && touchX<(int)juegoX(130) && touchY>(int)juegoY(440) && touchY<(int)juegoY(520)) {
                controlFXint++; if (controlFXint>2) controlFXint=0;
                if (controlFXint==0) {
                    mensajeError("Right Pad",80);
                } else if (controlFXint==1) {
                    mensajeError("Screen Control",80);
                } else if (controlFXint==2) {
                    mensajeError("Left Pad",80);
                }
            }
            // A tap below y 700 starts a game through the order flag, which fisica acts on.
            if  (touchY>(int)juegoY(700)) ordenIrJugando=true; 
        } else if (estadoJuego==EstadoJuegoJugando) {
            if (finDePartida>50 || finDeNivel>50) {
                if (touchY>juegoY(700)) {
                    // After a level clear the level number goes up only once, even if two taps
                    // arrive before fisica takes the order.
                    if (finDePartida==0) { if (!ordenIrSubNivel) subNivel++; ordenIrSubNivel=true; }
                    else { ordenIrMenu1=true; gestionAnuncios(); }
                }
            } else {
                // Picks the dominant axis of the offset from the pad centre, or from the screen
                // centre in mode 1, with ties going vertical; a tap 30 units right and 10 above
                // the pad requests a move right.
                int diffX=0,diffY=0;
                if (controlFXint==0) {
                    diffX = touchX-(int)juegoX(XPAD1);
                    diffY = touchY-(int)juegoY(YPAD1);
                } else if (controlFXint==1) {
                    diffX = touchX-(int)juegoX(ANCHO_JUEGO/2);
                    diffY = touchY-(int)juegoY(ALTO_JUEGO/2);
                } else if (controlFXint==2) {
                    diffX = touchX-(int)juegoX(XPAD2);
                    diffY = touchY-(int)juegoY(YPAD2);
                }
                if (Math.abs(diffX)>Math.abs(diffY)) {
                    if (diffX>0) irDer=true; else irIzq=true;
                } else {
                    if (diffY>0) irAba=true; else irArr=true;
                }
            }
        }

        return true;
    }



    /**
     * Trackball input is consumed and ignored.
     */
    public boolean onTrackball(MotionEvent event) { 
        return true;
    }


    /**
     * Each player is created on first use and then reused for every later play of that sound.
     */
    MediaPlayer mpExplosion=null, mpSalto=null, mpGameOver=null, mpLevelCompleted=null, mpPowerUp=null, mpError=null;


    /**
     * Every sound method returns at once when effects are off, and otherwise plays its clip at its
     * own fixed volume.
     */
    void sonidoHit1() {
        if (sonidoFX==false) return;
        if (mpExplosion==null) { mpExplosion = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.explosionbio1); }
        mpExplosion.setVolume(0.1f,0.1f);
        mpExplosion.start();
    }

    void sonidoSalto() {
        if (sonidoFX==false) return;
        if (mpSalto==null) { mpSalto = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.salto); }
        mpSalto.setVolume(0.2f,0.2f);
        mpSalto.start();
    }

    void sonidoGameOver() {
        if (sonidoFX==false) return;
        if (mpGameOver==null) { mpGameOver = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.gameover); }
        mpGameOver.setVolume(0.9f,0.9f);
        mpGameOver.start();
    }

    void sonidoLevelCompleted() {
        if (sonidoFX==false) return;
        if (mpLevelCompleted==null) { mpLevelCompleted = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.levelcompleted); }
        mpLevelCompleted.setVolume(0.9f,0.9f);
        mpLevelCompleted.start();
    }

    void sonidoPowerUp() {
        if (sonidoFX==false) return;
        if (mpPowerUp==null) { mpPowerUp = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.powerup); }
        mpPowerUp.setVolume(1.0f,1.0f);
        mpPowerUp.start();
    }

    void sonidoError() {
        if (sonidoFX==false) return;
        if (mpError==null) { mpError = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.error); }
        mpError.setVolume(1.0f,1.0f);
        mpError.start();
    }


}
