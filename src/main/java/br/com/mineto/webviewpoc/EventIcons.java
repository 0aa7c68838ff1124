package br.com.mineto.webviewpoc;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Desenha os ícones de eventos do jogo no Canvas.
 */
final class EventIcons {

    static final int GOAL = 0;
    static final int OWN_GOAL = 1;
    static final int ASSIST = 2;
    static final int YELLOW = 3;
    static final int RED = 4;
    static final int SUB_IN = 5;
    static final int SUB_OUT = 6;

    private static final int WHITE = 0xFFFFFFFF;
    private static final int DARK = 0xFF1B1B1B;
    private static final int RED_CARD = 0xFFFF3B30;
    private static final int YELLOW_CARD = 0xFFFFD60A;
    private static final int GREEN_ARROW = 0xFF34C759;

    private EventIcons() {
    }

    static void draw(Canvas canvas, int kind, float cx, float cy, float r, Paint paint) {
        // Only ball sets its own style. Card, boot and arrow rely on this FILL.
        paint.setStyle(Paint.Style.FILL);
        // Any kind outside 0..6 falls through and draws nothing.
        switch (kind) {
            case GOAL:
                ball(canvas, cx, cy, r, WHITE, DARK, paint);
                break;
            case OWN_GOAL:
                ball(canvas, cx, cy, r, RED_CARD, WHITE, paint);
                break;
            case ASSIST:
                boot(canvas, cx, cy, r, paint);
                break;
            case YELLOW:
                card(canvas, cx, cy, r, YELLOW_CARD, paint);
                break;
            case RED:
                card(canvas, cx, cy, r, RED_CARD, paint);
                break;
            case SUB_IN:
                arrow(canvas, cx, cy, r, GREEN_ARROW, true, paint);
                break;
            case SUB_OUT:
                arrow(canvas, cx, cy, r, RED_CARD, false, paint);
                break;
        }
    }

    // ---------- ball (pentágono central e manchas nas bordas) ----------

    private static void ball(Canvas canvas, float cx, float cy, float r, int fill, int line, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        canvas.drawCircle(cx, cy, r, paint);

        // Linhas e manchas internas, clipadas ao círculo.
        canvas.save();
        Path clip = new Path();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        // The clip has to be in place before the spots and spokes, because the spots reach past
        // the rim.
        canvas.clipPath(clip);

        paint.setColor(line);
        float pent = r * 0.4f;
        // Vértices do pentágono começando de -PI/2 (topo), em sentido horário na tela.
        Path pentPath = new Path();
        int sides = 5;
        for (int i = 0; i < sides; i++) {
            // Step is 72°. For example, i=1 gives −90°+72° = −18°, and the y axis grows downward.
            double a = (-Math.PI / 2) + (2 * Math.PI * i) / sides;
            float px = cx + pent * (float) Math.cos(a);
            float py = cy + pent * (float) Math.sin(a);
            if (i == 0) pentPath.moveTo(px, py);
            else pentPath.lineTo(px, py);
            // Spot centers sit at 1.02r, just outside the ball, with radius 0.36r. The clip leaves
            // only the inner cap visible.
            canvas.drawCircle(cx + 1.02f * r * (float) Math.cos(a), cy + 1.02f * r * (float) Math.sin(a), 0.36f * r, paint);
        }
        pentPath.close();
        canvas.drawPath(pentPath, paint);

        // Linhas de canto do pentágono até quase a borda (~0,78 do raio).
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, 0.13f * r));
        for (int i = 0; i < sides; i++) {
            double a = (-Math.PI / 2) + (2 * Math.PI * i) / sides;
            canvas.drawLine(cx + pent * (float) Math.cos(a), cy + pent * (float) Math.sin(a),
                    cx + 0.78f * r * (float) Math.cos(a), cy + 0.78f * r * (float) Math.sin(a), paint);
        }
        // Drops the clip, so the outer border is drawn unclipped.
        canvas.restore();

        // Borda principal.
        float stroke = Math.max(1f, 0.12f * r);
        paint.setStrokeWidth(stroke);
        // Inset by half the stroke so the border stays within r.
        canvas.drawCircle(cx, cy, r - stroke / 2f, paint);
        // Leaves the paint in FILL, as later draws from the same paint expect.
        paint.setStyle(Paint.Style.FILL);
    }

    // ---------- Boot (path num viewBox 24x24) -------

    private static void boot(Canvas canvas, float cx, float cy, float r, Paint paint) {
        paint.setColor(DARK);
        // Círculo de fundo.
        canvas.drawCircle(cx, cy, r, paint);

        paint.setColor(WHITE);
        // The 24-unit box spans 1.5r. For example, r=16 gives unit=1, so the box is 24 px wide and
        // leaves a 4 px margin inside the circle.
        float unit = (r * 1.5f) / 24f;
        // Origem = canto superior-esquerdo do viewBox 24x24, centrado no círculo de fundo.
        float ox = cx - 12 * unit;
        float oy = cy - 12 * unit;
        Path boot = new Path();
        // Contorno da chuteira, escalado do viewBox 24x24 para o tamanho do ícone.
        boot.moveTo(ox + 6 * unit, oy + 4 * unit);
        boot.lineTo(ox + 12 * unit, oy + 4 * unit);
        boot.lineTo(ox + 12 * unit, oy + 11 * unit);
        boot.lineTo(ox + 19.5f * unit, oy + 13.5f * unit);
        boot.lineTo(ox + 21 * unit, oy + 16.5f * unit);
        boot.lineTo(ox + 21 * unit, oy + 18 * unit);
        boot.lineTo(ox + 5 * unit, oy + 18 * unit);
        boot.close();
        canvas.drawPath(boot, paint);

        float sole = 2 * unit;
        // The sole bars run from y 19 to 21, one unit below the upper's bottom edge at 18.
        float soleTop = oy + 19 * unit;
        float soleH = 2 * unit;
        // Três barras da sola desenhadas: 7-9, 12-14, 17-19 (em unidades de 24).
        float[] soleX = {7f, 12f, 17f};
        for (float sx : soleX) {
            canvas.drawRect(ox + sx * unit, soleTop, ox + sx * unit + sole, soleTop + soleH, paint);
        }
    }

    // ---------- card (retângulo arredondado, levemente rotacionado) ---------------

    private static void card(Canvas canvas, float cx, float cy, float r, int fill, Paint paint) {
        paint.setColor(fill);
        canvas.save();
        // Rotated about the icon center. The matching restore undoes the rotation for later draws.
        canvas.rotate(-8f, cx, cy);
        float halfW = 0.62f * r;
        float halfH = 0.9f * r;
        RectF rect = new RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
        float rx = r * 0.16f;
        canvas.drawRoundRect(rect, rx, rx, paint);
        canvas.restore();
    }

    // ---------- sub_in/sub_out (círculo + setinha) ------------

    private static void arrow(Canvas canvas, float cx, float cy, float r, int circleFill, boolean up, Paint paint) {
        paint.setColor(circleFill);
        canvas.drawCircle(cx, cy, r, paint);

        paint.setColor(WHITE);
        // Ponta da seta: triângulo apontando para cima (sub_in) ou para baixo (sub_out).
        Path tri = new Path();
        // Screen y grows downward, so −1 moves the tip up. The tip sits 0.58r from center, the
        // base 0.02r past center, and the shaft runs from center to 0.55r on the opposite side.
        float dir = up ? -1f : 1f; // sub_in aponta para cima; sub_out aponta para baixo.
        tri.moveTo(cx, cy + dir * r * 0.58f);
        tri.lineTo(cx - r * 0.5f, cy - dir * r * 0.02f);
        tri.lineTo(cx + r * 0.5f, cy - dir * r * 0.02f);
        tri.close();
        canvas.drawPath(tri, paint);

        // Haste da seta.
        float halfBarW = r * 0.17f;
        canvas.drawRect(cx - halfBarW, cy - dir * r * 0.55f, cx + halfBarW,
                cy, paint);
    }
}
