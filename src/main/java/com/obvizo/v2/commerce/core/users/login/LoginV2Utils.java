/*
 * Builds login UI pieces from app settings and translated strings: a terms text where the [TOS]
 * and [PRIVACY] markers become tappable links to the matching policy screen, and a checkbox
 * drawable. The drawable pairs a bitmap for the checked state with a white rounded outline for
 * every other state. Its StateListDrawable subclass tints the whole drawable with the on color
 * while checked.
 */
package com.obvizo.v2.commerce.core.users.login;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;

public abstract class LoginV2Utils {

    /**
     * Returns true unconditionally, so every caller treats terms acceptance as required.
     */
    public static boolean mustAcceptTerms() {
        return true;
    }
    
    public static SpannableStringBuilder getLoginSpannableTerms() {
        return getSpannableTerms(Languages.getShopLoginTerms());
    }
    
    /**
     * Null text gives an empty builder. Each link covers only the first occurrence of its
     * replacement label, as found by indexOf. For example, "Accept [TOS]" with a terms label
     * "Terms" becomes "Accept Terms", and the span covers indexes 7 to 12.
     */
    public static SpannableStringBuilder getSpannableTerms(String txt) {
        String replaceTerms = Languages.getShopLoginTos();
        String replacePrivacy = Languages.getShopLoginPrivacy();
        
        // The markers are checked before replacement because they are gone afterwards. A label
        // that appears in the text without its marker therefore gets no link.
        boolean hasTosIdentifier = txt != null && txt.contains("[TOS]");
        boolean hasPrivacyIdentifier = txt != null && txt.contains("[PRIVACY]");
        
        if (txt == null) {
            return new SpannableStringBuilder();
        }
        txt = txt.replace("[TOS]", replaceTerms);
        txt = txt.replace("[PRIVACY]", replacePrivacy);
        
        SpannableStringBuilder spannableString = new SpannableStringBuilder(txt);

        if (hasTosIdentifier) {
            int start = txt.indexOf(replaceTerms);
            if (start >= 0) {  // if not found, start = -1
                // The span ends at start plus the label length, so only the replaced label is
                // tappable. A tap opens the terms screen from the tapped view's context.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        RootingPrivacyActivity.startActivity(widget.getContext(),
                                RootingPrivacyActivity.PolicyFragmentType.TOS);
                    }
                   }, start, start + replaceTerms.length(), 0);
            }
        }
        
        if (hasPrivacyIdentifier) {
            int startPrivacy = txt.indexOf(replacePrivacy);
            if (startPrivacy >= 0) {  // if not found, start = -1
                // Same pattern as the terms link, opening the privacy policy screen instead.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        RootingPrivacyActivity.startActivity(widget.getContext(),
                                RootingPrivacyActivity.PolicyFragmentType.PRIVACY);
                    }
                }, startPrivacy, startPrivacy + replacePrivacy.length(), 0);
            }
        }
        
        return spannableString;
    }
    
    /**
     * Applies or clears a color filter on the whole drawable, on top of the normal child
     * switching. Because isStateful returns true, views keep forwarding their state changes to it.
     */
    private static class CheckBoxStateDrawable extends StateListDrawable {
        private int mOnColor;

        public CheckBoxStateDrawable(int onColor) {
            mOnColor = onColor;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        protected boolean onStateChange(int[] states) {
            if (states != null) {
                // Non-checked states clear the filter until state_checked is met; then the filter
                // is set and the loop stops. The result depends only on whether state_checked is
                // present. An empty array leaves the filter as it was.
                for (int state : states) {
                    // Tint with the "on" color when the checked state is present
                    if (state == android.R.attr.state_checked) {
                        super.setColorFilter(mOnColor, PorterDuff.Mode.SRC_ATOP);
                        break;
                    }
                    else {
                        super.clearColorFilter();
                    }
                }
            }

            // The super call still selects which child drawable matches the new state.
            return super.onStateChange(states);
        }
    }

    public static StateListDrawable createCheckboxDrawable(Context context, int onColor, int offColor, int sizeDp) {
        StateListDrawable sld = new CheckBoxStateDrawable(onColor);
        
        Drawable on = createFieldCheckboxOnStateDrawable(context, sizeDp);
        GradientDrawable off = createFieldCheckboxOffStateDrawable(context, offColor, sizeDp);
    
        // The checked entry must be added before the empty set. StateListDrawable uses the first
        // matching entry, and an empty set matches any state.
        sld.addState(new int[] { android.R.attr.state_checked }, on);
        sld.addState(new int[] {}, off);
        
        return sld;
    }

    private static GradientDrawable createFieldCheckboxOffStateDrawable(Context context, int color, int sizeDp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Corner radius and stroke width are converted from dp. The size goes to setSize
        // unchanged, the same value the on bitmap is scaled to, so both states share dimensions.
        shape.setCornerRadius(UiUtils.convertDpToPixel(2, context));
        shape.setStroke(UiUtils.convertDpToPixel(1, context), color);
        shape.setColor(Color.WHITE);
        shape.setSize(sizeDp, sizeDp);
        return shape;
    }

    private static Drawable createFieldCheckboxOnStateDrawable(Context context, int sizeDp) {
        Resources res = context.getResources();
        // The cast requires this resource to resolve to a BitmapDrawable.
        Bitmap checked = ((BitmapDrawable) res.getDrawable(R.drawable.form_checkbox_on)).getBitmap();
        checked = Bitmap.createScaledBitmap(checked, sizeDp, sizeDp, true);
        checked.setDensity(Bitmap.DENSITY_NONE); // Bypass l'application d'un scaling sur la taille de la Bitmap
        
        return new BitmapDrawable(res, checked);
    }
}
