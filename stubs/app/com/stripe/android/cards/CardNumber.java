// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): cards.CardNumber. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android.cards;

/** A card number as typed. */
public abstract class CardNumber {

    private CardNumber() {
    }

    /** Number as typed; normalized drops spaces and dashes. */
    public static final class Unvalidated extends CardNumber {

        private final String mDenormalized;

        public Unvalidated(String denormalized) {
            mDenormalized = denormalized;
        }

        public String getNormalized() {
            return mDenormalized == null ? "" : mDenormalized.replaceAll("[\\s-]", "");
        }
    }
}
