// Stand-in for com.masoudss WaveformSeekBar (not served here): a seek bar drawn as bars computed
// from an audio file's bytes. Touching it seeks and reports fromUser = true.
package com.masoudss.lib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.io.File
import kotlin.math.abs

interface SeekBarOnProgressChanged {
    fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean)
}

/**
 * XML attributes only reach View here, unlike the library, which reads wave_ attributes such as
 * colours and sizes from XML; bars are drawn white before the progress point and grey after it.
 */
class WaveformSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private var listener: SeekBarOnProgressChanged? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Bar heights from 0 to 1, one per bar. */
    private var sample: FloatArray = FloatArray(BARS) { 0.2f }

    var maxProgress: Float = 100f
        set(value) { field = value; invalidate() }

    var progress: Float = 0f
        set(value) { field = value.coerceIn(0f, maxOf(0f, maxProgress)); invalidate() }

    fun setOnProgressChanged(listener: SeekBarOnProgressChanged?) {
        this.listener = listener
    }

    /** Each bar is the mean distance of its slice of the file's bytes from the 8-bit midpoint. */
    fun setSampleFrom(file: File) {
        val bytes = file.readBytes()
        if (bytes.isEmpty()) return
        val slice = maxOf(1, bytes.size / BARS)
        val levels = FloatArray(minOf(BARS, bytes.size)) { bar ->
            var sum = 0L
            for (i in bar * slice until minOf(bytes.size, (bar + 1) * slice)) sum += abs((bytes[i].toInt() and 0xff) - 128)
            sum.toFloat() / slice / 128f
        }
        val loudest = levels.maxOrNull()?.takeIf { it > 0f } ?: 1f
        sample = FloatArray(levels.size) { maxOf(0.1f, levels[it] / loudest) }
        invalidate()
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || width == 0) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                progress = event.x / width * maxProgress
                listener?.onProgressChanged(this, progress, true)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barWidth = width.toFloat() / sample.size
        val played = if (maxProgress > 0f) progress / maxProgress * width else 0f
        sample.forEachIndexed { i, level ->
            val left = i * barWidth
            val barHeight = level * height
            paint.color = if (left < played) Color.WHITE else Color.GRAY
            canvas.drawRect(left + barWidth * 0.2f, (height - barHeight) / 2f, left + barWidth * 0.8f, (height + barHeight) / 2f, paint)
        }
    }

    private companion object {
        const val BARS = 40
    }
}
