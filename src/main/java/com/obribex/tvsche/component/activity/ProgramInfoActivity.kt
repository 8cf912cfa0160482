/*
 * Shows a full-screen popup with one program's image, title, time with channel, story and actors,
 * plus a home page link. The program object is passed through the shared MyApp.programInfo field,
 * not the intent, while the channel name travels as the EXTRA_CHANNEL extra; openProgramInfo sets
 * both before starting the activity. onCreate reads that data, binds the views, attaches listeners
 * and then fills the views. Both the back key and the back area close the popup through finish
 * plus the close animation.
 */
package com.obribex.tvsche.component.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.obribex.tvsche.R
import com.obribex.tvsche.common.ComDrawer
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.global.GlideApp
import com.obribex.tvsche.global.MyApp
import com.obribex.tvsche.model.dataVo.ProgramInfoVo

class ProgramInfoActivity : AppCompatActivity() {

    //-----------
    //View
    private lateinit var ivIcon: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvStory: TextView
    private lateinit var tvActor: TextView
    private lateinit var btnHomePage: TextView
    private lateinit var clBack: ConstraintLayout

    //-----------

    private var mProgramInfoVo:ProgramInfoVo? = null
    /**
     * Stays empty when the intent has no EXTRA_CHANNEL, so the date line then ends with "/ ".
     */
    private var channel:String = ""

    //***********************************************************
    //기본
    //***********************************************************

    override fun onBackPressed() {
        // Replaces the default back handling so the popup close animation runs as well.
        closePopup()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_program_info)
        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen insets, giving the popup
        // a full-screen layout.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        //data 준비
        loadProgramInfo()
        // Must run before bindListeners and bindData, because both use the lateinit views and
        // would throw UninitializedPropertyAccessException if these were still unset.
        viewBind()   //뷰 바인딩
        bindListeners()

        bindData()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
    }

    //***********************************************************
    //초기화
    //***********************************************************

    private fun closePopup() {
        finish()
        // Runs after finish(), just as openProgramInfo runs the open animation after
        // startActivity.
        ComEtc.closePopupAnimation(this)
    }

    private fun loadProgramInfo() {
        // Reads the object that openProgramInfo stored; if it is null, bindData leaves the views
        // unfilled and the home page button does nothing.
        mProgramInfoVo = (application as MyApp).programInfo

        if (intent.hasExtra(EXTRA_CHANNEL)) {
            channel = intent.getStringExtra(EXTRA_CHANNEL)!!

        }


    }

    private fun bindListeners() {

        btnHomePage.setOnClickListener {
            // Ignores the click when no program was loaded.
            mProgramInfoVo?.let{
                ComDrawer.openOnlyDefaultWeb(this, it.home_url)
            }
        }

        clBack.setOnClickListener {
            closePopup()
        }

    }

    private fun bindData() {
        mProgramInfoVo?.let{ safeProgramInfo ->

            val req = GlideApp.with( this ).load ( safeProgramInfo.image_url )
            req.into ( ivIcon )
            tvTitle.text = safeProgramInfo.pname
            // With time "21:00" and channel "CH5", this produces "21:00 / CH5".
            tvDate.text = safeProgramInfo.time + ' ' +  "/ " + channel
            tvStory.text = safeProgramInfo.desc
            tvActor.text = safeProgramInfo.actor

        }

    }

    private fun viewBind() {
        ivIcon = findViewById(R.id.iv_icon)
        tvTitle = findViewById(R.id.tv_title)
        tvDate = findViewById(R.id.tv_date)
        tvStory = findViewById(R.id.tv_story)
        tvActor = findViewById(R.id.tv_actor)
        btnHomePage = findViewById(R.id.tv_homepage)
        clBack = findViewById(R.id.cl_back)
    }

    //***********************************************************
    companion object {
        const val EXTRA_CHANNEL = "EXTRA_CHANNEL"
        fun openProgramInfo(act: Activity, vo:ProgramInfoVo, channel:String ) {
            (act.application as MyApp).programInfo = vo
            val intent = Intent(act, ProgramInfoActivity::class.java)
            intent.putExtra(EXTRA_CHANNEL, channel )
            act.startActivity(intent)
            ComEtc.openPopupAnimation(act)
        }
    }

}
