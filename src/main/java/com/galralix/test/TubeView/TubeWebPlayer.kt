package com.galralix.test.TubeView

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galralix.test.TubeConst.TubeConst.PLAYERSTATE_NONE
import org.json.JSONObject

/**
 * WebView player on the page at TubeConst.WEBVIEW_URL. The page hosts the YouTube iframe API with
 * its player in the global `player` and reports to the bridge named [BRIDGE_NAME]:
 * onReady(), onStateChange(state, duration, position), onTime(duration, position) while it plays,
 * and onError(code). Times are in seconds; states are the iframe API's numbers.
 */
class TubeWebPlayer : WebView {
    var m_nDuration = 0
    var m_nPosition = 0
    private var m_ytEvent: YtOnWebViewEvent? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setOnWebViewEvent(event: YtOnWebViewEvent) {
        m_ytEvent = event
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun init(context: Context?, strUrl: String) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        webViewClient = WebViewClient()
        webChromeClient = WebChromeClient()
        addJavascriptInterface(TubeBridge(), BRIDGE_NAME)
        loadUrl(strUrl)
    }

    /** Loads the video id and starts it, as the iframe API's loadVideoById does. */
    fun cueVideo(strVideoId: String) = callPlayer("loadVideoById(" + JSONObject.quote(strVideoId) + ")")

    fun playTube() = callPlayer("playVideo()")

    fun pauseTube() = callPlayer("pauseVideo()")

    fun stopTube() = callPlayer("stopVideo()")

    fun seekTube(nSeconds: Int) = callPlayer("seekTo($nSeconds, true)")

    private fun callPlayer(strCall: String) {
        evaluateJavascript("if (window.player) player.$strCall;", null)
    }

    private fun send(nWhat: Int, nArg: Int = 0, obj: Any? = null) {
        m_ytEvent?.let { it.sendMessage(it.obtainMessage(nWhat, nArg, 0, obj)) }
    }

    /** Calls from the page; they arrive on the WebView's bridge thread and go on as messages. */
    inner class TubeBridge {
        @JavascriptInterface
        fun onReady() = send(MSG_READY)

        @JavascriptInterface
        fun onStateChange(nState: Int, fDuration: Double, fPosition: Double) {
            m_nDuration = fDuration.toInt()
            m_nPosition = fPosition.toInt()
            // The iframe API's -1 (unstarted) is no error here: it is reported as no state.
            send(MSG_STATE, if (nState == -1) PLAYERSTATE_NONE else nState, intArrayOf(m_nDuration, m_nPosition))
        }

        @JavascriptInterface
        fun onTime(fDuration: Double, fPosition: Double) {
            if (fDuration.toInt() != m_nDuration) {
                m_nDuration = fDuration.toInt()
                send(MSG_DURATION, m_nDuration)
            }
            m_nPosition = fPosition.toInt()
            send(MSG_POSITION, m_nPosition)
        }

        @JavascriptInterface
        fun onError(strError: String?) = send(MSG_ERROR, 0, strError)
    }

    /** Receives the page's reports on the main thread. */
    open class YtOnWebViewEvent : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_READY -> onMsgPlayerReady()
                MSG_STATE -> (msg.obj as IntArray).let { onMsgPlayerStateChange(msg.arg1, it[0], it[1]) }
                MSG_DURATION -> onMsgDuration(msg.arg1)
                MSG_POSITION -> onMsgPosition(msg.arg1)
                MSG_ERROR -> onMsgPlayerError(msg.obj as String?)
            }
        }

        open fun onMsgPlayerReady() {}
        open fun onMsgPlayerStateChange(nState: Int, nDuration: Int, nPosition: Int) {}
        open fun onMsgDuration(nDuration: Int) {}
        open fun onMsgPosition(nTime: Int) {}
        open fun onMsgPlayerError(msg: String?) {}
    }

    companion object {
        const val BRIDGE_NAME = "TubeBridge"
        const val MSG_READY = 1
        const val MSG_STATE = 2
        const val MSG_DURATION = 3
        const val MSG_POSITION = 4
        const val MSG_ERROR = 5
    }
}
