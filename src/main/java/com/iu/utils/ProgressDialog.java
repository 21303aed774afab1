package com.iu.utils;

import android.app.Dialog;
import android.content.Context;

import com.iu.cloudstv.R;
import com.iu.widget.ProgressWheel;

/**
 * Transparent dialog that shows only a ProgressWheel while a request runs. Back cancels it; a tap
 * outside does not.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.DialogTransparentTheme);
        // getContext() is the dialog's themed context, so the wheel is built under the transparent
        // theme.
        setContentView(new ProgressWheel(getContext()));
        setCanceledOnTouchOutside(false);
    }
}
