package com.garrimex.fiokalite

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.garrimex.fioka.R
import kotlin.math.max
import kotlin.math.min

/**
 * Vizuelna ladica: zaobljena "kazeta" koja prelazi kroz tri slike faza.
 *
 * `progress` ide od 0.0 (potpuno uvucena) do 1.0 (potpuno izvucena); izmedju dve
 * susedne faze druga se preliva preko prve.
 */
class DrawerView(
    ctx: Context,
    set: AttributeSet? = null,
) : View(ctx, set) {

    var progress: Float = 0f
        set(value) {
            // Clamping keeps udeo within 0..1, so the overlay alpha stays within 0..255.
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    /** Oznaka da li su police vidljive; ovde se samo cuva. */
    var shelvesVisible: Boolean = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    // Tanka ivica oko cele kazete.
    private val ivica = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0x66C89B3C
        strokeWidth = resources.displayMetrics.density
    }
    private val bounds = RectF()
    private val matrix = Matrix()
    private val ugao = resources.displayMetrics.density * 18f
    // Kes shadera po fazi, da se ne pravi novi BitmapShader za svaki kadar.
    private val senke = arrayOfNulls<BitmapShader>(SLIKE.size)

    public override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // Before layout the size is zero and there is nothing to draw.
        if (w <= 0f || h <= 0f) return

        // Visina kazete je najvise 85% sirine, a kazeta je vertikalno centrirana.
        val dh = min(h, w * 0.85f)
        val top = (h - dh) / 2f
        bounds.set(0f, top, w, dh + top)

        // progress is spread over the gaps between phases, and i is capped so that progress 1.0
        // gives i = 1 and udeo = 1, which draws the last phase fully opaque. For example, 0.75
        // gives kraj 1.5, so phase 3 is drawn at alpha 127 over phase 2.
        val kraj = progress * (SLIKE.size - 1)
        val i = kraj.toInt().coerceAtMost(SLIKE.size - 2)
        val udeo = kraj - i

        crtaj(canvas, i, 255)
        if (udeo > 0f) crtaj(canvas, i + 1, (255 * udeo).toInt())
        canvas.drawRoundRect(bounds, ugao, ugao, ivica)
    }

    private fun crtaj(canvas: Canvas, i: Int, alfa: Int) {
        val bmp = bitmap(context, i) ?: return
        // Shaders are cached per view, while bitmaps are shared by all views through the companion
        // cache. The local matrix is reset on every draw.
        val shader = senke[i] ?: BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).also { senke[i] = it }

        // Skalira bitmapu da pokrije kazetu; ZIZA odredjuje vodoravni pomeraj, a vertikalno se centrira.
        val skala = max(bounds.width() / bmp.width, bounds.height() / bmp.height)
        matrix.setScale(skala, skala)
        // ZIZA picks which part of the overflow stays visible. With 100 px of extra width and
        // 0.40, the image shifts 40 px left.
        matrix.postTranslate(
            bounds.left - (bmp.width * skala - bounds.width()) * ZIZA[i],
            bounds.top - (bmp.height * skala - bounds.height()) / 2f,
        )
        shader.setLocalMatrix(matrix)

        paint.shader = shader
        // The paint is shared by both layers, so alpha must be set on every call.
        paint.alpha = alfa
        // drawRoundRect, ne drawRect, da slika i ivica imaju iste uglove.
        canvas.drawRoundRect(bounds, ugao, ugao, paint)
    }

    /** Animirano pomera `progress` do zadate vrednosti. */
    fun animateTo(na: Float, trajanje: Long) {
        // Jedna animacija po ladici: prethodna se prekida.
        anim?.cancel()
        anim = ValueAnimator.ofFloat(progress, na).apply {
            duration = trajanje
            interpolator = DecelerateInterpolator()
            // Updates go through the setter, so every frame is clamped and redrawn.
            addUpdateListener { progress = it.animatedValue as Float }
            start()
        }
    }
    private var anim: ValueAnimator? = null

    /** Prekida animaciju i odmah uvlaci ladicu. */
    fun scatter() {
        anim?.cancel()
        progress = 0f
    }

    companion object {
        private val SLIKE = intArrayOf(R.drawable.faza_1, R.drawable.faza_2, R.drawable.faza_3)
        // Vodoravni pomeraj krojenja za svaku fazu.
        private val ZIZA = floatArrayOf(0.40f, 0.52f, 0.86f)
        private val kes = arrayOfNulls<Bitmap>(SLIKE.size)

        /** Lenjo ucitava i kesira bitmapu faze; null ako dekodiranje ne uspe. */
        fun bitmap(context: Context, i: Int): Bitmap? {
            // A failed decode leaves the slot null, so it is retried on the next draw.
            kes[i]?.let { return it }
            return try {
                val bmp = BitmapFactory.decodeResource(context.resources, SLIKE[i])
                kes[i] = bmp
                bmp
            } catch (e: Throwable) {
                null
            }
        }
    }
}
