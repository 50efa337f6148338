// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): CardUtils. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android;

/** Card number checks. */
public final class CardUtils {

    private CardUtils() {
    }

    /** Luhn checksum of a number made of digits only. */
    public static boolean isValidLuhnNumber(String cardNumber) {
        if (cardNumber == null || cardNumber.isEmpty()) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            char c = cardNumber.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            int digit = c - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
