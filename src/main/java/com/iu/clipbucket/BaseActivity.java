/*
 * Starts network monitoring when the activity is created. When the connection drops, it shows one
 * alert that offers to open Wi-Fi settings, and a static flag keeps a second alert from stacking
 * on top. It also offers helpers for the action bar height and the content height. It can show a
 * dialog that collects a stream title and description. That dialog checks them together with the
 * configured upload values and stored user data, then passes everything to StreamService as intent
 * extras.
 */
package com.iu.clipbucket;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iu.model.AppConfiguration;
import com.iu.netConnectivity.NetworkConnectivity;
import com.iu.netConnectivity.NetworkMonitorListener;
import com.iu.streamUploadService.StreamService;
import com.iu.utils.Functions;
import com.iu.utils.SecurePreferences;

public class BaseActivity extends AppCompatActivity implements NetworkMonitorListener {
    /**
     * The flag is static, so all subclass instances share it.
     */
    public static boolean isNetworkAlertShowing;
    /**
     * This holds the latest upload dialog, which the save and cancel handlers dismiss. Calling
     * UploadStreamDialog again replaces it.
     */
    Dialog dialog;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the flag on each create lets the new screen show its own alert.
        isNetworkAlertShowing=false;
        // The shared monitor is set up with this activity, then this activity is added as a
        // listener, then monitoring starts. This order makes the connection callbacks below reach
        // this screen.
        NetworkConnectivity.sharedNetworkConnectivity().configure(this);
        NetworkConnectivity.sharedNetworkConnectivity().addNetworkMonitorListener(this);
        NetworkConnectivity.sharedNetworkConnectivity().startNetworkMonitor();

    }
    protected int getActionBarSize(){

        TypedValue tv = new TypedValue();
        int actionBarSize;
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        // Reads the theme's actionBarSize attribute. getDimensionPixelSize returns -1 when that
        // attribute is not set.
        TypedArray attributes = obtainStyledAttributes(tv.data, actionBarSizeAttr);
        actionBarSize = attributes.getDimensionPixelSize(0, -1);
        // The TypedArray has to be recycled once it has been read.
        attributes.recycle();
        return actionBarSize;
    }

    protected int getScreenHeight() {
        // The value is 0 until the content view has been laid out.
        return findViewById(android.R.id.content).getHeight();
    }
    public void UploadStreamDialog(final Activity activity){
        dialog=new Dialog(activity,R.style.DialogTransparentTheme);
        dialog.setContentView(R.layout.stream_upload_form);
        dialog.setCancelable(true);
        TextView cancle=(TextView)dialog.findViewById(R.id.live_stream_cancel);
        TextView save=(TextView)dialog.findViewById(R.id.live_stream_save);
        final EditText title=(EditText)dialog.findViewById(R.id.live_stream_title);
        final EditText description=(EditText)dialog.findViewById(R.id.live_stream_description);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecurePreferences preferences= Functions.getPreferences(activity);
                String mtitle,mdescription,mname,mdirectory,url,id;
                // Blank or whitespace-only input becomes "", so one equals("") check below covers
                // both null and empty.
                if(title.getText()==null || title.getText().toString().trim().equals("")){
                    mtitle="";
                }else{
                    mtitle=title.getText().toString().trim();
                }
                if(description.getText()==null || description.getText().toString().trim().equals("")){
                    mdescription="";
                }else{
                    mdescription=description.getText().toString().trim();
                }

                // The upload directory and URL come from the AppConfiguration singleton and get
                // the same normalisation.
                if(AppConfiguration.getSingleton().getWowzaFileDirectory()==null || AppConfiguration.getSingleton().getWowzaFileDirectory().equals("")){
                    mdirectory="";
                }else{
                    mdirectory=AppConfiguration.getSingleton().getWowzaFileDirectory();
                }

                if(AppConfiguration.getSingleton().getFileUploadUrl()==null || AppConfiguration.getSingleton().getFileUploadUrl().equals("")){
                    url="";
                }else{
                    url=AppConfiguration.getSingleton().getFileUploadUrl();
                }
                // Both values fall back to "" when nothing is stored under the key.
                id= preferences.getString("user_id","");
                mname=preferences.getString("UserName","");

                // Title and description are checked first. The other checks run only after both
                // are filled, and each missing value then shows its own toast, so several toasts
                // can queue at once.
                if( mtitle.equals("") || mdescription.equals("")){
                    Toast.makeText(activity,"field is empty",Toast.LENGTH_SHORT).show();

                }else if(mdirectory.equals("") || url.equals("") ||  id.equals("") ||  mname.equals("")){
                    if(mdirectory.equals("")){
                        Toast.makeText(activity,"wowza file directory is empty",Toast.LENGTH_SHORT).show();
                    }
                    if(url.equals("")){
                        Toast.makeText(activity,"file upload url is empty",Toast.LENGTH_SHORT).show();
                    }
                    if(id.equals("")){
                        Toast.makeText(activity,"user id is empty",Toast.LENGTH_SHORT).show();
                    }
                    if(mname.equals("")){
                        Toast.makeText(activity,"video file is empty",Toast.LENGTH_SHORT).show();
                    }

                }else{


                    // The service starts only when all six values are non-empty. The stored user
                    // name is sent under the "file" key. On any failure the dialog stays open so
                    // the user can correct it.
                    intent = new Intent(BaseActivity.this, StreamService.class);
                    intent.putExtra("title",mtitle);
                    intent.putExtra("description",mdescription);
                    intent.putExtra("directory",mdirectory);
                    intent.putExtra("url",url);
                    intent.putExtra("id",id);
                    intent.putExtra("file",mname);
                    startService(intent);
                    dialog.dismiss();
                }
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A restored connection does nothing, so any alert already shown stays until the user closes
     * it.
     */
    @Override
    public void connectionEstablished() {

    }

    @Override
    public void connectionLost() {
        // When an alert is already up, later losses are ignored.
        if(!isNetworkAlertShowing){
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle(getString(R.string.title_network));
            builder.setMessage(getString(R.string.message_network))
                    .setPositiveButton(getString(R.string.yes), dialogNetworkListener)
                    .setNegativeButton(getString(R.string.no), dialogNetworkListener);
            // Both the dismiss and the cancel listener clear the flag, so the next loss can show
            // an alert again.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isNetworkAlertShowing = false;
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isNetworkAlertShowing = false;
                }
            });
            builder.show();
            // The flag is set right after show, which blocks repeat alerts while this one is
            // visible.
            isNetworkAlertShowing=true;
        }
    }

    @Override
    public void connectionCheckInProgress() {

    }
    /**
     * This is a field set up when the activity is created, so it already exists when
     * connectionLost builds the alert.
     */
    DialogInterface.OnClickListener dialogNetworkListener = new  DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    isNetworkAlertShowing=false;
                    // Opens Wi-Fi settings for a result, using request code 5.
                    startActivityForResult(
                            new Intent(Settings.ACTION_WIFI_SETTINGS), 5);
                    dialogInterface.dismiss();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    isNetworkAlertShowing=false;
                    dialogInterface.dismiss();
                    break;
            }
        }
    };
}
