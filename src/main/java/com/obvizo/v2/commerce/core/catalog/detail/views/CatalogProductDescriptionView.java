/*
 * Renders a product's description and optional PDF attachment on the product details screen.
 * initUI wraps the product's description HTML in the section's top and bottom templates and
 * decides visibility and PDF padding. When the HTML is non-empty, initUI calls initializeWebView
 * and then loadHTML, which runs formatHtml. formatHtml fills a raw HTML template's placeholders
 * with CSS taken from the section's design settings. Taps on links inside the page go first to the
 * internal link manager, then to YouTube handling, and finally to the web view's own URL
 * interpretation. Image taps reach a JavaScript bridge that opens a photo gallery activity.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogDetailClassicFragment;
import com.obvizo.v2.core.common.activities.OpenPhotoGalleryActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.CustomWebChromeClient;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.HTML5VideoInterface;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBPhotoGalleryContent;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper;
import com.obvizo.v2.core.html.utils.PluginParams;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CatalogProductDescriptionView extends RelativeLayout {

    private static final String TAG = CatalogProductDescriptionView.class.getSimpleName();

    private String mSectionId;

    public PluginWebView mWebView;
    public ViewGroup mPDFContainer;
    public GBTextView mPDFTitle;

    private static final int LAYOUT_ID = R.layout.catalog_product_description_html;

    /**
     * Adds the section's description background color to the common cell parameters;
     * generateParameters returns this so it can be chained after the constructor.
     */
    public static class UIParams extends CommonListCellBaseUIParameters {
        public int backgroundColor;

        @Override
        public UIParams generateParameters(String sectionId) {
            super.generateParameters(sectionId);
            this.backgroundColor = DesignSettings.getGbsettingsSectionsDesignInfosBackgroundColor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            return this;
        }
    }

    public CatalogProductDescriptionView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    /**
     * Builds the final page by replacing placeholders in the raw product_html template one by one,
     * inserting the product HTML last.
     */
    private String formatHtml(String html, String sectionId, UIParams uiParams){
        boolean isRTL = Settings.getGbsettingsIsrtl();
        int borderWidth = UiUtils.convertDpToPixel(1.0f);
        // Adds a width cap to every img tag so images scale down to the page width.
        html = html.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        html = Utils.encapsulateIframes(html);
        String output = DataManager.instance().getStringFromResources(R.raw.product_html);

        String designCss = DesignSettings.getGbsettingsSectionsDesignCustomcss(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

        // String.replace acts on every "</style>", so the custom CSS becomes an extra style block
        // after each closing tag in the template.
        if (designCss != null)
            output = output.replace("</style>", "</style><style type=\"text/css\">"+ designCss +"</style>");

        // This replace also reaches the "</style>" added just above, when custom CSS is present.
        if (Settings.getGbsettingsSectionDetailHidephotos(sectionId))
            output = output.replace("</style>", "\nimg {\ndisplay:none\n}\n</style>");

        output = output.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1",
                "device-width"
        ));

        // Pattern.quote is required because square brackets are regex syntax. Unquoted,
        // "[MARGINLEFT]" would be a character class that replaces single letters rather than the
        // placeholder.
        output = output.replaceAll(Pattern.quote("[MARGINLEFT]"), 0 + "px");
        output = output.replaceAll(Pattern.quote("[MARGINRIGHT]"), 0 + "px");
        output = output.replaceAll(Pattern.quote("[MARGINTOP]"), 0 + "px");
        output = output.replaceAll(Pattern.quote("[MARGINBOTTOM]"), 0 + "px");

        output = output.replaceAll(Pattern.quote("[PADDINGLEFT]"), 0 + "px");
        output = output.replaceAll(Pattern.quote("[PADDINGRIGHT]"), 0 + "px");
        output = output.replaceAll(Pattern.quote("[PADDINGTOP]"), 0 + "px");
        output = output.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), 0 + "px");

        // The shape's corner radius comes back in pixels and is converted to dp before being
        // written as CSS px. With the device-width viewport, CSS pixels correspond to dp.
        int radius = (int)UiUtils.convertPixelsToDp(GBUiUtils.INSTANCE.getRadiusForShape(getContext(), GBUISettingsHelper.INSTANCE.buildGBUIShape(uiParams.mBackgroundShape)));
        output = output.replaceAll(Pattern.quote("[RADIUSIMAGE]"), radius + "px");

        GBSettingsFont linkFont = DesignSettings.getGbsettingsSectionsDesignLinkfont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        GBSettingsFont textFont = DesignSettings.getGbsettingsSectionsDesignTextfont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

        String fontFamily = Utils.fontFaceCss(textFont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(textFont.getUrlFont()));
        // In RTL apps the text is always right-aligned, overriding the section's text alignment.
        String css = Utils.fontCss(textFont, isRTL ? "right" : DesignSettings.getGbsettingsSectionsDesignTextalign(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS));

        output = output.replace("[FONT-FACE]", String.format("%s\n", fontFamily));
        output = output.replaceAll(Pattern.quote("[TEXTFONT]"), css);
        int linkColor = linkFont.getColor();
        // A link color of 0 is treated as unset and falls back to the subtitle font's color.
        if (linkColor == 0)
            linkColor = DesignSettings.getGbsettingsSectionsDesignSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS).getColor();
        output = output.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));
        output = output.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(uiParams.backgroundColor));
        output = output.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(DesignSettings.getGbsettingsSectionsDesignBordercolor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)));
        output = output.replaceAll(Pattern.quote("[BORDER_WIDTH]"), borderWidth+"px");

        // Blockquote styling is chosen by direction, and the body text font CSS is appended so
        // that quotes use the same font.
        String blockQuoteStyleFormat = isRTL ? Utils.getRTLBlockquoteFormat() : Utils.getLTRBlockquoteFormat();
        blockQuoteStyleFormat += "\n" + css;
        output = output.replace("[BLOCKQUOTE]", blockQuoteStyleFormat);

        // The dir attribute is added only if the template contains this exact body and div
        // sequence, newline included.
        if(isRTL)
            output = output.replace("<body>\n<div class=\"main\">", "<body>\n<div class=\"main\" dir=\"rtl\">");

        // Inserting the content last means placeholder-like text inside the product HTML is never
        // substituted.
        return output.replace("[CONTENT]", html);
    }

    private void initializeLayout(){
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
        mWebView = findViewById(R.id.webview);
        mPDFContainer = findViewById(R.id.pdf_container);
        mPDFTitle = mPDFContainer.findViewById(R.id.tv_title);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView(final Activity activity, final Fragment fragment, GBProduct dataSource, final UIParams uiParams){

        PluginParams params = new PluginParams();
        params.setAllMethodsAccess(true);
        // A null section id is passed as an empty string.
        mWebView.init(new PluginWebView.PluginSettings(mSectionId == null ? "" : mSectionId, -1, params));

        mWebView.setGbHref(dataSource.getShareUrl(mSectionId));
        // Page parameters are taken from the launching intent when its product extra carries a
        // link scheme with non-empty full params. The extra must be a ProductDetailsDataExtra, or
        // the cast throws.
        if(activity.getIntent().getExtras() != null) {
            CatalogProductDetailActivity.ProductDetailsDataExtra productDetailsDataExtra =
                    (CatalogProductDetailActivity.ProductDetailsDataExtra) activity.getIntent().getExtras().get("EXTRA_PRODUCT_DETAILS_DATA_KEY");
            if (productDetailsDataExtra != null) {
                if(productDetailsDataExtra.getGbLinkScheme() != null && !productDetailsDataExtra.getGbLinkScheme().getqFullparams().isEmpty()){
                    mWebView.setPageParams(productDetailsDataExtra.getGbLinkScheme().getqFullparams());
                }
            }
        }

        mWebView.setWebChromeClient(new CustomWebChromeClient());

        mWebView.setWebViewClient(new CustomWebViewClient() {


            @Override
            protected String[] getJavascriptInterfaceNames() {
                // Declares the bridge names the page may use; "image" and "VideoHTML5" match the
                // interfaces registered further down.
                return new String[] {
                        PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(),
                        "image",
                        "VideoHTML5"
                };
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Iframes are adjusted first, then the plugin web view is told the page finished
                // with the hosting fragment.
                Utils.handleDetailIframes(mWebView, mSectionId);

                mWebView.onPageFinish(fragment);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the URL itself, so empty URLs and
                // URLs that throw are swallowed. Internal links are handled by the links manager;
                // a YouTube URL is opened through a view intent; anything else is decided by
                // interpretUrl.
                if (url != null && url.length() > 0) {
                    try {

                        GBLinkContextBundle bundle = GBLinkContextBundle.createWebviewContext(getContext(), url, uiParams.mSectionId);

                        boolean validLink = GBLinksManager.instance().processInternalLink(url, bundle);

                        if (!validLink) {
                            String youtubeId = Utils.getYoutubeIdFromUrl(url);
                            if (youtubeId == null) {
                                return mWebView.interpretUrl(url);
                            } else {
                                startYoutubeStandAlonePlayer(youtubeId, url);
                            }
                        }

                    } catch (Exception e) {
                        GBLog.e(TAG, e.getMessage(), e);
                    }
                    return true;
                } else {
                    return true;
                }

            }
        });

        // A background color of 0 makes the web view transparent, so this layout's own background
        // shows through.
        if (uiParams.backgroundColor == 0)
            mWebView.setBackgroundColor(0x00000000);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.addJavascriptInterface(new HTML5VideoInterface(activity, mSectionId), "VideoHTML5");
        mWebView.addJavascriptInterface(new OpenPhotoJavascriptInterface(activity, dataSource.getDescriptionListImages(), uiParams.mSectionId), "image");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Mixed content mode can only be set from API 21 onward.
        if (Utils.hasLollipop_API21()) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void startYoutubeStandAlonePlayer(String videoId, String url) {
        IntentUtils.doActionView(getContext(), url);
    }

    /**
     * The HTML is top template + description + bottom template. The view shows when there is a PDF
     * or visible text left after stripping tags. For example, no PDF and a description of
     * "<p></p>" with empty templates hides the whole view.
     */
    public void initUI(Activity activity, Fragment fragment, String sectionId, final GBProduct dataSource) {
        mSectionId = sectionId;
        String topDescription = dataSource.replaceTagsInString(DesignSettings.getGbsettingsSectionsDesignDescriptionTopTemplate(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS));
        String bottomDescription = dataSource.replaceTagsInString(DesignSettings.getGbsettingsSectionsDesignDescriptionBottomTemplate(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS));
        String html = topDescription + dataSource.getDescriptionHtml()+ bottomDescription;

        boolean hasAnyContent = (Utils.isStringValid(dataSource.pdf) || Utils.isStringValid(Utils.stripHTMLTags(html)));

        int mDefaultPadding = getResources().getDimensionPixelOffset(R.dimen.commerce_details_padding);

        UIParams uiParams = new UIParams().generateParameters(sectionId);

        setBackgroundColor(uiParams.backgroundColor);

        // The PDF row uses the link font and the PDF name, or a localized label when the name is
        // not valid. Tapping it opens the PDF URL in the internal browser, which requires the
        // context to be an Activity.
        if(Utils.isStringNonNull(dataSource.pdf)){
            GBSettingsFont linkfont = DesignSettings.getGbsettingsSectionsDesignLinkfont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            mPDFContainer.setVisibility(VISIBLE);
            mPDFTitle.setGBSettingsFont(linkfont);
            mPDFTitle.setText(Utils.isStringValid(dataSource.pdf_name) ? dataSource.pdf_name : Languages.getCommerceProductSeeAttachment());

            mPDFContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openInternalBrowser(sectionId, dataSource.pdf, new WeakReference<>((Activity) getContext()));
                }
            });

            mPDFContainer.setPadding(
                    mPDFContainer.getPaddingLeft(),
                    mPDFContainer.getPaddingTop(),
                    mPDFContainer.getPaddingRight(),
                    mDefaultPadding);

        }else
            mPDFContainer.setVisibility(GONE);

        if(hasAnyContent) {
            setVisibility(VISIBLE);
            // The web view is set up and loaded only when there is HTML. Otherwise only the PDF
            // row shows, and it gets default padding above and below.
            if(Utils.isStringValid(html)) {
                initializeWebView(activity, fragment, dataSource, uiParams);
                loadHTML(html, sectionId, uiParams);
            }else{
                setVisibility(VISIBLE);
                mPDFContainer.setPadding(
                        mPDFContainer.getPaddingLeft(),
                        mDefaultPadding,
                        mPDFContainer.getPaddingRight(),
                        mDefaultPadding);
            }
        }else
            setVisibility(GONE);
    }

    public void loadHTML(String html, String sectionId, UIParams uiParams){
        html = formatHtml(html, sectionId, uiParams);

        // Loading with the app base URL lets relative links and resources in the description
        // resolve against it.
        mWebView.loadDataWithBaseURL(GBLinksManager.getAppBaseURL(), html, "text/html", "UTF-8", null);
    }

    /**
     * JavaScript bridge named "image" that turns an image tap in the page into a full-screen
     * gallery opened on the tapped image.
     */
    private class OpenPhotoJavascriptInterface {
        private final Activity mActivity;
        private final ArrayList listImages;
        private final String sectionId;

        public OpenPhotoJavascriptInterface(Activity context, List listImages, String sectionId) {
            mActivity = context;
            this.listImages = new ArrayList();
            // The list is cast to strings; each image URL fills both fields of its gallery item.
            for (String image : (List<String>) listImages)
                this.listImages.add(new GBPhotoGalleryContent(image, image));
            this.sectionId = sectionId;
        }

        /**
         * JavaScript bridge calls arrive off the main thread, so starting the activity is posted
         * to the UI thread.
         */
        @android.webkit.JavascriptInterface
        public void onImageClick(final String image) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int clickedIndex = 0;
                    for (int i = 0; i < listImages.size(); i++) {
                        GBPhotoGalleryContent photoGalleryContent = (GBPhotoGalleryContent) listImages.get(i);
                        // Compares each gallery item against the tapped string; when none is
                        // equal, the index stays 0 and the gallery opens on the first image.
                        if (photoGalleryContent.equals(image)) {
                            clickedIndex = i;
                            break;
                        }
                    }
                    double screenHeight = UiUtils.getScreenHeight(mActivity);
                    // Both offsets are half the screen height, e.g. 960.0 on a 1920-pixel-high
                    // screen, so the gallery animation starts from the screen's middle.
                    double imageTop = screenHeight * 0.5; //Center screen;
                    mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class)
                            .putExtra("clickedIndex", clickedIndex)
                            .putExtra("sectionID", sectionId)
                            .putParcelableArrayListExtra("itemList", listImages)
                            .putExtra("offsetTop", imageTop)
                            .putExtra("fragClass", CatalogDetailClassicFragment.class.getSimpleName())
                            .putExtra("webViewTop", imageTop));
                }
            });

        }

    }
}
