/*
 * Turns each team's array of player names into positioned markers and draws them on a striped,
 * rounded pitch. setTeams stores the colours, clears both marker lists and runs layoutTeam for
 * each side; layoutTeam asks lines for rows of player indices, taken from parseFormation or from
 * group's position buckets, then turns each row and slot into fractions of the view's width and
 * height. The home side fills the top half and the away side is mirrored into the bottom half.
 * onDraw scales those fractions by the current size, and each player's Mark becomes corner badges.
 */
package br.com.mineto.webviewpoc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pitch drawn from the formation: the goalkeeper gets a row of their own and
 * the shape string ("4-3-3", "4-2-3-1") says how many players fill each
 * following row. Without a valid string the players are grouped by the
 * position code in front of their name.
 */
final class PitchView extends View {

    /**
     * Event tally for one player, read only when drawing badges; the caller fills the fields
     * directly.
     */
    static final class Mark {
        int goals, ownGoals, assists, yellow, red;
        boolean subbedOut;

        /**
         * True when at least one count is positive or the player was substituted; drawPlayer skips
         * all badges otherwise.
         */
        boolean any() {
            return goals + ownGoals + assists + yellow + red > 0 || subbedOut;
        }
    }

    private static final float ASPECT = 1.42f; // pitch length / width

    /**
     * Pixels per dp, multiplied into every stroke width, text size and offset so the drawing
     * scales with screen density.
     */
    private final float density;
    private final Paint grass = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint icon = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint initialsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint countPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    /** Handed to PlayerPhotos so the view can be redrawn later. */
    private final Runnable redraw = () -> invalidate();

    /**
     * Disc fill colours and the colours for initials drawn on those discs, one pair per team, set
     * by setTeams.
     */
    private int homeColor, awayColor, homeText, awayText;
    /**
     * Rebuilt on each setTeams call and drawn in list order, home before away.
     */
    private final List<Marker> home = new ArrayList<>();
    private final List<Marker> away = new ArrayList<>();

    /**
     * One laid-out player: position kept as fractions of width and height so it stays valid across
     * re-measures, plus text already derived from the name.
     */
    private static final class Marker {
        final String initials;
        final String label;
        final float xFraction;
        final float yFraction;
        final Mark mark;
        /** Photo reference; empty when there is none. */
        final String photo;

        Marker(String initials, String label, float xFraction, float yFraction, Mark mark,
                String photo) {
            this.initials = initials;
            this.label = label;
            this.xFraction = xFraction;
            this.yFraction = yFraction;
            this.mark = mark;
            this.photo = photo;
        }
    }

    /**
     * Paints are configured once here and reused on every draw; each size is a dp value times
     * density.
     */
    PitchView(Context context, Typeface nameTypeface, Typeface initialsTypeface) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        line.setStyle(Paint.Style.STROKE);
        line.setColor(LINE);
        line.setStrokeWidth(1.5f * density);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2f * density);
        initialsPaint.setTypeface(initialsTypeface);
        initialsPaint.setTextSize(11f * density);
        initialsPaint.setTextAlign(Paint.Align.CENTER);
        namePaint.setTypeface(nameTypeface);
        namePaint.setTextSize(10f * density);
        namePaint.setColor(0xFFFFFFFF);
        namePaint.setTextAlign(Paint.Align.CENTER);
        namePaint.setShadowLayer(2.5f * density, 0, 1f * density, 0xCC000000);
        // countPaint keeps the default left alignment, so drawBadges positions counts by their
        // left edge.
        countPaint.setTypeface(initialsTypeface);
        countPaint.setTextSize(10f * density);
        countPaint.setColor(0xFFFFFFFF);
        countPaint.setShadowLayer(2f * density, 0, 1f * density, 0xFF000000);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The photo arrays are aligned with the name arrays; when null or shorter,
     * the missing players get an empty photo.
     */
    void setTeams(String[] homeNames, String homeFormation, int homeColor, int homeText,
            Mark[] homeMarks, String[] homePhotos,
            String[] awayNames, String awayFormation, int awayColor, int awayText, Mark[] awayMarks,
            String[] awayPhotos) {
        this.homeColor = homeColor;
        this.homeText = homeText;
        this.awayColor = awayColor;
        this.awayText = awayText;
        // Both lists are cleared before layout so a repeated call replaces markers instead of
        // appending; a null or empty name array leaves that side empty.
        home.clear();
        away.clear();
        layoutTeam(homeNames, homeFormation, homeMarks, homePhotos, true, home);
        layoutTeam(awayNames, awayFormation, awayMarks, awayPhotos, false, away);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size from the width spec is used, whatever its mode; height follows from
        // ASPECT, e.g. 360 px wide gives round(511.2) = 511 px tall.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, Math.round(width * ASPECT));
    }

    /** Players per line from the formation string, or null if unusable. */
    private static int[] parseFormation(String formation, int size) {
        // Only an 11-player side is shaped by formation; any other count falls back to position
        // buckets.
        if (formation == null || size != 11) {
            return null;
        }
        // Splits on a hyphen or an en dash, so "4–3–3" parses like "4-3-3"; each part is trimmed
        // again below.
        String[] parts = formation.trim().split("[-–]");
        // Two to six lines of outfield players are accepted.
        if (parts.length < 2 || parts.length > 6) {
            return null;
        }
        int[] lines = new int[parts.length];
        int total = 0;
        for (int i = 0; i < parts.length; i++) {
            try {
                lines[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                return null;
            }
            // A zero or negative count rejects the whole string, e.g. "4-6-0".
            if (lines[i] <= 0) {
                return null;
            }
            total += lines[i];
        }
        // The lines must account for exactly ten outfield players: "4-2-3-1" gives [4,2,3,1], sum
        // 10, and is returned, while "4-4-3" sums to 11 and yields null.
        return total == 10 ? lines : null;
    }

    /** The rows of player indices: GK first, then the formation lines. */
    private static List<List<Integer>> lines(String[] names, String formation) {
        List<List<Integer>> rows = new ArrayList<>();
        int[] cols = parseFormation(formation, names.length);
        if (cols != null) {
            // Shape exists: GK alone in the first row, then the lines in order.
            rows.add(new ArrayList<>());
            // Index 0 becomes the goalkeeper whatever its position code.
            rows.get(0).add(0);
            int p = 1;
            for (int c : cols) {
                List<Integer> row = new ArrayList<>();
                // Players are taken in array order, so for "4-3-3" indices 1–4 fill the first
                // line, 5–7 the second and 8–10 the third; the p bound keeps indices inside the
                // array.
                for (int i = 0; i < c && p < names.length; i++) {
                    row.add(p++);
                }
                rows.add(row);
            }
            return rows;
        }
        // No valid shape: bucket by the position code instead.
        List<List<Integer>> groups = new ArrayList<>();
        // Five buckets in display order: 0 goalkeepers, 1 defenders, 2 midfielders, 3 unknown
        // codes, 4 forwards.
        for (int i = 0; i < 5; i++) {
            groups.add(new ArrayList<>());
        }
        for (int i = 0; i < names.length; i++) {
            groups.get(group(names[i])).add(i);
        }
        // Empty buckets are dropped so no blank rows are spaced out; names without any code all
        // land in bucket 3 and form a single row.
        for (List<Integer> group : groups) {
            if (!group.isEmpty()) {
                rows.add(group);
            }
        }
        return rows;
    }

    /** Position code may arrive as a "<code> · " prefix of the name. */
    private static int group(String name) {
        // A name without the separator keeps the empty code and falls to the default bucket.
        String position = "";
        if (name.contains(" · ")) {
            // Text before the first separator, trimmed and upper-cased with the root locale so
            // "gk" matches "GK".
            position = name.substring(0, name.indexOf(" · ")).trim().toUpperCase(Locale.ROOT);
        }
        switch (position) {
            case "GK":
            case "GOL":
            case "G":
                return 0;
            case "DEF":
            case "LD":
            case "LE":
            case "LAT":
            case "ALA":
            case "ZAG":
            case "D":
                return 1;
            case "MC":
            case "VOL":
                return 2;
            case "PE":
            case "PD":
            case "SA":
            case "ATA":
            case "CA":
            case "F":
                return 4;
            default:
                return 3; // unknown codes
        }
    }

    /** Separator between the position code and the player's name. */
    static final String SEP = " · ";

    private void layoutTeam(String[] names, String formation, Mark[] marks, String[] photos, boolean fromTop,
            List<Marker> out) {
        // Without names there is nothing to lay out; setTeams has already cleared the list.
        if (names == null || names.length == 0) {
            return;
        }
        List<List<Integer>> rows = lines(names, formation);
        int rowCount = rows.size();
        for (int r = 0; r < rowCount; r++) {
            // Rows spread evenly from 0.078 to 0.425 of the height: "4-3-3" gives four rows at
            // 0.078, about 0.194, 0.309 and 0.425, and a single row stays at 0.078. Away rows
            // become 1 minus that, so their last row sits at 0.575, just past halfway.
            float yFraction = 0.078f + (rowCount == 1 ? 0f : 0.347f * r / (rowCount - 1));
            if (!fromTop) {
                yFraction = 1f - yFraction;
            }
            List<Integer> players = rows.get(r);
            int n = players.size();
            // Spacing shrinks for crowded rows but is capped at 0.30: four players get min(0.30,
            // 0.21) = 0.21, giving x of 0.185, 0.395, 0.605 and 0.815, while two players get the
            // cap, x 0.35 and 0.65.
            float step = (n == 1) ? 0f : Math.min(0.30f, 0.84f / n);
            for (int i = 0; i < n; i++) {
                float offset = (i - (n - 1) / 2f) * step;
                // The away side is also mirrored left to right, so its row order runs opposite to
                // the home side's.
                if (!fromTop) {
                    offset = -offset;
                }
                float x = 0.5f + offset;
                int idx = players.get(i);
                String name = names[idx];
                // Strips the position prefix before deriving initials and short name, so "GK · Ana
                // Lima" shows "AL" and "Lima".
                if (name.contains(SEP)) {
                    name = name.substring(name.indexOf(SEP) + SEP.length());
                }
                // Null or short mark and photo arrays are tolerated: a missing mark means no
                // badges, and a missing photo becomes the empty string, which selects initials
                // when drawing.
                Mark mark = marks != null && idx < marks.length ? marks[idx] : null;
                String photo = photos != null && idx < photos.length && photos[idx] != null
                        ? photos[idx] : "";
                out.add(new Marker(initials(name), shortName(name), x, yFraction, mark, photo));
            }
        }
    }

    static String initials(String name) {
        // Example: "Ana de Lima" gives "A" + "L" = "AL"; middle words are ignored.
        String[] parts = name.trim().split("\\s+");
        // A blank name splits to a single empty string, which this check turns into empty
        // initials.
        if (parts.length == 0 || parts[0].isEmpty()) {
            return "";
        }
        String first = parts[0].substring(0, 1);
        if (parts.length == 1) {
            return first.toUpperCase(Locale.ROOT);
        }
        // First letter of the first word plus first letter of the last word.
        return (first + parts[parts.length - 1].substring(0, 1)).toUpperCase(Locale.ROOT);
    }

    /** "Ana de Lima" -> "de Lima": leading forenames are dropped. */
    static String shortName(String name) {
        String[] parts = name.trim().split("\\s+");
        // A single word, or a blank name, is returned trimmed as it is.
        if (parts.length <= 1) {
            return name.trim();
        }
        // Keep the surname plus any PARTICLES in front of it.
        int start = parts.length - 1;
        // Walks left over particles but stops at index 1, so the first word is never kept: "Maria
        // da Silva" gives "da Silva", while "De Souza" gives "Souza". isParticle ignores case.
        while (start > 1 && isParticle(parts[start - 1])) {
            start--;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < parts.length; i++) {
            sb.append(i > start ? " " : "").append(parts[i]);
        }
        return sb.toString();
    }

    /** Lowercase particles that belong to the surname, in common spellings. */
    private static final String[] PARTICLES = {
            "de", "da", "do", "dos", "das", "van", "von", "di", "del", "le", "la", "ter", "ten", "el", "al"
    };

    /**
     * Linear scan of PARTICLES after lower-casing with the root locale.
     */
    private static boolean isParticle(String word) {
        String w = word.toLowerCase(Locale.ROOT);
        for (String p : PARTICLES) {
            if (p.equals(w)) {
                return true;
            }
        }
        return false;
    }

    // --------------------------------------------------------------- drawing

    private static final int GRASS_A = 0xFF1F6A3C;
    private static final int GRASS_B = 0xFF1B5D35;
    private static final int LINE = 0x66FFFFFF;

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Nothing is drawn until layout has given the view a size.
        if (w <= 0 || h <= 0) {
            return;
        }
        float radius = 16f * density;
        // The clip is rebuilt on each draw so it follows the current size; grass and markings are
        // confined to a rectangle with 16 dp rounded corners.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);

        // Twelve horizontal bands of equal height alternate the two grass colours.
        int stripes = 12;
        for (int i = 0; i < stripes; i++) {
            grass.setColor(i % 2 == 0 ? GRASS_A : GRASS_B);
            canvas.drawRect(0, h * i / stripes, w, h * (i + 1) / stripes, grass);
        }
        drawMarkings(canvas, w, h);
        // Restoring before the players means discs, names and badges near the edges are not cut by
        // the rounded clip.
        canvas.restore();

        // Away markers are drawn after home ones, so they cover home markers where the two
        // overlap.
        for (Marker m : home) {
            drawPlayer(canvas, m, w, h, homeColor, homeText);
        }
        for (Marker m : away) {
            drawPlayer(canvas, m, w, h, awayColor, awayText);
        }
    }

    private void drawMarkings(Canvas canvas, float w, float h) {
        // Lines are inset 10 dp from the view edge; the halfway line, the centre circle of radius
        // 0.14 × width and the centre spot sit at the view's midpoint.
        float pad = 10f * density;
        RectF field = new RectF(pad, pad, w - pad, h - pad);
        canvas.drawRoundRect(field, 4f * density, 4f * density, line);
        canvas.drawLine(field.left, h / 2f, field.right, h / 2f, line);
        canvas.drawCircle(w / 2f, h / 2f, 0.14f * w, line);
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(LINE);
        canvas.drawCircle(w / 2f, h / 2f, 2.5f * density, dot);

        // Boxes are fractions of the inset field: a 340 × 491 field gives areas of about 190 × 79
        // and goal boxes of about 88 × 27.
        float areaW = field.width() * 0.56f;
        float areaH = field.height() * 0.16f;
        float goalW = field.width() * 0.26f;
        float goalH = field.height() * 0.055f;
        float cx = w / 2f;
        // Areas and goal boxes, top and bottom, then an arc centred on the
        // edge of each area.
        canvas.drawRect(cx - areaW / 2f, field.top, cx + areaW / 2f, field.top + areaH, line);
        canvas.drawRect(cx - goalW / 2f, field.top, cx + goalW / 2f, field.top + goalH, line);
        canvas.drawRect(cx - areaW / 2f, field.bottom - areaH, cx + areaW / 2f, field.bottom, line);
        canvas.drawRect(cx - goalW / 2f, field.bottom - goalH, cx + goalW / 2f, field.bottom, line);

        // Angles run clockwise from the positive x axis with y pointing down: 35° to 145° is the
        // lower part of the circle, bulging below the top area, and 215° to 325° the upper part,
        // above the bottom area.
        float arcR = 0.11f * w;
        float arcC = field.top + areaH;
        canvas.drawArc(new RectF(cx - arcR, arcC - arcR, cx + arcR, arcC + arcR), 35, 110, false, line);
        arcC = field.bottom - areaH;
        canvas.drawArc(new RectF(cx - arcR, arcC - arcR, cx + arcR, arcC + arcR), 215, 110, false, line);
    }

    private void drawPlayer(Canvas canvas, Marker m, float w, float h, int color, int onColor) {
        // Fractions from layout are scaled by the current view size here.
        float cx = w * m.xFraction;
        float cy = h * m.yFraction;
        // The 15 dp disc radius is the base for the photo, name and badge offsets below.
        float r = 15f * density;

        disc.setStyle(Paint.Style.FILL);
        disc.setColor(color);
        canvas.drawCircle(cx, cy, r, disc);
        // The photo goes inside the team-coloured disc. A player with no photo address gets the
        // initials in the team's text colour instead.
        if (m.photo.isEmpty()) {
            initialsPaint.setColor(onColor);
            // The baseline is shifted by half of ascent plus descent, which centres the glyphs on
            // cy; ascent is negative, so this moves the baseline down.
            canvas.drawText(m.initials, cx, cy - (initialsPaint.ascent() + initialsPaint.descent()) / 2f,
                    initialsPaint);
        } else {
            // The photo radius is 2.6 dp smaller than the disc, leaving a team-coloured margin
            // under the ring; the redraw runnable and the disc paint are passed along.
            PlayerPhotos.draw(canvas, cx, cy, r - 2.6f * density, m.photo, redraw, disc);
        }
        // Dark ring on light team colours and light ring otherwise, as judged by isLight.
        ring.setColor(isLight(color) ? 0x66000000 : 0xCCFFFFFF);
        canvas.drawCircle(cx, cy, r, ring);

        // Name under the disc with a dark shadow for contrast, ellipsized to fit.
        float maxWidth = Math.min(w * 0.27f, 84f * density);
        CharSequence shown = TextUtils.ellipsize(m.label, namePaint, maxWidth, TextUtils.TruncateAt.END);
        // Baseline 11 dp below the bottom of the disc.
        canvas.drawText(shown, 0, shown.length(), cx, cy + r + 11f * density, namePaint);

        if (m.mark != null && m.mark.any()) {
            drawBadges(canvas, m.mark, cx, cy, r);
        }
    }

    private void drawBadges(Canvas canvas, Mark mark, float cx, float cy, float r) {
        // Badges sit at the four diagonal corners, 0.74 × radius from the centre along each axis.
        float s = 5.8f * density;
        float dx = r * 0.74f;
        // Top right shows one card: red takes precedence over yellow, and no card count is drawn.
        if (mark.red > 0) {
            EventIcons.draw(canvas, EventIcons.RED, cx + dx, cy - r * 0.74f, s, icon);
        } else if (mark.yellow > 0) {
            EventIcons.draw(canvas, EventIcons.YELLOW, cx + dx, cy - r * 0.74f, s, icon);
        }
        if (mark.subbedOut) {
            EventIcons.draw(canvas, EventIcons.SUB_OUT, cx - r * 0.74f, cy - r * 0.74f, s, icon);
        }
        // Bottom right: goals take precedence over own goals, and a number appears beside the icon
        // only when that count exceeds one.
        if (mark.goals > 0 || mark.ownGoals > 0) {
            int type = mark.goals > 0 ? EventIcons.GOAL : EventIcons.OWN_GOAL;
            EventIcons.draw(canvas, type, cx + dx, cy + r * 0.74f, s, icon);
            int total = mark.goals > 0 ? mark.goals : mark.ownGoals;
            if (total > 1) {
                // Left-aligned, so the number starts just right of the icon.
                canvas.drawText(String.valueOf(total), cx + dx + s + 1f * density,
                        cy + r * 0.74f + 3.5f * density, countPaint);
            }
        }
        if (mark.assists > 0) {
            EventIcons.draw(canvas, EventIcons.ASSIST, cx - dx, cy + r * 0.74f, s, icon);
            // The assist count goes to the left of its icon, shifted a further 7 dp to leave room
            // for the digits.
            if (mark.assists > 1) {
                canvas.drawText(String.valueOf(mark.assists), cx - dx - s - 7f * density,
                        cy + r * 0.74f + 3.5f * density, countPaint);
            }
        }
    }

    static boolean isLight(int color) {
        // Weighted luma from the red, green and blue bytes with 0.299, 0.587 and 0.114 weights;
        // alpha is ignored. White gives 255/255 = 1.0 and counts as light, while pure red
        // 0xFFFF0000 gives about 0.30 and does not.
        double luma = 0.299 * ((color >> 16) & 0xFF) + 0.587 * ((color >> 8) & 0xFF) + 0.114 * (color & 0xFF);
        return luma / 255 > 0.6;
    }
}
