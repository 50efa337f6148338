// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): model.PaymentMethodCreateParams. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android.model;

/** A card payment method to create while confirming. */
public class PaymentMethodCreateParams {

    /**
     * Holds one card built through Card.Builder, whose chained setters collect the number, CVC and
     * expiry month and year before build copies them; create wraps that card, and only the card
     * and its number can be read back.
     */
    private final Card mCard;

    private PaymentMethodCreateParams(Card card) {
        mCard = card;
    }

    public static PaymentMethodCreateParams create(Card card) {
        return new PaymentMethodCreateParams(card);
    }

    public Card getCard() {
        return mCard;
    }

    public static class Card {
        private final String mNumber;
        private final String mCvc;
        private final Integer mExpiryMonth;
        private final Integer mExpiryYear;

        private Card(Builder builder) {
            mNumber = builder.mNumber;
            mCvc = builder.mCvc;
            mExpiryMonth = builder.mExpiryMonth;
            mExpiryYear = builder.mExpiryYear;
        }

        public String getNumber() {
            return mNumber;
        }

        public static class Builder {
            private String mNumber;
            private String mCvc;
            private Integer mExpiryMonth;
            private Integer mExpiryYear;

            public Builder setNumber(String number) {
                mNumber = number;
                return this;
            }

            public Builder setCvc(String cvc) {
                mCvc = cvc;
                return this;
            }

            public Builder setExpiryMonth(Integer expiryMonth) {
                mExpiryMonth = expiryMonth;
                return this;
            }

            public Builder setExpiryYear(Integer expiryYear) {
                mExpiryYear = expiryYear;
                return this;
            }

            public Card build() {
                return new Card(this);
            }
        }
    }
}
