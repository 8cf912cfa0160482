/*
 * Shows a web page in a WebView it builds itself, placed inside a container the caller supplies,
 * even though the class itself extends WebView. create() configures that inner WebView once. Its
 * chrome client grants permission requests only to the origin of the page last passed to play().
 * Its CallBack client styles each finished page, hands .mp4 addresses to another app and reports
 * main-page HTTP errors to the PlayStateListener. play() moves the view into the container,
 * records the page and loads it; stop() detaches and destroys the view, after which create()
 * builds a fresh one.
 */
package com.obribex.tvsche.lib

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Base64
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.obribex.tvsche.R
import com.obribex.tvsche.listener.PlayStateListener
import java.io.InputStream
import java.lang.ref.WeakReference

class MyWebPlayer @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attributeSet, defStyleAttr) {

    companion object {
        val TAG: String = MyWebPlayer::class.java.simpleName
    }

    /**
     * This is the view actually shown; the MyWebPlayer instance itself is only passed to CallBack
     * so that it can reach stateListener.
     */
    var webView: WebView? = null
    var stateListener: PlayStateListener? = null
    var containerView: ViewGroup? = null
    var touchListener: OnTouchListener? = null

    var seq: Int? = null

    /**
     * Set by play() before loading, and read by isPageOrigin() when the page asks for permissions.
     */
    private var pageUrl: String? = null

    /**
     * Scheme and host are compared ignoring case. The result is false when nothing has been
     * played, when the origin is null, or when the page address has no host. For example, a page
     * on https with no port matches an origin with the same host and an explicit port of 443,
     * because both resolve to 443.
     */
    private fun isPageOrigin(origin: Uri?): Boolean {
        val page = pageUrl?.let { Uri.parse(it) } ?: return false
        if (origin == null || page.host.isNullOrEmpty()) return false
        return page.scheme.equals(origin.scheme, ignoreCase = true) &&
                page.host.equals(origin.host, ignoreCase = true) &&
                effectivePort(page) == effectivePort(origin)
    }

    /**
     * Schemes other than http and https that give no port yield -1, which compares equal only to
     * another -1.
     */
    private fun effectivePort(uri: Uri): Int {
        if (uri.port != -1) return uri.port
        return when (uri.scheme?.lowercase()) {
            "http" -> 80
            "https" -> 443
            else -> -1
        }
    }

    fun create(playStateListener: PlayStateListener, onTouchListener: OnTouchListener) {
        // All of this, including storing both listeners, runs only while there is no view, so a
        // second create() before stop() keeps the first listeners.
        if (webView == null) {
            webView = WebView(context)

            webView?.setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            webView?.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            webView?.setBackground(context.getDrawable(R.color.background))

            stateListener = playStateListener

            // Enable java script in web view
            webView?.getSettings()?.setUseWideViewPort(true)
            webView?.getSettings()?.setJavaScriptEnabled(true)
            webView?.getSettings()?.setBuiltInZoomControls(true)
            webView?.getSettings()?.setSaveFormData(true)

            webView?.setWebChromeClient(object : WebChromeClient() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                override fun onPermissionRequest(request: PermissionRequest?) {
                    if (request != null) {
                        // For a matching origin, all requested resources are granted together; a
                        // null request is neither granted nor denied.
                        if (isPageOrigin(request.getOrigin())) {
                            request.grant(request.getResources())
                        } else {
                            request.deny()
                        }
                    }
                }
            })

            // add this code to add java script
            webView?.setWebViewClient(CallBack(context, this))

            touchListener = onTouchListener
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun play(url: String, container: ViewGroup) {
        // A view can have only one parent, so the view is detached from a previous container
        // first.
        if (webView?.parent != null) {
            (webView?.parent as ViewGroup).removeView(webView)
        }

        containerView = container
        containerView?.addView(webView)

        // Recorded before loading, so permission requests from the new page are checked against
        // it.
        pageUrl = url

        try {
            webView?.loadUrl(url)
        } catch (e: Exception) {
        }

        // The touch listener is set again on the inner view on every play().
        webView?.setOnTouchListener(touchListener)
    }

    fun stop() {
        if (webView != null) {
            containerView?.removeView(webView)
            // Loading an empty document replaces the current page before the view is destroyed
            // and dropped; create() builds a new one for the next play.
            webView?.loadData("", "text/html", "utf-8")
            webView?.destroy()
        }

        // Cleared even when there was no view, so the next create() builds one.
        webView = null
    }

    class CallBack(context: Context, myWebPlayer: MyWebPlayer) : WebViewClient() {
        val weakCon = WeakReference<Context>(context)
        var weakPlayer = WeakReference<MyWebPlayer>(myWebPlayer)

        /**
         * Reads the whole noblue.css asset into memory and adds it to the page head as a style
         * element through a javascript: URL. Base64 with NO_WRAP keeps the CSS on one line and
         * free of quotes, so it fits inside the single-quoted string that window.atob decodes in
         * the page. A missing asset, a context already collected or a failed read only prints the
         * stack trace.
         */
        private fun injectNoBlueCss(view: WebView) {
            val context = weakCon.get()
            try {

                // 1.inputstream
                val inputStream: InputStream = context!!.assets.open("noblue.css")

                // 2.buffer 单元为 byte
                val buffer = ByteArray(inputStream.available())

                // 3.write to buffer
                inputStream.read(buffer)

                // 4.close inputstream
                inputStream.close()

                // 5.Base64 转为 字符串
                val encoded: String =
                    Base64.encodeToString(buffer, Base64.NO_WRAP)
                view.loadUrl(
                    "javascript:(function() {" +
                            "var parent = document.getElementsByTagName('head').item(0);" +
                            "var style = document.createElement('style');" +
                            "style.type = 'text/css';" +
                            // Tell the browser to BASE64-decode the string into the style
                            "style.innerHTML = window.atob('" + encoded + "');" +
                            "parent.appendChild(style)" +
                            "})()"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            val context = weakCon.get()
            // The CSS is injected on every finished page, including each link followed inside the
            // view.
            injectNoBlueCss(view!!)
            // URLs ending in .mp4 are also handed to an external video app through ACTION_VIEW,
            // when there is one.
            if (url != null && url.endsWith(".mp4")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(url), "video/mp4");
                try {
                    // Nothing starts if the context has already been collected.
                    context?.startActivity(intent);
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
            super.onPageFinished(view, url)
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            val player = weakPlayer.get()
            // Reports 0, the same code used for player errors, for the main page only; a failing
            // image or script leaves the page playing.
            if (request?.isForMainFrame == true) player?.stateListener?.stateChange(PlayerManager.STATE_ERROR)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Loads the link in this WebView instead of an external browser; true tells the
            // WebView not to load it a second time.
            view?.loadUrl(url)
            return true
        }
    }
}
