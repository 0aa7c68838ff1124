package br.com.mineto.webviewpoc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * View de uma foto com recorte circular, desenhada por {@link PlayerPhotos}. O callback {@link #redraw}
 * captura esta view para forçar o repaint quando a imagem fica disponível.
 */
final class AvatarView extends View {

    /**
     * Shared by the photo draw and the ring, so the ring must set its own style, width and color
     * after the photo is drawn.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String url;
    private final Runnable redraw = () -> invalidate();

    AvatarView(Context context, String photoUrl) {
        super(context);
        // Null becomes an empty string, so PlayerPhotos.draw never receives null.
        this.url = photoUrl == null ? "" : photoUrl;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        PlayerPhotos.draw(canvas, getWidth() / 2f, getHeight() / 2f, radius, url, redraw, paint);

        // Aro sutil para a imagem não "sangrar" sobre o fundo da célula.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density * 0.8f));
        paint.setColor(0x33FFFFFF);
        // Pulling the radius in by half the stroke keeps the ring inside the view. For example, a
        // 40 px view at density 2 gives a 1.6 px stroke and a 19.2 px circle.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - paint.getStrokeWidth() / 2f, paint);
    }

}
