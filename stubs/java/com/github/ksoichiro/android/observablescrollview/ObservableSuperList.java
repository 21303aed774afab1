// Stand-in for the app's ObservableSuperList (SuperListview over android-observablescrollview's
// ObservableListView).
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;

public class ObservableSuperList extends ObservableSuperAbsList<ObservableListView> {

    public ObservableSuperList(Context context, AttributeSet attrs) {
        super(context, attrs, new ObservableListView(context));
    }
}
