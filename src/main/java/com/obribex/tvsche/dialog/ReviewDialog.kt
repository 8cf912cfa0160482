/*
 * Shows a three-button prompt from dialog_review and reports the pressed button through sendResult
 * as RES_REVIEW, RES_CANCEL or RES_OK, each with 0 as the second argument; pressing back cancels
 * it without calling sendResult.
 */
package com.obribex.tvsche.dialog

import android.content.Context
import android.widget.TextView

import com.obribex.tvsche.R

class ReviewDialog(context: Context) : BaseDialog(context) {

    private lateinit var btnReview: TextView
    private lateinit var btnCancel: TextView
    private lateinit var btnExit: TextView

    init {
        setContentView(R.layout.dialog_review)
        bindViews()
        // Set after setContentView so the window is available; if window is null the animation is
        // simply not applied.
        window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    private fun bindViews() {
        btnReview = findViewById(R.id.tv_review)
        btnCancel = findViewById(R.id.tv_cancel)
        btnExit = findViewById(R.id.tv_exit)

        btnReview.setOnClickListener {
            sendResult(RES_REVIEW, 0)
        }

        btnCancel.setOnClickListener {
            sendResult(RES_CANCEL, 0)
        }

        btnExit.setOnClickListener {
            sendResult(RES_OK, 0)
        }
    }

    fun dialogDisMiss() {
        cancel()
    }

    override fun onBackPressed() {
        dialogDisMiss()
    }
}
