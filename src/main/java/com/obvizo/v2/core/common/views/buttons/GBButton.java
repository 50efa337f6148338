/*
 * Button subclass that turns off all-caps text in each of its three constructors, plus IconDim,
 * which maps the two icon sizes to dimension resources.
 */
package com.obvizo.v2.core.common.views.buttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.obvizo.v2.R;

/**
 * Plain text button of the app (no caps transformation).
 */
public class GBButton extends AppCompatButton {

    /** Size of the icon shown in an icon button. */
    public enum IconDim {
        NORMAL(R.dimen.gbbutton_icon_h),
        SMALL(R.dimen.gbbutton_small_icon_h);

        private final int mDimenRes;

        IconDim(int dimenRes) {
            mDimenRes = dimenRes;
        }

        /**
         * Reads the dimension in whole pixels from the given context's resources, so the size
         * follows the screen density.
         */
        public int getSize(Context context) {
            return context.getResources().getDimensionPixelSize(mDimenRes);
        }
    }

    public GBButton(Context context) {
        super(context);
        setAllCaps(false);
    }

    public GBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
    }

    public GBButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAllCaps(false);
    }
}
