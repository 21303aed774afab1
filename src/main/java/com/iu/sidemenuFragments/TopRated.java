package com.iu.sidemenuFragments;

import android.os.Bundle;

/**
 * Tab 3 of General: the lists of Viewed, ordered by top_rated.
 */
public class TopRated extends Viewed {

    public static TopRated newInstance(String form) {

        TopRated myFragment = new TopRated();
        Bundle args = new Bundle();
        args.putString("form", form);
        myFragment.setArguments(args);
        return myFragment;
    }

    public TopRated() {
        sort = "top_rated";
    }
}
