/*
 * Paints a fixed decorative background onto a Canvas that fills its parent. Every position, radius
 * and line end is a fraction of the current canvas width or height, so the pattern stretches with
 * the screen. The layers are drawn in order, so each later layer lies over the earlier ones. All
 * colors come from the theme values bg and blue.
 */
package vip.bkinopoisk.tv.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import vip.bkinopoisk.tv.ui.theme.bg
import vip.bkinopoisk.tv.ui.theme.blue

/** Фон экрана: заливка, два мягких радиальных свечения, концентрические окружности и тонкие линии. */
@Composable
fun AppBackdrop(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        // The solid bg fill goes first so that the translucent glows, rings and lines blend over
        // it rather than over whatever sits beneath the Canvas.
        drawRect(bg)
        // Мягкое свечение в двух углах экрана
        drawRect(
            Brush.radialGradient(
                colors = listOf(blue.copy(alpha = 0.14f), blue.copy(alpha = 0.05f), Color.Transparent),
                center = Offset(w * 0.08f, h * 0.06f),
                radius = w * 0.55f,
            ),
        )
        // Both glow radii scale with width only. On a 1920×1080 canvas the first glow is centred
        // at (153.6, 64.8) with a radius of 1056 px.
        drawRect(
            Brush.radialGradient(
                colors = listOf(blue.copy(alpha = 0.10f), blue.copy(alpha = 0.03f), Color.Transparent),
                center = Offset(w * 0.92f, h * 0.78f),
                radius = w * 0.48f,
            ),
        )
        // Концентрические окружности с убывающей прозрачностью.
        val ringStroke = Stroke(width = 1.2.dp.toPx(), cap = StrokeCap.Round)
        // Ring alpha falls as 0.11 − i·0.025, giving 0.11, 0.085 and 0.06. At 1920 px wide the
        // radii are 345.6, 537.6 and 768 px around a centre near the lower right, so the outer
        // rings reach past the edges.
        listOf(0.18f, 0.28f, 0.40f).forEachIndexed { i, k ->
            drawCircle(
                color = blue.copy(alpha = 0.11f - i * 0.025f),
                radius = w * k,
                center = Offset(w * 0.88f, h * 0.72f),
                style = ringStroke,
            )
        }
        // Пара тонких линий поверх.
        drawLine(
            blue.copy(alpha = 0.10f), Offset(w * 0.08f, h * 0.105f), Offset(w * 0.62f, h * 0.105f),
            strokeWidth = 1.dp.toPx(), cap = StrokeCap.Round,
        )
        val gridStroke = Stroke(width = 1.dp.toPx(), cap = StrokeCap.Round)
        // Only the width of gridStroke is passed on. The end x of 1.05w (and 1.08w below) lies
        // beyond the right edge, so these diagonals run off the canvas.
        drawLine(blue.copy(alpha = 0.06f), Offset(w * 0.55f, 0f), Offset(w * 1.05f, h * 0.55f), strokeWidth = gridStroke.width, cap = StrokeCap.Round)
        drawLine(blue.copy(alpha = 0.05f), Offset(w * 0.68f, 0f), Offset(w * 1.08f, h * 0.42f), strokeWidth = gridStroke.width, cap = StrokeCap.Round)
    }
}
