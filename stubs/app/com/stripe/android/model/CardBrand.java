// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): model.CardBrand. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android.model;

/** Card brands, told from the number's leading digits, with their valid number lengths. */
public enum CardBrand {
    AmericanExpress(new String[]{"34", "37"}, 15),
    Discover(new String[]{"60", "64", "65"}, 16),
    JCB(new String[]{"35"}, 16),
    DinersClub(new String[]{"300", "301", "302", "303", "304", "305", "309", "36", "38", "39"}, 14, 16),
    Visa(new String[]{"4"}, 16),
    MasterCard(new String[]{"2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229", "223",
            "224", "225", "226", "227", "228", "229", "23", "24", "25", "26", "270", "271", "2720", "50", "51", "52", "53",
            "54", "55", "67"}, 16),
    UnionPay(new String[]{"62"}, 16, 17, 18, 19),
    Unknown(new String[0], 16);

    private final String[] mPrefixes;
    private final int[] mLengths;

    CardBrand(String[] prefixes, int... lengths) {
        mPrefixes = prefixes;
        mLengths = lengths;
    }

    public boolean isValidCardNumberLength(String cardNumber) {
        if (cardNumber == null) {
            return false;
        }
        for (int length : mLengths) {
            if (cardNumber.length() == length) {
                return true;
            }
        }
        return false;
    }

    /** Brand with the longest matching prefix; Unknown when none matches. */
    public static CardBrand fromCardNumber(String cardNumber) {
        CardBrand best = Unknown;
        int bestLength = 0;
        if (cardNumber == null) {
            return best;
        }
        for (CardBrand brand : values()) {
            for (String prefix : brand.mPrefixes) {
                if (cardNumber.startsWith(prefix) && prefix.length() > bestLength) {
                    best = brand;
                    bestLength = prefix.length();
                }
            }
        }
        return best;
    }
}
