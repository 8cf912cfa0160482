/*
 * Turns any coroutine exception routed here into the network-error dialog, whatever the
 * exception's type.
 */
package com.obribex.tvsche.component.activity

import com.obribex.tvsche.R
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * MainActivity 에서 비동기(코루틴) 발생하는 익셉션을 별도로 처리하는 핸들러
 */
class MainActivityExceptionHandler (key : CoroutineContext.Key<*>, private val activity: MainActivity) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler
{
    override fun handleException(context: CoroutineContext, exception: Throwable)
    {
        // handleException may be called off the main thread, so the dialog is opened from a new
        // main-dispatcher scope; the exception itself is neither inspected nor logged.
        CoroutineScope(Dispatchers.Main).launch {
            val msg = activity.resources.getString(R.string.dlg_msg_network_error)
            activity.openErrorDlg(msg)
        }
    }
}
