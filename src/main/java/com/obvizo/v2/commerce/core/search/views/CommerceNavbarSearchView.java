/*
 * Provides a navigation-bar search field. It holds an input, a search icon and a clear (cross)
 * button, and reports to an OnSearchListener. Every constructor inflates the layout and looks up
 * the child views, but initUI must be called before use: it stores the section id and listener,
 * applies the section's colours and icons, and attaches the focus, click, key and text listeners.
 * Pressing Enter runs executeSearch, which records the query with RecentSearchManager and passes
 * it to the listener. Focus changes, cross clicks and the hardware keyboard being hidden are all
 * reported through onSearchFocusChanged.
 */
package com.obvizo.v2.commerce.core.search.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.GBIcon;
import com.obvizo.v2.core.searchv4.UtilsSearch;
import com.obvizo.v2.core.searchv4.data.RecentSearchManager;
import com.obvizo.v2.data.Settings;

public class CommerceNavbarSearchView extends RelativeLayout implements View.OnClickListener {


    private static final int LAYOUT_ID = R.layout.search_navbar_view;

    private OnSearchListener mOnSearchListener;

    private EditText mEditText;
    private ImageView mSearchImage;
    private ImageView mCrossImage;
    private GBRelativeLayout mContainer;
    private String mSectionId;

    public interface OnSearchListener {
        void onSearchPressed(String searchedText);

        void onSearchFocusChanged(boolean isEditTextInFocus);
    }

    public CommerceNavbarSearchView(Context context) {
        super(context);
        inflateLayout();
    }

    public CommerceNavbarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public CommerceNavbarSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
        mEditText = (EditText) findViewById(R.id.et_search_navbar);
        mSearchImage = (ImageView) findViewById(R.id.iv_search_icon);
        mCrossImage = (ImageView) findViewById(R.id.iv_search_cross);
        mContainer = (GBRelativeLayout) findViewById(R.id.search_navbar_container);
    }

    /**
     * The trimmed text is stored as a recent search for mSectionId even when it is empty. Only the
     * listener call and the keyboard hiding require a listener and non-empty text.
     */
    public void executeSearch() {
        String key = getSearchedText();
        RecentSearchManager.getInstance().putSearch(mSectionId, key);
        if (mOnSearchListener != null && !getSearchedText().isEmpty()) {
            mOnSearchListener.onSearchPressed(key);
            UtilsSearch.hideKeyboard(CommerceNavbarSearchView.this);
        }
    }

    public EditText getEditText() {
        return mEditText;
    }


    public String getSearchedText() {
        return mEditText.getText().toString().trim();
    }

    /**
     * Sets the focus, click and key listeners on each call, replacing earlier ones. The text
     * watcher is added again on each call.
     */
    public void initUI(String sectionId, OnSearchListener listener) {
        mSectionId = sectionId;
        mOnSearchListener = listener;
        mContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId));

        int textColor = Settings.getGbsettingsSectionsSearchSearchbarTintcolor(sectionId);
        // The hint reuses the tint colour passed through addOpacity with 0.2, so it reads as a
        // faded version of the typed text.
        int hintTextColor = UiUtils.addOpacity(textColor, 0.2f);
        mEditText.requestFocus();

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    UtilsSearch.hideKeyboard(view);
                }
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearchFocusChanged(hasFocus);
                }
            }
        });

        // Tapping a field that already has focus does not fire the focus listener, so clicks
        // report the current focus state separately.
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearchFocusChanged(v.hasFocus());
                }
            }
        });

        mEditText.setHintTextColor(hintTextColor);
        mEditText.setHint(Languages.getSearchPlaceholder());
        mEditText.setTextColor(textColor);
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter runs the search and is consumed. The key-down and all
                // other keys return false and go to the default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    executeSearch();
                    return true;
                }
                return false;
            }
        });


        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cross only appears while there is text to clear. It starts INVISIBLE below,
                // because the field is empty after initUI.
                mCrossImage.setVisibility(s.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }
        });
        GBIcon ic = new GBIcon("close", textColor);


        mCrossImage.setImageBitmap(DataManager.instance().getSettingsIcon(ic));
        mCrossImage.setContentDescription(Languages.getAccessibilityCustomSearchClearButton());
        mCrossImage.setOnClickListener(CommerceNavbarSearchView.this);
        mCrossImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        mCrossImage.setVisibility(View.INVISIBLE);

        GBIcon icon = new GBIcon("search", textColor);
        mSearchImage.setImageBitmap(DataManager.instance().getSettingsIcon(icon));
    }


    @Override
    public void onClick(View v) {
        // Clears the text, puts focus back in the field, toggles the soft keyboard and reports
        // focus as gained.
        if (v == mCrossImage) {
            mEditText.setText("");
            mEditText.requestFocus();
            mEditText.setSelected(true);
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            if (mOnSearchListener != null) {
                mOnSearchListener.onSearchFocusChanged(true);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mOnSearchListener != null) {
            // When the hardware keyboard becomes hidden, the field is reported as no longer
            // focused.
            if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                mOnSearchListener.onSearchFocusChanged(false);
            }
        }
    }

    /**
     * s must be non-null, because its length is used to place the caret at the end of the new
     * text.
     */
    public void setSearchKeyword(String s) {
        mEditText.setText(s);
        mEditText.setSelection(s.length());
    }

}
