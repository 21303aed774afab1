// Stand-in for SuperListView 1.5's com.quentindommerc.superlistview.SuperListview: the
// BaseSuperAbsListview around a ListView.
package com.quentindommerc.superlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SuperListview extends BaseSuperAbsListview<ListView> {

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
    }
}
