/*
 * Holds one static, non-final integer identifier, which code can reassign at runtime.
 */
package ly.count.android.sdk;

public abstract class R$id {
    public static int ratingBar = 0x7e010000;
}
