package com.obvizo.v2

import android.app.Activity
import android.os.Looper
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Bottom insets of the screens: the system navigation bar and the on-screen keyboard, as the
 * window reports them. Each screen (by its section id or any other key) observes
 * getScreenState(id) and reads getInsetValue(id) to pad its bottom. attach(activity) follows the
 * insets of an activity window; the launcher's tab bar lies under its content, not over it, and
 * this app has no mini player, so those parts are 0.
 */
object InsetsManager {

    data class OnScreenState(val navigationBarBottom: Int, val keyboardBottom: Int)

    private var currentState = OnScreenState(0, 0)
    private val screenStates = HashMap<String, MutableLiveData<OnScreenState>>()

    /**
     * Emits the current state at once, then every change.
     */
    @Synchronized
    fun getScreenState(id: String): LiveData<OnScreenState> {
        return screenStates.getOrPut(id) { MutableLiveData(currentState) }
    }

    /**
     * Height in pixels to keep clear at the bottom of screen id: the navigation bar when
     * withSystemBars, the keyboard (which covers the bar) when withKeyboard, plus the tab bar and
     * player heights (none over the screens of this app).
     */
    @JvmOverloads
    fun getInsetValue(
        id: String?,
        withSystemBars: Boolean = true,
        withTabBar: Boolean = true,
        withPlayer: Boolean = true,
        withKeyboard: Boolean = true
    ): Int {
        val state = currentState
        var bottom = if (withSystemBars) state.navigationBarBottom else 0
        if (withKeyboard) {
            bottom = Math.max(bottom, state.keyboardBottom)
        }
        return bottom
    }

    /**
     * Follows the window insets of the activity (its decor view) from now on.
     */
    fun attach(activity: Activity) {
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { view, insets ->
            updateState(
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
                if (insets.isVisible(WindowInsetsCompat.Type.ime())) insets.getInsets(WindowInsetsCompat.Type.ime()).bottom else 0
            )
            ViewCompat.onApplyWindowInsets(view, insets)
        }
        ViewCompat.requestApplyInsets(activity.window.decorView)
    }

    @Synchronized
    private fun updateState(navigationBarBottom: Int, keyboardBottom: Int) {
        val newState = OnScreenState(navigationBarBottom, keyboardBottom)
        if (newState == currentState) {
            return
        }
        currentState = newState
        val onMainThread = Looper.myLooper() == Looper.getMainLooper()
        for (liveData in screenStates.values) {
            if (onMainThread) liveData.value = newState else liveData.postValue(newState)
        }
    }
}
