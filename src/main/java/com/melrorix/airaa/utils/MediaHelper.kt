package com.melrorix.airaa.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileOutputStream

object MediaHelper {
    private const val MAX_SIDE = 1080
    private const val JPEG_QUALITY = 80

    /**
     * Reads the picked image through the content resolver, scales it so that its longer side is at
     * most 1080 px and writes it as a JPEG in the app's files. Returns null when it can't be read.
     * Blocking: callers run it on the IO dispatcher.
     */
    fun compressAndSaveImage(context: Context, uri: Uri): File? {
        return try {
            // The first pass reads only the size and allocates no pixels. An unreadable image
            // leaves a side that is not positive, which returns null.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

            var sampleSize = 1
            // Doubles while the halved image would still have a side of at least 1080, so the
            // decode never drops below 1080. Example: 3000 px gives 2 (1500 px), because 3000 / 4
            // = 750.
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) sampleSize *= 2
            val decoded = context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            } ?: return null

            // The exact resize: 1500x750 scales by 0.72 to 1080x540. Images already within 1080 px
            // keep their size.
            val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(decoded.width, decoded.height))
            val bitmap = if (scale < 1f) {
                Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true)
            } else decoded

            val dir = File(context.filesDir, "images").apply { mkdirs() }
            val file = File(dir, "img_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            file
        } catch (e: Exception) {
            Log.e("MediaHelper", "Failed to compress image", e)
            null
        }
    }
}
