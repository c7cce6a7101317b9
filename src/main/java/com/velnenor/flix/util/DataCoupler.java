package com.velnenor.flix.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * DataCoupler is used to couple sub data in a list or collection to a number of output items.
 * <p>
 * For example, a UI may only display a couple of images at a time, that in a data set is represented
 * by a long list of more items.
 * This could also be represented by a simple array, but what if someone wants to scroll to item
 * index 2000, or even worse, 2.000.000?
 * We may only want to hold a couple of list items in memory, but by using a DataCoupler it will
 * only be the same number of items as the nbr of visible UI items, independent of the data count or
 * the position in the data.
 * <p>
 * The data indices are mapped in a circular mode onto item indices [0, outputItemCount-1].
 */
public class DataCoupler {

    /**
     * NONE marks an item with no data. UNINITIALIZED is Integer.MIN_VALUE and means no position
     * has been set.
     */
    public static final int NONE = -Integer.MAX_VALUE;
    public static final int UNINITIALIZED = -Integer.MAX_VALUE-1;

    public static final int DIRECTION_UNKNOWN = 0;
    public static final int DIRECTION_NEGATIVE = -1;
    public static final int DIRECTION_POSITIVE = 1;

    /**
     * Used as mDiff when there is no previous top, forcing a full remap of every item.
     */
    private static final int FAR = Integer.MAX_VALUE;

    public interface Listener {
        public void onItemActive(int itemIndex);
        public void onItemInactive(int itemIndex);
        public void onItemDataUpdated(int itemIndex, int prevDataIndex, int dataIndex);
    }

    private final List<Listener> mListeners;

    /** Sorted ring list of items; start with minimum data index and continue forward until to highest data index. */
    private final LinkedList<Integer> mSortedOutputItems;

    /** Nbr of OutputItems that will be shown. */
    private int mOutputItemCount;

    private int mInputMin;
    private int mInputMax;

    private float mInputOffset;

    private int mDiff;

    /** Current position, i.e. start index */
    private int mTopData;

    /** Current item position, i.e. item index of mTopData */
    private int mTopItem;

    private float mPosition;

    public DataCoupler(int outputItemCount) {
        mOutputItemCount = outputItemCount;
        mListeners = new ArrayList<Listener>();
        mSortedOutputItems = new LinkedList<Integer>();
        mTopData = NONE;
        mPosition = UNINITIALIZED;

        setInputDataInfinite();

        reset();
    }

    /*
     * Add DataCouplerListener.
     * @param listener DataCouplerListener
     */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Remove DataCouplerListener.
     * @param listener DataCouplerListener.
     */
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Clear DataCouplerListeners.
     */
    public void clearListeners() {
        mListeners.clear();
    }

    /**
     * Set the data range to an infinite set of data.
     * @see #setInputDataRange(int, int)
     */
    public void setInputDataInfinite() {
        // Halved bounds leave headroom so index sums like mTopData+nbrItems+i don't overflow.
        setInputDataRange(Integer.MIN_VALUE/2, FAR/2);
    }

    /**
     * Set the data range.
     * @param minDataIndex Min range value
     * @param maxDataIndex Max range value
     */
    public void setInputDataRange(int minDataIndex, int maxDataIndex) {
        setInputDataRange(minDataIndex, maxDataIndex, true);
    }

    /**
     * Set the data range.
     * @param minDataIndex Min range value
     * @param maxDataIndex Max range value
     * @param update true to deactivate items that are not within the range this update
     */
    public void setInputDataRange(int minDataIndex, int maxDataIndex, boolean update) {
        mInputMin = minDataIndex;
        mInputMax = maxDataIndex;

        if (update) {
            refresh();
        }
    }

    /**
     * Set position offset within data range to align <code>position</code> to.
     * Default offset W = 0
     */
    public void setInputDataOffset(float inputOffset) {
        mInputOffset = inputOffset;
    }

    public int getInputDataCount() {
        // This is max - min, so an inclusive range counts one fewer than the number of indices in
        // it.
        return mInputMax-mInputMin;
    }

    public void setOutputItemCount(int outputItemCount) {
        mOutputItemCount = outputItemCount;
        reset();
    }

    public int getOutputItemCount() {
        return mOutputItemCount;
    }

    /**
     * Get the associated data index for an item index.
     * @param itemIndex Item index
     * @return Data index associated to <code>itemIndex</code> or {@link #NONE} if the data item for the associated index is not defined.
     */
    public int getDataIndex(int itemIndex) {
        int dataIndex;
        // Items map circularly: item mTopItem holds mTopData, the following items hold the next
        // data indices, and the index wraps at mOutputItemCount.
        if (itemIndex >= mTopItem) {
            dataIndex = mTopData + itemIndex - mTopItem;
        } else {
            dataIndex = mTopData + mOutputItemCount + itemIndex - mTopItem;
        }

        if (dataIndex < mInputMin || dataIndex > mInputMax) {
            // Item index is outside data range
            dataIndex = NONE;
        }

        return dataIndex;
    }

    public int getItemIndex(int dataIndex) {
        // Floor modulo, so negative data still maps into [0, count-1]. Example: with count 5, data
        // -1 maps to item 4.
        int itemIndex = dataIndex%mOutputItemCount;
        if (itemIndex < 0) {
            itemIndex += mOutputItemCount;
        }

        return itemIndex;
    }

    public float getPosition() {
        return mPosition;
    }

    public int getTopItem() {
        return mTopItem;
    }

    public int getTopData() {
        return mTopData;
    }

    public int getCurrentDirection() {
        // The FAR jump and jumps over twice the item count say nothing useful about direction.
        if (mDiff == 0.0f || mDiff == Integer.MAX_VALUE || Math.abs(mDiff) > mOutputItemCount*2) {
            return DIRECTION_UNKNOWN;
        } else {
            return mDiff < 0 ? DIRECTION_NEGATIVE : DIRECTION_POSITIVE;
        }
    }

    /**
     * Reset the DataCoupler.
     * Current data will be cleared and new data will be mapped.
     */
    public void reset() {
        mSortedOutputItems.clear();
        for (int i = 0; i < mOutputItemCount; ++i) {
            // Integer.MIN_VALUE slots are treated as never assigned, so updateData reports them as
            // becoming active.
            mSortedOutputItems.addLast(Integer.MIN_VALUE);
        }
        refresh();
    }

    public void refresh() {
        // Before the first moveTo there is no position to remap to.
        if (mPosition != UNINITIALIZED) {
            // Clearing mTopData forces moveTo to remap every item even at the same position.
            mTopData = NONE;
            moveTo(mPosition);
        }
    }

    /**
     * Move position and update data coupler.
     * @param delta Delta position
     */
    public void move(float delta) {
        moveTo(mPosition + delta);
    }

    /**
     * Move to position and update data coupler.
     * @param position New position.
     */
    public void moveTo(float position) {
        // Ceil makes any fractional scroll past an index advance the top data.
        int topData = (int)Math.ceil(position - mInputOffset);

        if (topData != mTopData) {
            int nbrItems = mOutputItemCount;

            int nbrItemsToUpdate;

            mDiff = mTopData == NONE ? FAR : topData-mTopData;
            nbrItemsToUpdate = Math.abs(mDiff);

            // Small backward step: recycle items from the high end onto the front, one per index
            // stepped.
            if (nbrItemsToUpdate < nbrItems && !(mDiff > 0.0f)) {
                for (int i = 0; i < nbrItemsToUpdate; ++i) {
                    // Last data item is not higher anymore, so update
                    int prevData = mSortedOutputItems.removeLast();
                    int nextData = mTopData-1-i;
                    if (nextData < mInputMin || nextData > mInputMax) {
                        // The new data has exceeded the available data range
                        nextData = NONE;
                    }
                    mSortedOutputItems.addFirst(nextData);
                    if (prevData != NONE || nextData != NONE) {
                        updateData((mTopItem+nbrItems-1)%(nbrItems), prevData, nextData);
                    }
                    if (--mTopItem < 0) {
                        mTopItem += nbrItems;
                    }
                }
            } else {
                // Jumps of a whole span or more rotate the ring so mTopItem matches topData mod
                // count, then refill every item.
                if (nbrItemsToUpdate >= nbrItems) {
                    // Moved further than current span

                    nbrItemsToUpdate = nbrItems;

                    // Sequentially move items to topItem
                    int tmpTopItemData = mTopItem;
                    // Set to topData - count so the refill loop below assigns topData ..
                    // topData+count-1.
                    mTopData = topData-nbrItems;
                    mTopItem = topData%nbrItems;
                    if (mTopItem < 0) {
                        mTopItem += nbrItems;
                    }
                    while (tmpTopItemData < mTopItem) {
                        mSortedOutputItems.addLast(mSortedOutputItems.removeFirst());
                        ++tmpTopItemData;
                    }
                    while (tmpTopItemData > mTopItem) {
                        mSortedOutputItems.addFirst(mSortedOutputItems.removeLast());
                        --tmpTopItemData;
                    }
                }

                for (int i = 0; i < nbrItemsToUpdate; ++i) {
                    // Last data item is not higher anymore, so update
                    int prevData = mSortedOutputItems.removeFirst();
                    // Refills from the front; for a small forward step this gives the indices just
                    // past the old high end.
                    int nextData = mTopData+nbrItems+i;
                    if (nextData < mInputMin || nextData > mInputMax) {
                        // The new data has exceeded the available data range
                        nextData = NONE;
                    }
                    mSortedOutputItems.addLast(nextData);

                    if (prevData != NONE || nextData != NONE) {
                        updateData(mTopItem, prevData, nextData);
                    }
                    if (++mTopItem >= nbrItems) {
                        mTopItem -= nbrItems;
                    }
                }
            }

            mTopData = topData;
        }

        mPosition = position;
    }

    private void updateData(int itemIndex, int fromDataIndex, int toDataIndex) {
        int nbrListeners = mListeners.size();
        // Listeners get active or inactive before the data update, so they can prepare or release
        // the item first.
        if (toDataIndex == NONE) {
            for (int i = 0; i < nbrListeners; ++i) {
                mListeners.get(i).onItemInactive(itemIndex);
            }
        } else if (fromDataIndex == NONE || fromDataIndex == Integer.MIN_VALUE) {
            for (int i = 0; i < nbrListeners; ++i) {
                mListeners.get(i).onItemActive(itemIndex);
            }
        }
        for (int i = 0; i < nbrListeners; ++i) {
            mListeners.get(i).onItemDataUpdated(itemIndex, fromDataIndex, toDataIndex);
        }
    }

}
