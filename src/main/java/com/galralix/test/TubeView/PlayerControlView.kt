/*
 * Builds the player's control overlay in code: a vertical layout with a title row over a
 * horizontal control bar, added to fill this FrameLayout. The view starts empty, so createView has
 * to run before any of the R ids below can be found with findViewById. Each child gets a fixed id,
 * and that id is the only handle other code has on it. m_layoutControl keeps the built overlay.
 */
package com.galralix.test.TubeView

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.galralix.test.R

/**
 * The control layer over the web player: the title on top, and at the bottom the play button,
 * the current time, the seek bar, the duration and the fullscreen button.
 */
class PlayerControlView : FrameLayout {
    var m_layoutControl: ViewGroup? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun createView(context: Context) {
        // Converts 40 dp to pixels for the two square buttons. For example, at density 2.0 this
        // gives 80 px.
        val size = (40 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(0x66000000)

        // A height of 0 with weight 1 makes the title take all the height that the bar does not
        // need.
        layout.addView(textView(context, R.id.m_tvPlayControlTitle), LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))

        val bar = LinearLayout(context)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.addView(button(context, R.id.m_btnPlayControlPlay, R.drawable.cbar_play), size, size)
        bar.addView(textView(context, R.id.m_tvCurPos))
        // A width of 0 with weight 1 makes the seek bar stretch over whatever width the buttons
        // and time labels leave.
        bar.addView(SeekBar(context).apply { id = R.id.m_sbPos }, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(textView(context, R.id.m_tvDuration))
        bar.addView(button(context, R.id.m_btnPlayControlMax, R.drawable.cbar_fullscreen_enter), size, size)
        layout.addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        m_layoutControl = layout
        addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    private fun textView(context: Context, nId: Int): View = TextView(context).apply {
        id = nId
        setTextColor(Color.WHITE)
        // These padding values are raw pixels and do not scale with density, unlike the buttons.
        setPadding(16, 8, 16, 8)
    }

    private fun button(context: Context, nId: Int, nBackground: Int): View = Button(context).apply {
        id = nId
        setBackgroundResource(nBackground)
    }
}
