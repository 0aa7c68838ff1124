/*
 * Draws custom views and drawables into bitmaps under Robolectric's native graphics and checks
 * chosen pixels against fixed colours. It covers event icons, interface icons, the avatar and the
 * shimmer band. Each test lays a view out at a set size with Screens.draw, then samples a few
 * pixels or compares whole bitmaps. The shimmer test also sets the private animator's fraction by
 * hand, so each drawn frame is fixed.
 */
package br.com.mineto.webviewpoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    /**
     * The application context is enough for views that are only measured and drawn into bitmaps
     * and never attached to a window.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A new ARGB_8888 bitmap starts fully transparent, so sameAs holds only when nothing at all
     * was painted.
     */
    private static boolean blank(Bitmap bitmap) {
        return bitmap.sameAs(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888));
    }

    @Test
    public void eachEventKindDrawsItsIconAndAnUnknownKindNothing() {
        // A 48 px view draws a 23 px icon around (24, 24); "edge" is 0.8 of the radius to the right.
        int center = 24, edge = 24 + 18;
        // Each row holds the kind, the x to sample on row y 24, and the ARGB colour expected
        // there.
        int[][] expected = {
                {EventIcons.GOAL, center, 0xFF1B1B1B},
                {EventIcons.OWN_GOAL, center, 0xFFFFFFFF},
                {EventIcons.ASSIST, center, 0xFFFFFFFF},
                {EventIcons.ASSIST, edge, 0xFF1B1B1B},
                {EventIcons.YELLOW, center, 0xFFFFD60A},
                {EventIcons.RED, center, 0xFFFF3B30},
                {EventIcons.SUB_IN, edge, 0xFF34C759},
                {EventIcons.SUB_OUT, edge, 0xFFFF3B30},
        };
        for (int[] row : expected) {
            Bitmap bitmap = Screens.draw(new EventIconView(context, row[0]), 48, 48);
            assertEquals("kind " + row[0], row[2], bitmap.getPixel(row[1], 24));
        }
        // The test takes 7 and -1 as kinds with no icon, so they must leave the whole 48x48 bitmap
        // untouched.
        assertTrue(blank(Screens.draw(new EventIconView(context, 7), 48, 48)));
        assertTrue(blank(Screens.draw(new EventIconView(context, -1), 48, 48)));
    }

    @Test
    public void everyInterfaceIconDrawsItsOwnShapeAndAnUnknownOneNothing() {
        List<Bitmap> icons = new ArrayList<>();
        // The loop relies on HOME to CAST being consecutive ints; it runs one past CAST to get a
        // type with no shape.
        for (int type = IconDrawable.HOME; type <= IconDrawable.CAST + 1; type++) {
            IconDrawable icon = new IconDrawable(type, Color.WHITE, 24);
            assertEquals(24, icon.getIntrinsicWidth());
            Bitmap bitmap = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, 48, 36);
            icon.draw(new Canvas(bitmap));
            // Comparing each bitmap with every earlier one fails, naming the later type, as soon
            // as two types draw the same pixels.
            for (Bitmap other : icons) assertFalse("type " + type, bitmap.sameAs(other));
            icons.add(bitmap);
        }
        // The last entry is the one past CAST; it is removed so that the loop below checks only
        // real icons.
        assertTrue(blank(icons.remove(icons.size() - 1)));
        for (Bitmap icon : icons) assertFalse(blank(icon));
        // Drawn centred: nothing lies in the 6 px margins that 48x36 bounds leave left and right.
        for (Bitmap icon : icons) {
            // The icon fits the 36 px height, so a 36 px square centred in 48 px leaves (48 - 36)
            // / 2 = 6 px on each side; column x 2 lies inside the left margin.
            for (int y = 0; y < 36; y++) assertEquals(0, Color.alpha(icon.getPixel(2, y)));
        }
    }

    @Test
    public void anAvatarIsARoundPhotoWithASubtleRing() {
        Bitmap bitmap = Screens.draw(new AvatarView(context, null), 40, 40);
        // Opposite corners lie outside the round clip, so they must stay transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(0, Color.alpha(bitmap.getPixel(39, 39)));
        // Without a photo the grey silhouette shows: the head above the centre, the light ground.
        assertEquals(0xFF8E9094, bitmap.getPixel(20, 16));
        assertEquals(0xFFF1F3F4, bitmap.getPixel(20, 4));
        // The ring sits on the top edge at (20, 0); a red above 0xF1 means it is lighter than the
        // 0xF1F3F4 ground.
        int ring = bitmap.getPixel(20, 0);
        assertTrue(Color.red(ring) > 0xF1);
    }

    @Test
    public void theShimmerSweepsAShineOverTheChildrenOnly() throws Exception {
        // A real activity gives the shimmer a window; idling the looper lets queued work run
        // before the private animator is read.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShimmerLayout shimmer = new ShimmerLayout(activity);
        View card = new View(activity);
        card.setBackgroundColor(0xFF2A3038);
        shimmer.addView(card, new LinearLayout.LayoutParams(300, 40));
        activity.setContentView(shimmer);
        shadowOf(Looper.getMainLooper()).idle();
        // Read by reflection, so renaming the field breaks this test with a
        // ReflectiveOperationException.
        ValueAnimator animator = (ValueAnimator) Screens.field(shimmer, "animator");

        // The band is 220 px wide and crosses from -220 to 400: at 0.5 it is centred on x 200, at 0.3 on 76.
        animator.setCurrentFraction(0.5f);
        // The band travels 400 + 220 = 620 px: at 0.5 its left edge is -220 + 310 = 90, so its
        // centre is 90 + 110 = 200; at 0.3 the edge is -34, so the centre is 76.
        Bitmap middle = Screens.draw(shimmer, 400, 40);
        animator.setCurrentFraction(0.3f);
        Bitmap left = Screens.draw(shimmer, 400, 40);
        assertTrue(Color.red(middle.getPixel(200, 20)) > 0x2A && Color.blue(middle.getPixel(200, 20)) > 0x38);
        // At 0.5, x 76 is 124 px left of the centre, beyond the 110 px half band, so the card
        // colour shows unchanged.
        assertEquals(0xFF2A3038, middle.getPixel(76, 20));
        assertTrue(Color.red(left.getPixel(76, 20)) > 0x2A);
        // This mirrors the case above: at 0.3, x 200 is 124 px right of the centre at 76.
        assertEquals(0xFF2A3038, left.getPixel(200, 20));
        // x 350 is past the 300 px card, so it stays transparent even though the band covers it.
        assertEquals(0, Color.alpha(middle.getPixel(350, 20)));

        // Replacing the content detaches the shimmer; the field then reads null.
        activity.setContentView(new View(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, Screens.field(shimmer, "animator"));
    }
}
