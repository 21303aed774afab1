package com.iu.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;

/**
 * Donation to a video's uploader through PayPal's PaymentActivity; the result comes back to
 * MainActivity under REQUEST_CODE_PAYMENT. The app has no PayPal client id, so the SDK runs in
 * its sandbox with an empty one and cannot complete a payment, and MakeRequest always reports the
 * donation as not paid.
 */
public class Donation {

    /**
     * The activity that starts PaymentActivity and so receives its result.
     */
    Activity activity;

    public Donation(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks for the amount, then opens the PayPal payment for it.
     */
    public void openDialog(final String videoId, String uploaderUserId) {
        final EditText amount = new EditText(activity);
        // A decimal number keyboard with no sign flag, so a minus cannot be typed.
        amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.donation_title)
                .setView(amount)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.donation_pay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BigDecimal value;
                        try {
                            // Empty or non-numeric text throws here, shows a toast and opens
                            // nothing; "12.50" keeps its two decimal places.
                            value = new BigDecimal(amount.getText().toString());
                        } catch (NumberFormatException e) {
                            Functions.Toast(activity, activity.getString(R.string.donation_amount));
                            return;
                        }
                        PayPalConfiguration config = new PayPalConfiguration()
                                .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
                                .clientId("");
                        // The currency is always USD, and the description carries the video id.
                        PayPalPayment payment = new PayPalPayment(value, "USD",
                                "Donation for video " + videoId, PayPalPayment.PAYMENT_INTENT_SALE);
                        Intent intent = new Intent(activity, PaymentActivity.class);
                        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
                        activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_PAYMENT);
                    }
                })
                .show();
    }

    /**
     * No donation endpoint is known and no payment can complete here, so whatever status PayPal
     * gave, nothing is sent and the donation is reported as not paid.
     */
    public void MakeRequest(String status, String userId, ProgressDialog loading) {
        // Only the status and user id are logged; no request is made and the loading dialog is
        // left untouched.
        Log.i("Donation", "status " + status + " of user " + userId + " not recorded");
        Functions.Toast(activity, activity.getString(R.string.donation_unpaid));
    }
}
