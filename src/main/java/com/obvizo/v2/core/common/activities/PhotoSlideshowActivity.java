/*
 * Builds a full-screen image pager in code. readInfos supplies a PhotoSlideshowInfos, which by
 * default comes from the serialized extra, and subclasses can override it. onCreate finishes at
 * once when there are no infos or no slides. Otherwise it stacks a horizontal RecyclerView that
 * snaps page by page, a dots bar along the bottom and a close cross at the top end. The dots
 * follow the page each time scrolling stops. The pager opens on the selected URL's index and, when
 * the infos carry the tapped image's position and height, grows from there. onStart and onStop
 * raise and lower the application's counter.
 */
package com.obvizo.v2.core.common.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.languages.Languages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows images full screen, one per page, swiped horizontally, opened on the tapped one. Dots
 * under the images tell the page; the cross closes the screen.
 */
public class PhotoSlideshowActivity extends AppCompatActivity {

    /**
     * startActivity stores the serialized infos under this key, and the default readInfos reads
     * them back from it.
     */
    protected static final String EXTRA_INFOS = "EXTRA_PHOTO_SLIDESHOW_INFOS";

    private static final long OPENING_ANIMATION_MS = 250;

    /** What the slideshow shows and its colours. */
    public static class PhotoSlideshowInfos implements Serializable {

        private final String mSectionId;
        private final ArrayList<String> mSlides;
        private final String mSelectedUrl;
        private int mBackgroundColor = Color.BLACK;
        private int mPagerBackgroundColor = Color.TRANSPARENT;
        private float mPagerBackgroundOpacity = 1f;
        private int mPagerOnColor = Color.WHITE;
        private int mCloseCrossColor = Color.WHITE;
        /**
         * -1 means there is no start position, and playOpeningAnimation then skips the animation.
         * OpenPhotoGalleryActivity casts its default offsetTop of -1.0 to this same -1.
         */
        private int mImageYStarterPos = -1;
        /**
         * This is the height of the tapped image on the previous screen. The default of 0 also
         * turns the opening animation off.
         */
        private int mImageOriginalHeight = 0;

        /**
         * @param slides      image URLs, in order
         * @param selectedUrl the URL of the image shown first
         */
        public PhotoSlideshowInfos(String sectionId, List<String> slides, String selectedUrl) {
            mSectionId = sectionId;
            // Copying into a new ArrayList, which is Serializable, keeps later changes to the
            // caller's list out. A null list becomes empty, which makes onCreate finish.
            mSlides = slides != null ? new ArrayList<>(slides) : new ArrayList<String>();
            mSelectedUrl = selectedUrl;
        }

        public PhotoSlideshowInfos setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public PhotoSlideshowInfos setPagerBackgroundColor(int color) {
            mPagerBackgroundColor = color;
            return this;
        }

        public PhotoSlideshowInfos setPagerBackgroundOpacity(float opacity) {
            mPagerBackgroundOpacity = opacity;
            return this;
        }

        public PhotoSlideshowInfos setPagerOnColor(int color) {
            mPagerOnColor = color;
            return this;
        }

        public PhotoSlideshowInfos setCloseCrossColor(int color) {
            mCloseCrossColor = color;
            return this;
        }

        /** Top of the tapped image on screen, where the opening animation starts. */
        public PhotoSlideshowInfos setImageYStarterPos(int y) {
            mImageYStarterPos = y;
            return this;
        }

        public PhotoSlideshowInfos setImageOriginalHeight(int height) {
            mImageOriginalHeight = height;
            return this;
        }

        public String getSectionId() {
            return mSectionId;
        }

        /** Index of the selected URL in the slides, 0 when it is not among them. */
        int getSelectedIndex() {
            int index = mSlides.indexOf(mSelectedUrl);
            // For example, with slides [a, b, c] and selected URL d, indexOf gives -1, and this
            // returns 0, the first slide.
            return Math.max(index, 0);
        }
    }

    private PhotoSlideshowInfos mInfos;
    private RecyclerView mPager;
    private LinearLayout mDots;

    public static void startActivity(Context context, PhotoSlideshowInfos infos) {
        Intent intent = new Intent(context, PhotoSlideshowActivity.class);
        intent.putExtra(EXTRA_INFOS, infos);
        // A context that is not an activity, such as the application, cannot start an activity
        // without FLAG_ACTIVITY_NEW_TASK; Android throws otherwise.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The infos of the screen; subclasses may build them from other extras. */
    protected PhotoSlideshowInfos readInfos(Intent intent) {
        // A missing extra or any other type gives null, and onCreate then finishes without
        // building a view.
        Serializable infos = intent.getSerializableExtra(EXTRA_INFOS);
        return infos instanceof PhotoSlideshowInfos ? (PhotoSlideshowInfos) infos : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfos = readInfos(getIntent());
        // Returning before any view is built lets the code below assume there is at least one
        // slide.
        if (mInfos == null || mInfos.mSlides.isEmpty()) {
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(mInfos.mBackgroundColor);

        mPager = new RecyclerView(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mPager.setLayoutManager(layoutManager);
        mPager.setAdapter(new SlidesAdapter(mInfos.mSlides));
        // Each fling settles on exactly one page. Once scrolling is idle, the first completely
        // visible item is therefore the current page.
        new PagerSnapHelper().attachToRecyclerView(mPager);
        root.addView(mPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDots = new LinearLayout(this);
        mDots.setGravity(Gravity.CENTER);
        int padding = dp(8);
        mDots.setPadding(padding, padding, padding, padding);
        mDots.setBackgroundColor(UiUtils.addOpacity(mInfos.mPagerBackgroundColor, mInfos.mPagerBackgroundOpacity));
        root.addView(mDots, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        buildDots();

        TextView close = new TextView(this);
        close.setText("\u2715");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        close.setTextColor(mInfos.mCloseCrossColor);
        // The padding is twice that of the dots bar, 16dp on each side, which gives the small
        // glyph a larger tap area.
        close.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        close.setContentDescription(Languages.getAccessibilityCommerceClosePopupButton());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);

        final int selected = mInfos.getSelectedIndex();
        // The first page is set by a jump rather than a user scroll, so the idle callback below
        // does not mark it. selectDot is called directly instead.
        layoutManager.scrollToPosition(selected);
        selectDot(selected);
        mPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only a page that is fully visible counts. If none is, the result is
                    // NO_POSITION and the dots keep their last state.
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        selectDot(position);
                    }
                }
            }
        });

        playOpeningAnimation();
    }

    /** The images grow from where the tapped image was on the previous screen. */
    private void playOpeningAnimation() {
        int screenHeight = UiUtils.getScreenHeight(this);
        // If either start value is unset (-1 or 0) or the screen height is unknown, the pager
        // stays at full size with no animation.
        if (mInfos.mImageYStarterPos < 0 || mInfos.mImageOriginalHeight <= 0 || screenHeight <= 0) {
            return;
        }
        // Example: an image 400 high with its top at 300 on a 2000 screen starts at scale 0.2 and
        // translation 300 + 200 - 1000 = -500. The pager's centre then sits at 500, the image's
        // centre. The min keeps images taller than the screen from starting enlarged.
        float startScale = Math.min(1f, (float) mInfos.mImageOriginalHeight / screenHeight);
        float startTranslation = mInfos.mImageYStarterPos + mInfos.mImageOriginalHeight / 2f - screenHeight / 2f;
        mPager.setScaleX(startScale);
        mPager.setScaleY(startScale);
        mPager.setTranslationY(startTranslation);
        mPager.animate().scaleX(1f).scaleY(1f).translationY(0).setDuration(OPENING_ANIMATION_MS).start();
    }

    private void buildDots() {
        mDots.removeAllViews();
        // A single image needs no pager.
        mDots.setVisibility(mInfos.mSlides.size() > 1 ? View.VISIBLE : View.GONE);
        // The dots are 8dp wide with 4dp margins on each side, so neighbouring dots sit 8dp apart.
        int size = dp(8);
        for (int i = 0; i < mInfos.mSlides.size(); i++) {
            View dot = new View(this);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(mInfos.mPagerOnColor);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            mDots.addView(dot, params);
        }
    }

    private void selectDot(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            // Every dot keeps the pager-on colour. The current page's dot shows at full alpha and
            // the others at 35%. A position past the last dot leaves all of them dimmed.
            mDots.getChildAt(i).setAlpha(i == position ? 1f : 0.35f);
        }
    }

    /**
     * This converts dp to pixels with the display density and truncates the result. At density
     * 2.75, dp(8) gives 22.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each increment here is matched by the decrement in onStop, so this screen adds to the
        // counter only while it is started.
        GBApplication.incrementCounter();
    }

    @Override
    protected void onStop() {
        GBApplication.decrementCounter();
        super.onStop();
    }

    /** One full-screen page per image URL. */
    private static class SlidesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<String> mUrls;

        SlidesAdapter(List<String> urls) {
            // The adapter keeps the infos' own list rather than a copy, and it never changes it.
            mUrls = urls;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // FIT_CENTER keeps the whole image visible. Any space around it shows the root
            // background colour, because neither the pager nor the page sets a background.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            // A recycled page still holds its previous bitmap. Clearing it first stops the wrong
            // slide from showing while the new URL loads.
            image.setImageBitmap(null);
            GBImageLoader.Companion.init()
                    .url(mUrls.get(position))
                    .displayInto(image)
                    .useCache()
                    .loadImage();
        }

        @Override
        public int getItemCount() {
            return mUrls.size();
        }
    }
}
