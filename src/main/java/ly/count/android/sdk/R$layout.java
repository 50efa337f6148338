/*
 * Holds one static, non-final integer layout identifier, which code can reassign at runtime.
 */
package ly.count.android.sdk;

public abstract class R$layout {
    public static int star_rating_layout = 0x7e020000;
}
