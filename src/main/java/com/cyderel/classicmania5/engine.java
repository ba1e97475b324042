/*
 * Runs an Android activity that hosts one self-redrawing View and drives a game object with it.
 * The View's onDraw calls initGame once, then calls processGame on every later frame unless
 * gameFrozen is set, and ends by invalidating itself so the loop keeps going. The game draws
 * through engineCanvas, which onDraw points at the frame canvas each frame and setSpriteCanvas can
 * point at an off-screen sprite bitmap. Sprites, sounds, screen metrics, pad flags and the two
 * shared Paints are static and shared with the game class. The activity also provides
 * preference-backed settings and records, accelerometer tilt, and Google Games sign-in.
 * Interstitial ads coordinate with the game through anuncioCargado, gameFrozen and
 * game.contadorAnuncios.
 */
package com.cyderel.classicmania5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Receives accelerometer readings through SensorEventListener and the Google Games connection
 * outcome through the two GoogleApiClient callback interfaces.
 */
public class engine extends Activity implements SensorEventListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener

{

    /**
     * Anchor codes for drawSprite(itemp, a, b, delta) and setTextAlign. Each code names the point
     * of the sprite or text that lands on the given coordinates.
     */
    public static final int POS_UP_LEFT = 0;
    public static final int POS_UP_RIGHT = 1;
    public static final int POS_DOWN_LEFT = 2;
    public static final int POS_DOWN_RIGHT = 3;
    public static final int POS_CENTER = 4;
    public static final int POS_UP_CENTER = 5;
    public static final int POS_DOWN_CENTER = 6;

    /**
     * Sizes the Sprites array, so sprite ids run from 0 to 199. The load methods catch an
     * out-of-range id and return false, but the draw methods have no try block, so the exception
     * propagates from them.
     */
    public static final int MaxSprites = 200;
    /**
     * Each loadSpritesVertical or loadSpritesHorizontal call takes one Strips slot and
     * contadorStrips only grows. Once 50 strips are loaded, the next call throws inside its try
     * block and returns false.
     */
    private static final int MaxStrips = 50;
    private static final int MaxSounds = 10;
    private static final int MaxMusics = 5;
    /**
     * Passed to the SoundPool as its stream limit, so no more than three samples play at the same
     * time.
     */
    private static final int MaxChannels = 3;
    /**
     * Replaced by the text of the file picked in seleccionarFicheroTexto, once onActivityResult
     * has read it (at most 10000 chars).
     */
    public static String ficheroTexto = "(por defecto)";
    public static Bitmap[] Sprites = new Bitmap[MaxSprites];
    private static SoundPool sPool;
    private static Bitmap[] Strips = new Bitmap[MaxStrips];
    private static MediaPlayer mPlayer;
    /**
     * Index of the next free Strips slot. It is advanced only after a strip has been fully cut
     * into sprites.
     */
    private static int contadorStrips = 0;
    /**
     * Sound holds the sample ids returned by SoundPool.load, while Music holds raw resource ids
     * that playMusic hands to MediaPlayer.create.
     */
    private static int[] Sound = new int[MaxSounds];
    private static int[] Music = new int[MaxMusics];
    /**
     * Guards every mPlayer.stop and setVolume call in this class, so those calls are made only
     * after playMusic has started a player.
     */
    private static boolean musicplaying = false;
    /**
     * The last code passed to setTextAlign. The anchored drawText variants save and restore it
     * around each call.
     */
    private static int anchorGlobal = 0;
    private static int ContadorLogoMenu = 0;
    private static long LastTimeLogo = 0;
    /**
     * Target density for every BitmapFactory decode here. onCreate sets it to DENSITY_HIGH, so
     * resources are scaled as if for a 240 dpi screen.
     */
    public static int EngineInDensity = 160;
    /**
     * FiltroSprite is the Paint for all bitmap draws (colour filter, alpha). MiColor is the Paint
     * for text, lines and filled rectangles. The Panel constructor creates both.
     */
    public static Paint FiltroSprite;
    public static Paint MiColor;
    /**
     * Factor from virtual coordinates to device pixels, used by the trValue methods. onCreate sets
     * it to 1, so virtual and device sizes match unless other code changes it.
     */
    public static float ScaleGraphicsDevice = 1;
    /**
     * Placeholder sizes only; onCreate overwrites them with the real display metrics before
     * anything is drawn.
     */
    public static int AltoDevice = 800;
    public static int AnchoDevice = 480;
    /**
     * AnchoVirtualScreen and AltoVirtualScreen are the device size divided by the scale. The
     * Defined pair is the logical area chosen by defineVirtualScreen.
     */
    public static int AltoVirtualScreen = 0;
    public static int AnchoVirtualScreen = 0;
    public static int AnchoVirtualScreenDefined = 0;
    public static int AltoVirtualScreenDefined = 0;
    /**
     * Device-pixel offsets that trValueX and trValueY add after scaling. defineVirtualScreen sets
     * them to centre the defined area; calculateScreenValues sets them back to 0.
     */
    public static int DesplazamientoTrValueX = 0;
    public static int DesplazamientoTrValueY = 0;
    /**
     * While true, the Panel skips processGame. mostrarAnuncio sets it just before showing an
     * interstitial. The ad close, dismiss and failure callbacks clear it.
     */
    public static boolean gameFrozen = false;
    /**
     * Each pad flag is set by onKeyDown and cleared by onKeyUp for the matching D-pad or menu key.
     */
    public static boolean PadLEFT = false;
    public static boolean PadRIGHT = false;
    public static boolean PadUP = false;
    public static boolean PadDOWN = false;
    public static boolean PadCENTER = false;
    public static boolean KeyMENU = false;
    /**
     * False between onPause and onResume and while the exit dialog is open. The ad load and show
     * runnables do nothing while it is false.
     */
    public static boolean AplicacionVisible = true;
    public static int lastTextSize = 10;
    /**
     * 0 means initGame has not run yet. onDraw runs it on the first frame and moves to 1, and
     * every later frame calls processGame.
     */
    private static int AppState = 0;
    /**
     * Mirror of the ARGB components last given to setColor. The shadow and outline helpers need
     * them to restore the text colour after drawing in another colour.
     */
    private static int alphaGlobal = 0;
    private static int rGlobal = 0;
    private static int gGlobal = 0;
    private static int bGlobal = 0;
    /**
     * Volume last passed to playMusic. onResume restores it because onPause mutes the player to 0.
     */
    private static float musicVolumenInterno = 0;
    Context mContext;
    LinearLayout miLinear;
    Panel miPanel;
    /**
     * engineDefaultCanvas is the canvas of the frame being drawn. engineCanvas is where drawing
     * calls currently go: the frame canvas, or a sprite bitmap after setSpriteCanvas.
     */
    public Canvas engineDefaultCanvas;
    public Canvas engineCanvas;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdRequest.Builder adRequestBuilder;
    private com.facebook.ads.InterstitialAd interstitialFaceAd;
    private com.facebook.ads.InterstitialAdListener interstitialFaceAdListener;

    /**
     * Created during field initialisation with this activity, before onCreate runs. Any use it
     * makes of the engine in its constructor happens before the screen, Paints or preferences
     * exist.
     */
    private game miJuego = new game(this);

    private SensorManager mSensorManager;
    private Sensor mSensor;
    Display display = null;

    /**
     * Latest accelerometer reading remapped to screen axes by onSensorChanged. The fields are
     * volatile so a read from another thread sees the most recent write.
     */
    public volatile float cieloXAce = 0;
    public volatile float cieloYAce = 0;

    /**
     * Set in onDestroy. Ad runnables that are still queued check it so they neither load nor show
     * an ad for a destroyed activity.
     */
    volatile boolean haTerminado = false;
    /**
     * Set true by the AdMob and Facebook load callbacks. mostrarAnuncio resets it, and while it is
     * true cargarAnuncio returns without requesting another ad.
     */
    volatile boolean anuncioCargado = false;

    SharedPreferences preferences = null;
    public static final String SHARED_PREFS_NAME = "gamesettings";

    /**
     * Request codes that onActivityResult tells apart, one for the file picker result and one for
     * the sign-in resolution result.
     */
    private static int RC_SELECCIONAR_FICHERO = 1001;
    private static int RC_SIGN_IN = 9001;

    // Client used to interact with Google APIs
    public GoogleApiClient mGoogleApiClient;
    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Should sign-in start automatically? Has the user clicked the sign-in button?
    private boolean mAutoStartSignInFlow = true;
    private boolean mSignInClicked = false;

    /**
     * Shared by all draw3D methods. Each call overwrites mMatrix, so a matrix never carries over
     * from one draw to the next.
     */
    Camera mCamera = new Camera();
    Matrix mMatrix = new Matrix();

    /**
     * Reused by drawBitmapArea so that no Rect objects are allocated on each draw.
     */
    Rect origenRect = new Rect(0, 0, 0, 0);
    Rect destinoRect = new Rect(0, 0, 0, 0);

    /**
     * In portrait (rotation 0 or 180), x is negated and y kept. Otherwise the axes are swapped
     * with no negation. Example: values[0]=2, values[1]=5 gives (-2, 5) at rotation 0 and (5, 2)
     * at rotation 90. Rotations 180 and 270 use the same mapping as 0 and 90.
     */
    public final void onSensorChanged(SensorEvent event) {

        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            cieloXAce = -event.values[0];
            cieloYAce = event.values[1];

        } else {
            cieloXAce = event.values[1];
            cieloYAce = event.values[0];
        }
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * True only when Google Play services reports SUCCESS. AdMob and the Games client are both set
     * up only in that case.
     */
    private boolean servicioGoogleDisponible() {
        return GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(this)
                == ConnectionResult.SUCCESS;
    }

    /**
     * First normalises the provider choice: without AdMob the mode becomes Facebook (false), and
     * without Facebook it becomes AdMob (true). With both off, the mode ends true and the branch
     * at 203 is taken. With both on, the stored mode decides which SDK loads.
     */
    public void cargarAnuncio() {
        if (anuncioCargado) return;
        if (game.muestraTags)
            Log.w("tag", "ADS CARGAR ANUNCIO 1 Mode=" + game.mode_Admob_Face + "  Admob=" + game.aAdmob + "  Face=" + game.aFace + "  Cargado=" + anuncioCargado);
        if (!game.aAdmob) game.mode_Admob_Face = false;
        if (!game.aFace) game.mode_Admob_Face = true;
        if (game.muestraTags)
            Log.w("tag", "ADS CARGAR ANUNCIO 2 Mode=" + game.mode_Admob_Face + "  Admob=" + game.aAdmob + "  Face=" + game.aFace + "  Cargado=" + anuncioCargado);
        if (game.mode_Admob_Face && game.aAdmob) {
            if (game.muestraTags) Log.w("tag", "ADS CARGAR ANUNCIO va a Cargar un anuncio de Admob");
            // The visibility and termination checks run inside the first posted runnable. loadAd
            // itself is posted again, so it runs on the UI thread after those checks.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if ((!haTerminado) && (AplicacionVisible)) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mInterstitialAd.loadAd(adRequestBuilder.build());
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("tag", e.getMessage());
                    }
                }
            });
            return;
        }

        // Reached only when AdMob is off, so neither provider is available. The counter gets the
        // same value the load-failure callbacks set, and nothing is loaded.
        if (game.mode_Admob_Face && !game.aFace) {
            game.contadorAnuncios = 6000;
            return;
        }

        if (game.muestraTags) Log.w("tag", "ADS CARGAR ANUNCIO va a Cargar un anuncio de Face");

        // Cargar anuncios de Facebook...
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if ((!haTerminado) && (AplicacionVisible)) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                interstitialFaceAd.loadAd(
                                        interstitialFaceAd.buildLoadAdConfig()
                                                .withAdListener(interstitialFaceAdListener)
                                                .build());
                                if (game.muestraTags) Log.w("tag", "ADS CARGAR ANUNCIO se ha pedido un LoadAd intertitial face");
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
            }
        });
    }

    /**
     * Picks the provider from the mode as cargarAnuncio left it, without normalising it again.
     * anuncioCargado is consumed inside the UI runnable even when no show happens, so the next
     * cargarAnuncio call requests a fresh ad.
     */
    public void mostrarAnuncio() {
        if (game.muestraTags)
            Log.w("tag", "ADS MOSTRAR ANUNCIO Mode=" + game.mode_Admob_Face + "  Admob=" + game.aAdmob + "  Face=" + game.aFace + "  Cargado=" + anuncioCargado);
        // Mostrando Admob
        if (game.mode_Admob_Face && game.aAdmob) {
            if (game.muestraTags) Log.w("tag", "ADS MOSTRAR ANUNCIO Va a mostrar un anuncio de Admob");
            // A null AdMob interstitial means setup failed. AdMob is switched off here, so from
            // then on cargarAnuncio's normalisation moves the mode to Facebook.
            if (mInterstitialAd == null) {
                if (game.muestraTags)
                    Log.w("tag", "ADS MOSTRAR ANUNCIO mInterstitialAd es null! no se muestra nada");
                anuncioCargado = false;
                game.aAdmob = false;
                return;
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (anuncioCargado) {
                            anuncioCargado = false;
                            if (mInterstitialAd.isLoaded() && (AplicacionVisible) && (!haTerminado)) {
                                // The game is frozen just before show. onAdClosed unfreezes it
                                // when the user closes the ad.
                                gameFrozen = true;
                                mInterstitialAd.show();
                            }
                        }
                    }
                });
            }
            return;
        }
        // AdMob mode with no Facebook means AdMob is also off at this point, so there is nothing
        // to show.
        if (game.mode_Admob_Face && !game.aFace) return;

        // Mostrando Intertitial de FACEBOOK

        if (game.muestraTags) Log.w("tag", "ADS MOSTRAR ANUNCIO Va a mostrar un anuncio de Facebook");
        // Same as the AdMob case: no interstitial object means Facebook setup failed, so Facebook
        // ads are switched off.
        if (interstitialFaceAd == null) {
            if (game.muestraTags)
                Log.w("tag", "ADS MOSTRAR ANUNCIO intertitial de Face es null! no se muestra nada");
            anuncioCargado = false;
            game.aFace = false;
            return;
        }

        // An invalidated ad cannot be shown. Clearing the flag lets the next cargarAnuncio request
        // a new one.
        if (interstitialFaceAd.isAdInvalidated()) {
            anuncioCargado = false;
            if (game.muestraTags)
                Log.w("tag", "ADS MOSTRAR ANUNCIO intertitial de Face esta INVALIDADO, nos salimos");
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                if (anuncioCargado) {
                    anuncioCargado = false;
                    if (interstitialFaceAd.isAdLoaded() && (AplicacionVisible) && (!haTerminado)) {
                        gameFrozen = true;
                        interstitialFaceAd.show();
                    }
                }
            }
        });
    }

    /**
     * Creates the interstitial only when Play services is available, using the ad unit id from
     * resources. If it was not created, the check at 320 turns AdMob off. onCreate sets
     * mInterstitialAd to null before calling this, so that check means only that this call did not
     * build it.
     */
    public void iniciarAnunciosAdmob() {
        if (servicioGoogleDisponible()) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.AdmobIntersticial_id));
            adRequestBuilder = new AdRequest.Builder();
            mInterstitialAd.setAdListener(new AdListener () {
                @Override
                public void onAdLoaded() {
                    if (game.muestraTags) Log.w("tag", "ADS ADLISTENER ADMOB anuncioCargado");
                    // Marks the ad ready for mostrarAnuncio. Showing is left to the game's own
                    // call.
                    anuncioCargado = true;
                }

                @Override
                public void onAdClosed() {
                    // Al cerrarse el Intertitial por parte del usuario, el juego continua.
                    gameFrozen = false;
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    if (game.muestraTags) Log.w("tag", "ADS ADLISTENER ADMOB anuncio ha fallado al cargar! ERROR="+errorCode);
                    // Unfreezes the game in case the load failed after it was frozen. The counter
                    // is set to the same value used at 204 and 365.
                    gameFrozen = false;
                    game.contadorAnuncios = 6000;
                }

            });
            if (game.muestraTags) Log.w("tag", "ADS INICIARANUNCIOS ADMOB Iniciado");
        } else { if (game.muestraTags) Log.w("tag", "ADS INICIARANUNCIOS ADMOB Servicios Google no disponibles!"); }
        if (mInterstitialAd == null) {
            // Problemas Google play
            game.aAdmob = false;
            if (game.muestraTags) Log.w("tag", "ADS Anuncios Admob desactivados!");
        }
    }

    /**
     * If FacebookHelper.initialize throws, Facebook ads are turned off and interstitialFaceAd
     * stays null, which mostrarAnuncio treats as disabled. On success, the ad object and its
     * listener are built, but no load is requested here.
     */
    public void iniciarAnunciosFacebook() {
        try {
            FacebookHelper.initialize(this);
            if (game.muestraTags) Log.w("tag", "ADS INICIARANUNCIOS FACEBOOK Iniciado");
        } catch (Exception e) {

            game.aFace = false;
            e.printStackTrace();
            if (game.muestraTags) Log.w("tag", "ADS INICIARANUNCIOS FACEBOOK No Iniciados!");
            return;
        }

        // Poner facebook intertitial ad...
        interstitialFaceAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.faceIntersticial_id));

        // Creamos los listeners de Facebook...

        interstitialFaceAdListener = new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                // Interstitial ad displayed callback
                if (game.muestraTags) Log.w("tag", "ADS Face Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                // Interstitial dismissed callback
                if (game.muestraTags) Log.w("tag", "ADS Face Interstitial ad dismissed.");
                gameFrozen = false;

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // Ad error callback
                if (game.muestraTags)
                    Log.w("tag", "ADS Face Interstitial ad failed to load: " + adError.getErrorMessage());
                gameFrozen = false;
                game.contadorAnuncios = 6000;
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if (game.muestraTags) Log.w("tag", "ADS Face Interstitial ad is loaded and ready to be displayed!");
                anuncioCargado = true;
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                // Ad clicked callback
                if (game.muestraTags) Log.w("tag", "ADS Face Interstitial ad clicked!");

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                // Ad impression logged callback
                if (game.muestraTags) Log.w("tag", "ADS Face Interstitial ad impression logged!");
            }
        };
    }

    /**
     * Builds the boolean-setting key, e.g. 3 becomes "ajuste3". Int settings use the separate
     * "ajusteint" prefix, so the same number can hold both a boolean and an int.
     */
    public String nombreAjuste(int Ajuste) {
        return "ajuste" + Ajuste;
    }

    /**
     * preferences is assigned in onCreate, so this and every other settings method needs onCreate
     * to have run. A key that was never saved returns defecto.
     */
    public boolean leerAjuste(int Ajuste, boolean defecto) {
        return preferences.getBoolean(nombreAjuste(Ajuste), defecto);
    }

    public void guardarAjuste(int Ajuste, boolean Status) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(nombreAjuste(Ajuste), Status);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    public String nombreAjusteInt(int Ajuste) {
        return "ajusteint" + Ajuste;
    }

    public int leerAjusteInt(int Ajuste, int defecto) {
        return preferences.getInt(nombreAjusteInt(Ajuste), defecto);
    }

    public void guardarAjusteInt(int Ajuste, int Valor) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(nombreAjusteInt(Ajuste), Valor);
        editor.commit();
    }

    /**
     * Base key per map. The old record uses "record5" as is, the checked record appends "n" and
     * "c", and the completion flag prefixes "COM" (e.g. "COMrecord5").
     */
    public String nombreRecord(int Mapa) {
        return "record" + Mapa;
    }

    public String nombreEstrella(int Mapa) {
        return "estrella" + Mapa;
    }

    public boolean leerCompletado(int Mapa) {
        return preferences.getBoolean("COM" + nombreRecord(Mapa), false);
    }

    public int leerEstrella(int Mapa) {
        return preferences.getInt(nombreEstrella(Mapa), 0);
    }

    public void guardarCompletado(int Mapa) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("COM" + nombreRecord(Mapa), true);
        editor.commit();
    }

    /**
     * Writes only when the new count beats the stored one, so a map's star count never goes down
     * through this method.
     */
    public void guardarEstrella(int Mapa, int Estrellas) {
        if (leerEstrella(Mapa) < Estrellas) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(nombreEstrella(Mapa), Estrellas);
            editor.commit();
        }
    }

    // METODO OLD RECORDS
    public int leerRecord_old(int Mapa) {
        return preferences.getInt(nombreRecord(Mapa), 0);
    }

    /**
     * Keeps the highest score only; a lower or equal Puntos leaves the stored value untouched.
     */
    public void guardarRecord_old(int Mapa, int Puntos) {
        if (leerRecord_old(Mapa) < Puntos) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(nombreRecord(Mapa), Puntos);
            editor.commit();
        }
    }

    // METODO SEGURO
    public int leerRecord_seguro(int Mapa) {
        String nombreMapa = nombreRecord(Mapa);
        int valor = preferences.getInt(nombreMapa+"n", 0);
        int codSeguridad = valor % 1023;
        codSeguridad -= valor % 113;
        codSeguridad += 23;
        // Si el codigo no coincide, el record no se puso nunca y es 0!
        if (preferences.getInt(nombreMapa+"c", 0) != codSeguridad) return 0;

        valor -= 7;
        valor /= 3;

        return valor;
    }

    /**
     * Applies the same encoding as leerRecord_seguro. It writes only when Puntos beats the
     * currently readable record, and both keys go in one commit so the value and its check are
     * saved together.
     */
    public void guardarRecord_seguro(int Mapa, int Puntos) {
        if (leerRecord_seguro(Mapa) < Puntos) {
            int otro = (Puntos * 3) + 7;
            int codSeguridad = otro;
            codSeguridad %= 1023;
            otro %= 113;
            codSeguridad -= otro;
            codSeguridad += 23;
            String nombreMapa = nombreRecord(Mapa);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(nombreMapa+"n", (Puntos*3)+7);
            editor.putInt(nombreMapa+"c", codSeguridad);
            editor.commit();
        }

    }

    /**
     * A player with nothing saved starts with 300.
     */
    public int leerOro() {
        return preferences.getInt("oro", 300);
    }

    public void guardarOro(int oro) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("oro", oro);
        editor.commit();
    }

    /**
     * Read, add and write in three steps, with no lower bound; a negative valor subtracts and can
     * take the total below zero.
     */
    public void sumarOro(int valor) {
        int oro = leerOro();
        oro += valor;
        guardarOro(oro);
    }


    /**
     * The display size must be read before the Panel is added at full size. Preferences must be
     * open before the game reads settings. The Play services check must come before either ad SDK
     * is set up, because it can switch AdMob off.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Constructing the Panel also creates the shared Paints MiColor and FiltroSprite, so no
        // text or sprite can be drawn before this line.
        miPanel = new Panel(this);

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AnchoDevice = metrics.widthPixels;
        AltoDevice = metrics.heightPixels;

        miLinear = new LinearLayout(this);
        miLinear.setOrientation(LinearLayout.VERTICAL);
        miLinear.addView(miPanel, AnchoDevice, AltoDevice);
        setContentView(miLinear);

        preferences = getSharedPreferences(SHARED_PREFS_NAME,
                MODE_PRIVATE);
        miLinear.setGravity(Gravity.BOTTOM);
        // The scale is set before calculateScreenValues, so the virtual screen is computed as
        // equal to the device size.
        ScaleGraphicsDevice = 1;
        EngineInDensity = DisplayMetrics.DENSITY_HIGH;

        calculateScreenValues();
        sPool = new SoundPool(MaxChannels, AudioManager.STREAM_MUSIC, 0);

        mContext = getApplicationContext();
        // display is used by onSensorChanged to read the rotation. onResume registers the sensor
        // only after onCreate has set it.
        display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        mSensorManager = (SensorManager) mContext.getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


        // Servicios google disponibles? Si NO los Anuncios Admob son imposibles....
        mInterstitialAd = null;
        // Without Play services AdMob cannot work, so it is turned off and the mode is switched to
        // Facebook before either SDK is set up.
        if (!servicioGoogleDisponible()) {
            game.aAdmob = false;
            game.mode_Admob_Face = false;
            if (game.muestraTags) Log.w("tag", "ADS SERVICIOS GOOGLE NO DISPONIBLES!!!!!!!!!");
        }

        if (game.aAdmob) {
            iniciarAnunciosAdmob();
        }

        // Facebook SDK
        if (game.aFace) {
            iniciarAnunciosFacebook();
        }

        if (game.muestraTags)
            Log.w("tag", "ADS INICIALIZACION Mode=" + game.mode_Admob_Face + "  Admob=" + game.aAdmob + "  Face=" + game.aFace + "  Cargado=" + anuncioCargado);

        // Servicios Google Games....
        //  It's a Google Games Service. Create ONE instance of the GoogleApiClient.

        mGoogleApiClient = null;
        // Left null when Play services is missing. Every Games helper and lifecycle method in this
        // class checks for null before using it.
        if (servicioGoogleDisponible()) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .build();
        }
    }


    /**
     * Connects while the activity is visible; onStop disconnects it again.
     */
    protected void onStart() {
        super.onStart();
        // Connect the GoogleApiClient
        if (mGoogleApiClient != null) mGoogleApiClient.connect();
    }

    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Aqui se puede acceder a logros y tal, ya estamos conectados siempre
    }

    /**
     * The first failure starts resolution by itself, because mAutoStartSignInFlow is cleared here.
     * Later failures only do so after signInClicked. mResolvingConnectionFailure stays true until
     * onActivityResult gets RC_SIGN_IN, unless BaseGameUtils could not start the resolution, in
     * which case it is reset at once.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // Attempt to resolve the connection failure using BaseGameUtils.
            if (!BaseGameUtils.resolveConnectionFailure(this,
                    mGoogleApiClient, result,
                    RC_SIGN_IN, getString(R.string.signin_other_error))) {
                mResolvingConnectionFailure = false;
            }
        }

    }

    /**
     * Reconnects straight away whenever the connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {
		// Usuario/a expulsado, volver a conectar...
        mGoogleApiClient.connect();
    }

    /**
     * Setting the flag lets the next connection failure start the resolution flow, even after the
     * automatic attempt has been used.
     */
    public void signInClicked() {
        if (mGoogleApiClient != null) {
            mSignInClicked = true;
            mGoogleApiClient.connect();
        }
    }

    /**
     * Signs out of Games and then disconnects; nothing reconnects until onStart or signInClicked.
     */
    public void signOutClicked() {
        if (mGoogleApiClient != null) {
            mSignInClicked = false;
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    public void recordsGoogleGames() {
        // Request codes 1 and 2 match neither RC_SIGN_IN nor RC_SELECCIONAR_FICHERO, so
        // onActivityResult ignores what these screens return.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_id), 1), 1);
        }
    }

    public void logrosGoogleGames() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                startActivityForResult(Games.Achievements
                        .getAchievementsIntent(mGoogleApiClient), 2);
        }
    }

    /**
     * Unlock requests are sent without waiting for a result, and are dropped when the client is
     * not connected.
     */
    public void desbloqueaLogro(String idLogro) {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                Games.Achievements.unlock(mGoogleApiClient, idLogro);
            }
        }
    }

    /**
     * Like desbloqueaLogro, the score is dropped without notice when the client is null or not
     * connected.
     */
    public void subirRecord(int score) {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_id), score);
            }
        }
    }

    /**
     * haTerminado is set after super.onDestroy. Ad runnables already queued on the UI thread then
     * see it and skip loading or showing.
     */
    public void onDestroy() {
        if (interstitialFaceAd != null) {
            interstitialFaceAd.destroy();
        }
        super.onDestroy();
        haTerminado = true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Clears both sign-in flags whatever the result. Only RESULT_OK triggers a new connect;
        // any other result leaves the client disconnected until the user signs in.
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                mGoogleApiClient.connect();
            }
        }

        if (requestCode== RC_SELECCIONAR_FICHERO && resultCode==RESULT_OK)
        {
            // The chooser returns a content reference, which only the content resolver can open.
            InputStream fis = null;
            try {
                // A single read fills at most 10000 chars, and whatever it returns becomes
                // ficheroTexto. End of stream (-1) is clamped to 0, which gives an empty string.
                fis = getContentResolver().openInputStream(intent.getData());
                InputStreamReader reader = new InputStreamReader(fis);
                char[] buffer = new char[10000];
                int leidos = reader.read(buffer);
                ficheroTexto = new String(buffer, 0, Math.max(leidos, 0));
                reader.close();
            }
            catch (IOException e)
            {
                Log.e("tag","ERROR !!!!!!!!!!!!");
            }
        }

    }

    /**
     * Example: a 480x800 device at scale 1 gives a 480x800 virtual screen, and at scale 2 it gives
     * 240x400. Both Defined sizes and the offsets are reset, which undoes any earlier
     * defineVirtualScreen.
     */
    private void calculateScreenValues() {
        AnchoVirtualScreen = (int) (AnchoDevice / ScaleGraphicsDevice);
        AltoVirtualScreen = (int) (AltoDevice / ScaleGraphicsDevice);
        AnchoVirtualScreenDefined = AnchoVirtualScreen;
        AltoVirtualScreenDefined = AltoVirtualScreen;
        DesplazamientoTrValueX = 0;
        DesplazamientoTrValueY = 0;
    }


    /**
     * Music is muted rather than paused, so it keeps its position, and onResume restores the saved
     * volume. The sensor is unregistered so no readings arrive while the activity is in the
     * background.
     */
    protected void onPause() {
        super.onPause();
        AplicacionVisible = false;
        mSensorManager.unregisterListener(this);
        if (musicplaying) mPlayer.setVolume(0.0f, 0.0f);
    }

    protected void onResume() {
        super.onResume();
        AplicacionVisible = true;
        // Antes de todo, ya se podrá enviar un mensaje si hay un error en el tiempo
        game.mensajeErrorTiempo = 0;

        // Activamos el sensor de aceleracion
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_GAME);

        if (musicplaying) mPlayer.setVolume(musicVolumenInterno, musicVolumenInterno);
        // cargarFuentes runs on every resume, not only at start.
        miJuego.cargarFuentes();
    }

    /**
     * D-pad keys set both the engine pad flag and the matching game direction flag. onKeyUp clears
     * only the pad flags. Keys not handled here return false so the system handles them as usual.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                PadLEFT = true;
                game.irIzq = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                PadRIGHT = true;
                game.irDer = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                PadUP = true;
                game.irArr = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                PadDOWN = true;
                game.irAba = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                PadCENTER = true;

                break;
            case KeyEvent.KEYCODE_MENU:
                KeyMENU = true;
                break;

            case KeyEvent.KEYCODE_BACK:
                // In the menu Back exits at once; in any other state it asks first.
                if (game.estadoJuego == game.EstadoJuegoMenu1) {
                    salirse();
                } else {
                    dialogoSalirse();
                }
                // Returning true consumes Back, so the system does not finish the activity itself.
                return true;
            default:
                return false;
        }
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                PadLEFT = false;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                PadRIGHT = false;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                PadUP = false;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                PadDOWN = false;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                PadCENTER = false;
                break;
            case KeyEvent.KEYCODE_MENU:
                KeyMENU = false;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Stops music, lets the game finish and save its data, and disconnects Games before
     * finishAffinity closes every activity in this task.
     */
    private void salirse() {
        stopMusic();
        miJuego.finishGame();
        miJuego.despuesDeFinishGame();      /// << ----- USAR ___ ESTO PARA GRABAR LO QUE SEA NECESARIO DE LA PARTIDA ACTUAL EN EL DISCO...
        if (mGoogleApiClient!=null)
            mGoogleApiClient.disconnect();     //   SE SALE DE GOOGLE SERVICIOS JUEGOS....
        finishAffinity();
    }

    /**
     * Visibility is set false while the dialog is up, so ads neither load nor show behind it. The
     * positive button does not close the app: it asks the game to return to the main menu through
     * game.ordenIrMenu1. The dialog cannot be cancelled, so the user must pick one of the two
     * buttons.
     */
    public void dialogoSalirse() {

        AplicacionVisible = false;
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getString(R.string.salir))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.salirSi),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AplicacionVisible = true;
                                game.ordenIrMenu1 = true;
                            }
                        })
                .setNegativeButton(getString(R.string.salirNo),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AplicacionVisible = true;
                                dialog.cancel();
                            }
                        });
        AlertDialog alertConfirm = builder1.create();
        alertConfirm.show();
    }


    /**
     * Asks for an openable plain-text document. The chosen file is read in onActivityResult under
     * RC_SELECCIONAR_FICHERO.
     */
    public void seleccionarFicheroTexto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("text/plain");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, RC_SELECCIONAR_FICHERO);
    }


    public long currentTime() {
        return (System.currentTimeMillis());
    }

    /**
     * Requests a garbage collection first, then returns the free memory of the current heap, not
     * the most the heap could grow to.
     */
    public long freeMemoryAvailable() {
        Runtime.getRuntime().gc();
        return (Runtime.getRuntime().freeMemory());
    }

    /**
     * Returns the x part of a step of size vel toward (x2,y2), scaled by the larger axis distance
     * plus 1. The +1 prevents division by zero when the points coincide. Example: from (0,0) to
     * (10,5) with vel 4, a=10, the divisor is 11, so 40/11=3, positive because x1<x2.
     */
    public int pathX(int x1, int y1, int x2, int y2, int vel) {
        int a = Math.abs(x1 - x2);
        int b = Math.abs(y1 - y2);
        if (a > b)
            b = a;
        b++;
        a = (a * vel) / b;
        if (x1 >= x2) a = -a;
        return a;
    }

    /**
     * The y part of the same step. For (0,0) to (10,5) with vel 4, 5*4/11=1, so the step is (3,1).
     * Integer division rounds toward zero, so short axis moves can come out as 0.
     */
    public int pathY(int x1, int y1, int x2, int y2, int vel) {
        int a = Math.abs(x1 - x2);
        int b = Math.abs(y1 - y2);
        if (b > a)
            a = b;
        a++;
        a = (b * vel) / a;
        if (y1 >= y2) a = -a;
        return a;
    }

    /**
     * Float version, with 0.1 added to the divisor instead of 1. (0,0) to (10,5) with vel 4 gives
     * about 3.96 here and 1.98 in pathY.
     */
    public float pathX(float x1, float y1, float x2, float y2, float vel) {
        float a = Math.abs(x1 - x2);
        float b = Math.abs(y1 - y2);
        if (a > b)
            b = a;
        a = (a * vel) / (b + 0.1f);
        if (x1 >= x2) a = -a;
        return a;
    }

    public float pathY(float x1, float y1, float x2, float y2, float vel) {
        float a = Math.abs(x1 - x2);
        float b = Math.abs(y1 - y2);
        if (b > a)
            a = b;
        a = (b * vel) / (a + 0.1f);
        if (y1 >= y2) a = -a;
        return a;
    }

    /**
     * Opens the system chooser for any app that accepts a plain-text send, filling in the subject
     * and body.
     */
    public void enviarEmail(String TEXTOTITULO, String TEXTOTEXTO) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, TEXTOTITULO);
        sendIntent.putExtra(Intent.EXTRA_TEXT, TEXTOTEXTO);
        this.startActivity(Intent.createChooser(sendIntent, "Send Quote"));
    }

    /**
     * The game's only View, added full size in onCreate. Its constructor creates the shared
     * Paints: MiColor starts white at text size 10, and FiltroSprite starts opaque white with no
     * colour filter.
     */
    class Panel extends View {
        public Panel(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            MiColor = new Paint();
            MiColor.setAntiAlias(true);
            MiColor.setTextSize(10.0f);
            MiColor.setARGB(255, 255, 255, 255);
            FiltroSprite = new Paint();
            FiltroSprite.setAntiAlias(true);
            FiltroSprite.setARGB(255, 255, 255, 255);

            invalidate();
        }

        /**
         * engineCanvas is reset to the frame canvas on every frame, so a setSpriteCanvas redirect
         * lasts only until the next onDraw.
         */
        protected void onDraw(Canvas canvas) {

            engineDefaultCanvas = canvas;
            engineCanvas = canvas;

            switch (AppState) {
                case 0:
                    miJuego.initGame();
                    AppState = 1;
                    break;
                case 1:
                    game();
                    break;
            }

            // Invalidating at the end of every onDraw schedules the next frame, which keeps the
            // game loop running for as long as the View is shown.
            invalidate();
        }

        private void game() {
            if (gameFrozen) return;
            miJuego.processGame();
        }

        /**
         * Touch and trackball events go straight to the game object, and its return value decides
         * whether the event is consumed.
         */
        public boolean onTouchEvent(MotionEvent event) {
            return (miJuego.onTouch(event));
        }

        public boolean onTrackballEvent(MotionEvent event) {
            return (miJuego.onTrackball(event));
        }


        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // Updates the device size and recomputes the virtual screen while holding the holder's
            // lock.
            synchronized (holder) {
                AnchoDevice = width;
                AltoDevice = height;
                calculateScreenValues();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    //		GRÁFICOS + SONIDO

    public void setDefaultCanvas(Canvas mCanvas) {
        engineCanvas = engineDefaultCanvas;
    }

    /**
     * Redirects drawing into a sprite bitmap. The Canvas constructor throws for an immutable
     * bitmap, and decoded resources and strip cuts are immutable, so only slots filled by
     * createSprite accept this. A null slot or bad id also returns false.
     */
    public boolean setSpriteCanvas(int idSprite) {
        try {
            engineCanvas = new Canvas(Sprites[idSprite]);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The clip is applied without save or restore, so it stays on the current canvas. On the frame
     * canvas that means until the next onDraw.
     */
    public void setClip(int a, int b, int c, int d) {
        engineCanvas.clipRect(new RectF(a, b, c, d));
    }

    /**
     * Virtual to device x: scale, then add the centring offset. Example: scale 1.5, offset 30,
     * x=100 gives 150+30=180.
     */
    public int trValueX(int a) {
        return ((int) (a * ScaleGraphicsDevice) + DesplazamientoTrValueX);
    }

    public int trValueY(int a) {
        return ((int) (a * ScaleGraphicsDevice) + DesplazamientoTrValueY);
    }

    public int trValue(int a) {
        return ((int) (a * ScaleGraphicsDevice));
    }

    /**
     * Recycles the old bitmap in the slot, then fills it with a mutable ARGB_8888 bitmap of a by b
     * pixels. A size of zero or less throws IllegalArgumentException and returns false.
     */
    public boolean createSprite(int itemp, int a, int b) {
        try {
            removeSprite(itemp);
            Sprites[itemp] = Bitmap.createBitmap(a, b, Config.ARGB_8888);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Fills num consecutive slots with same-sized bitmaps and stops at the first failure; the
     * slots already created stay filled.
     */
    public boolean createSprites(int itemp, int num, int a, int b) {
        int cont;
        for (cont = 0; cont < num; cont++) {
            if (!createSprite(itemp + cont, a, b)) return false;
        }
        return true;
    }

    /**
     * An empty slot throws inside the try block and returns false. After recycling, the slot still
     * refers to the recycled bitmap.
     */
    public boolean removeSprite(int itemp) {
        try {
            if (!Sprites[itemp].isRecycled())
                Sprites[itemp].recycle();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public int getSpriteWidth(int itemp) {
        return Sprites[itemp].getWidth();
    }

    public int getSpriteHeight(int itemp) {
        return Sprites[itemp].getHeight();
    }

    /**
     * ARGB_4444 uses 2 bytes per pixel instead of 4. decodeResource scales from the resource's own
     * density to EngineInDensity, so a 100 px image from a 160 dpi folder decodes to 150 px at
     * 240.
     */
    public boolean loadSprite4444(int itemp, int recurso) {
        try {
            removeSprite(itemp);
            Options opciones = new Options();
            opciones.inTargetDensity = EngineInDensity;
            opciones.inPreferredConfig = Bitmap.Config.ARGB_4444;
            Sprites[itemp] = BitmapFactory.decodeResource(getResources(), recurso, opciones);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean loadSprite(int itemp, int recurso) {
        try {
            removeSprite(itemp);
            Options opciones = new Options();
            opciones.inTargetDensity = EngineInDensity;

            Sprites[itemp] = BitmapFactory.decodeResource(getResources(),
                    recurso, opciones);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * inSampleSize makes the decoder downsample by that factor, e.g. 2 halves width and height,
     * before the density scaling.
     */
    public boolean loadScaledSprite(int itemp, int recurso, int escala) {
        try {
            removeSprite(itemp);
            Options opciones = new Options();
            opciones.inSampleSize = escala;
            opciones.inTargetDensity = EngineInDensity;
            Sprites[itemp] = BitmapFactory.decodeResource(getResources(),
                    recurso, opciones);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Splits a tall strip into num equal bands stacked from the top. Example: a 64x256 image with
     * num 4 gives 64x64 sprites at y 0, 64, 128 and 192. With a 100 px height and num 3, the band
     * height 33.33 gives y 0, 33 and 66, all 33 high. If a cut fails part-way, earlier slots are
     * already replaced and the strip slot is not advanced.
     */
    public boolean loadSpritesVertical(int itemp, int num, int recurso) {
        int cont;
        float posicion;
        int ancho;
        float alto;
        try {
            Options opciones = new Options();
            opciones.inTargetDensity = EngineInDensity;
            Strips[contadorStrips] = BitmapFactory.decodeResource(getResources(),
                    recurso, opciones);

            ancho = Strips[contadorStrips].getWidth();
            alto = Strips[contadorStrips].getHeight();
            posicion = 0;
            alto /= num;
            for (cont = itemp; cont < itemp + num; cont++) {
                removeSprite(cont);
                Sprites[cont] = Bitmap.createBitmap(Strips[contadorStrips], 0, (int) posicion, ancho, (int) alto);
                posicion += alto;
            }

            contadorStrips++;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same as the vertical version but cuts columns from left to right. For example, a 300x50
     * strip with num 3 gives three 100x50 sprites at x 0, 100 and 200.
     */
    public boolean loadSpritesHorizontal(int itemp, int num, int recurso) {
        int cont;
        float posicion;
        float ancho;
        int alto;
        try {
            Options opciones = new Options();
            opciones.inTargetDensity = EngineInDensity;
            Strips[contadorStrips] = BitmapFactory.decodeResource(getResources(),
                    recurso, opciones);
            ancho = Strips[contadorStrips].getWidth();
            alto = Strips[contadorStrips].getHeight();
            posicion = 0;
            ancho /= num;
            for (cont = itemp; cont < itemp + num; cont++) {
                removeSprite(cont);
                Sprites[cont] = Bitmap.createBitmap(Strips[contadorStrips],(int) posicion, 0, (int)ancho, alto);
                posicion += ancho;
            }
            contadorStrips++;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * a and b are the top-left corner in current canvas pixels; no virtual translation is applied.
     */
    public void drawSprite(int itemp, int a, int b) {
        engineCanvas.drawBitmap(Sprites[itemp], a, b, FiltroSprite);
    }

    /**
     * Moves (a,b) from the chosen anchor to the top-left corner. Example: a 40x20 sprite with
     * POS_CENTER at (100,50) is drawn at (80,40). Codes outside the seven constants draw as
     * POS_UP_LEFT.
     */
    public void drawSprite(int itemp, int a, int b, int delta) {
        switch (delta) {
            case POS_UP_LEFT:
                break;
            case POS_UP_CENTER:
                a -= (Sprites[itemp].getWidth() / 2);
                break;
            case POS_UP_RIGHT:
                a -= (Sprites[itemp].getWidth());
                break;
            case POS_DOWN_LEFT:
                b -= (Sprites[itemp].getHeight());
                break;
            case POS_DOWN_CENTER:
                a -= (Sprites[itemp].getWidth() / 2);
                b -= (Sprites[itemp].getHeight());
                break;
            case POS_DOWN_RIGHT:
                a -= (Sprites[itemp].getWidth());
                b -= (Sprites[itemp].getHeight());
                break;
            case POS_CENTER:
                a -= (Sprites[itemp].getWidth() / 2);
                b -= (Sprites[itemp].getHeight() / 2);
                break;
        }
        drawSprite(itemp, a, b);
    }

    /**
     * Only the anchor point is translated; the sprite is drawn at its own pixel size, not scaled
     * by ScaleGraphicsDevice.
     */
    public void drawSpriteTrOld(int itemp, int a, int b, int delta) {
        drawSprite(itemp, trValueX(a), trValueY(b), delta);
    }

    /**
     * The four numbers are the left, top, right and bottom edges of the target rectangle, not a
     * width and height. The whole bitmap is stretched to fill it.
     */
    public void drawScaledSprite(int itemp, int px, int py, int ix, int iy) {
        Rect MiNuevoR = new Rect(px, py, ix, iy);
        engineCanvas.drawBitmap(Sprites[itemp], null, MiNuevoR, FiltroSprite);
    }

    public void drawScaledSpriteTrOld(int itemp, int px, int py, int ix, int iy) {
        drawScaledSprite(itemp, trValueX(px), trValueY(py), trValueX(ix),
                trValueY(iy));
    }

    /**
     * Translates only the position; scale factors and pivot fractions are passed on unchanged.
     */
    public void draw3DSpriteTrOld(int itemp, int a, int b, float rX, float rY,
                                  float rZ, float SX, float SY, float Px, float Py) {

        draw3DSpriteComplex(itemp, trValueX(a), trValueY(b), rX, rY, rZ, SX,
                SY, Px, Py);

    }

    public void drawSpriteBitmap(Bitmap bm, int a, int b) {
        engineCanvas.drawBitmap(bm, a, b, FiltroSprite);
    }


    /**
     * Camera rotations are in degrees and give a perspective matrix. Save and restore keep the
     * camera's own state unchanged. preTranslate moves the pivot (PX,PY, as fractions of the size)
     * to the origin, so rotation and scale happen around it, and postTranslate then places the
     * pivot at (px1,py1). Example: a 64x32 bitmap with PX=PY=0.5 is drawn centred on (px1,py1).
     */
    public void draw3DSpriteComplexBitmap(Bitmap bm, int px1, int py1, float rX,
                                          float rY, float rZ, float SX, float SY, float PX, float PY) {
        // Obtenemos las dimensiones del Bitmap
        final float bitmapWidth = bm.getWidth();
        final float bitmapHeight = bm.getHeight();

        // Aplicamos las transformaciones 3D que recibimos como parametros
        // Para ello utilizamos el objeto Camera
        mCamera.save();
        mCamera.rotateX(rX);
        mCamera.rotateY(rY);
        mCamera.rotateZ(rZ);
        mCamera.getMatrix(mMatrix);
        mCamera.restore();

        // Ahora procedemos a aplicar las transformaciones que, al igual que Photoshop, permite elegir el eje como centro del giro en %
        mMatrix.preTranslate(-(int) (bitmapWidth * PX), -(int) (bitmapHeight * PY));
        mMatrix.postScale(SX, SY);
        mMatrix.postTranslate(px1, py1);

        engineCanvas.drawBitmap(bm, mMatrix, FiltroSprite);
    }


    /**
     * Same transform as draw3DSpriteComplexBitmap, applied to a sprite slot.
     */
    public void draw3DSpriteComplex(int itemp, int px1, int py1, float rX,
                                    float rY, float rZ, float SX, float SY, float PX, float PY) {
        // Obtenemos las dimensiones del Bitmap
        final float bitmapWidth = Sprites[itemp].getWidth();
        final float bitmapHeight = Sprites[itemp].getHeight();

        // Aplicamos las transformaciones 3D que recibimos como parametros
        // Para ello utilizamos el objeto Camera
        mCamera.save();
        mCamera.rotateX(rX);
        mCamera.rotateY(rY);
        mCamera.rotateZ(rZ);
        mCamera.getMatrix(mMatrix);
        mCamera.restore();

        // Ahora procedemos a aplicar las transformaciones que, al igual que Photoshop, permite elegir el eje como centro del giro en %
        mMatrix.preTranslate(-(int) (bitmapWidth * PX), -(int) (bitmapHeight * PY));
        mMatrix.postScale(SX, SY);
        mMatrix.postTranslate(px1, py1);

        engineCanvas.drawBitmap(Sprites[itemp], mMatrix, FiltroSprite);
    }


    /**
     * Adds no new rotation. In this class mCamera is only rotated between save and restore, so
     * getMatrix here gives the unrotated camera matrix, and the result is pivot, scale and
     * position only.
     */
    public void draw3DSpriteFastBitmap(Bitmap bm, int px1, int py1, float SX,
                                       float SY, float PX, float PY) {
        // Obtenemos las dimensiones del Bitmap
        final float bitmapWidth = bm.getWidth();
        final float bitmapHeight = bm.getHeight();


        // Partimos de la matriz actual del objeto Camera, sin rotaciones nuevas

        mCamera.getMatrix(mMatrix);


        // Ahora procedemos a aplicar las transformaciones que, al igual que Photoshop, permite elegir el eje como centro del giro en %
        mMatrix.preTranslate(-(int) (bitmapWidth * PX), -(int) (bitmapHeight * PY));
        mMatrix.postScale(SX, SY);
        mMatrix.postTranslate(px1, py1);

        engineCanvas.drawBitmap(bm, mMatrix, FiltroSprite);
    }


    /**
     * Copies the source rectangle (bitmap pixels) into the destination rectangle (canvas pixels),
     * both given as left, top, right and bottom, scaling as needed.
     */
    public void drawBitmapArea(Bitmap bm, int px1, int py1, int px2, int py2, int px3, int py3, int px4, int py4) {
        origenRect.set(px1, py1, px2, py2);
        destinoRect.set(px3, py3, px4, py4);
        engineCanvas.drawBitmap(bm, origenRect, destinoRect, FiltroSprite);
    }


    public void draw3DSpriteFast(int itemp, int px1, int py1, float SX,
                                 float SY, float PX, float PY) {
        // Obtenemos las dimensiones del Bitmap
        final float bitmapWidth = Sprites[itemp].getWidth();
        final float bitmapHeight = Sprites[itemp].getHeight();

        // Partimos de la matriz actual del objeto Camera, sin rotaciones nuevas

        mCamera.getMatrix(mMatrix);

        // Ahora procedemos a aplicar las transformaciones que, al igual que Photoshop, permite elegir el eje como centro del giro en %
        mMatrix.preTranslate(-(int) (bitmapWidth * PX), -(int) (bitmapHeight * PY));
        mMatrix.postScale(SX, SY);
        mMatrix.postTranslate(px1, py1);

        engineCanvas.drawBitmap(Sprites[itemp], mMatrix, FiltroSprite);
    }

    /**
     * Stores the components as well as applying them, so the shadow and outline helpers can
     * restore this colour later.
     */
    public void setColor(int alpha, int r, int g, int b) {
        alphaGlobal = alpha;
        rGlobal = r;
        gGlobal = g;
        bGlobal = b;
        MiColor.setARGB(alpha, r, g, b);
    }

    public void setColor(int col)
    {
        // Unpacks an ARGB int. Example: 0x80FF0000 gives a=128, r=255, g=0, b=0. The masks keep
        // values correct even though the shift of a negative int brings in sign bits.
        int a = (col>>24)&255;
        int r = (col>>16)&255;
        int g = (col>>8)&255;
        int b = (col)&255;

        alphaGlobal = a;
        rGlobal = r;
        gGlobal = g;
        bGlobal = b;
       MiColor.setARGB(a,r,g,b);
    }

    /**
     * Packs each triple as 0xRRGGBB. The filter multiplies each channel by mul/255, then adds add,
     * clamping at 255. Example: muls 255, 128, 0 make 0xFF8000, which keeps red, halves green and
     * drops blue. Each argument must be 0-255, or it spills into the next channel's bits.
     */
    public void setColorFilterMulAdd(int rMul, int gMul, int bMul, int rAdd, int gAdd, int bAdd) {
        int xmul = (gMul * 256);
        xmul += (rMul << 16);
        xmul += bMul;

        int xadd = (gAdd * 256);
        xadd += (rAdd << 16);
        xadd += bAdd;

        FiltroSprite.setColorFilter(new LightingColorFilter(xmul, xadd));
    }

    public void setColorFilterMulAdd(int xmul, int xadd) {
        FiltroSprite.setColorFilter(new LightingColorFilter(xmul, xadd));
    }

    /**
     * FiltroSprite is shared, so this alpha applies to every later sprite draw until it is changed
     * again.
     */
    public void setAlpha(int xalpha) {
        FiltroSprite.setAlpha(xalpha);
    }

    public void resetColorFilterMulAdd() {
        FiltroSprite.setColorFilter(null);
    }

    public void setAntialias(boolean AA) {
        MiColor.setAntiAlias(AA);
    }

    /**
     * Device-pixel coordinates, drawn with MiColor's current colour and antialias setting.
     */
    public void drawLinea(int px, int py, int ix, int iy) {
        engineCanvas.drawLine(px, py, ix, iy, MiColor);
    }

    public void drawLineaTr(int px, int py, int ix, int iy) {
        px = trValueX(px);
        py = trValueY(py);
        ix = trValueX(ix);
        iy = trValueY(iy);
        engineCanvas.drawLine(px, py, ix, iy, MiColor);
    }

    public void fillArea(int px, int py, int ix, int iy) {
        engineCanvas.drawRect(px, py, ix, iy, MiColor);
    }

    public void fillAreaTr(int px, int py, int ix, int iy) {
        px = trValueX(px);
        py = trValueY(py);
        ix = trValueX(ix);
        iy = trValueY(iy);
        engineCanvas.drawRect(px, py, ix, iy, MiColor);
    }

    /**
     * Centres a logical area inside the virtual screen. Example: a 480x800 virtual screen at scale
     * 1 with a 480x720 area gives offsets 0 and 40. An area larger than the screen gives negative
     * offsets.
     */
    public void defineVirtualScreen(int ancho, int alto) {
        DesplazamientoTrValueX = trValue((AnchoVirtualScreen - ancho) / 2);
        DesplazamientoTrValueY = trValue((AltoVirtualScreen - alto) / 2);
        AnchoVirtualScreenDefined = ancho;
        AltoVirtualScreenDefined = alto;
    }

    /**
     * Paints the letterbox bands outside the defined area in MiColor's current colour. Each band
     * reaches one pixel past the offset on the far edge. Bands are drawn only on axes whose offset
     * is positive.
     */
    public void clearLimits() {
        if (DesplazamientoTrValueY > 0) {
            fillArea(0, 0, AnchoDevice, DesplazamientoTrValueY);
            fillArea(0, AltoDevice - DesplazamientoTrValueY - 1, AnchoDevice,
                    AltoDevice);
        }

        if (DesplazamientoTrValueX > 0) {
            fillArea(0, 0, DesplazamientoTrValueX, AltoDevice);
            fillArea(AnchoDevice - DesplazamientoTrValueX - 1, 0, AnchoDevice,
                    AltoDevice);

        }
    }

    /**
     * Size in device pixels, remembered in lastTextSize.
     */
    public void setText(int sTexto) {
        MiColor.setTextSize(sTexto);
        lastTextSize = sTexto;
    }

    public void setTextScaleX(float n)
    {
        MiColor.setTextScaleX(n);
    }

    /**
     * Takes POS_UP_LEFT, POS_UP_RIGHT or POS_UP_CENTER. Any other value is stored but leaves the
     * paint's alignment as it was.
     */
    public void setTextAlign(int n) {
        anchorGlobal = n;
        switch (n) {
            case POS_UP_LEFT:

                MiColor.setTextAlign(Paint.Align.LEFT);
                break;
            case POS_UP_CENTER:

                MiColor.setTextAlign(Paint.Align.CENTER);
                break;
            case POS_UP_RIGHT:

                MiColor.setTextAlign(Paint.Align.RIGHT);
                break;
        }
    }

    /**
     * measureText returns a float, which is truncated to int here. The width depends on MiColor's
     * current text size and scale.
     */
    public int getTextWidth(String a) {
        return (int) MiColor.measureText(a);
    }

    public void drawText(String a, int px, int py) {
        engineCanvas.drawText(a, px, py, MiColor);
    }

    public void drawText(String a, int px, int py, int n) {

        // Restores the saved code afterwards. If that code is not one of the three that
        // setTextAlign handles, the paint keeps alignment n.
        int tmp = anchorGlobal;
        setTextAlign(n);
        drawText(a, px, py);
        setTextAlign(tmp);

    }

    public void drawTextTr(String a, int px, int py) {
        px = trValueX(px);
        py = trValueY(py);
        drawText(a, px, py);
    }

    public void drawTextTr(String a, int px, int py, int n) {
        px = trValueX(px);
        py = trValueY(py);
        drawText(a, px, py, n);
    }

    /**
     * Draws the shadow in colour mC, offset by off on both axes, then restores the saved colour
     * and draws the text on top. Example: off 2 puts the shadow at (px+2, py+2).
     */
    public void drawShadowedText(String a, int px, int py, int off, int mC) {
        int tmpA = alphaGlobal;
        int tmpR = rGlobal;
        int tmpG = gGlobal;
        int tmpB = bGlobal;
        setColor(mC);
        drawText(a, px + off, py + off);
        setColor(tmpA, tmpR, tmpG, tmpB);
        drawText(a, px, py);
    }

    public void drawShadowedText(String a, int px, int py, int n, int off,
                                 int mC) {
        int tmpA = anchorGlobal;
        setTextAlign(n);
        drawShadowedText(a, px, py, off, mC);
        setTextAlign(tmpA);
    }

    /**
     * The offset is scaled as well as the position, so the shadow keeps its proportion on scaled
     * screens.
     */
    public void drawShadowedTextTr(String a, int px, int py, int off, int mC) {
        px = trValueX(px);
        py = trValueY(py);
        off = trValue(off);
        drawShadowedText(a, px, py, off, mC);
    }

    public void drawShadowedTextTr(String a, int px, int py, int n, int off,
                                   int mC) {
        int tmpA = anchorGlobal;
        setTextAlign(n);
        drawShadowedTextTr(a, px, py, off, mC);
        setTextAlign(tmpA);
    }

    /**
     * Draws eight copies in mC around the text, at the four edge and four diagonal offsets of off,
     * and then the text itself in the restored colour on top.
     */
    public void drawOutlinedText(String a, int px, int py, int off, int mC) {
        int tmpA = alphaGlobal;
        int tmpR = rGlobal;
        int tmpG = gGlobal;
        int tmpB = bGlobal;
        setColor(mC);
        drawText(a, px + off, py);
        drawText(a, px - off, py);
        drawText(a, px, py + off);
        drawText(a, px, py - off);
        drawText(a, px + off, py + off);
        drawText(a, px - off, py - off);
        drawText(a, px - off, py + off);
        drawText(a, px + off, py - off);
        setColor(tmpA, tmpR, tmpG, tmpB);
        drawText(a, px, py);
    }

    public void drawOutlinedText(String a, int px, int py, int n, int off,
                                 int mC) {
        int tmpA = anchorGlobal;
        setTextAlign(n);
        drawOutlinedText(a, px, py, off, mC);
        setTextAlign(tmpA);
    }

    public void drawOutlinedTextTr(String a, int px, int py, int off, int mC) {
        px = trValueX(px);
        py = trValueY(py);
        off = trValue(off);
        drawOutlinedText(a, px, py, off, mC);
    }

    public void drawOutlinedTextTr(String a, int px, int py, int n, int off,
                                   int mC) {
        int tmpA = anchorGlobal;
        setTextAlign(n);
        drawOutlinedTextTr(a, px, py, off, mC);
        setTextAlign(tmpA);
    }

    /**
     * SoundPool loads the sample asynchronously and returns its id at once, so playing the slot
     * before loading finishes makes no sound. The 1 is the load priority.
     */
    public boolean loadSound(int itemp, int recurso) {
        try {
            Sound[itemp] = sPool.load(getBaseContext(), recurso, 1);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Only the resource id is stored; playMusic creates the MediaPlayer each time it plays.
     */
    public boolean loadMusic(int itemp, int recurso) {
        try {
            Music[itemp] = recurso;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void playSound(int itemp, float vol) {
        // Same volume on both channels, priority 1, no loop, normal rate. An unloaded or cleared
        // slot holds 0, which plays nothing.
        sPool.play(Sound[itemp], vol, vol, 1, 0, 1.0f);

    }

    /**
     * Stops and releases the current player before creating a new one. vol is saved so onResume
     * can restore it after onPause mutes.
     */
    public void playMusic(int itemp, boolean bucle, float vol) {
        try {

            if (musicplaying)
                mPlayer.stop();
            // The old player is released before a new one is created, so only one MediaPlayer is
            // held at a time.
            if (mPlayer != null) mPlayer.release();
            mPlayer = MediaPlayer.create(getBaseContext(), Music[itemp]);

            musicVolumenInterno = vol;
            mPlayer.setVolume(vol, vol);
            mPlayer.setLooping(bucle);

            mPlayer.start();
            musicplaying = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void stopSound() {
    }

    /**
     * Stops but does not release the player; the next playMusic releases it.
     */
    public void stopMusic() {
        if (musicplaying)
            mPlayer.stop();
        musicplaying = false;
    }

    public void removeSound(int itemp) {
        // Only clears the stored id, so playSound on this slot passes 0 to SoundPool and plays
        // nothing.
        Sound[itemp] = 0;
    }

    public void removeMusic(int itemp) {
        Music[itemp] = 0;
    }

}
