/*
 * Prints a text picture of the opening screen for a person to read and asserts nothing. The field
 * map is built from the same pieces list that ShapeView draws.
 */
package bradezo.shape.puzzle.kids;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's start, with Robolectric as the Android host: starts the launcher Start as Android
 * would, follows the intent it starts into ShapeMain, lets the main looper run and prints what
 * the screen then holds. Not a test: run it with mvn -q test -Dtest=Play
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    @Test
    public void play() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivity();
        ShapeMain main = Robolectric.buildActivity(ShapeMain.class, intent).setup().get();
        // Runs the work the activities posted, so the field has its size and pieces before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ShapeView view = ShapeMain.puzzleView;
        System.out.println("Start opened " + intent.getComponent().getShortClassName() + " on a "
                + ShapeMain.dm.widthPixels + "x" + ShapeMain.ScreenHeight + " px screen");
        System.out.println("ad banner: " + main.findViewById(R.id.ad).getHeight() + " px high");
        System.out.println("picture " + main.getResources().getResourceEntryName(ShapeMain.ActiveImage)
                + " (page " + ShapeMain.ActivePage + ", picture " + ShapeMain.ActiveInd + "), cut "
                + ShapeMain.RowPref + "x" + ShapeMain.ColPref + ", fill " + ShapeMain.FILL_PERCENT
                + ", shadow " + (ShapeMain.DrawShadow ? "on" : "off") + ", background #"
                + Integer.toHexString(ShapeMain.BackgoundColor));
        // the field, 8 px a column and 16 px a line: a-p mark the pieces' homes on the picture's
        // shadow, A-P the loose pieces
        int cols = view.getWidth() / 8, lines = view.getHeight() / 16;
        // One character per 8x16 px cell, '.' where no piece lies.
        char[][] map = new char[lines][cols];
        for (char[] line : map)
            java.util.Arrays.fill(line, '.');
        // Pass 0 marks homes and pass 1 loose pieces, so where they overlap the loose piece's
        // capital letter wins.
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < view.pieces.size(); i++) {
                ShapeView.Piece p = view.pieces.get(i);
                float x = pass == 0 ? p.homeX : p.x, y = pass == 0 ? p.homeY : p.y;
                for (int l = (int) (y / 16); l < Math.min(lines, (y + p.bitmap.getHeight()) / 16); l++)
                    for (int c = (int) (x / 8); c < Math.min(cols, (x + p.bitmap.getWidth()) / 8); c++)
                        map[l][c] = (char) ((pass == 0 ? 'a' : 'A') + i % 26);
            }
        // Counts every piece; right after launch none is fixed.
        System.out.println("field " + view.getWidth() + "x" + view.getHeight() + " px, "
                + view.pieces.size() + " loose pieces:");
        for (char[] line : map)
            System.out.println("  " + new String(line));
        StringBuilder buttons = new StringBuilder("buttons:");
        for (int id : new int[] {R.id.prev, R.id.next, R.id.images, R.id.sound, R.id.level, R.id.backColor}) {
            Button b = main.findViewById(id);
            // Each button's label and its laid-out size in pixels.
            buttons.append(" [").append(b.getText()).append(' ').append(b.getWidth()).append('x').append(b.getHeight()).append(']');
        }
        System.out.println(buttons);
    }
}
