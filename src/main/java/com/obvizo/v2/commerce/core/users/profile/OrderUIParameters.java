/*
 * Gathers, for one section id, the fonts, button styles, colors and opacity that the commerce
 * profile's order list cells are drawn with. generateParameters first lets
 * CommonListCellBaseUIParameters fill its shared cell fields, then reads each order value from
 * DesignSettings under DesignType.COMMERCE_PROFILE and overwrites several inherited fields. The
 * object is filled in place and returned, so a caller can chain new
 * OrderUIParameters().generateParameters(id) and read the public fields at once. Until that call
 * the fields hold Java defaults: null, false or 0.
 */
package com.obvizo.v2.commerce.core.users.profile;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class OrderUIParameters extends CommonListCellBaseUIParameters {
	
	/* DesignOrderInfosFont */
	public GBSettingsFont mInfosFont;

	/* DesignOrderItemSalePriceFont */
	public GBSettingsFont mItemSalePriceFont;
	
	/* DesignSettingsOrderItemStrikePriceFont */
	public GBSettingsFont mItemStrikePriceFont;
	
	/* DesignOrderItemSubtitleFont */
	public GBSettingsFont mItemSubtitleFont;
	
	/* DesignOrderItemTextFont */
	public GBSettingsFont mItemTextFont;
	
	/* DesignOrderItemTitleFont */
	public GBSettingsFont mItemTitleFont;
	
	/* DesignOrderNoOrderTitleFont */
	public GBSettingsFont mNoOrderTitleFont;
	
	/* DesignOrderPageTitleFont */
	public GBSettingsFont mPageTitleFont;

	/* DesignOrderPriceFont */
	public GBSettingsFont mPriceFont;
	
	/* DesignOrderSubtitleFont */
	public GBSettingsFont mSubtitleFont;
	
	/* DesignOrderTextFont */
	public GBSettingsFont mTextFont;
	
	/* DesignOrderTitleFont */
	public GBSettingsFont mTitleFont;
		
	/* DesignSettingsOrderInvoiceButton */
	public GBSettingsButton mInvoiceButtonsettings ;
	
	/* DesignSettingsOrderTrackingButton */
	public GBSettingsButton mTrackingButtonsettings;

	/* DesignSettingsOrderBuyAgainButton */
	public GBSettingsButton mBuyAgainButtonsettings;
	
	/* DesignSettingsOrderInstructionsButton */
	public GBSettingsButton mInstructionsButtonsettings;
	
	/* GBSettingsSectionsDesignOrderBuyAgainButtonEnabled*/
	public boolean mBuyAgainButtonEnabled;
	
	/* GBSettingsSectionsDesignOrderIconColor */
	public int mIconColor;
	
	/* DesignOrderListBackgroundColor */
	public int mListBackgroundColor;

	/* DesignOrderListBackgroundOpacity */
	public float mListBackgroundOpacity;
	
	/* DesignOrderNoOrderIconColor */
	public int mNoOrderIcon;
	
	@Override
	public OrderUIParameters generateParameters(final String pSectionId) {
		// Must run first. The base call fills the shared list cell fields, and the assignments
		// below then replace the divider color, thumb shape, thumb format and default bitmap it
		// may have set; calling it later would let the base values win.
		super.generateParameters(pSectionId);

		// Every lookup in this method except the thumb format passes the caller's section id with
		// DesignType.COMMERCE_PROFILE, so all these values follow that one section's profile
		// design.
		mInfosFont = DesignSettings.getGbsettingsSectionsDesignOrderInfosfont(pSectionId, DesignType.COMMERCE_PROFILE);
		mItemSalePriceFont = DesignSettings.getGbsettingsSectionsDesignOrderItemSalePricefont(pSectionId, DesignType.COMMERCE_PROFILE);
		mItemStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignOrderItemStrikePricefont(pSectionId, DesignType.COMMERCE_PROFILE);
		mItemSubtitleFont = DesignSettings.getGbsettingsSectionsDesignOrderItemSubtitlefont(pSectionId, DesignType.COMMERCE_PROFILE);
		mItemTextFont = DesignSettings.getGbsettingsSectionsDesignOrderItemTextfont(pSectionId, DesignType.COMMERCE_PROFILE);
		mItemTitleFont = DesignSettings.getGbsettingsSectionsDesignOrderItemTitlefont(pSectionId, DesignType.COMMERCE_PROFILE);
		mNoOrderTitleFont = DesignSettings.getGbsettingsSectionsDesignOrderNoordertitlefont(pSectionId, DesignType.COMMERCE_PROFILE);
		mPageTitleFont = DesignSettings.getGbsettingsSectionsDesignOrderPagetitlefont(pSectionId, DesignType.COMMERCE_PROFILE);
		mPriceFont = DesignSettings.getGbsettingsSectionsDesignOrderPricefont(pSectionId, DesignType.COMMERCE_PROFILE);
		mSubtitleFont = DesignSettings.getGbsettingsSectionsDesignOrderSubtitlefont(pSectionId, DesignType.COMMERCE_PROFILE);
		mTextFont = DesignSettings.getGbsettingsSectionsDesignOrderTextfont(pSectionId, DesignType.COMMERCE_PROFILE);
		mTitleFont = DesignSettings.getGbsettingsSectionsDesignOrderTitlefont(pSectionId, DesignType.COMMERCE_PROFILE);

		mInvoiceButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderInvoicebutton(pSectionId, DesignType.COMMERCE_PROFILE);
		mTrackingButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderTrackingbutton(pSectionId, DesignType.COMMERCE_PROFILE);
		mBuyAgainButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderBuyagainbutton(pSectionId, DesignType.COMMERCE_PROFILE);
		mInstructionsButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderInstructionsbutton(pSectionId, DesignType.COMMERCE_PROFILE);
		// Only a flag is stored here. The buy-again button style above is read whether this is
		// true or false, so whoever shows that button has to check the flag.
		mBuyAgainButtonEnabled = DesignSettings.getGbsettingsSectionsDesignOrderBuyagainbuttonenabled(pSectionId, DesignType.COMMERCE_PROFILE);
		
		mIconColor = DesignSettings.getGbsettingsSectionsDesignOrderIconcolor(pSectionId, DesignType.COMMERCE_PROFILE);
		mListBackgroundColor = DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundcolor(pSectionId, DesignType.COMMERCE_PROFILE);
		mListBackgroundOpacity = DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundopacity(pSectionId, DesignType.COMMERCE_PROFILE);
		
		// mNoOrderIcon receives an int from the no-order icon color getter, the same kind of value
		// as mIconColor.
		mNoOrderIcon = DesignSettings.getGbsettingsSectionsDesignOrderNoordericoncolor(pSectionId, DesignType.COMMERCE_PROFILE);
		// These inherited fields now take the order section's values: the separator color becomes
		// the divider color and the order shape becomes the thumb shape.
		mDividerColor = DesignSettings.getGbsettingsSectionsDesignOrderSeparatorcolor(pSectionId, DesignType.COMMERCE_PROFILE);
		mThumbShape = DesignSettings.getGbsettingsSectionsDesignOrderShape(pSectionId, DesignType.COMMERCE_PROFILE);
		// The thumb format does not follow pSectionId. It uses the section id that Settings maps
		// to the COMMERCE_BAG module, read with DesignType.COMMERCE_BAG, so order thumbnails take
		// the bag screen's format.
		mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG), DesignType.COMMERCE_BAG);
		// Set to null after the base call, so cells built from these parameters get no default
		// bitmap from them.
		mDefaultBitmap = null;
		
		// Returning this lets the call be chained onto the constructor.
		return this;
	}
}
