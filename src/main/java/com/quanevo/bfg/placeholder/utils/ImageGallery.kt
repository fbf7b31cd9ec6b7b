/*
 * Writes image bytes into the shared gallery: through MediaStore on Android 10 and later, and
 * before that as a plain file followed by a media scan. The MIME type comes from the file name.
 * Only the first imageDataSize bytes, clamped to the array, are written.
 */
package com.quanevo.bfg.placeholder.utils

import android.content.ContentValues
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.quanevo.bfg.placeholder.App
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLConnection

/**
 * Saves an image the game made (e.g. a screenshot) into the device's gallery.
 */
object ImageGallery {

    /**
     * Writes the first imageDataSize bytes of imageData as the image file filePath names. From
     * Android 10 on it goes through MediaStore into the same folder under Pictures (Pictures
     * itself when filePath is elsewhere); before, it is written at filePath (the images path)
     * and handed to the media scanner.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun setImageToGallery(filePath: String?, imageData: ByteArray?, imageDataSize: Int) {
        if (filePath == null || imageData == null)
            throw IOException("setImageToGallery: no file path or image data")
        // E.g. a size of 5000 with a 4096-byte array writes 4096 bytes; a negative size writes
        // none.
        val size = imageDataSize.coerceIn(0, imageData.size)
        val file = File(filePath)
        // guessContentTypeFromName goes by the extension, e.g. shot.jpg gives image/jpeg; an
        // unknown extension gives null and so PNG.
        val mimeType = URLConnection.guessContentTypeFromName(file.name) ?: "image/png"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val root = Environment.getExternalStorageDirectory().absolutePath + "/"
            val folder = file.absoluteFile.parent ?: ""
            // Adding '/' on both sides keeps a folder like PicturesOld from matching; a file in
            // Pictures/Game goes to Pictures/Game, one in Download to Pictures.
            val relativePath = if ((folder + "/").startsWith(root + Environment.DIRECTORY_PICTURES + "/"))
                folder.removePrefix(root) else Environment.DIRECTORY_PICTURES

            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
            // Pending hides the entry from other apps until its bytes are written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1)

            val resolver = App.app.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IOException("setImageToGallery: MediaStore refused $filePath")
            val output = resolver.openOutputStream(uri)
                ?: throw IOException("setImageToGallery: cannot open $uri")
            output.use { it.write(imageData, 0, size) }

            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            // Clearing IS_PENDING publishes the finished image to the gallery.
            resolver.update(uri, values, null, null)
        } else {
            file.absoluteFile.parentFile?.mkdirs()
            FileOutputStream(file).use { it.write(imageData, 0, size) }
            // The scan adds the file to MediaStore so gallery apps list it; no callback is needed.
            MediaScannerConnection.scanFile(App.app, arrayOf(file.absolutePath), arrayOf(mimeType), null)
        }
    }
}
