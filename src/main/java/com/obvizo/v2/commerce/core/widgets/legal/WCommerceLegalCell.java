/*
 * A row view for one legal link: a title text and a separator line, inflated into the base cell's
 * mContent, plus the style parameters that configure it. Each constructor calls its super
 * constructor and then inflates the same layout. findViews resolves both child views by id, and
 * initUI uses them, so the lookup has to happen before any initUI call. WCommerceLegalUIParameters
 * fills its fields from WidgetsSettings for one widget id, and initUI reads its font and separator
 * colour from them.
 */
package com.obvizo.v2.commerce.core.widgets.legal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.GBMargin;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

public class WCommerceLegalCell extends WidgetCommonCell  {

	/**
	 * One layout is shared by all three constructors.
	 */
	private static final int LAYOUT_ID = R.layout.widget_legal_cell_layout;
	private GBTextView mTextView;
	private View mSeparator;

	//region [ Constructors ]
	public WCommerceLegalCell(final Context context) {
		super(context);
		// With attachToRoot set to true, the inflated views become children of mContent rather
		// than being returned detached.
		LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
	}

	public WCommerceLegalCell(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
	}

	public WCommerceLegalCell(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
	}
	//endregion   [ Constructors ]

	@Override
	protected void findViews() {
		// The cast requires the link_title view in the layout to be a GBTextView.
		mTextView = (GBTextView) findViewById(R.id.link_title);
		mSeparator = findViewById(R.id.link_separator);
	}


	public View getSeparator() {
		return mSeparator;
	}

	public GBTextView getTextView() {
		return mTextView;
	}

	@Override
	public void initUI(final WidgetCommonBaseUIParameters pUiParams) {
		// The base styling is applied first, then the title font and separator colour specific to
		// this cell.
		super.initUI(pUiParams);
		// Throws ClassCastException unless the parameters come from
		// WCommerceLegalUIParameters.generateWidgetParameters.
		final WCommerceLegalUIParameters uiParams = (WCommerceLegalCell.WCommerceLegalUIParameters)pUiParams;
		mTextView.setGBSettingsFont(uiParams.mTitleFont);
		mSeparator.setBackgroundColor(uiParams.mSeparatorColor);
	}

	public static class WCommerceLegalUIParameters extends WidgetCommonBaseUIParameters {

		/**
		 * Both fields are public and are set only by generateWidgetParameters; initUI reads them.
		 */
		public GBSettingsFont mTitleFont;
		public int mSeparatorColor ;

		@Override
		public WCommerceLegalUIParameters generateWidgetParameters(final String pGbJsonSettings, final String widgetId) {
			// The base fields are filled first; the lines below then overwrite the border colour,
			// background and margins with this widget's own settings.
			super.generateWidgetParameters(pGbJsonSettings, widgetId);
			mTitleFont = WidgetsSettings.getGbsettingsWidgetsSubtitlefont(widgetId);
			mBorderColor = WidgetsSettings.getGbsettingsWidgetsBordercolor(widgetId);
			mSeparatorColor = WidgetsSettings.getGbsettingsWidgetsSeparatorcolor(widgetId);
			// The background colour is merged with the widget's separate opacity setting through
			// UiUtils.addOpacity.
			mWidgetBackgroundColor = UiUtils.addOpacity(WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(widgetId), WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId));
			final GBMargin gbsettingsWidgetsMargin = WidgetsSettings.getGbsettingsWidgetsMargin(widgetId, true);
			mMarginBottom = gbsettingsWidgetsMargin.getMarginBottom();
			mMarginLeft = gbsettingsWidgetsMargin.getMarginLeft();
			mMarginTop = gbsettingsWidgetsMargin.getMarginTop();
			mMarginRight = gbsettingsWidgetsMargin.getMarginRight();
			// Returns this so the call can be chained onto the constructor, as getUIParameters
			// does.
			return this;
		}
	}
}
