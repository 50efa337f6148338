/*
 * Shows a product's media as a horizontally paged slideshow with indicator dots, sized from the
 * first image's dimensions and kept in sync with a ProductDetailsViewModel. initUI must run first
 * because it builds the adapter and design parameters; refreshSlideShowContent then reads the
 * product and selected media, fixes the view height through an asynchronous image-size request,
 * fills the adapter once, scrolls to the selected media and posts page changes back to the view
 * model. The thumbFormat field is set during height calculation and read by every cell when it
 * builds slide URLs. Tapping a slide opens PhotoSlideshowActivity with all slide URLs and the
 * tapped cell's screen position.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.activities.PhotoSlideshowActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.PagerBaseIndicatorDots;
import com.obvizo.v2.core.common.views.RecyclerPagerIndicatorDots;
import com.obvizo.v2.core.data.commerce.models.GBMedia;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductSlideshowView extends RelativeLayout {

    /**
     * layout of the cell
     */
    private static int LAYOUT_ID  = R.layout.photo_slideshow_layout;

    /**
     * Starting format for slide URLs; it is overwritten by the result of
     * getThumbnailFormatFromImageSize once the first image's size is known.
     */
    private static final SettingsConstants.ThumbFormat THUMBNAIL_FORMAT = SettingsConstants.ThumbFormat.PORTRAIT;

    /**
     * Media read from the view model on each refresh; used to pick the initial page.
     */
    private GBMedia selectedMedia;

    public RecyclerPagerIndicatorDots mPagerIndicatorDots;
    public GBRecyclerView mRecyclerView;
    private ProductSlideshowAdapter mPagerAdapter;
    /**
     * Guards calculateSlideshowHeight so the size request and height change happen once; it is set
     * only on a successful size response.
     */
    private boolean isSlideshowHeightDefined;
    /**
     * Guards updateSlideshowItems so the adapter is filled only once, however many refreshes
     * arrive.
     */
    private boolean isInitialized;
    /**
     * Upper bound in pixels for the slideshow height, computed in initUI.
     */
    private int maxHeight;
    /**
     * Shared with the item indicators, which read it every time they build a media URL.
     */
    private SettingsConstants.ThumbFormat thumbFormat = THUMBNAIL_FORMAT;

    /**
     * Constructor for use programmatically
     */
    public CatalogProductSlideshowView(Context context) {
        super(context);
        initializeLayout();
    }

    /**
     * Constructor for use with a layout xml inflation
     */
    public CatalogProductSlideshowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    /**
     * Constructor for use with a layout xml inflation
     */
    public CatalogProductSlideshowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    /**
     * Inflate the layout cell
     */
    private void initializeLayout() {
        // Both flags are reset because the layout is inflated afresh, leaving no height and no
        // adapter data yet.
        isInitialized = false;
        isSlideshowHeightDefined = false;
        inflate(getContext(), LAYOUT_ID, this);
        mRecyclerView = (GBRecyclerView) this.findViewById(R.id.cell_recyclerview);
        mPagerIndicatorDots = (RecyclerPagerIndicatorDots) this.findViewById(R.id.layoutPagerIndicatorDotsContainer);
    }

    /**
     * Init the cell design by retrieving adv design parameters from settings if necessary
     * @param sectionId
     */
    public void initUI(String sectionId) {

        // The cap is the smaller of twice the screen width and 75% of the usable screen height.
        // Example: width 1080 gives 2160; a usable height of 1800 gives 1350, so maxHeight becomes
        // 1350.
        maxHeight = UiUtils.getScreenWidth(getContext()) * 2;
        int maxHeightForOneThirdOfScreen = (int) (UiUtils.getScreenDimensionsMinusStatusBarHeight(getContext(), true, false, sectionId) * .75f);
        if(maxHeight > maxHeightForOneThirdOfScreen) {
            maxHeight = maxHeightForOneThirdOfScreen;
        }

        // Reads the colours for this section once; the adapter only receives the section id.
        final SlideshowUIParams params = new SlideshowUIParams().generateParameters(sectionId);
        mPagerAdapter = new ProductSlideshowAdapter(getContext(), params.mSectionId);
        mRecyclerView.setGBAdapter(mPagerAdapter);
        // Makes horizontal swipes snap one slide at a time, matching the screen-wide cells.
        mRecyclerView.setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT);
        // The dots follow the recycler's scroll position, which is what
        // getCurrentDotSelectionPosition later reports.
        mPagerIndicatorDots.setRecyclerView(mRecyclerView, params.pagerOnColor);
        mPagerIndicatorDots.setBackgroundColor(params.pagerBackgroundColor, params.pagerBackgroundOpacity);

        mRecyclerView.setBackgroundColor(params.backgroundColor);
    }

    /**
     * Allow the slideshow to redraw its content
     */
    public void refreshSlideShowContent(final ProductDetailsViewModel productDetailsViewModel) {
        // Reads LiveData values synchronously; if the product is not loaded yet (null), the call
        // does nothing and must be repeated later.
        selectedMedia = productDetailsViewModel.getSelectedMedia().getValue();
        final GBProduct gbProduct = productDetailsViewModel.getProductDetailsLiveData().getValue();

        if (gbProduct != null) {
            final List listMedia = gbProduct.slides;
            if (listMedia != null && !listMedia.isEmpty()) {
                // Items are added only after the height is known, so the first layout uses the
                // final height and thumbFormat.
                calculateSlideshowHeight(listMedia, new OnSlideshowHeightDefined() {
                    @Override
                    public void onSlideshowHeightDefined() {
                        // No-op on later refreshes because isInitialized is already true.
                        updateSlideshowItems(gbProduct.slides);
                        if (selectedMedia != null) {
                            for (int i = 0 ; i < listMedia.size() ; i++) {
                                // Matches by id, ignoring case, and scrolls to the first match;
                                // with no match the pager stays where it is.
                                if (selectedMedia.id.equalsIgnoreCase(((GBMedia) listMedia.get(i)).id)) {
                                    selectedSlideshowIndex(i);
                                    break;
                                }
                            }
                        }
                        // A fresh listener replaces the previous one on each refresh, capturing
                        // the current listMedia and view model.
                        mPagerIndicatorDots.setOnPageChanged(new PagerBaseIndicatorDots.OnPageChanged() {
                            @Override
                            public void onPageChanged(int position) {
                                if (productDetailsViewModel.getSelectedMedia() != null) {
                                    // The bounds check ignores positions beyond the media list.
                                    if (listMedia != null && listMedia.size() > position) {
                                        // postValue delivers on the main thread later, so
                                        // observers of the selected media see the change
                                        // asynchronously.
                                        productDetailsViewModel.getSelectedMedia().postValue((GBMedia)listMedia.get(position));
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                // A product without slides hides the whole view; it is not made visible again
                // here.
                this.setVisibility(View.GONE);
            }
        }
    }

    public void selectedSlideshowIndex(int index) {
        // Comparing with the dot position avoids a redundant scroll when the wanted page is
        // already shown.
        int currentPagerPosition = mPagerIndicatorDots.getCurrentDotSelectionPosition();
        if (index != currentPagerPosition) {
            mRecyclerView.scrollToPosition(index);
            mPagerIndicatorDots.selectOnDotPageSelected(index);
        }
    }

    public void updateSlideshowItems(List listSlide) {
        // Needs initUI to have created the adapter; before that, or after the first fill, the list
        // is ignored.
        if (!isInitialized && mPagerAdapter != null) {
            mPagerAdapter.addListData(listSlide, true);
            isInitialized = true;
        }
    }

    /**
     * The callback fires exactly once per call: immediately when the height is already set or the
     * list is empty, otherwise when the size request succeeds or fails.
     */
    private void calculateSlideshowHeight(final List listMedia, final OnSlideshowHeightDefined onSlideshowHeightDefined) {
        if (!isSlideshowHeightDefined && listMedia != null && !listMedia.isEmpty()) {
            GBMedia media = (GBMedia) listMedia.get(0);
            // The first slide alone decides the height, using the original-ratio URL at original
            // size.
            final String imageUrl = media.getMediaUrl(SettingsConstants.ThumbFormat.ORIGINAL_RATIO, CommonConstants.ImageSize.ORIGINAL);
            // INVISIBLE keeps the recycler's space in the layout while hiding slides that would
            // appear at the wrong height.
            mRecyclerView.setVisibility(View.INVISIBLE);
            CatalogAPIManager.getProductImageSize(imageUrl, new CatalogAPIManager.OnProductImageSizeListener() {
                @Override
                public void onImageSizeResquestSuccess(final String imageUrl, Rect imageSize) {
                    // A success with a null size neither shows the recycler nor calls the
                    // callback, so the slideshow stays invisible with no items.
                    if (imageSize != null) {
                        thumbFormat = getThumbnailFormatFromImageSize(imageSize.height(), imageSize.width());

                        int displayWidthDp = UiUtils.convertDpToPixel(imageSize.width());
                        int displayHeightDp = UiUtils.convertDpToPixel(imageSize.height());

                        float height = (float) displayHeightDp;
                        float width = (float) displayWidthDp;
                        // Height for a screen-wide image at the image's aspect ratio, then clamped
                        // by the image's own height and by maxHeight. Example: image 1000x1500,
                        // screen width 1080 gives 1620; min with 1500 is 1500; with maxHeight 1350
                        // the result is 1350.
                        int realRatioHeight = (int) ((float)UiUtils.getScreenWidth(getContext()) * (height / width));
                        realRatioHeight = Math.min(displayHeightDp, realRatioHeight);
                        if (realRatioHeight > maxHeight) {
                            realRatioHeight = maxHeight;
                        }

                        // Requires the view to already have layout params, which holds once it is
                        // attached to a parent or inflated from XML.
                        ViewGroup.LayoutParams params = getLayoutParams();
                        params.height = realRatioHeight;
                        // The minimum height is set as well, so the layout cannot shrink the
                        // slideshow below the computed value.
                        setMinimumHeight(realRatioHeight);
                        setLayoutParams(params);

                        mRecyclerView.setVisibility(View.VISIBLE);
                        isSlideshowHeightDefined = true;
                        onSlideshowHeightDefined.onSlideshowHeightDefined();
                    }
                }

                @Override
                public void onImageSizeResquestFailed(String imageUrl) {
                    // Height and isSlideshowHeightDefined stay untouched, so the layout's own
                    // height is kept and a later refresh sends the size request again.
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Force to get by default image at portrait ratio
                    onSlideshowHeightDefined.onSlideshowHeightDefined();
                }

            });
        } else {
            onSlideshowHeightDefined.onSlideshowHeightDefined();
        }

    }

    /**
     * Height and width are not consulted; every image gets ORIGINAL_RATIO.
     */
    private SettingsConstants.ThumbFormat getThumbnailFormatFromImageSize(int height, int width) {
        return SettingsConstants.ThumbFormat.ORIGINAL_RATIO;
    }

    /**
     * Adv class with specific adv variable of the cell
     */
    public static class SlideshowUIParams extends CommonListCellBaseUIParameters {
        /**
         * Applied to the recycler behind the slides, read from the banner background design
         * setting.
         */
        public int backgroundColor;

        /**
         * These three values style the indicator dots strip; opacity is passed separately from the
         * colour.
         */
        public int pagerBackgroundColor;
        public float pagerBackgroundOpacity;
        public int pagerOnColor;

        @Override
        public SlideshowUIParams generateParameters(String sectionId) {
            // The base class fills the shared fields, including mSectionId, before the
            // slideshow-specific colours are read.
            super.generateParameters(sectionId);

            this.backgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionId, DesignType.COMMERCE_PRODUCTDETAILS);

            this.pagerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundcolor(sectionId, DesignType.COMMERCE_PRODUCTDETAILS);
            this.pagerBackgroundOpacity = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundopacity(sectionId, DesignType.COMMERCE_PRODUCTDETAILS);
            this.pagerOnColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerOncolor(sectionId, DesignType.COMMERCE_PRODUCTDETAILS);

            return this;
        }
    }

    /**
     * Lets the slideshow run its population step either at once or after the asynchronous
     * image-size request.
     */
    public interface OnSlideshowHeightDefined {
        public void onSlideshowHeightDefined();
    }

    /**
     * Single-row horizontal list in which each media item becomes one indicator.
     */
    private class ProductSlideshowAdapter extends GBBaseRecyclerAdapter {

        public ProductSlideshowAdapter(Context context, String sectionId) {
            // 0 = horizontal orientation
            super(context, new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(0).build(), sectionId);
        }

        @Override
        public GBRecyclerLayoutManagerType getLayoutManagerType() {
            return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
        }

        @Override
        public int getGBColumnsCount() {
            // A single column per row; combined with screen-wide cells, this makes each item
            // occupy a full page.
            return 1;
        }

        @Override
        public void addListData(List listData, boolean clearCurrentData) {
            List<GBRecyclerViewIndicator> listIndicators = new ArrayList<>();
            List listMedias = new ArrayList<>();

            for (GBMedia media : (List<GBMedia>) listData) {
                listIndicators.add(new ProductSlideshowItemIndicator(media, listMedias));
                listMedias.add(media);
            }
            // When clearCurrentData is true, the existing indicators are replaced instead of
            // appended to.
            super.addGBListIndicators(listIndicators, clearCurrentData);
        }
    }

    private class ProductSlideshowItemIndicator extends GBRecyclerViewIndicator {

        /**
         * The full media list shared by all sibling indicators, used to build the URL list when a
         * slide is tapped.
         */
        private List listMedias;

        public ProductSlideshowItemIndicator(GBMedia object, List listMedias) {
            super(object);
            this.listMedias = listMedias;
        }

        @Override
        public CommonListCellBaseUIParameters getUIParameters(String sectionId) {
            return new CommonListCellBaseUIParameters().generateParameters(sectionId);
        }

        @Override
        public RelativeLayout getViewCell(Context context, ViewGroup rootView) {
            // Inflating with a null root gives the cell no parent layout params; the image's own
            // params are then adjusted.
            RelativeLayout cellContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.catalog_slideshow_item, null, false);
            ImageView gbProductSlideshowImageView = (ImageView) cellContainer.findViewById(R.id.cell_thumbnail);
            ViewGroup.LayoutParams params = gbProductSlideshowImageView.getLayoutParams();
            // Each slide's image is as wide as the screen, so one slide fills one pager page.
            params.width = UiUtils.getScreenWidth(context);
            gbProductSlideshowImageView.setLayoutParams(params);
            return cellContainer;
        }

        @Override
        public void initCell(GBRecyclerViewHolder holder, BaseUIParameters uiParams) {
            // Passes the parameters on to the typed overload; it assumes they are
            // CommonListCellBaseUIParameters, which getUIParameters provides.
            initCell(holder, (CommonListCellBaseUIParameters) uiParams);
        }

        public void initCell(GBRecyclerViewHolder holder, CommonListCellBaseUIParameters params) {
            // Casts the thumbnail to GBProductSlideshowImageView, so the item layout must declare
            // that class for cell_thumbnail.
            GBProductSlideshowImageView imageView = (GBProductSlideshowImageView) ((RelativeLayout) holder.getView()).findViewById(R.id.cell_thumbnail);
            RelativeLayout cellContainer = (RelativeLayout) holder.getView();

            int backgroundColor = DesignSettings.getGbsettingsSectionsDesignSlideshowBackgroundcolor(params.mSectionId, DesignType.COMMERCE_PRODUCTDETAILS);
            cellContainer.setBackgroundColor(backgroundColor);

            SettingsConstants.DisplayMode displayMode = DesignSettings.getGbsettingsSectionsDesignSlideshowDisplaymode(params.mSectionId, DesignType.COMMERCE_PRODUCTDETAILS);
            // The display mode is applied later, when the image view's pre-draw listener picks a
            // scale type for the loaded bitmap.
            imageView.setDisplayMode(displayMode);
        }

        @Override
        public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, BaseUIParameters uiParams, int position, int numPaddingRows) {
            refreshCell(holder, adapter, (CommonListCellBaseUIParameters) uiParams, position, numPaddingRows);
        }

        public void refreshCell(final GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, final CommonListCellBaseUIParameters params, int position, int numPadding) {
            GBImageView imageView = (GBImageView) ((RelativeLayout) holder.getView()).findViewById(R.id.cell_thumbnail);

            // Reads thumbFormat at bind time, so cells bound after the size request use the
            // updated format.
            String slideUrl = ((GBMedia) getObjectData()).getMediaUrl(thumbFormat, CommonConstants.ImageSize.ORIGINAL);

            GBImageLoader.Companion.init()
                    .url(slideUrl)
                    .displayInto(imageView)
                    .useCache()
                    .loadImage();

            ((RelativeLayout) holder.getView()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Design values are read when the slide is tapped rather than captured
                    // earlier.
                    int backgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(params.mSectionId, DesignType.COMMERCE_PRODUCTDETAILS);
                    int pagerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundcolor(params.mSectionId, DesignType.COMMERCE_PRODUCTDETAILS);
                    float pagerBackgroundOpacity = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundopacity(params.mSectionId, DesignType.COMMERCE_PRODUCTDETAILS);
                    int pagerOnColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerOncolor(params.mSectionId, DesignType.COMMERCE_PRODUCTDETAILS);

                    int imageYPos[] = new int[2];
                    ((RelativeLayout) holder.getView()).getLocationOnScreen(imageYPos);

                    List<String> slidesUrl = new ArrayList<String>();
                    // URLs are rebuilt for every media in the shared list, in adapter order, with
                    // the same format and size as the cells.
                    for (GBMedia item : (List<GBMedia>) listMedias) {
                        String slideUrl = item.getMediaUrl(thumbFormat, CommonConstants.ImageSize.ORIGINAL);
                        slidesUrl.add(slideUrl);
                    }

                    // The tapped slide's URL tells the activity which image to open first.
                    PhotoSlideshowActivity.PhotoSlideshowInfos infos = new PhotoSlideshowActivity.PhotoSlideshowInfos(params.mSectionId, slidesUrl, ((GBMedia) getObjectData()).getMediaUrl(thumbFormat, CommonConstants.ImageSize.ORIGINAL));
                    infos.setBackgroundColor(backgroundColor)
                            .setPagerBackgroundColor(pagerBackgroundColor)
                            .setPagerBackgroundOpacity(pagerBackgroundOpacity)
                            .setPagerOnColor(pagerOnColor)
                            .setCloseCrossColor(NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(params.mSectionId))
                            .setImageYStarterPos(imageYPos[1])
                            .setImageOriginalHeight(((RelativeLayout) holder.getView()).getMeasuredHeight());
                    PhotoSlideshowActivity.startActivity(CatalogProductSlideshowView.this.getContext(), infos);
                }
            });
        }

    }

}
