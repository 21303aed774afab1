// Stand-in for SuperListView 1.5's com.quentindommerc.superlistview.OnMoreListener.
package com.quentindommerc.superlistview;

public interface OnMoreListener {

    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
