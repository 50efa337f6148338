/*
 * Base fragment that renders a policy text as HTML in a PluginWebView inside a scroll view.
 * Subclasses set their layout in onCreate, then supply a title and body through setTitle and
 * setTextContent and call refreshData. That call fills the raw policy_html template with margins,
 * paddings, fonts and colors from the section's COMMERCE_TOS design settings and loads it with a
 * top padding that clears the navbar. Bottom system insets become the scroll view's bottom
 * padding.
 */
package com.obvizo.v2.commerce.core.policy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.html.utils.PluginParams;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.util.regex.Pattern;

public abstract class CommercePolicyBaseFragment extends SimpleNavbarFragment {

	private String mTitle;
	/**
	 * Raw policy body; sanitizeHtml rewrites it in place, so it must be non-null when refreshData
	 * runs.
	 */
	protected String mTextContent;
	private int mLayout;

	/**
	 * Margins and paddings go into the template as CSS pixels without scaling; mMarginTop is also
	 * multiplied by density to offset the page below the navbar.
	 */
	protected int mPaddingLeft = 8;
	protected int mPaddingRight = 8;
	private int mPaddingTop = 10;
	private int mPaddingBottom = 10;
	protected int mMarginLeft = 0;
	protected int mMarginRight = 0;
	protected int mMarginTop = 0;
	protected int mMarginBottom = 0;

	private String mTitleAlign = "left";

	private boolean mIsRtl;

	private PluginWebView mWebView;
	private ObservableScrollView mScrollView;

	private float screenDensity;

	private String htmlContent;

	/**
	 * Remembers a removeRightButtons request made before the navbar exists, so onCreateView can
	 * apply it.
	 */
	protected boolean removeRightButtons;

	@Override
	protected boolean isNavbarCollapsed() { return true; }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		screenDensity = getResources().getDisplayMetrics().density;
		// Any density under 1, such as 0.75, truncates to 0 and is replaced by 1, so loadWV never
		// divides by zero.
		screenDensity = (int) screenDensity == 0 ? 1 : screenDensity;

		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		// mLayout must already be set, which the subclasses do in onCreate, and the inflated
		// layout must provide scroll_view and webview.
		inflater.inflate(mLayout, getContentView(), true);

		mScrollView = v.findViewById(R.id.scroll_view);
		// Lets content draw into the bottom inset padding set in onScreenStateChanged instead of
		// being clipped above it.
		mScrollView.setClipToPadding(false);

		final int viewBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);
		mScrollView.setBackgroundColor(viewBackgroundColor);

		mWebView = v.findViewById(R.id.webview);

		// Almost transparent background (alpha 1)
		mWebView.setBackgroundColor(0x01000000);

		final PluginParams pluginParam = new PluginParams();
		pluginParam.setAllMethodsAccess(true);
		mWebView.init(new PluginWebView.PluginSettings(mSectionId, mSubsectionIndex, pluginParam));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAllowContentAccess(true);

		mWebView.setWebViewClient(new CustomWebViewClient() {
			@Override
			protected String[] getJavascriptInterfaceNames() {
				return new String[]{PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME()};
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mWebView.onPageFinish();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Non-empty URLs go to the web view's own interpreter, whose result decides
				// whether the load is overridden; a null or empty URL returns true and is not
				// loaded.
				if (url != null && url.length() > 0)
					return mWebView.interpretUrl(url);
				return true;
			}
		});

		// Applies a removeRightButtons call that arrived before the navbar was created.
		if (removeRightButtons)
			mNavbar.removeRightButtons();

		return v;
	}

	@Override
	protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
		// Only the bottom padding of the scroll view changes, keeping the end of the page clear of
		// the system insets.
		final int insetsBottom = InsetsManager.INSTANCE.getInsetValue(mSectionId, true, true, false, true);
		mScrollView.setPadding(0, 0, 0, insetsBottom);
	}

	/**
	 * Needs the view created, since it uses mNavbar and mWebView. The offset passed is in physical
	 * pixels: a 168px navbar with mMarginTop 0 gives 168, which loadWV turns into 56 CSS px at
	 * density 3.
	 */
	protected void refreshData() {
		htmlContent = formatHtml();
		loadWV(mNavbar.getNavBarHeight() + (int) (mMarginTop * screenDensity));

		new NavbarScrollHelper.Builder(mNavbar)
				.setWebview(mWebView)
				.setAnimThreshold(getTemplateNavbarAnimationThreshold())
				.build();
	}

	public void removeRightButtons() {
		removeRightButtons = true;
		if (mNavbar != null)
			mNavbar.removeRightButtons();
	}

	protected void sanitizeHtml() {
		// The regex matches the literal escape sequences, a backslash then r and a backslash then
		// n, not real line breaks, and turns each such pair into <br>.
		mTextContent = mTextContent.replaceAll("\\\\r\\\\n", "<br>");
		mTextContent = mTextContent.replace("\\'", "'");
	}

	protected void setLayout(final int layout) {
		mLayout = layout;
	}

	protected void setTextContent(final String textContent) {
		mTextContent = textContent;
	}

	protected void setTitle(final String title) {
		mTitle = title;
	}

	private String formatHtml() {
		sanitizeHtml();
		// The title paragraph is added only when Utils.isStringValid accepts mTitle; the body is
		// always wrapped in the content div.
		String text = Utils.isStringValid(mTitle) ? "<p class=\"title\">" + mTitle + "</p>" : "";

		text += "<div class=\"content\">" + mTextContent + "</div>";
		final String fontFace;
		final String titleFont;
		final String textFont;

		final GBSettingsFont fontTitle;
		final GBSettingsFont fontText;

		String html;


		// Each bracketed placeholder in the template is replaced by its value; Pattern.quote keeps
		// the brackets literal for replaceAll, and numbers get a px suffix, so mPaddingLeft 8
		// becomes 8px.
		html = DataManager.instance().getStringFromResources(R.raw.policy_html);

		// Viewport
		html = html.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

		// Margins
		html = html.replaceAll(
				Pattern.quote("[MARGINLEFT]"),
				mMarginLeft + "px");
		html = html.replaceAll(
				Pattern.quote("[MARGINRIGHT]"),
				mMarginRight + "px");
		html = html.replaceAll(
				Pattern.quote("[MARGINTOP]"),
				mMarginTop + "px");
		html = html.replaceAll(
				Pattern.quote("[MARGINBOTTOM]"),
				mMarginBottom + "px");

		// Paddings
		html = html.replaceAll(
				Pattern.quote("[PADDINGLEFT]"),
				mPaddingLeft + "px");
		html = html.replaceAll(
				Pattern.quote("[PADDINGRIGHT]"),
				mPaddingRight + "px");
		html = html.replaceAll(
				Pattern.quote("[PADDINGTOP]"),
				mPaddingTop + "px");
		html = html.replaceAll(
				Pattern.quote("[PADDINGBOTTOM]"),
				mPaddingBottom + "px");

		// Titles font
		fontTitle = DesignSettings.getGbsettingsSectionsDesignTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);
		titleFont = fontTitle.getFontType();
		// The title follows the design alignment, mirrored for right-to-left sections, while body
		// text is aligned right for RTL and left otherwise.
		mTitleAlign = treatTitleAlignment();
		final String titleFontCss = Utils.fontCss(titleFont, fontTitle.getSize(), fontTitle.getColor(), mTitleAlign);
		final String titleFontFaceCss = Utils.fontFaceCss(titleFont, DataManager.instance().getItemsAbsoluteUrl(fontTitle.getUrlFont()));

		// Text Font
		fontText = DesignSettings.getGbsettingsSectionsDesignTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);

		textFont = fontText.getFontType();
		final int textColor = fontText.getColor();
		final int textFontSize = fontText.getSize();
		final String textFontCss = Utils.fontCss(textFont, textFontSize, textColor, mIsRtl ? "right" : "left");
		final String textFontFaceCss = Utils.fontFaceCss(textFont, DataManager.instance().getItemsAbsoluteUrl(fontText.getUrlFont()));

		// Both @font-face blocks share the single [FONT-FACE] slot, title first.
		fontFace = String.format("%s\n%s\n", titleFontFaceCss, textFontFaceCss);

		html = html.replace("[FONT-FACE]", fontFace);
		html = html.replaceAll(
				Pattern.quote("[TITLEFONT]"),
				titleFontCss);
		html = html.replaceAll(
				Pattern.quote("[TEXTFONT]"),
				textFontCss);
		html = html.replaceAll(
				Pattern.quote("[FONTSIZE]"),
				textFontSize + "px");

		int linkColor = DesignSettings.getGbsettingsSectionsDesignLinkcolor(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);
		// A link color of 0 falls back to the text font color.
		linkColor = linkColor == 0 ? fontText.getColor() : linkColor;
		html = html.replaceAll(
				Pattern.quote("[LINKCOLOR]"),
				UiUtils.colorForCss(linkColor));

		final int bgColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);
		html = html.replaceAll(
				Pattern.quote("[BACKGROUNDCOLOR]"),
				UiUtils.colorForCss(bgColor));

		// Content is inserted last, so bracketed text inside the policy itself is never taken for
		// a template placeholder.
		html = html.replace("[CONTENT]", text);

		return html;
	}

	private void loadWV(int marginTop) {
		screenDensity = screenDensity == 0 ? 1 : screenDensity;
		// Rewrites only the first padding-top:Npx in the finished page, converting physical pixels
		// to CSS pixels: 168 at density 3 becomes padding-top:56px; a page without such a rule is
		// left unchanged.
		htmlContent = htmlContent.replaceFirst("padding-top:\\d+px",
				"padding-top:" + (int) (marginTop / screenDensity) + "px");
		// Relative links and resources in the policy resolve against the app base URL.
		mWebView.loadDataWithBaseURL(GBLinksManager.getAppBaseURL(), htmlContent, "text/html", "UTF-8", null);
	}

	/**
	 * Left-to-right sections keep the configured value; for RTL, left and right swap and any other
	 * value becomes center.
	 */
	private String treatTitleAlignment() {
		final String titleAlign = DesignSettings.getGbsettingsSectionsDesignTitlealign(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);
		if (!mIsRtl)
			return titleAlign;
		else if (titleAlign.equals("left"))
			return "right";
		else if (titleAlign.equals("right"))
			return "left";
		return "center";
	}
}
