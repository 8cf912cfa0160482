/*
 * Manages the app's local files and images. It builds and creates the Icon, Temp and Schedule
 * folders under the app's files directory, downloads a URL to a local path, and loads, scales and
 * saves bitmaps. An icon path is the files directory plus /Icon/ plus the last segment of the URL,
 * so every call with the same URL gets the same path. Images are read from content URIs through
 * MediaStore or ImageDecoder, depending on the API level. resizeXwBitmap keeps the aspect ratio
 * before getResizedBitmap scales, and saveBitmapToFileCache writes JPEG. Several methods catch
 * their own errors and report them as false or null.
 */
package com.obribex.tvsche.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlin.math.roundToInt

object ComFile {

    /**
     * A missing file is left alone, and any error during the check or the delete is swallowed.
     */
    fun deleteFile(strPath:String) {

        try {
            val file:File = File(strPath)

            if( file.exists() )
                file.delete()
        }
        catch(e:Exception) {
        }

    }

    @Throws(IOException::class)
    fun getBitmapFromStorage(context:Context, strUrl:String) : Bitmap? {
        var bitmap:Bitmap? = null
        val uri:Uri

        // Before Pie
        if (Build.VERSION.SDK_INT < 28) {

            try {

                uri = Uri.parse(strUrl)
                bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Pie or later
        else {
            var source = ImageDecoder.createSource(context.contentResolver, Uri.parse(strUrl))

            bitmap = ImageDecoder.decodeBitmap(source)
        }

        return bitmap
    }

    /**
     * Takes everything after the last slash: "a/b/c.png" gives "c.png". A URL ending in a slash
     * gives "", and so does a URL with no slash at all.
     */
    fun getFileNameFromUrl(strUrl:String) : String {

        var nIdx:Int = strUrl.lastIndexOf('/')
        var strName:String

        if( nIdx < 0 )
            return ""

        strName = strUrl.substring(nIdx + 1, strUrl.length)

        return strName

    }

    fun getIconFilePath(context:Context, strUrl:String) : String {
        val strName     = getFileNameFromUrl(strUrl)
        val strPath     = context.getFilesDir().path

        // When the URL has no slash, the name is empty and this returns the Icon folder path with
        // a trailing slash.
        return ("${strPath}/Icon/" + strName);

    }

    /**
     * Width and height are scaled independently, so the aspect ratio changes unless the caller
     * preserves it. The source bitmap is recycled and must not be used after this call.
     */
    fun  getResizedBitmap(bm : Bitmap, newWidth: Int, newHeight:Int) : Bitmap? {

        val width   = bm.getWidth()
        val height  = bm.getHeight()
        val scaleWidth:Float     = newWidth.toFloat() / width
        val scaleHeight:Float    = newHeight.toFloat() / height
        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix          = Matrix()
        val resizedBitmap:Bitmap
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight)
        // "RECREATE" THE NEW BITMAP
        resizedBitmap = Bitmap.createBitmap(
            bm, 0, 0, width, height, matrix, false)
        bm.recycle()

        return  resizedBitmap
    }

    // files/Temp
    fun getTempFileDir(context:Context) : String {

        val filesDir        = context.getFilesDir()
        val strPath         = filesDir.getPath()
        val strApt: String = strPath + "/Temp"

        filesDir.mkdirs()

        return strApt
    }

    fun getTempFilePath(context:Context, strFName:String) : String {
        return getTempFileDir(context) + "/" + strFName
    }

    /**
     * Spaces in the URL become %20 before connecting. The body is copied in 4096-byte blocks to
     * strLocalPath, replacing any existing file there.
     */
    fun httpDownloadFile(strUrl:String, strLocalPath:String) : Boolean {

        var nTotalRead : Int = 0
        var nTotalFileSize : Int = 0
        var inputStream      : InputStream
        var connection       : HttpURLConnection? = null
        var fos              : FileOutputStream

        try {
            var strUrl2 : String = strUrl
            strUrl2 = Regex(" ").replace(strUrl2, "%20")
            val url = URL(strUrl2)

            connection = url.openConnection() as HttpURLConnection
            connection.connect()

            // getContentLength gives -1 when the server sends no length, and then the size check
            // below always passes.
            nTotalFileSize = connection.getContentLength()

            inputStream = connection.getInputStream()
            fos = FileOutputStream(strLocalPath)

            var aBuffer = ByteArray(4096)
            var nCount: Int = 0

            // This loop appends the mData onto the file
            while (inputStream.read(aBuffer).also { nCount = it } >= 0) {

                // The number of bytes that have finished being read so far is
                // being appended to the end of the file
                fos.write(aBuffer, 0, nCount)
                nTotalRead += nCount

            }

            fos.flush()
            fos.close()
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("XwNet", "download exception : " + e.message)

            return false
        }

        // A body shorter than the announced length means the copy ended early. That counts as a
        // failure, even though the partial file stays on disk.
        if (nTotalFileSize > nTotalRead)
            return false

        return true

    }

    fun isFileExist(strFile:String) : Boolean {

        val f:File = File(strFile)

        return  f.exists()
    }

    /**
     * True when the file is at most nMbyte megabytes, measured in whole kilobytes. With nMbyte 1,
     * 1049599 bytes is 1024 KB and passes, while 1049600 bytes is 1025 KB and fails. A null file
     * gives false.
     */
    fun isLimitSize(f:File?, nMbyte:Int) : Boolean{

        if( f == null ) {
            return  false
        }

        if( f.length()/1024 > (nMbyte * 1024))
            return  false

        return true
    }

    /**
     * mkdir creates only the last folder; this works because getFilesDir makes the files directory
     * exist. An existing folder is left as it is.
     */
    fun makeIconDir(context:Context) {
        var filesDir        = context.getFilesDir()
        val strPath         = filesDir.getPath()
        val strApt: String = strPath + "/Icon"

        val dirFile = File(strApt)
        if( dirFile.isDirectory == false ) {
            dirFile.mkdir()
        }

    }

    fun makeScheduleDir(context:Context) {
        // context / files / Schedule
        var filesDir        = context.getFilesDir()
        val strPath         = filesDir.getPath()
        val strApt: String = strPath + "/Schedule"

        val dirFile = File(strApt)
        if( dirFile.isDirectory == false ) {
            dirFile.mkdir()
        }
    }

    fun makeTempDir(context:Context) {
        var filesDir        = context.getFilesDir()
        val strPath         = filesDir.getPath()
        val strApt: String = strPath + "/Temp"

        val dirFile = File(strApt)
        if( dirFile.isDirectory == false ) {
            dirFile.mkdir()
        }

    }

    /**
     * Returns the same bitmap when both sides already fit within nSize. Otherwise the longer side
     * becomes nSize and the shorter side shrinks by the same fraction.
     */
    fun resizeXwBitmap(bitmap: Bitmap?, nSize:Int) : Bitmap? {

        if( bitmap == null )
            return null

        try{
            // 정사각형으로 이미지가 찌그러질 수 있다. 이미지의 비율대로 nSize 이하로 만든다.
            val width   = bitmap.getWidth()
            val height  = bitmap.getHeight()

            if (width <= nSize && height <= nSize) {
                return bitmap
            }

            // width, height 중 최대값은 Size 이하로, 나머지 수치는 비율에 따라 변경 한다
            val aRate: Double
            val bRate: Double
            var nNewHeight: Int
            var nNewWidth: Int

            // For example, 1000x500 with nSize 200 gives aRate 0.8. The height removed is
            // round(500 * 0.8) = 400, so the new height is 100 and the result is 200x100.
            if (width >= height) {

                nNewWidth = nSize
                aRate = (width - nSize).toDouble() / width
                bRate = aRate * 100

                // The * 100 and * 0.01 cancel. nNewHeight is first the amount removed, then the
                // remaining height.
                nNewHeight = (height * bRate * 0.01).roundToInt()
                nNewHeight = height - nNewHeight
            } else {
                nNewHeight = nSize
                aRate = (height - nSize).toDouble() / height
                bRate = aRate * 100

                nNewWidth = (width * bRate * 0.01).roundToInt()
                nNewWidth = width - nNewWidth
            }

            // getResizedBitmap recycles its input, so once a resized bitmap comes back, the
            // caller's original can no longer be used.
            return getResizedBitmap(bitmap, nNewWidth, nNewHeight)
        } catch(e:Exception) {
            return null
        }

    }

    /**
     * Creates the file if missing and overwrites its content with a JPEG at quality 100. Returns
     * false when the bitmap is null, compress fails or any step throws. The finally block closes
     * the stream on every path, including the early returns.
     */
    fun saveBitmapToFileCache(bitmap: Bitmap?, strFilePath: String) : Boolean {
        if( bitmap == null ){
            return false
        }

        var fileCacheItem:File = File(strFilePath)
        var out: OutputStream? = null

        try {
            fileCacheItem.createNewFile()
            out = FileOutputStream(fileCacheItem)
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) return false
        } catch( e:Exception ) {
            e.printStackTrace()
            return false
        } finally {
            try {
                out?.close()
            } catch(e:IOException) {
                e.printStackTrace()
            }

        }

        return true
    }

    /**
     * Uses MediaStore at every API level; a null uri or any failure gives null.
     */
    fun getBitmapFromStorage(context:Context, uri:Uri?) : Bitmap? {
        var bitmap: Bitmap? = null

        if (uri != null) {

            try {

                bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return bitmap
    }

}
