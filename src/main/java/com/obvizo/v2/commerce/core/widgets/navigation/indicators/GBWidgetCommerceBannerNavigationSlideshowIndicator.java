/*
 * Binds one navigation entry to a slideshow banner cell, in the big or small style chosen at
 * construction. getUIParameters builds the style from the item's widget id, and getViewCell
 * creates the cell. initCell applies that style once. refreshCell fills the title and description,
 * shows a background image taken from the link's section, and shows or hides the optional button.
 * It also raises the line limits for BIG_SLIDE. The BaseUIParameters overloads cast and forward,
 * so the parameters must be the kind getUIParameters returns.
 */
package com.obvizo.v2.commerce.core.widgets.navigation.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.core.widgets.navigation.views.WCommerceBannerNavigationSlideshowCell;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.navigation.data.GBWidgetListNavigation;
import com.obvizo.v2.data.Settings;

public class GBWidgetCommerceBannerNavigationSlideshowIndicator extends WidgetBaseIndicator {
    /**
     * Fixed at construction and read only in refreshCell.
     */
    private TypeView typeView;
    public enum TypeView {BIG_SLIDE,SMALL_SLIDE}


    public GBWidgetCommerceBannerNavigationSlideshowIndicator(final GBWidgetItem objectData,TypeView pTypeView) {
        super(objectData);
        typeView = pTypeView;
    }

    /**
     * The cast requires the wrapped item to be a GBWidgetListNavigation, or it throws
     * ClassCastException.
     */
    @Override
    public GBWidgetListNavigation getObjectData() {
        return (GBWidgetListNavigation) super.getObjectData();
    }

    @Override
    public WCommerceBannerNavigationSlideshowCell.WCommerceBannerNavigationSlideshowUIParameters getUIParameters(final String pGbJsonSettings) {
        // Every value is read per widget id; a new parameter object is built on each call.
        return new WCommerceBannerNavigationSlideshowCell.WCommerceBannerNavigationSlideshowUIParameters().generateWidgetParameters(pGbJsonSettings, getObjectData().getWidgetId());
    }

    @Override
    public View getViewCell(final Context context, final ViewGroup parent) {
        return new WCommerceBannerNavigationSlideshowCell(context);
    }

    @Override
    public void initCell(final GBRecyclerViewHolder holder, final BaseUIParameters pUiParams) {
        initCell(holder, (CommonListCellBaseUIParameters) pUiParams);
    }

    public void initCell(final GBRecyclerViewHolder holder, final CommonListCellBaseUIParameters pUiParams) {
        // Assumes the holder's view came from getViewCell, or the cast fails.
        final WCommerceBannerNavigationSlideshowCell cell = (WCommerceBannerNavigationSlideshowCell) holder.itemView;
        cell.initUI((WidgetCommonBaseUIParameters) pUiParams);
    }

    @Override
    public void refreshCell(final GBRecyclerViewHolder holder, final GBBaseRecyclerAdapter pAdapter, final BaseUIParameters pUiParams, int pPosition, int pNumItems) {
        refreshCell(holder, pAdapter, (CommonListCellBaseUIParameters) pUiParams, pPosition, pNumItems);
    }

    @Override
    public void refreshCell(final GBRecyclerViewHolder holder, final GBBaseRecyclerAdapter pAdapter, final CommonListCellBaseUIParameters pUiParams, int pPosition, int pNumItems) {
        // The base refresh runs before the per-entry content is written.
        super.refreshCell(holder, pAdapter, pUiParams, pPosition, pNumItems);
        final WCommerceBannerNavigationSlideshowCell cell = (WCommerceBannerNavigationSlideshowCell) holder.itemView;
        cell.getViewTextTitle().setText(getObjectData().getGbLinkNavigation().getTitle());
        // The text is set even when the description is null; the check below then decides whether
        // the view is shown.
        cell.getViewTextDescription().setText(getObjectData().getGbLinkNavigation().getDescription());

        // Only a null description hides the view, and GONE frees its space; a non-null empty
        // string leaves it VISIBLE.
        if (getObjectData().getGbLinkNavigation().getDescription()==null){
            cell.getViewTextDescription().setVisibility(View.GONE);
        }else{
            cell.getViewTextDescription().setVisibility(View.VISIBLE);
        }

        // The image is shown only when there is a link and Utils.isStringValid accepts its section
        // id. Otherwise INVISIBLE hides it but, unlike GONE, keeps its space in the layout.
        if(getObjectData().getGbLinkNavigation().getLink() != null && Utils.isStringValid(getObjectData().getGbLinkNavigation().getLink().getSectionid())) {
            // The background image is looked up in Settings by the link's section id.
            cell.getViewImageBackground().setGBSettingsImage(Settings.getGbsettingsSectionsCollectionimage(getObjectData().getGbLinkNavigation().getLink().getSectionid()), false);
            cell.getViewImageBackground().setVisibility(View.VISIBLE);
        }else{
            cell.getViewImageBackground().setVisibility(View.INVISIBLE);
        }

        // The button reuses the click listener stored on the item, so a tap runs the same action
        // as that item's click.
        if (getObjectData().getGbLinkNavigation().isButtonEnabled()){
            cell.getViewButton().setVisibility(View.VISIBLE);
            cell.getViewButton().setText(getObjectData().getGbLinkNavigation().getButtonTitle());
            cell.getViewButton().setOnClickListener(getObjectData().getClickListener());

        }else{
            // A hidden button keeps any text and listener from an earlier bind of a recycled cell;
            // they are only replaced when the button is enabled again.
            cell.getViewButton().setVisibility(View.GONE);
        }

        // BIG_SLIDE allows up to 4 title lines and 3 description lines; SMALL_SLIDE makes no
        // setMaxLines call here.
        if (typeView==TypeView.BIG_SLIDE){
            cell.getViewTextTitle().setMaxLines(4);
            cell.getViewTextDescription().setMaxLines(3);
        }
    }
}
