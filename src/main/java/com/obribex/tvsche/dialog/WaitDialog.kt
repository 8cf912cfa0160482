/*
 * Wraps a non-cancelable loading Dialog with a spinning image and counts nested show calls. The
 * dialog stays up until every show has been matched by a dismiss, or until allDismiss clears the
 * count.
 */
package com.obribex.tvsche.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.obribex.tvsche.R

class WaitDialog(context: Context) {

    private var dialog: Dialog
    private var loadingImage: ImageView
    /**
     * Number of outstanding show calls; for example show, show, dismiss leaves 1, and the dialog
     * stays visible.
     */
    private var showCount: Int = 0
    private lateinit var loadingAnimation: Animation

    private var contentView: View

    init{
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = inflater.inflate(R.layout.dialog_wait, null)

        loadingAnimation =  AnimationUtils.loadAnimation(context, R.anim.wait_play)
        loadingAnimation.repeatCount = Animation.INFINITE

        loadingImage = contentView.findViewById(R.id.ivLoading)
        loadingImage.startAnimation(loadingAnimation)

        dialog = Dialog(context, R.style.WaitDialogTheme)
        dialog.setContentView(contentView)
        // Back presses and outside taps leave it open, so only dismiss or allDismiss can close it.
        dialog.setCancelable(false)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation

    }

    fun allDismiss(){
        showCount = 0
        dismiss()
    }

    fun dismiss(){
        if( showCount > 0 )
            showCount--

        if(0 == showCount){
            if(dialog.isShowing)
                dialog.dismiss()
        }
    }

    fun show(){
        if(!dialog.isShowing) {
            // Restarts the spin each time the dialog reappears after being hidden.
            loadingImage.startAnimation(loadingAnimation)
            dialog.show()
        }
        showCount++
    }
}
