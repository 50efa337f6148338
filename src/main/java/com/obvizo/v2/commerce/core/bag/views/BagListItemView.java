/*
 * Row view for one bag line. A swipeable foreground holds the thumbnail, title, subtitle, price,
 * strike price and minus/plus quantity buttons, and it sits over a delete background.
 * BagListItemUIParams gathers a section's design settings. initUI applies them to the row and ties
 * the quantity buttons to the bag repository's loading flag, and setPrice fills the price area for
 * each item. Child views are public fields so code outside the class can fill and wire them
 * directly.
 */
package com.obvizo.v2.commerce.core.bag.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.custom.swipe.SwipeRevealLayout;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class BagListItemView extends RelativeLayout
{
	private static final int LAYOUT_ID = R.layout.commerce_bag_item_layout;

	public GBImageView mIvImage;
	public GBTextView mTvTitle;
	public GBTextView mTvSubtitle;

	public ViewGroup mContainerQuantity;
	public GBTextView mTvQuantity;
	public GBTextView mTvOutOfStock;
	public GBTextView mTvPrice;
	public GBTextView mTvStrikePrice;
	public AddQuantityBagView mBtnMinusView;
	public AddQuantityBagView mBtnPlusView;
	public ViewGroup mPriceContainer;

	public GBRelativeLayout mForegroundContainer;
	public ViewGroup mDeleteContainer;
	public ViewGroup mBackgroundContainer;
	public ViewGroup mLeftDeleteContainer;
	public GBTextView mTVDelete;
	public ViewGroup mBottomSeparatorView;
	public ViewGroup mThumbContainer;
	public SwipeRevealLayout mSwipeRevealLayout;

	// One observer per row, removed before each bind observes again so binds do not pile them up.
	private final Observer<Boolean> mLoadingObserver = new Observer<Boolean>()
	{
		@Override
		public void onChanged(Boolean isDisplayedLoading)
		{
			// While the repository reports that loading is displayed, both buttons are disabled;
			// they enable again when it reports false.
			mBtnMinusView.setEnabled(!isDisplayedLoading);
			mBtnPlusView.setEnabled(!isDisplayedLoading);
		}
	};

	public BagListItemView(Context context)
	{
		super(context);
		initializeLayout();
	}

	public BagListItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeLayout();
	}

	public BagListItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializeLayout();
	}

	private void initializeLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(LAYOUT_ID, this, true);

		mIvImage = (GBImageView) findViewById(R.id.iv_image);
		mTvTitle = (GBTextView) findViewById(R.id.tv_title);
		mTvSubtitle = (GBTextView) findViewById(R.id.tv_subtitle);

		mContainerQuantity = (ViewGroup) findViewById(R.id.container_quantity);
		mTvQuantity = (GBTextView) findViewById(R.id.tv_quantity);
		mTvOutOfStock = (GBTextView) findViewById(R.id.tv_out_of_stock);
		mTvPrice = (GBTextView) findViewById(R.id.tv_price);
		mTvStrikePrice = (GBTextView) findViewById(R.id.tv_strike_price);
		mBtnMinusView = (AddQuantityBagView) findViewById(R.id.btn_minus_quantity);
		mBtnPlusView = (AddQuantityBagView) findViewById(R.id.btn_plus_quantity);

		mPriceContainer = (ViewGroup) findViewById(R.id.price_container);

		mForegroundContainer = (GBRelativeLayout) findViewById(R.id.view_foreground);
		mDeleteContainer = (ViewGroup) findViewById(R.id.view_background);
		mTVDelete = (GBTextView) findViewById(R.id.tv_delete_label);
		mBackgroundContainer = (ViewGroup) findViewById(R.id.view_background);
		mLeftDeleteContainer = (ViewGroup) findViewById(R.id.btn_left_delete_container);
		mBottomSeparatorView = (ViewGroup) findViewById(R.id.separator);
		mThumbContainer = (ViewGroup) findViewById(R.id.image_container);
		mSwipeRevealLayout = (SwipeRevealLayout) findViewById(R.id.swipe_reveal_layout);
	}

	/**
	 * Holds per-section design values for bag rows, so initUI reads plain fields instead of
	 * querying DesignSettings for each view.
	 */
	public static class BagListItemUIParams extends CommonListCellBaseUIParameters
	{
		public GBSettingsFont salePriceFont;
		public GBSettingsFont strikePriceFont;
		public GBSettingsFont titleFont;
		public GBSettingsFont subtitleFont;
		public int quantityColor;
		public SettingsConstants.ThumbFormat thumbFormat;
		public int backgroundColor;
		public int separatorColor;

		@Override
		public BagListItemUIParams generateParameters(String sectionId)
		{
			// The base call runs first. The last three lookups use the inherited mSectionId, not
			// the argument, and mThumbShape is overwritten with the bag's own shape setting.
			super.generateParameters(sectionId);
			DesignSettings.DesignType DESIGN_TYPE = DesignSettings.DesignType.COMMERCE_BAG;
			this.salePriceFont = DesignSettings.getGbsettingsSectionsDesignItemSalepricefont(sectionId, DESIGN_TYPE);
			this.strikePriceFont = DesignSettings.getGbsettingsSectionsDesignItemStrikepricefont(sectionId, DESIGN_TYPE);
			this.titleFont = DesignSettings.getGbsettingsSectionsDesignItemTitlefont(sectionId, DESIGN_TYPE);
			this.subtitleFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(sectionId, DESIGN_TYPE);
			this.quantityColor = DesignSettings.getGbsettingsSectionsDesignQuantitycolor(sectionId, DESIGN_TYPE);
			this.thumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DESIGN_TYPE);
			this.backgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(this.mSectionId, DESIGN_TYPE);
			this.separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(this.mSectionId, DESIGN_TYPE);
			this.mThumbShape = DesignSettings.getGbsettingsSectionsDesignShape(this.mSectionId, DESIGN_TYPE);

			return this;
		}

	}

	public void initUI(BagListItemUIParams cellParams)
	{
		int padding = getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_padding);
		mForegroundContainer.setPadding(padding, padding, padding, padding);
		// The foreground follows the section's RTL setting. The quantity controls are forced left
		// to right, as are the price texts below, so their order does not flip with the section
		// direction.
		mForegroundContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(cellParams.mSectionId));
		mContainerQuantity.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		mTvPrice.setGBSettingsFont(cellParams.salePriceFont);
		mTvStrikePrice.setGBSettingsFont(cellParams.strikePriceFont);

		mTvTitle.setGBSettingsFont(cellParams.titleFont);
		mTvSubtitle.setGBSettingsFont(cellParams.subtitleFont);

		mTVDelete.setText(Languages.getCommerceBagEmptyDeleteItem());

		mTvPrice.setTextDirection(TEXT_DIRECTION_LTR);
		mTvStrikePrice.setTextDirection(TEXT_DIRECTION_LTR);

		ViewGroup.LayoutParams layoutParams = mIvImage.getLayoutParams();
		// For 4:3 and square formats, the height is the fixed item image dimension. Any other
		// format derives the height as 1.5 times the current width: a width of 80 px gives a
		// height of 120.
		switch (cellParams.thumbFormat)
		{
			case RATIO_43:
			case SQUARE:
				layoutParams.height = getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_image_width);
				break;
			default:
				layoutParams.height = ((Double) (layoutParams.width * 1.5)).intValue();
				break;
		}
		mIvImage.setLayoutParams(layoutParams);

		// The thumbnail frame is built from a transparent color, the shape's radius and the
		// separator color, so its corners follow the same shape settings that are applied to the
		// image next.
		mThumbContainer.setBackground(UiUtils.createRectangleBackground(Color.TRANSPARENT, cellParams.mThumbShape.getRadiusBasedOnType(true), cellParams.separatorColor));
		mIvImage.setGBSettingsShape(cellParams.mThumbShape);

		mBtnMinusView.initButton(cellParams.quantityColor, "-");
		mBtnPlusView.initButton(cellParams.quantityColor, "+");
		mTvQuantity.setTextColor(cellParams.quantityColor);
		// The quantity and out-of-stock labels reuse only the subtitle font's size, not its
		// typeface; the quantity color comes from quantityColor.
		mTvQuantity.setTextSize(cellParams.subtitleFont.getSize());
		mTvOutOfStock.setTextSize(cellParams.subtitleFont.getSize());

		mBottomSeparatorView.setBackgroundColor(cellParams.separatorColor);

		// The context must be a LifecycleOwner. LiveData drops the observer by itself once that
		// owner is destroyed.
		CommerceRepository.getInstance().getBagRepository().getIsLoadingDisplayed().removeObserver(mLoadingObserver);
		CommerceRepository.getInstance().getBagRepository().getIsLoadingDisplayed().observe((LifecycleOwner) getContext(), mLoadingObserver);
	}

	public void setPrice(double displayPrice, double displayStrikePrice)
	{
		// The container and the sale price are made visible on every call, so prices show even if
		// earlier code hid them.
		mPriceContainer.setVisibility(VISIBLE);

		mTvPrice.setText(CommerceUtils.getFormattedPrice(displayPrice));
		mTvPrice.setVisibility(VISIBLE);

		// A strike price of zero or less hides the strike label. For example, setPrice(19.9, 0)
		// shows only the sale price, while setPrice(19.9, 29.9) shows both, with 29.9 struck
		// through.
		if (displayStrikePrice > 0)
		{
			mTvStrikePrice.setVisibility(VISIBLE);
			mTvStrikePrice.setText(CommerceUtils.getFormattedPrice(displayStrikePrice));
			// OR-ing in the flag adds the strike-through while keeping the label's other paint
			// flags.
			mTvStrikePrice.setPaintFlags(mTvStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else
		{
			mTvStrikePrice.setVisibility(GONE);
		}
	}
}
