/*
 * Runs the shape puzzle screen: it builds a layout with a banner ad, a ShapeView and a row of six
 * square buttons, and reads the grid size and fill fraction from Start.settings. Which picture is
 * shown is held in static fields (ActivePage, ActiveInd, ActiveImage), so the static SetPicture
 * method and every button handler share them. A Timer fires every 500 ms and hands Timer_Tick to
 * the UI thread, where the PlayWin and PlayChpok flags are consumed to play a praise sound or a
 * pop sound. Sound players release themselves when they finish, and stopAudio stops the current
 * one when the user goes back or the activity stops.
 */
package bradezo.shape.puzzle.kids;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import bradezo.library.AdProvider;
import yuku.ambilwarna.AmbilWarnaDialog;
import bradezo.library.GetScreenResolution;

/**
 * Shape puzzle main activity
 */
public class ShapeMain extends Activity
{
    public static Button nextButton;
    public static Button levelButton;
    public static Button backgroundButton;
    /**
     * Layout params of the ad container, kept so its height can be set to adparams_height in
     * pixels.
     */
    static ViewGroup.LayoutParams adparams;
    public static int adparams_height;

    /**
     * Used as the divisor of the screen width, so each of the six toolbar buttons gets an equal
     * square slot.
     */
    private final int NUMBER_OF_BUTTON = 6; // number of buttons in the toolbar row
    public static Button soundButton;
    public static final int backgroundImgColor = 0x80c0c0c0;
    private Button chooseImageButton;
    private Button prevButton;
    /**
     * Full display height in pixels, taken from dm in onCreate.
     */
    public static int ScreenHeight;
    /**
     * Grid size and fill fraction, read in onCreate and reread after a level is picked in
     * chooseLevel.
     */
    public static int ColPref;
    public static int RowPref;
    static DisplayMetrics dm;
    /**
     * Overwritten in onCreate from the "FillPerc" preference, whose default there is 0.45.
     */
    public static float FILL_PERCENT = 0.5f;
    /**
     * Static so that the static SetPicture can reach the view without an activity instance.
     */
    static ShapeView puzzleView;
    /**
     * ActivePage picks a row of Imgid and ActiveInd a column in it, while ActiveSoundInd is the
     * next index into SoundId.
     */
    public static int ActiveInd = 0;
    public static int ActivePage = 0;
    public static int ActiveSoundInd = 0;
    /**
     * Once-only flags: each tick of Timer_Tick clears any that are set, whether or not sound is
     * on.
     */
    public static boolean PlayWin = false;
    public static boolean DrawShadow = true;
    public static boolean PlayChpok = false;
    /**
     * ARGB colour kept across dialogs and replaced only by the colour picker's OK button.
     */
    public static int BackgoundColor = 0xff00243d;
    public static boolean SoundIsOn = true;
    private Timer myTimer;
    /**
     * Configuration captured in onCreate and handed on in onConfigurationChanged.
     */
    Configuration PortraitConfig;
    /**
     * Runs on the UI thread every 500 ms. A win plays the next praise sound and clears DrawShadow,
     * which SetPicture sets again for the next picture.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            if (SoundIsOn) {
                if (PlayWin) {
                	PlayWin=false;
                    DrawShadow=false;
                	// Each sound gets a fresh player stored in sound, and releaseSound frees it
                	// when it ends.
                	sound = MediaPlayer.create(ShapeView.GetContext(), SoundId[ActiveSoundInd]);
                    // Praise sounds rotate in order, so with 7 entries the eighth win wraps back
                    // to index 0.
                    ActiveSoundInd++;
                    if (ActiveSoundInd == SoundId.length)
                    	ActiveSoundInd = 0;
                    if (sound != null) {
                        sound.setOnCompletionListener(releaseSound);
                    	sound.start();
                    }
                }
                if (PlayChpok)
                {
                   PlayChpok = false;
                   sound = MediaPlayer.create(ShapeView.GetContext(), R.raw.pok);
                   if (sound != null) {
                       sound.setOnCompletionListener(releaseSound);
                	   sound.start();
                   }
                }
            } else {
                // With sound off the index still advances and the flags are cleared, so no backlog
                // plays when sound is turned back on.
                if (PlayWin) {
                    PlayWin = false;
                    DrawShadow = false;

                    ActiveSoundInd++;
                    if (ActiveSoundInd == SoundId.length)
                        ActiveSoundInd = 0;
                }
                if (PlayChpok)
                    PlayChpok = false;
            }
        }
    };
    /**
     * Resource id of the picture currently loaded into the puzzle.
     */
    public static int ActiveImage;
    /**
     * One row per picture category, and the rows differ in length (the first has 19 entries, the
     * second 8). Index wrapping must therefore use Imgid[ActivePage].length and not a fixed count.
     */
    public static Integer[][] Imgid = {
            {
                    R.drawable.tuki1,R.drawable.tuki2,R.drawable.tuki3,R.drawable.tuki4,R.drawable.tuki5,R.drawable.tuki6,
                    R.drawable.tuki7,R.drawable.tuki8,R.drawable.tuki9,R.drawable.tuki10,R.drawable.tuki11,R.drawable.tuki12,
                    R.drawable.tuki13,R.drawable.tuki14,R.drawable.tuki15,R.drawable.tuki16,R.drawable.tuki17,R.drawable.tuki18,R.drawable.tuki19 }, //Tuki
            {
                    R.drawable.valentine1, R.drawable.valentine2, R.drawable.valentine3,R.drawable.valentine4,R.drawable.valentine5,R.drawable.valentine6,
                    R.drawable.valentine7,  R.drawable.valentine8  }, // Valentine
    {
            R.drawable.animal1,R.drawable.animal2,R.drawable.animal3,R.drawable.animal4,R.drawable.animal5,R.drawable.animal6,
            R.drawable.animal7,R.drawable.animal8,R.drawable.animal9,R.drawable.animal10
    }
        ,//Animals -  10
    {
            R.drawable.bike1,R.drawable.bike2,R.drawable.bike3,R.drawable.bike4,R.drawable.bike5,R.drawable.bike6,
            R.drawable.bike7
    } //Bikes - 7
        ,
    {
            R.drawable.bird1,R.drawable.bird2,R.drawable.bird3,R.drawable.bird4,R.drawable.bird5,R.drawable.bird6,
            R.drawable.bird7,R.drawable.bird8,R.drawable.bird9,R.drawable.bird10
    } //Birds - 10
      ,
    {
            R.drawable.butterfly1,R.drawable.butterfly2,R.drawable.butterfly3,R.drawable.butterfly4,R.drawable.butterfly5,R.drawable.butterfly6,
            R.drawable.butterfly7,R.drawable.butterfly8,R.drawable.butterfly9,R.drawable.butterfly10
    } //Butterflies - 10
  ,
    {
            R.drawable.car1,R.drawable.car2,R.drawable.car3,R.drawable.car4,R.drawable.car5,R.drawable.car6,
            R.drawable.car7,R.drawable.car8,R.drawable.car9,R.drawable.car10
    } //Cars - 10
    ,
    {
            R.drawable.flower1,R.drawable.flower2,R.drawable.flower3,R.drawable.flower4,R.drawable.flower5,R.drawable.flower6,
            R.drawable.flower7,R.drawable.flower8,R.drawable.flower9,R.drawable.flower10
    } //Flowers - 10
    ,
    {
            R.drawable.fruit1,R.drawable.fruit2,R.drawable.fruit3,R.drawable.fruit4,R.drawable.fruit5,R.drawable.fruit6,
            R.drawable.fruit7,R.drawable.fruit8,R.drawable.fruit9,R.drawable.fruit10
    } //Fruits - 10
    ,
    {
            R.drawable.insect1,R.drawable.insect2,R.drawable.insect3,R.drawable.insect4,R.drawable.insect5,R.drawable.insect6,
            R.drawable.insect7,R.drawable.insect8,R.drawable.insect9,R.drawable.insect10
    } //Insects - 10
    ,
    {
            R.drawable.music1,R.drawable.music2,R.drawable.music3,R.drawable.music4,R.drawable.music5,R.drawable.music6,
            R.drawable.music7,R.drawable.music8,R.drawable.music9,R.drawable.music10
    } //Music instruments - 10
    ,
    {
            R.drawable.sea1,R.drawable.sea2,R.drawable.sea3,R.drawable.sea4,R.drawable.sea5,R.drawable.sea6,
            R.drawable.sea7,R.drawable.sea8,R.drawable.sea9,R.drawable.sea10
    } //Sea - 10
    ,
    {
            R.drawable.sport1,R.drawable.sport2,R.drawable.sport3,R.drawable.sport4,R.drawable.sport5,R.drawable.sport6,
            R.drawable.sport7,R.drawable.sport8,R.drawable.sport9,R.drawable.sport10
    } //Sport - 10
    ,
    {
            R.drawable.toy1,R.drawable.toy2,R.drawable.toy3,R.drawable.toy4,R.drawable.toy5,R.drawable.toy6,
            R.drawable.toy7,R.drawable.toy8,R.drawable.toy9,R.drawable.toy10
    } //Toys - 10


    };

    /**
     * Praise sounds played in turn on each win.
     */
    public static Integer[] SoundId = {
            R.raw.win, R.raw.excellent, R.raw.good_job, R.raw.great, R.raw.perfect, R.raw.super1, R.raw.well_done
    };
    public AdView admob_adview;

    /**
     * Ignores newConfig and passes the base class the configuration stored in onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(PortraitConfig);
    }

    /**
     * Picks the ad slot height in dp by screen width: 50 by default, 90 if a 728-wide banner fits,
     * otherwise 60 if a 480-wide one fits. The wider test comes first, so a screen that fits both
     * gets 90. applyDimension turns dp into pixels, and the cast truncates: 60 dp at density 1.5
     * gives 90 px.
     */
    public void SetContentViewAD() {
        adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        if (AdProvider.canFit(728, getResources()))
            adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
        else if (AdProvider.canFit(480, getResources()))
            adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

        // Must run before findViewById(R.id.ad), which needs this layout to be inflated.
        setContentView(R.layout.game_shape_admob);

        admob_adview = new AdView(this);
        admob_adview.setAdSize(AdSize.SMART_BANNER);
        admob_adview.setAdUnitId(Start.AdMobBannerId);

        LinearLayout adLayout = findViewById(R.id.ad);
        adLayout.addView(admob_adview);

        adparams = adLayout.getLayoutParams();
        adparams.height = adparams_height;

        // The request marks the content as aimed at children.
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        admob_adview.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);


        // Window features have to be requested before any content view is set, which
        // switchToTriPuzzleView does later in this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PortraitConfig = getResources().getConfiguration();
        System.gc();
        dm = GetScreenResolution.GetDispMetrics(getWindowManager());

        ScreenHeight = dm.heightPixels ;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {

            // The fallbacks 4, 4 and 0.45 match the third entry of the level dialog.
            RowPref = Start.settings.getInt("RowNumber", 4);
            ColPref = Start.settings.getInt("ColNumber", 4);
            FILL_PERCENT = Start.settings.getFloat("FillPerc", 0.45f);
            // ActiveImage is set before the view is built and the picture is loaded.
            ActiveImage=Imgid[ActivePage][ActiveInd];
            myTimer = new Timer();
            // First tick runs at once, then every 500 ms on the timer's own thread.
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }

            }, 0, 500);

            switchToTriPuzzleView();
            // If loading the picture runs out of memory, one retry follows a garbage collection; a
            // second failure closes the activity.
            try {
                puzzleView.ChangePicture();
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    puzzleView.ChangePicture();
                } catch (OutOfMemoryError e2) {
                    finish();
                }
            }
        }catch (NullPointerException e)
        {
            finish();
        }
    }
    /**
     * Loads the picture at ActivePage and ActiveInd into the static view. ActiveImage has to be
     * updated before ChangePicture, and DrawShadow is turned back on for the new picture.
     */
    public static void SetPicture()
    {
        DrawShadow=true;
        ActiveImage=Imgid[ActivePage][ActiveInd];
        puzzleView.ChangePicture();
        puzzleView.invalidate();
    }
    /**
     * Sets the layout, finds the views and sizes every button to an integer square of
     * widthPixels/6. At 1080 px wide that gives 180 x 180 px, and at 1000 px it gives 166 px, the
     * remainder being dropped.
     */
    private void switchToTriPuzzleView()
    {
        SetContentViewAD();
        puzzleView = findViewById(R.id.puzzle);

        prevButton = findViewById(R.id.prev);
        nextButton = findViewById(R.id.next);
        chooseImageButton = findViewById(R.id.images);
        soundButton = findViewById(R.id.sound);
        levelButton = findViewById(R.id.level);
        backgroundButton = findViewById(R.id.backColor);
        ViewGroup.LayoutParams params;

            params = prevButton.getLayoutParams();
            params.width = dm.widthPixels/NUMBER_OF_BUTTON;
        params.height = dm.widthPixels/NUMBER_OF_BUTTON;

            params = nextButton.getLayoutParams();
            params.width = dm.widthPixels/NUMBER_OF_BUTTON;
        params.height = dm.widthPixels/NUMBER_OF_BUTTON;

            params = chooseImageButton.getLayoutParams();
            params.width = dm.widthPixels/NUMBER_OF_BUTTON;
        params.height = dm.widthPixels/NUMBER_OF_BUTTON;

            params = soundButton.getLayoutParams();
            params.width = dm.widthPixels/NUMBER_OF_BUTTON;
        params.height = dm.widthPixels/NUMBER_OF_BUTTON;

            params = levelButton.getLayoutParams();
            params.width = dm.widthPixels/NUMBER_OF_BUTTON;
        params.height = dm.widthPixels/NUMBER_OF_BUTTON;

            params = backgroundButton.getLayoutParams();
            params.width = dm.widthPixels/NUMBER_OF_BUTTON;
        params.height = dm.widthPixels/NUMBER_OF_BUTTON;




        // Steps back through the current category and wraps to its last picture: at index 0 of the
        // 8-entry second row it goes to 7.
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                if (ActiveInd - 1 >= 0)
                    ActiveInd--;
                  else
                    ActiveInd = Imgid[ActivePage].length - 1;
                SetPicture();
                puzzleView.invalidate();
            }
        });
        // Only flips the flag and the icon. Timer_Tick reads SoundIsOn on its next tick, and a
        // sound already playing is not stopped.
        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (SoundIsOn) {
                    soundButton.setBackgroundResource(R.drawable.sound_off);
                    SoundIsOn = false;
                } else {
                    soundButton.setBackgroundResource(R.drawable.sound_on);
                    SoundIsOn = true;
                }
            }

        });
        levelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                chooseLevel();

            }

        });
        chooseImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // dm is set in onCreate; when it is null the picture chooser is not opened.
                if (dm != null)
                {
                    Intent i = new Intent(ShapeMain.this, choose_book.class);
                    ShapeMain.this.startActivity(i);
                }
            }

        });
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                changeBackgroundColor();
            }

        });
    // Steps forward and wraps to 0: at index 18 of the 19-entry first row the next index is 0.
    nextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (ActiveInd+1<Imgid[ActivePage].length)
          ActiveInd++;
          else
            ActiveInd=0;
        SetPicture();
        puzzleView.invalidate();
      }

    });
  }
    /**
     * Dialog item i sets an (i+2) by (i+2) grid, so item 0 gives 2x2 and item 7 gives 9x9. The
     * fill fraction is 0.3, 0.4 and 0.45 for the first three items and 0.5 for the rest. An index
     * outside 0 to 7 writes nothing, but the saved values are still reread and the picture
     * reloaded.
     */
    private void chooseLevel()
    {
      new AlertDialog.Builder(ShapeMain.this)
          .setTitle(R.string.difficulty_title)
          .setItems(R.array.difficulty, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialoginterface, int i)
              {
                  switch(i) {
                    case 0:
                      Start.editor.putInt("RowNumber", 2);
                      Start.editor.putInt("ColNumber", 2);
                      Start.editor.putFloat("FillPerc", 0.3f);
                      break;

                    case 1:
                      Start.editor.putInt("RowNumber", 3);
                      Start.editor.putInt("ColNumber", 3);
                      Start.editor.putFloat("FillPerc", 0.4f);
                      break;

                    case 2:
                      Start.editor.putInt("RowNumber", 4);
                      Start.editor.putInt("ColNumber", 4);
                      Start.editor.putFloat("FillPerc", 0.45f);
                      break;

                    case 3:
                      Start.editor.putInt("RowNumber", 5);
                      Start.editor.putInt("ColNumber", 5);
                      Start.editor.putFloat("FillPerc", 0.5f);
                      break;

                    case 4:
                      Start.editor.putInt("RowNumber", 6);
                      Start.editor.putInt("ColNumber", 6);
                      Start.editor.putFloat("FillPerc", 0.5f);
                      break;

                    case 5:
                      Start.editor.putInt("RowNumber", 7);
                      Start.editor.putInt("ColNumber", 7);
                      Start.editor.putFloat("FillPerc", 0.5f);
                      break;

                    case 6:
                      Start.editor.putInt("RowNumber", 8);
                      Start.editor.putInt("ColNumber", 8);
                      Start.editor.putFloat("FillPerc", 0.5f);
                        break;

                    case 7:
                      Start.editor.putInt("RowNumber", 9);
                      Start.editor.putInt("ColNumber", 9);
                      Start.editor.putFloat("FillPerc", 0.5f);
                      break;

                  }

                  Start.editor.commit(); // save preferences
                  // Values are read back from the committed preferences; the fallbacks here are 3,
                  // 3 and 0.45.
                  RowPref = Start.settings.getInt("RowNumber",3);
                  ColPref = Start.settings.getInt("ColNumber",3);
                  FILL_PERCENT = Start.settings.getFloat("FillPerc",0.45f);
                  // Resources of the old picture are freed before SetPicture loads it again at the
                  // new grid size.
                  puzzleView.FreeRes();
                  System.gc();
                  SetPicture();
                  puzzleView.invalidate();
                }

          }).show();

      }

    /**
     * Posting to the UI thread keeps the tick on the same thread as the click handlers, which read
     * and write the same static fields.
     */
    private void TimerMethod()
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We hand the work over to the UI thread

        runOnUiThread(Timer_Tick);

    }

    /**
     * The picker opens on the current colour. OK stores the new colour and redraws, and Cancel
     * leaves everything unchanged.
     */
    public void changeBackgroundColor() {
        AmbilWarnaDialog awdialog = new AmbilWarnaDialog(this, BackgoundColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        BackgoundColor = color;
                        puzzleView.invalidate();
                    }

                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
        awdialog.show();
    }
    /**
     * Most recently created player, or null once it has finished or been stopped.
     */
    MediaPlayer sound;
    /**
     * Releases each sound player once it has played, as every tick may create a new one, and
     * forgets it if it is still the current one.
     */
    private final MediaPlayer.OnCompletionListener releaseSound = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer player) {
            player.release();
            // Clears the field only when it still holds this player, because a later tick may
            // already have stored a newer one there.
            if (sound == player)
                sound = null;
        }
    };
    /**
     * The timer is cancelled so no more ticks are posted once the activity is gone, and the static
     * view's resources are then freed.
     */
    @Override
    public void onDestroy() {
        if (admob_adview != null)
            admob_adview.destroy();
        super.onDestroy();
        if(myTimer!=null)
            myTimer.cancel();
        if (puzzleView != null)
            puzzleView.FreeRes();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back marks the start flow as finished and silences the current sound before the default
        // handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Start.isStartFinished = true;
            stopAudio();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Stops the audio freeing the resources in use
     */
    private void stopAudio()
    {
        // Only the player still held in sound is stopped here; any earlier one is freed by
        // releaseSound when it ends.
        if(sound != null)
        {
            sound.stop();
            sound.release();
            sound = null;
        }
    }
    /**
     * Leaving the screen in any way has the same effect as Back: the flag is set and the current
     * sound is stopped.
     */
    @Override
    public void onStop()
    {
        Start.isStartFinished = true;
        stopAudio();
        super.onStop();
    }
}
