/*
 * Declares an empty abstract class that has no members.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

abstract class CommerceCheckoutCheckboxViewExternalSyntheticApiModelOutline0
