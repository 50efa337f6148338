package com.obvizo.v2.core.users.data

/**
 * Shortcuts on the current user manager.
 */
object GBApiUserHelper {

    /** What happens to the user, published by the user manager. */
    enum class UserEventType {
        LOGGEDIN,
        LOGGEDOUT
    }

    fun isLoggedIn(): Boolean = GBApiUserManager.instance().isLoggedIn
}
