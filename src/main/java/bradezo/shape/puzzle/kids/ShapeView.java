/*
 * Cuts a picture resource into a grid of pieces, scatters them below the picture's place at the
 * top of the field, and lets the player drag them back by touch. ChangePicture builds everything
 * from ShapeMain's static image, grid, fill and size fields. onDraw paints the background, then
 * the picture's shadow, then fixed pieces under loose ones. onTouchEvent picks the topmost loose
 * piece, follows the finger and snaps it home when dropped close enough, raising ShapeMain's
 * static PlayChpok on a snap and PlayWin once all are fixed. FreeRes recycles every bitmap and
 * runs before each new cut.
 */
package bradezo.shape.puzzle.kids;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * The playing field: the picture's shadow at its home, and its pieces, loose or fixed there.
 */
public class ShapeView extends View
{
    /**
     * Static, so GetContext returns the context of the most recently constructed view to any
     * caller.
     */
    private static Context context;
    private final Random random = new Random();
    private final Paint shadowPaint = new Paint();
    /**
     * Scaled whole picture, sized to a whole number of pieces; null when nothing is loaded, which
     * onDraw checks.
     */
    private Bitmap picture;
    /**
     * Left edge of the picture in view pixels; its top is always 0.
     */
    private int pictureLeft;
    /** Loose pieces are drawn in this order, so the last one is on top. */
    final ArrayList<Piece> pieces = new ArrayList<Piece>();
    /**
     * Piece under the finger from ACTION_DOWN to ACTION_UP, or null when no drag is under way.
     */
    private Piece dragged;
    /**
     * Offset from the piece's top-left to the touch point, kept so the piece doesn't jump its
     * corner to the finger.
     */
    private float dragX, dragY;

    /**
     * homeX/homeY are its place inside the picture in view coordinates, x/y its current top-left;
     * once fixed it is no longer picked by a press.
     */
    static class Piece
    {
        final Bitmap bitmap;
        final int homeX, homeY;
        float x, y;
        boolean fixed;

        Piece(Bitmap bitmap, int homeX, int homeY) {
            this.bitmap = bitmap;
            this.homeX = homeX;
            this.homeY = homeY;
        }

        /**
         * Half-open bounds: with x 10 and width 50, a touch at 59.9 hits but one at 60 misses.
         */
        boolean contains(float px, float py) {
            return px >= x && px < x + bitmap.getWidth() && py >= y && py < y + bitmap.getHeight();
        }
    }

    public ShapeView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        // SRC_IN keeps each picture pixel's alpha but replaces its colour with backgroundImgColor,
        // so the shadow draws as a flat silhouette.
        shadowPaint.setColorFilter(new PorterDuffColorFilter(ShapeMain.backgroundImgColor, PorterDuff.Mode.SRC_IN));
    }

    public static Context GetContext() {
        return context;
    }

    /**
     * Cuts ShapeMain.ActiveImage into RowPref x ColPref pieces and lays them out loose.
     */
    public void ChangePicture() {
        // Recycles the previous pieces first, so repeated calls don't leave old bitmaps allocated.
        FreeRes();
        // Before the first layout the field is the screen less the ad and the row of buttons.
        int width = getWidth() > 0 ? getWidth() : ShapeMain.dm.widthPixels;
        int height = getHeight() > 0 ? getHeight()
                : ShapeMain.ScreenHeight - ShapeMain.adparams_height - ShapeMain.dm.widthPixels / 6;
        // The picture fills FILL_PERCENT of the field's height at the top, centred; the loose
        // pieces lie below it, so none starts at its home.
        Bitmap image = BitmapFactory.decodeResource(getResources(), ShapeMain.ActiveImage);
        // Fits the picture into FILL_PERCENT of the height or the full width, whichever is
        // smaller. For example, with a 1080x1000 field, fill 0.4 and an 800x600 image, the scale
        // is min(400/600, 1080/800) = 0.667.
        float scale = Math.min(height * ShapeMain.FILL_PERCENT / image.getHeight(), (float) width / image.getWidth());
        // Integer division drops the remainder so the pieces tile exactly. Continuing the example
        // with 4 columns, 533/4 = 133, so the picture becomes 532 wide. max(1, …) keeps a tiny
        // image from giving zero-sized pieces.
        int pieceWidth = Math.max(1, (int) (image.getWidth() * scale) / ShapeMain.ColPref);
        int pieceHeight = Math.max(1, (int) (image.getHeight() * scale) / ShapeMain.RowPref);
        picture = Bitmap.createScaledBitmap(image, pieceWidth * ShapeMain.ColPref, pieceHeight * ShapeMain.RowPref, true);
        // createScaledBitmap returns the source itself when the size already matches, and
        // recycling it then would destroy picture.
        if (picture != image)
            image.recycle();
        // Centres the picture; in the example, (1080 - 532) / 2 = 274.
        pictureLeft = (width - picture.getWidth()) / 2;
        for (int row = 0; row < ShapeMain.RowPref; row++)
            for (int col = 0; col < ShapeMain.ColPref; col++) {
                Piece piece = new Piece(Bitmap.createBitmap(picture, col * pieceWidth, row * pieceHeight, pieceWidth, pieceHeight),
                        pictureLeft + col * pieceWidth, row * pieceHeight);
                // nextInt needs a positive bound, hence max(1, …); when the field is no wider than
                // a piece, every piece starts at x 0.
                piece.x = random.nextInt(Math.max(1, width - pieceWidth));
                // Loose pieces start below the picture, so none begins on its home. For example,
                // with a field 1000 high, a picture 400 high and pieces 100 high, nextInt(500)
                // puts y in 400..899.
                piece.y = picture.getHeight() + random.nextInt(Math.max(1, height - picture.getHeight() - pieceHeight));
                pieces.add(piece);
            }
        invalidate();
    }

    public void FreeRes() {
        for (Piece piece : pieces)
            piece.bitmap.recycle();
        pieces.clear();
        // Clearing dragged keeps a drag in progress from moving a recycled piece.
        dragged = null;
        if (picture != null)
            picture.recycle();
        // With picture null, onDraw paints only the background until ChangePicture cuts again.
        picture = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(ShapeMain.BackgoundColor);
        if (picture == null)
            return;
        if (ShapeMain.DrawShadow)
            canvas.drawBitmap(picture, pictureLeft, 0, shadowPaint);
        // Two passes keep fixed pieces under loose ones whatever their list order.
        for (Piece piece : pieces)
            if (piece.fixed)
                canvas.drawBitmap(piece.bitmap, piece.x, piece.y, null);
        for (Piece piece : pieces)
            if (!piece.fixed)
                canvas.drawBitmap(piece.bitmap, piece.x, piece.y, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any other action skips the switch and only redraws.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // Walks from the end, the piece drawn on top, and the dragged == null condition
                // stops at the first loose piece under the finger.
                for (int i = pieces.size() - 1; i >= 0 && dragged == null; i--)
                    if (!pieces.get(i).fixed && pieces.get(i).contains(event.getX(), event.getY())) {
                        dragged = pieces.remove(i);
                        // Moving it to the end of the list makes it draw on top from now on.
                        pieces.add(dragged);
                        dragX = event.getX() - dragged.x;
                        dragY = event.getY() - dragged.y;
                    }
                break;
            case MotionEvent.ACTION_MOVE:
            // MOVE and UP both place the piece under the finger; only UP then tests for a snap.
            case MotionEvent.ACTION_UP:
                // A press that hit no loose piece makes the rest of that gesture do nothing.
                if (dragged == null)
                    break;
                dragged.x = event.getX() - dragX;
                dragged.y = event.getY() - dragY;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Dropped within a third of a piece of its home, it snaps there for good.
                    if (Math.abs(dragged.x - dragged.homeX) < dragged.bitmap.getWidth() / 3f
                            && Math.abs(dragged.y - dragged.homeY) < dragged.bitmap.getHeight() / 3f) {
                        dragged.x = dragged.homeX;
                        dragged.y = dragged.homeY;
                        dragged.fixed = true;
                        ShapeMain.PlayChpok = true;
                        // Counts all fixed pieces after each snap; with 16 pieces, the 16th snap
                        // makes the count equal the size and raises PlayWin.
                        int fixedCount = 0;
                        for (Piece piece : pieces)
                            if (piece.fixed)
                                fixedCount++;
                        if (fixedCount == pieces.size())
                            ShapeMain.PlayWin = true;
                    }
                    // Release ends the drag whether or not the piece snapped.
                    dragged = null;
                }
                break;
        }
        invalidate();
        // Returning true claims the gesture, so MOVE and UP keep arriving after DOWN.
        return true;
    }
}
