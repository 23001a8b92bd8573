/*
 * Drives the game end to end under Robolectric. Each case launches Start, follows the intent it
 * records into ShapeMain, then acts through clicks, touches, dialogs and key events and checks
 * ShapeMain's static fields. Those statics outlive an activity, so resetStatics restores them
 * before every case and close destroys ShapeMain after it. Touch helpers send MotionEvents
 * straight to ShapeMain.puzzleView. tick waits in real time while the main looper is idled, until
 * ShapeMain's timer has taken the PlayWin request.
 */
package bradezo.shape.puzzle.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game's jobs, driven through its activities as Android joins them. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ActivityController<Start> start;
    private ActivityController<ShapeMain> mainController;
    private ShapeMain main;

    @Before
    public void resetStatics() {
        ShapeMain.ActivePage = 0;
        ShapeMain.ActiveInd = 0;
        ShapeMain.ActiveSoundInd = 0;
        ShapeMain.SoundIsOn = true;
        ShapeMain.DrawShadow = true;
        ShapeMain.PlayWin = false;
        ShapeMain.PlayChpok = false;
        ShapeMain.BackgoundColor = 0xff00243d;
        Start.isStartFinished = false;
        // Every data source reports a 100 ms length and no preparation delay, so
        // MediaPlayer.create succeeds and a started sound finishes within a second of idling.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Starts the launcher as Android does and follows it into ShapeMain. */
    private void launch() {
        // setup drives the activity through create, start, resume and visible.
        start = Robolectric.buildActivity(Start.class).setup();
        // Robolectric only records the intent Start fires, so ShapeMain is built by hand from that
        // same intent.
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(ShapeMain.class.getName(), next.getComponent().getClassName());
        mainController = Robolectric.buildActivity(ShapeMain.class, next).setup();
        main = mainController.get();
        // Runs whatever the activities posted to the main looper before the case checks anything.
        idle();
    }

    /** Cancels ShapeMain's timer, whose ticks would otherwise reach the next test's looper. */
    @After
    public void close() {
        // Null when a case never called launch, as in shapeMainWithoutStartCloses.
        if (mainController != null)
            mainController.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ShapeMain's 500 ms timer take the pending win request. */
    private static void tick() throws InterruptedException {
        // At most 60 rounds of 50 ms, about 3 s of real time, stopping as soon as PlayWin is
        // cleared. Each idle runs the main-looper work queued in between.
        for (int i = 0; i < 60 && ShapeMain.PlayWin; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0 with no meta state; dispatchTouchEvent goes through the
        // view's normal dispatch to onTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The loose piece drawn on top, so a press inside it picks it. */
    private static ShapeView.Piece topLoose() {
        ShapeView.Piece top = null;
        // The last loose piece in list order is drawn last by onDraw and checked first by
        // onTouchEvent.
        for (ShapeView.Piece p : ShapeMain.puzzleView.pieces)
            if (!p.fixed)
                top = p;
        return top;
    }

    /** Presses the piece near its corner, drags it by (dx, dy) and lets go. */
    private static ShapeView.Piece drag(ShapeView.Piece piece, float dx, float dy) {
        // Pressing 2 px inside the corner keeps the touch within the piece's half-open bounds.
        float x = piece.x + 2, y = piece.y + 2;
        touch(ShapeMain.puzzleView, MotionEvent.ACTION_DOWN, x, y);
        // A halfway MOVE before UP; because the grab offset is kept, the piece ends up exactly dx,
        // dy from where it started.
        touch(ShapeMain.puzzleView, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(ShapeMain.puzzleView, MotionEvent.ACTION_UP, x + dx, y + dy);
        return piece;
    }

    @Test
    public void launchAppliesStoredGrid() {
        // commit writes synchronously, so the values are stored before Start reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(Start.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("RowNumber", 3).putInt("ColNumber", 5).putFloat("FillPerc", 0.4f).commit();
        launch();
        assertEquals(3, ShapeMain.RowPref);
        assertEquals(5, ShapeMain.ColPref);
        assertEquals(0.4f, ShapeMain.FILL_PERCENT, 0);
        // 3 rows × 5 columns.
        assertEquals(15, ShapeMain.puzzleView.pieces.size());
    }

    @Test
    public void shapeMainWithoutStartCloses() {
        // With Start's settings gone, ShapeMain is expected to finish straight away.
        Start.settings = null;
        assertTrue(Robolectric.buildActivity(ShapeMain.class).setup().get().isFinishing());
    }

    @Test
    public void puzzleScreenShowsBannerPuzzleAndSquareButtons() {
        launch();
        // Each button is a square one sixth of the screen width.
        int side = ShapeMain.dm.widthPixels / 6;
        for (int id : new int[] {R.id.prev, R.id.next, R.id.images, R.id.sound, R.id.level, R.id.backColor}) {
            assertEquals(side, main.findViewById(id).getWidth());
            assertEquals(side, main.findViewById(id).getHeight());
        }
        float density = main.getResources().getDisplayMetrics().density;
        // A 50 dp banner, in pixels.
        assertEquals((int) (50 * density), main.findViewById(R.id.ad).getHeight());
        assertEquals((int) ShapeMain.Imgid[0][0], ShapeMain.ActiveImage);
        ShapeView view = ShapeMain.puzzleView;
        // 16 pieces is the grid used when no level was stored.
        assertEquals(16, view.pieces.size());
        for (ShapeView.Piece p : view.pieces) {
            assertFalse(p.fixed);
            assertTrue(p.x >= 0 && p.x + p.bitmap.getWidth() <= view.getWidth());
            assertTrue(p.y >= 0 && p.y + p.bitmap.getHeight() <= view.getHeight());
            // ChangePicture puts loose pieces below the picture, so each starts at least its own
            // height from its home.
            assertTrue(Math.abs(p.y - p.homeY) >= p.bitmap.getHeight());
        }
    }

    @Test
    public void playingEveryPieceHomeWinsAndPraises() throws InterruptedException {
        launch();
        for (int i = 0; i < 16; i++) {
            // Cleared each round, so the check after the drag proves that this drop set it.
            ShapeMain.PlayChpok = false;
            assertFalse(ShapeMain.PlayWin);
            ShapeView.Piece piece = topLoose();
            // Dragging by home minus position drops the piece exactly home, well inside the snap
            // margin.
            assertTrue(drag(piece, piece.homeX - piece.x, piece.homeY - piece.y).fixed);
            assertTrue(ShapeMain.PlayChpok);
        }
        assertTrue(ShapeMain.PlayWin);
        // After the timer has taken the win, the shadow is hidden and the next phrase index is
        // chosen.
        tick();
        assertFalse(ShapeMain.PlayWin);
        assertFalse(ShapeMain.DrawShadow);
        assertEquals(1, ShapeMain.ActiveSoundInd);
        // The player started for the win phrase.
        MediaPlayer played = main.sound;
        assertTrue(played.isPlaying());
        // once it has played, the player is released and forgotten
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With 100 ms media, a second of idling plays it to the end, after which it is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        assertNull(main.sound);
    }

    @Test
    public void pieceDroppedAwayStaysLooseAndFixedPieceStays() {
        launch();
        ShapeView.Piece piece = topLoose();
        float x = piece.x, y = piece.y;
        // Moving down keeps it at least a piece height from home, so it can't snap.
        drag(piece, -5, 40);
        assertFalse(piece.fixed);
        assertFalse(ShapeMain.PlayChpok);
        assertEquals(x - 5, piece.x, 0.01);
        assertEquals(y + 40, piece.y, 0.01);
        // Still on top, since the press moved it to the end of the list.
        assertEquals(piece, topLoose());

        // dropped a little off its home, it snaps there; then it no longer moves
        drag(piece, piece.homeX - piece.x + 3, piece.homeY - piece.y - 3);
        assertTrue(piece.fixed);
        assertEquals(piece.homeX, piece.x, 0);
        assertEquals(piece.homeY, piece.y, 0);
        // The press skips fixed pieces, so dragged stays null and the UP moves nothing.
        touch(ShapeMain.puzzleView, MotionEvent.ACTION_DOWN, piece.x + 2, piece.y + 2);
        touch(ShapeMain.puzzleView, MotionEvent.ACTION_UP, piece.x + 80, piece.y + 80);
        assertEquals(piece.homeX, piece.x, 0);
        assertEquals(piece.homeY, piece.y, 0);
    }

    @Test
    public void soundOffConsumesRequestsSilentlyAndPhrasesWrap() throws InterruptedException {
        launch();
        main.findViewById(R.id.sound).performClick();
        assertFalse(ShapeMain.SoundIsOn);
        assertEquals(R.drawable.sound_off, shadowOf(main.findViewById(R.id.sound).getBackground()).getCreatedFromResId());
        // Starts at the last phrase to show the index wrapping to 0.
        ShapeMain.ActiveSoundInd = ShapeMain.SoundId.length - 1;
        ShapeMain.PlayWin = true;
        ShapeMain.PlayChpok = true;
        // tick waits only on PlayWin; PlayChpok is expected to be cleared by the same timer work.
        tick();
        assertFalse(ShapeMain.PlayWin);
        assertFalse(ShapeMain.PlayChpok);
        assertFalse(ShapeMain.DrawShadow);
        assertEquals(0, ShapeMain.ActiveSoundInd);
        // No player is created while sound is off.
        assertNull(main.sound);

        main.findViewById(R.id.sound).performClick();
        assertTrue(ShapeMain.SoundIsOn);
        assertEquals(R.drawable.sound_on, shadowOf(main.findViewById(R.id.sound).getBackground()).getCreatedFromResId());
    }

    @Test
    public void nextAndPrevWrapWithinThePage() {
        launch();
        int last = ShapeMain.Imgid[0].length - 1;
        // prev from picture 0 wraps to the page's last picture.
        main.findViewById(R.id.prev).performClick();
        assertEquals(last, ShapeMain.ActiveInd);
        assertEquals((int) ShapeMain.Imgid[0][last], ShapeMain.ActiveImage);
        main.findViewById(R.id.next).performClick();
        assertEquals(0, ShapeMain.ActiveInd);
        main.findViewById(R.id.next).performClick();
        assertEquals(1, ShapeMain.ActiveInd);
        assertEquals((int) ShapeMain.Imgid[0][1], ShapeMain.ActiveImage);
        // A new picture is cut into the same 16 pieces, with the shadow shown again.
        assertEquals(16, ShapeMain.puzzleView.pieces.size());
        assertTrue(ShapeMain.DrawShadow);
    }

    @Test
    public void choosingASetOpensItsFirstPicture() {
        launch();
        // A nonzero index, to show that choosing a set resets it to 0.
        ShapeMain.ActiveInd = 3;
        main.findViewById(R.id.images).performClick();
        // The activity is recorded, not started, so choose_book is built from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        choose_book books = Robolectric.buildActivity(choose_book.class, intent).setup().get();
        idle();
        GridView grid = books.findViewById(R.id.gridview);
        assertEquals(14, grid.getAdapter().getCount());
        // Clicks the sixth set: position 5, id 5.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        assertEquals(5, ShapeMain.ActivePage);
        assertEquals(0, ShapeMain.ActiveInd);
        assertEquals((int) ShapeMain.Imgid[5][0], ShapeMain.ActiveImage);
        assertTrue(books.isFinishing());
    }

    @Test
    public void levelChoiceIsStoredAndApplied() {
        launch();
        main.findViewById(R.id.level).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(8, dialog.getListView().getAdapter().getCount());
        // The first level is a 2×2 grid with fill 0.3.
        shadowOf(dialog).clickOnItem(0);
        assertEquals(2, ShapeMain.RowPref);
        assertEquals(2, ShapeMain.ColPref);
        assertEquals(0.3f, ShapeMain.FILL_PERCENT, 0);
        assertEquals(4, ShapeMain.puzzleView.pieces.size());
        // The chosen column count is also written to Start's stored settings.
        assertEquals(2, Start.settings.getInt("ColNumber", 0));
    }

    @Test
    public void colourPickerOkRepaintsAndCancelKeeps() {
        launch();
        // Cancel runs first, so the OK pass starts from the same unchanged colour.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            main.findViewById(R.id.backColor).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Runs pending main-looper work before the dialog is touched.
            idle();
            assertEquals(0xff00243d, ((ColorDrawable) dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_oldColor).getBackground()).getColor());
            // A press on the hue bar moves the new-colour swatch away from the old colour.
            touch(dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue), MotionEvent.ACTION_DOWN, 5, 10);
            int picked = ((ColorDrawable) dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_newColor).getBackground()).getColor();
            assertNotEquals(0xff00243d, picked);
            dialog.getButton(button).performClick();
            idle();
            assertEquals(button == AlertDialog.BUTTON_POSITIVE ? picked : 0xff00243d, ShapeMain.BackgoundColor);
        }
    }

    @Test
    public void backStopsSoundAndStartThenCloses() {
        launch();
        // A playing player set by hand, so the back press has a sound to stop.
        main.sound = MediaPlayer.create(main, R.raw.win);
        main.sound.start();
        // DOWN then UP, as a real back press sends them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(Start.isStartFinished);
        assertNull(main.sound);
        assertTrue(main.isFinishing());
        // Pausing and resuming Start shows it finishing itself once isStartFinished is set.
        start.pause().resume();
        assertTrue(start.get().isFinishing());
    }
}
