/*
 * Runs the update screen, where one tap on the layout either opens the market URL or downloads a
 * package file and hands it to the system installer. The download path goes through startDownload,
 * which checks storage permission, builds a file path in a Downloads directory and deletes any
 * earlier copy. It then runs UpdateTask, which calls ComFile.httpDownloadFile off the main thread.
 * On success the task launches an install intent through FileProvider and closes the screen; on
 * failure it shows a blocking error dialog at most once, guarded by errorShown.
 */
package com.obribex.tvsche.component.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.obribex.tvsche.R
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.common.ComFile
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.lib.MyToast
import com.obribex.tvsche.preference.AppPreference

import java.io.File
import java.lang.ref.WeakReference

class UpdateActivity : AppCompatActivity() {
    /**
     * Request code passed to requestPermissions; startDownload stops after asking, so the download
     * only starts on a later tap once access is granted.
     */
    private val permissionRequestCode = 1
    private var errorShown = false

    private val myToast by lazy { MyToast(this) }

    private fun showErrorDialog(message: String) {
        // The task can report after the activity is finishing, and a second failure must not stack
        // another dialog.
        if (isFinishing || errorShown) return

        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton("종료") { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        // Not cancelable, so the only way out is the button that also finishes the activity.
        builder.setCancelable(false)

        val dialog = builder.create()
        dialog.show()
        errorShown = true
    }

    private fun startDownload() {
        if (!checkStoragePermission()) {
            return
        }

        val strUrl = AppPreference.readMarketUrl(this)
        if (strUrl == null) {
            myToast.show(R.string.dlg_msg_server_error)
            return
        }

        var fileName = strUrl.substring(strUrl.lastIndexOf('/') + 1, strUrl.length)
        // From Q on, the app-specific external Downloads directory needs no storage permission;
        // below Q the public Downloads directory is used, which is why checkStoragePermission asks
        // only in the M to pre-Q range.
        val downloadPath: String = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            "${getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}/$fileName"
        } else {
            val downloadDirectory: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            "${downloadDirectory.absolutePath}/${fileName}"
        }

        // 이전 다운로드 된 파일이 존재 하면 삭제 후 다시 다운로드
        val serverFile = File(downloadPath)
        if (serverFile.exists()) {
            serverFile.delete()
        }

        val downloadTask = UpdateTask(this)
        downloadTask.execute(strUrl, downloadPath)
    }

    private fun checkStoragePermission(): Boolean {
        // Below M the permission is granted at install time, and from Q the app-specific path is
        // used, so only this range asks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
                return false
            }
        }
        return true
    }

    /**
     * Takes (url, local path) and yields whether the download succeeded; the activity is held
     * weakly so the running task does not keep a destroyed screen alive.
     */
    private class UpdateTask(act: UpdateActivity) : AsyncTask<String, Void, Boolean>() {

        var weakAct: WeakReference<UpdateActivity> = WeakReference(act)
        lateinit var m_strUrl: String
        lateinit var m_strLocal: String

        override fun doInBackground(vararg params: String?): Boolean {
            var strUrl = params[0]
            // Both values are kept in fields because handleResult later needs the local path on
            // the main thread.
            m_strUrl = strUrl!!
            var strLocal = params[1]
            m_strLocal = strLocal!!
            return if (!ComFile.httpDownloadFile(m_strUrl, m_strLocal)) {
                false
            } else {
                true
            }
        }

        // 결과값을 받아온다.
        override fun onPostExecute(result: Boolean?) {
            // The result is the value returned by doInBackground, so it is never null here.
            handleResult(result!!)
        }

        private fun handleResult(success: Boolean) {
            val activity = weakAct.get()
            if (success) {
                val intent = Intent(Intent.ACTION_VIEW)
                // The authority must match a FileProvider declared for this package, or
                // getUriForFile throws; the MIME type routes the intent to the package installer.
                intent.setDataAndType(activity?.let { FileProvider.getUriForFile(it, "${it.packageName}.fileprovider", File(m_strLocal)) }, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI, and NEW_TASK starts it
                // as its own task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION

                activity?.startActivity(intent)
                activity?.finish()
            } else if (!success) {
                activity?.let {
                    val message = it.resources.getString(R.string.dlg_msg_update_fail)
                    it.showErrorDialog(message)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        // The whole layout acts as the single update button.
        findViewById<LinearLayout>(R.id.update_ll).setOnClickListener {
            // 업데이트 타입 2는 앱 내 직접 다운로드, 그 외는 마켓 URL 열기
            if (AppPreference.readUpdateType(this) != Const.UPDATETYPE_DOWNLOAD) {
                AppPreference.readMarketUrl(this)?.let { url ->
                    ComEtc.openUrl(this, url)
                    finish()
                }
            } else {
                startDownload()
            }
        }
    }

    companion object {
        fun openUpdate(act: Activity) {
            val intent = Intent(act, UpdateActivity::class.java)
            act.startActivity(intent)
            ComEtc.openPopupAnimation(act)
            // The caller is finished, so leaving the update screen does not return to it.
            act.finish()
        }
    }
}
