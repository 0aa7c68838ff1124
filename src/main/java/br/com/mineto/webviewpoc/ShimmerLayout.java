package br.com.mineto.webviewpoc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * Efeito "brilho deslizando" (skeleton loader) sobreposto aos widgets nativos
 * filhos (cards/esqueletos). Os filhos desenham normalmente; depois aplicamos
 * um gradiente claro com modo SRC_ATOP, recortado pela alfa deles.
 * Um ValueAnimator atualiza {@link #progresso} entre 0 e 1 e dispara
 * invalidate() para reanimar a cada quadro.
 */
final class ShimmerLayout extends LinearLayout {
    private final Paint brilho = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progresso;

    ShimmerLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false); // habilita o desenho proprio da view
        // SRC_ATOP paints only where the layer already has alpha, so the shine shows only over the
        // children's pixels.
        brilho.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is made on each attach and cancelled on detach, so invalidate stops while
        // the view is off-window.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1250);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progresso = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        animator = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With zero size there is nothing to shine over, and no layer is allocated.
        if (w == 0 || h == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // Camada offscreen: filhos + brilho sao renderizados juntos, e o brilho
        // so aparece onde os esqueletos ja desenharam.
        int camada = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas); // filhos (esqueletos)

        // Brilho: faixa de 55% da largura que cruza da esquerda (fora da tela) ate a direita.
        float largura = w * 0.55f;
        // Example: with w = 1000 the band is 550 wide and x runs from -550 (fully off-left) to
        // 1000 (fully off-right).
        float x = -largura + (w + largura) * progresso;
        brilho.setShader(new LinearGradient(
                x, 0, x + largura, 0,
                new int[]{0x00FFFFFF, 0x16FFFFFF, 0x00FFFFFF},
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, brilho);
        canvas.restoreToCount(camada);
    }
}
