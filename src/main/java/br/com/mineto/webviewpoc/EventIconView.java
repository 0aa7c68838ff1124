/*
 * Draws one game-event icon, picked by the kind code fixed at construction, by passing the view's
 * centre, a radius and one reused Paint to EventIcons.draw on each onDraw.
 */
package br.com.mineto.webviewpoc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** View que desenha um ícone de evento. */
final class EventIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int kind;

    EventIconView(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side less one pixel, so a 24x40 view gets radius 11 and the icon keeps
        // a one-pixel margin inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 1f;
        EventIcons.draw(canvas, kind, getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
