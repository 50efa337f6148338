// Stand-in for the maker's list library com.obvizo.recyclerindicator (not served): GBBaseRecyclerAdapter.
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter driven by a list of indicators (GBRecyclerViewIndicator): each row is an
 * indicator, which makes, styles and fills its own cell. Subclasses turn their data into
 * indicators in addListData and hand them over with addGBListIndicators.
 */
public abstract class GBBaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum GBRecyclerLayoutManagerType {
        LINEAR_LAYOUT,
        GRID_LAYOUT
    }

    public interface OnClickRecyclerAdapterViewListener {
        void onItemClick(View view, GBRecyclerViewIndicator indicator, int position);
    }

    protected Context mContext;
    protected String mSectionId;
    protected GBBaseAdapterConfigs mConfigs;

    private final List<GBRecyclerViewIndicator> mListIndicators = new ArrayList<>();

    /** View type -> an indicator of that type (the one that makes and styles its cells). */
    private final Map<Integer, GBRecyclerViewIndicator> mTypeIndicators = new HashMap<>();
    /** Reusable indicators share one view type per class. */
    private final Map<Class<?>, Integer> mClassTypes = new HashMap<>();
    /** Indicators that allow no reuse get a view type each. */
    private final Map<GBRecyclerViewIndicator, Integer> mInstanceTypes = new IdentityHashMap<>();
    private int mNextViewType = 1;

    private OnClickRecyclerAdapterViewListener mOnClickListener;

    public GBBaseRecyclerAdapter(Context context, String sectionId) {
        this(context, new GBBaseAdapterConfigs.Builder().build(), sectionId);
    }

    public GBBaseRecyclerAdapter(Context context, GBBaseAdapterConfigs configs, String sectionId) {
        mContext = context;
        mConfigs = configs != null ? configs : new GBBaseAdapterConfigs.Builder().build();
        mSectionId = sectionId;
    }

    /** Turns the data objects into indicators (then calls addGBListIndicators). */
    public abstract void addListData(List listData, boolean clearPreviousData);

    public abstract GBRecyclerLayoutManagerType getLayoutManagerType();

    /** Number of columns of a grid layout; 1 for a linear list. */
    public int getGBColumnsCount() {
        return 1;
    }

    GBBaseAdapterConfigs getConfigs() {
        return mConfigs;
    }

    /**
     * Sets the rows. With removePreviousIndicators the given indicators replace the current ones,
     * otherwise they are appended. The list shown is refreshed.
     */
    public synchronized void addGBListIndicators(List listIndicators, boolean removePreviousIndicators) {
        // copied first: the caller may pass the list returned by getGBListRecycleViewIndicatores()
        List<GBRecyclerViewIndicator> newIndicators = new ArrayList<>();
        if (listIndicators != null) {
            for (Object indicator : listIndicators) {
                newIndicators.add((GBRecyclerViewIndicator) indicator);
            }
        }
        if (removePreviousIndicators) {
            mListIndicators.clear();
            mInstanceTypes.clear();
        }
        mListIndicators.addAll(newIndicators);
        notifyDataSetChanged();
    }

    /** Removes the row at index; animated removal when animate is true. */
    public synchronized void removeListIndicatorsAtIndex(int index, boolean animate) {
        if (index < 0 || index >= mListIndicators.size()) {
            return;
        }
        GBRecyclerViewIndicator removed = mListIndicators.remove(index);
        mInstanceTypes.remove(removed);
        if (animate) {
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, mListIndicators.size() - index);
        } else {
            notifyDataSetChanged();
        }
    }

    public int getGBItemsCount() {
        return mListIndicators.size();
    }

    /** The adapter's own list of indicators. */
    public List<GBRecyclerViewIndicator> getGBListRecycleViewIndicatores() {
        return mListIndicators;
    }

    /** Index of the indicator shown at an adapter position, or -1 if none. */
    public int getGBListIndicatorPosition(int position) {
        return position >= 0 && position < mListIndicators.size() ? position : -1;
    }

    public GBRecyclerViewIndicator getGBRecycleViewIndicator(int position) {
        return mListIndicators.get(position);
    }

    public void setOnClickRecyclerAdapterViewListener(OnClickRecyclerAdapterViewListener listener) {
        mOnClickListener = listener;
    }

    /** Number of grid spans the indicator at position takes. */
    int getGBSpanSize(int position) {
        int columns = Math.max(1, getGBColumnsCount());
        if (position < 0 || position >= mListIndicators.size()) {
            return columns;
        }
        int span = Math.round(mListIndicators.get(position).getViewWidth() * columns);
        return Math.min(columns, Math.max(1, span));
    }

    /** Column of the cell at position: spans are laid out left to right, a cell that does not fit starts a new row. */
    int getGBColumnIndex(int position) {
        int columns = Math.max(1, getGBColumnsCount());
        if (getLayoutManagerType() != GBRecyclerLayoutManagerType.GRID_LAYOUT || columns == 1) {
            return 0;
        }
        int x = 0;
        int column = 0;
        for (int i = 0; i <= position && i < mListIndicators.size(); i++) {
            int span = getGBSpanSize(i);
            if (x + span > columns) {
                x = 0;
            }
            column = x;
            x += span;
            if (x >= columns) {
                x = 0;
            }
        }
        return column;
    }

    @Override
    public int getItemCount() {
        return mListIndicators.size();
    }

    @Override
    public int getItemViewType(int position) {
        GBRecyclerViewIndicator indicator = mListIndicators.get(position);
        Integer type;
        if (indicator.isViewAllowedReuse()) {
            type = mClassTypes.get(indicator.getClass());
            if (type == null) {
                type = mNextViewType++;
                mClassTypes.put(indicator.getClass(), type);
            }
        } else {
            type = mInstanceTypes.get(indicator);
            if (type == null) {
                type = mNextViewType++;
                mInstanceTypes.put(indicator, type);
            }
        }
        mTypeIndicators.put(type, indicator);
        return type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GBRecyclerViewIndicator indicator = mTypeIndicators.get(viewType);
        View cell = indicator.getViewCell(mContext != null ? mContext : parent.getContext(), parent);
        if (cell.getLayoutParams() == null) {
            boolean horizontal = mConfigs.getLayoutManagerOrientation() == RecyclerView.HORIZONTAL;
            cell.setLayoutParams(new RecyclerView.LayoutParams(
                    horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new GBRecyclerViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((GBRecyclerViewHolder) holder, position);
    }

    /**
     * Binds the row: the click listener first, then the indicator sets up the cell (initCell) if
     * the cell was set up by another indicator or not yet, then fills it.
     */
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final GBRecyclerViewHolder holder, int position) {
        final GBRecyclerViewIndicator indicator = mListIndicators.get(position);
        if (mOnClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = holder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION && current < mListIndicators.size()) {
                        mOnClickListener.onItemClick(v, mListIndicators.get(current), current);
                    }
                }
            });
        }
        if (holder.mIndicator != indicator) {
            holder.mIndicator = indicator;
            holder.mUIParameters = indicator.getUIParameters(mSectionId);
            indicator.initCell(holder, holder.mUIParameters);
        }
        indicator.refreshCell(holder, this, holder.mUIParameters, position, getGBColumnIndex(position));
    }
}
