// Part of the stand-ins for the app's ObservableSuperList / ObservableSuperGrid (hybrids of
// SuperListView and android-observablescrollview): a BaseSuperAbsListview around one of the
// library's Scrollable lists, handing the Scrollable calls on to it.
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.quentindommerc.superlistview.BaseSuperAbsListview;

abstract class ObservableSuperAbsList<T extends AbsListView & Scrollable> extends BaseSuperAbsListview<T>
        implements Scrollable {

    ObservableSuperAbsList(Context context, AttributeSet attrs, T list) {
        super(context, attrs, list);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        getList().setScrollViewCallbacks(listener);
    }

    @Override
    public void scrollVerticallyTo(int y) {
        getList().scrollVerticallyTo(y);
    }

    @Override
    public int getCurrentScrollY() {
        return getList().getCurrentScrollY();
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        getList().setTouchInterceptionViewGroup(viewGroup);
    }
}
