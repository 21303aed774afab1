package com.iu.sidemenuFragments;

import android.os.Bundle;

/**
 * Tab 0 of General: the lists of Viewed, ordered by most_recent.
 */
public class Recent extends Viewed {

    public static Recent newInstance(String form) {

        Recent myFragment = new Recent();
        Bundle args = new Bundle();
        args.putString("form", form);
        myFragment.setArguments(args);
        return myFragment;
    }

    public Recent() {
        // Set in the no-argument constructor so the sort also holds when the system recreates the
        // fragment through that constructor.
        sort = "most_recent";
    }
}
