/*
 * Serves as a ListView adapter that reads its rows directly from the owning push fragment's item
 * list, so the count and the content follow that list. Font, size, color and divider settings for
 * the section are read once in the constructor and passed to each new cell. Recycled cells are
 * only refreshed with the push at their position, and every row except the last gets the fourth
 * border flag of showBorders set.
 */
package com.obvizo.v2.commerce.core.users.profile.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerPushFragment;
import com.obvizo.v2.commerce.core.users.profile.views.ProfileCustomerPushsListCell;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Adapter for the push list items (in Users Space) Allows to display the push list
 */
public class ProfileCustomerPushsListAdapter extends BaseAdapter {

    /**
     * Source of all rows: getCount and getView both read its getmListItems(), so changes to that
     * list need a notify on this adapter.
     */
    ProfileCustomerPushFragment mUsersListClassic;

    /**
     * Taken from the fragment's getActivity() at construction, which is null if the fragment is
     * not attached at that time.
     */
    private Context mContext;

    private String mSectionId;

    /*
	 * SETTINGS THAT NEED TO BE PRELOADED
	 */

    private Typeface mTitleTypeface;
    /**
     * Copied out of the section's design settings in the constructor, so settings changed
     * afterwards do not reach this adapter.
     */
    private int mTitleSize;
    private int mTitleColor;
    private Typeface mDateTypeface;
    private int mDateSize;
    private int mDateColor;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;

    public ProfileCustomerPushsListAdapter(ProfileCustomerPushFragment usersListClassic, String sectionId) {

        mUsersListClassic = usersListClassic;
        mContext = usersListClassic.getActivity();
        mSectionId = sectionId;

        GBSettingsFont titleSett = DesignSettings.getGbsettingsSectionsDesignPushTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mTitleTypeface = titleSett.getTypeFace();
        mTitleSize = titleSett.getSize();
        mTitleColor = titleSett.getColor();

        GBSettingsFont dateSett = DesignSettings.getGbsettingsSectionsDesignPushDatefont(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mDateTypeface = dateSett.getTypeFace();
        mDateSize = dateSett.getSize();
        mDateColor = dateSett.getColor();

        mDividerType = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns 0, which is below this count of 2, as ListView requires.
        return 2;
    }

    @Override
    public int getCount() {
        return mUsersListClassic.getmListItems().size();
    }

    @Override
    public Object getItem(int id) {
        // Returns null for every position; getView reads the push from the fragment's list
        // instead.
        return null;
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the row ID.
        return id;
    }

    @Override
    public int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public View getView(final int itemPosition, View v, final ViewGroup parent) {

        // Only new cells are styled; recycled views keep their styling and just get new data,
        // which relies on all rows sharing view type 0.
        if (v == null) {
            ProfileCustomerPushsListCell newCell = new ProfileCustomerPushsListCell(mContext);
            v = newCell;
            newCell.initUI(mTitleTypeface, mTitleSize, mTitleColor, mDateTypeface, mDateSize, mDateColor, mDividerType, mDividerColor, mSectionId);
        }
        GBLog.d(null, "itemPosition = " + itemPosition);

        ProfileCustomerPushsListCell cv = (ProfileCustomerPushsListCell) v;
        // Each list element must be a GBPush, or the cast throws.
        cv.refresh((GBPush) (mUsersListClassic.getmListItems().get(itemPosition)));
        // The last flag is true for all but the final row: with 3 pushes, positions 0 and 1 get it
        // and position 2 does not.
        cv.showBorders(false, false, false, (itemPosition != getCount() - 1));

        return v;
    }
}
