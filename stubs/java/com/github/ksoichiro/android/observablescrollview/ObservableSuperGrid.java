// Stand-in for the app's ObservableSuperGrid (SuperListview over android-observablescrollview's
// ObservableGridView).
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;

public class ObservableSuperGrid extends ObservableSuperAbsList<ObservableGridView> {

    public ObservableSuperGrid(Context context, AttributeSet attrs) {
        super(context, attrs, new ObservableGridView(context));
    }
}
