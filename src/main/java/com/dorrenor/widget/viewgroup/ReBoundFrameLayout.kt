package com.dorrenor.widget.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A bottom panel that can be dragged down by at most its content height (the part below its
 * divider) and springs back to its place when let go.
 */
class ReBoundFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Until this is set the panel cannot move, since the range is 0 to 0.
     */
    private var contentHeight = 0f
    private var lastY = 0f

    fun setContentHeight(height: Float) {
        contentHeight = height
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // rawY, because the view itself moves under the finger
            MotionEvent.ACTION_DOWN -> lastY = event.rawY
            MotionEvent.ACTION_MOVE -> {
                // The panel moves only downward. Example: with contentHeight 300 and translation
                // 280, a 50 px drag stops at 300.
                translationY = (translationY + event.rawY - lastY).coerceIn(0f, contentHeight)
                lastY = event.rawY
            }
            // Letting go, or losing the gesture, animates the panel back to 0.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animate().translationY(0f).start()
        }
        // The view claims every gesture that reaches it, so the MOVE and UP events keep coming.
        return true
    }
}
