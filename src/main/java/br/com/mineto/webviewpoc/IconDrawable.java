/*
 * Draws a fixed set of line icons chosen by an integer constant, using paths defined on a 24-unit
 * grid that draw scales into the drawable's bounds. sizePx only sets the intrinsic width and
 * height reported to layouts. A single Paint is shared by every draw call; several icons change
 * its style or stroke width mid-draw, so draw resets both before picking a shape. setAlpha and
 * setColorFilter update that paint and ask for a redraw.
 */
package br.com.mineto.webviewpoc;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

final class IconDrawable extends Drawable {
    /**
     * Values accepted as the type argument; draw switches on them, and a value outside this set
     * draws nothing.
     */
    static final int HOME = 0;
    static final int SEARCH = 1;
    static final int STAR = 2;
    static final int STAR_FILLED = 3;
    static final int BACK = 4;
    static final int CHEVRON = 5;
    static final int REFRESH = 6;
    static final int PLAY = 7;
    static final int LOCK = 8;
    static final int PERSON = 9;
    static final int LOGOUT = 10;
    static final int CHECK = 11;
    static final int CAST = 12;

    private final int type;
    private final int sizePx;
    /**
     * Reused across draw calls and mutated by some cases, so state such as FILL or a thinner
     * stroke must be reset at the start of each draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The color is set once here; round caps and joins soften line ends and path corners for every
     * icon.
     */
    IconDrawable(int type, int color, int sizePx) {
        this.type = type;
        this.sizePx = sizePx;
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx;
    }

    @Override
    public void draw(Canvas canvas) {
        // Icons are drawn on a 24x24 grid, centred and scaled to the bounds.
        float side = Math.min(getBounds().width(), getBounds().height());
        // For 48x32 bounds, side is 32 and scale is 32/24 ≈ 1.33, and the grid is shifted
        // (48-32)/2 = 8 px right and 0 px down so the square icon sits centred.
        float scale = side / 24f;
        // save and restore bracket the translate and scale so they do not leak into the caller's
        // later drawing.
        canvas.save();
        canvas.translate(
                getBounds().left + (getBounds().width() - side) / 2f,
                getBounds().top + (getBounds().height() - side) / 2f);
        canvas.scale(scale, scale);
        // Default stroke for the outline icons, reapplied here because an earlier draw may have
        // left the paint filled or thinner.
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        switch (type) {
            case HOME:
                path.moveTo(4f, 10.5f);
                path.lineTo(12f, 4f);
                path.lineTo(20f, 10.5f);
                path.lineTo(20f, 20f);
                path.lineTo(14.5f, 20f);
                path.lineTo(14.5f, 14.5f);
                path.lineTo(9.5f, 14.5f);
                path.lineTo(9.5f, 20f);
                path.lineTo(4f, 20f);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case SEARCH:
                canvas.drawCircle(10.5f, 10.5f, 6.5f, paint);
                canvas.drawLine(15.5f, 15.5f, 20f, 20f, paint);
                break;
            case STAR:
            // Both star types share one path; the filled variant only switches the paint to fill
            // as well as stroke.
            case STAR_FILLED:
                star(path);
                if (type == STAR_FILLED) paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(1.8f);
                canvas.drawPath(path, paint);
                break;
            case BACK:
                path.moveTo(15f, 5f);
                path.lineTo(8f, 12f);
                path.lineTo(15f, 19f);
                canvas.drawPath(path, paint);
                break;
            case CHEVRON:
                path.moveTo(9.5f, 6f);
                path.lineTo(15.5f, 12f);
                path.lineTo(9.5f, 18f);
                canvas.drawPath(path, paint);
                break;
            case REFRESH:
                RectF refreshArc = new RectF(4.5f, 4.5f, 19.5f, 19.5f);
                // Android measures angles clockwise from the 3 o'clock position, so this circle of
                // radius 7.5 runs from 20° to 300°, leaving its gap at the upper right where the
                // arrowhead is drawn.
                canvas.drawArc(refreshArc, 20f, 280f, false, paint);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(1f);
                path.moveTo(18.5f, 7.1f);
                path.lineTo(16.9f, 2.7f);
                path.lineTo(13.9f, 7.9f);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case PLAY:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(1.5f);
                path.moveTo(8.5f, 5.5f);
                path.lineTo(18.5f, 12f);
                path.lineTo(8.5f, 18.5f);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case LOCK:
                RectF shackle = new RectF(8f, 3.5f, 16f, 11.5f);
                // A 180° sweep starting at 180° covers the upper half of the circle, forming the
                // shackle's curved top; the two lines below extend its sides down to the body.
                canvas.drawArc(shackle, 180f, 180f, false, paint);
                canvas.drawLine(8f, 7.5f, 8f, 10.5f, paint);
                canvas.drawLine(16f, 7.5f, 16f, 10.5f, paint);
                canvas.drawRoundRect(new RectF(5f, 10.5f, 19f, 20.5f), 2.5f, 2.5f, paint);
                canvas.drawLine(12f, 14.5f, 12f, 16.5f, paint);
                break;
            case PERSON:
                canvas.drawCircle(12f, 8.5f, 4f, paint);
                // The oval reaches y = 29, past the grid, but only its upper half is drawn, so the
                // shoulders span y = 14 to 21.5 and stay inside the icon.
                RectF shoulder = new RectF(4.5f, 14f, 19.5f, 29f);
                canvas.drawArc(shoulder, 180f, 180f, false, paint);
                break;
            case LOGOUT:
                path.moveTo(10f, 4.5f);
                path.lineTo(5.5f, 4.5f);
                path.lineTo(5.5f, 19.5f);
                path.lineTo(10f, 19.5f);
                canvas.drawPath(path, paint);
                canvas.drawLine(10.5f, 12f, 19.5f, 12f, paint);
                Path arrow = new Path();
                arrow.moveTo(15.5f, 8f);
                arrow.lineTo(19.5f, 12f);
                arrow.lineTo(15.5f, 16f);
                canvas.drawPath(arrow, paint);
                break;
            case CHECK:
                paint.setStrokeWidth(2.6f);
                path.moveTo(5f, 12.5f);
                path.lineTo(10f, 17.5f);
                path.lineTo(19f, 7f);
                canvas.drawPath(path, paint);
                break;
            case CAST:
                path.moveTo(3.5f, 9f);
                path.lineTo(3.5f, 6f);
                path.quadTo(3.5f, 4.5f, 5f, 4.5f);
                path.lineTo(19f, 4.5f);
                path.quadTo(20.5f, 4.5f, 20.5f, 6f);
                path.lineTo(20.5f, 18f);
                path.quadTo(20.5f, 19.5f, 19f, 19.5f);
                path.lineTo(13.5f, 19.5f);
                canvas.drawPath(path, paint);
                // Both arcs are quarter circles centred on (3.5, 20.5), radius 8 and 4, swept from
                // the top (270°) to the right, forming waves around the dot drawn below.
                canvas.drawArc(new RectF(-4.5f, 12.5f, 11.5f, 28.5f), 270f, 90f, false, paint);
                canvas.drawArc(new RectF(-0.5f, 16.5f, 7.5f, 24.5f), 270f, 90f, false, paint);
                // Filled so the small dot is solid; the next draw call resets the style.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(3.5f, 20.5f, 1.4f, paint);
                break;
        }
        canvas.restore();
    }

    // Five-pointed star alternating between outer and inner radius.
    private static void star(Path out) {
        // Ten vertices alternate between radius 8.6 and 3.9, stepping 36° from straight up; i = 0
        // gives (12, 12.6 - 8.6) = (12, 4), the top point, and the centre sits at y = 12.6 rather
        // than 12 so the star looks vertically balanced.
        for (int i = 0; i < 10; i++) {
            double radius = i % 2 == 0 ? 8.6 : 3.9;
            double angle = -Math.PI / 2 + i * Math.PI / 5;
            float x = (float) (12 + radius * Math.cos(angle));
            float y = (float) (12.6 + radius * Math.sin(angle));
            if (i == 0) out.moveTo(x, y);
            else out.lineTo(x, y);
        }
        out.close();
    }

    @Override
    public void setAlpha(int alpha) {
        // Replaces the alpha part of the color given at construction, and it stays set for later
        // draws.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the strokes are painted and the rest of the bounds
        // stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
