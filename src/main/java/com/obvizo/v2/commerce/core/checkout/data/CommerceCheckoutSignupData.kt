/*
 * Holds the email and password typed into the checkout signup form and checks them before use;
 * setting the password to a different value flags updateToServer, which starts out true.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.common.utils.Utils

class CommerceCheckoutSignupData {
    var password: String = ""
        set(value) {
            if (value != field) {
                updateToServer = true
                field = value
            }
        }
    var email: String = ""

    // Can be used to determine if server needs update with new password or not
    var updateToServer: Boolean = true

    init {
        password = ""
    }

    fun isEmailValid(): Boolean {
        return Utils.isStringValid(this.email) && Utils.isRegexValid(
            this.email,
            "^(?!\\.)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,10}\$"
        )
    }

    /**
     * Example: a seven-character password fails and an eight-character one passes the length
     * check.
     */
    fun isPasswordValid(): Boolean {
        return Utils.isStringValid(this.password) && this.password.length >= 8
    }

    fun isValid(): Boolean {
        return isEmailValid() && isPasswordValid()
    }
}
