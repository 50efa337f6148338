package com.obvizo.v2.commerce.core.checkout.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;

/**
 * Core class for a CommerceCheckoutView
 */
public abstract class CommerceCheckoutCoreView<ViewModelType extends CommerceCheckoutViewModel> extends RelativeLayout {

    private CommerceCheckoutViewModel mViewModel;
    private String mSectionID;

    public CommerceCheckoutCoreView(Context context) {
        super(context);
    }

    public CommerceCheckoutCoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommerceCheckoutCoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The section id is stored even when null, but a view model is only built for a non-null id;
     * with null, any earlier view model stays. Padding is applied in both cases.
     */
    public void initUI(String sectionId) {
        mSectionID = sectionId;

        if (sectionId != null) {
            mViewModel = initViewModel(sectionId);
        }

        int padding = getResources().getDimensionPixelSize(R.dimen.commerce_checkout_side_margins);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * This method is supposed to initialize the viewModel.
     * Is is called with a sectionID to give to the viewModel as all viewModels needs to know which section it corresponds to.
     * This method is called from this class "initUI" method when the sectionID is not null.
     */
    public abstract CommerceCheckoutViewModel initViewModel(String sectionId);

    protected final String getMSectionID() {
        return mSectionID;
    }

    protected final void setMSectionID(String mSectionID) {
        this.mSectionID = mSectionID;
    }

    /**
     * The cast is unchecked, so a view model of another type fails only where the caller uses the
     * result.
     */
    public final ViewModelType getMViewModel() {
        return (ViewModelType)mViewModel;
    }

    public final void setMViewModel(ViewModelType viewModel) {
        this.mViewModel = viewModel;
    }

    /**
     * Returns the same value as getMViewModel.
     */
    public final ViewModelType getViewModel() {
        return (ViewModelType)mViewModel;
    }

}
