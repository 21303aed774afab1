/*
 * Shows an upload form as a list built from objList, a serializable list passed in through the
 * fragment arguments whose entries are form widgets, and opens a picker for the tapped entry. Text
 * fields with id "datecreated" or "date_expire" get a date dialog, "country" gets an alphabetical
 * country list, any other text field gets a category list, and radio groups are shown in a dialog.
 * Each picker writes its choice back into the matching widget in objList through setText,
 * setSelectedValue and setTitle. The country, category and radio pickers share one Dialog field
 * and replace its title and content view each time, while categoryField records which field a
 * category choice is written to.
 */
package com.iu.sidemenuFragments;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iu.adapter.CategoryAdapter;
import com.iu.adapter.UploaderFormAdapter;
import com.iu.alphabeticallylist.ContactListViewAdapter;
import com.iu.alphabeticallylist.OverlayView;
import com.iu.alphabeticallylist.SideBarView;
import com.iu.cloudstv.R;
import com.iu.model.Category;
import com.iu.widget.CustomRadioGroup;
import com.iu.widget.CustomTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Fragment showing the upload form fields and the dialogs
 * used to pick dates, a country, a category or a radio option.
 */

public class UploaderFields extends Fragment {
    /**
     * list shows the form rows; categoryListView holds the list inside the category dialog and is
     * reassigned each time that dialog opens.
     */
    ListView list,categoryListView;
    public ArrayList<Object> objList;
    /**
     * Shared by the country, category and radio pickers; the date pickers build their own
     * DatePickerDialog instead.
     */
    Dialog dialog;
    CustomTextView titleView,categoryField;
    /**
     * Filled on the first country pick and kept sorted, so the position tapped in the country
     * dialog indexes into this list on that and every later pick.
     */
    ArrayList<String> countryList = new ArrayList<String>();
    /**
     * Source of the video categories listed when a category dialog opens.
     */
    Category category = Category.getInstance();

    /**
     * Stores the list under the "list" key that onCreateView reads back, so a fragment created
     * without this method has no arguments for onCreateView to read.
     */
    public static UploaderFields newInstance(ArrayList<Object> objList) {
        UploaderFields myFragment = new UploaderFields();
        Bundle args = new Bundle();
        args.putSerializable("list", objList);
        myFragment.setArguments(args);
        return myFragment;
    }
    public  View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.upload_form,container, false);
        // Unchecked cast; the click handler acts only on CustomTextView and CustomRadioGroup
        // entries and ignores any other type.
        objList = (ArrayList<Object>)getArguments().getSerializable("list");
        this.initialize(rootView);
        return rootView;
    }
    public void initialize(View rootView){
        dialog = new Dialog(getActivity());

        list = (ListView)rootView.findViewById(R.id.upload_form_list);
        final UploaderFormAdapter adapter = new UploaderFormAdapter(getActivity(), objList);
        list.setDividerHeight(3);
        list.setAdapter(adapter);
        // Lets focusable views inside the rows take focus.
        list.setItemsCanFocus(true);

        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The adapter was built on this same list, so the row position is a direct index
                // into objList.
                Object obj = objList.get(position);
                if(obj instanceof CustomTextView){
                    CustomTextView field = (CustomTextView)obj;
                    if(field.getFieldId().equals("datecreated")){
                        datePicker(1);

                    }else if(field.getFieldId().equals("date_expire")){
                        datePicker(2);
                    }else if(field.getFieldId().equals("country")){
                        dialog.setTitle("Countries");
                        dialog.setContentView(R.layout.country);
                        final ListView countryListView = (ListView)dialog.findViewById(R.id.countrylistView);
                        final SideBarView  letterSideBarView = (SideBarView) dialog.findViewById(R.id.letterSideBarView);

                        // Values of one character or fewer are left out; the sort makes the order
                        // match the letter side bar used below.
                        if(countryList.size()==0){
                            for(String key : CustomTextView.countryMap.keySet()){
                                String value = CustomTextView.countryMap.get(key);
                                if(value.length()>1){
                                    countryList.add(value);
                                }
                            }
                            Collections.sort(countryList);
                        }
                        // The presized array is filled in place by toArray.
                        String[] countries = new String[countryList.size()];
                        countries  = countryList.toArray(countries);
                        final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        countryListView.setAdapter(new ContactListViewAdapter(inflater ,countries));

                        // The overlay starts hidden and is handed to the side bar together with
                        // the country list.
                        final TextView overlay = (TextView)OverlayView.initOverlay(inflater,(WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE));
                        overlay.setVisibility(View.INVISIBLE);
                        letterSideBarView.setListView(countryListView);
                        letterSideBarView.setTextView(overlay);

                        dialog.show();

                        countryListView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Finds the map key by scanning countryMap for the name at the
                                // tapped position, then writes into each field with id "country":
                                // the name as text and title, the key as the selected value. For
                                // example, tapping position 0 picks the alphabetically first name
                                // in countryList.
                                for(String key : CustomTextView.countryMap.keySet()){
                                    String value = CustomTextView.countryMap.get(key);
                                    if(value==countryList.get(position)){
                                        for(int i = 0;i<objList.size();i++){
                                            Object obj = objList.get(i);
                                            if(obj instanceof CustomTextView){
                                                CustomTextView field = (CustomTextView)obj;
                                                if(field.getFieldId().equals("country")){
                                                    field.setText(value);
                                                    field.setSelectedValue(key);
                                                    field.setTitle(value);
                                                }
                                            }
                                        }
                                    }
                                }
                                dialog.dismiss();
                            }
                        });

                    }else{
                        // categoryField is set so that onListItemClick, reached through the
                        // fragment handed to CategoryAdapter, knows which field to fill.
                        dialog.setTitle(field.getTitle());
                        dialog.setContentView(R.layout.dialog_list);
                        dialog.show();
                        categoryListView = (ListView) dialog.findViewById(R.id.dio_list);
                        CategoryAdapter adapter = new CategoryAdapter(category.getVideosCategories(),UploaderFields.this);
                        categoryField = field;
                        categoryListView.setAdapter(adapter);

                    }
                }else if(obj instanceof CustomRadioGroup){
                    CustomRadioGroup radioGroup = (CustomRadioGroup)obj;
                    // The radio group widget itself becomes the dialog content below.
                    radioGroup.setClickable(true);
                    dialog.setTitle(radioGroup.getTitle());
                    // A new listener replaces the previous one each time this row is tapped.
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
                        public void onCheckedChanged(RadioGroup group,final int checkedId){

                            // Close the dialog shortly after the choice so the check is visible
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // The 200 ms wait runs on a background thread and the
                                        // dismiss is posted back with runOnUiThread, so the UI
                                        // thread is not blocked while waiting.
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                    dialog.setContentView(radioGroup);
                    dialog.show();
                }

            }
        });
    }
    /**
     * Requires that a category dialog has been opened first, since categoryListView is only assigned
     * there; the first row is marked checked. isClickable is not used.
     */
    public void updateCategoryAdapter(ArrayList<Category> categoryList, boolean isClickable){

        // A new adapter replaces the current rows rather than changing them in place.
        CategoryAdapter adapter = new CategoryAdapter(categoryList,this);
        categoryListView.setAdapter(adapter);
        categoryListView.setItemChecked(0, true);
    }
    /**
     * Copies the chosen category name into text and title and its id into the selected value;
     * clicked is not read.
     */
    public void onListItemClick(Category category,int clicked){
        categoryField.setText(category.getCategoryname());
        categoryField.setSelectedValue(category.getCategoryid());
        categoryField.setTitle(category.getCategoryname());
        dialog.dismiss();
    }
    /**
     * caseId 1 opens a picker for the created date capped at now, caseId 2 one for the expiry date
     * whose minimum is 10000 ms before now; any other value opens nothing.
     */
    public void datePicker(int caseId){
        Calendar calendar = Calendar.getInstance();
        switch(caseId){
            case 1:
                // Both pickers open on today's year, month and day taken from calendar.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), onMaxdate, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
                break;
            case 2:
                DatePickerDialog dialog1 = new DatePickerDialog(getActivity(), onMindate, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Going 10000 ms back keeps the minimum at or before the current moment.
                dialog1.getDatePicker().setMinDate(new Date().getTime()-10000);
                dialog1.show();
                break;
        }

    }

    OnDateSetListener onMaxdate = new OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int yearSelected,
                              int monthOfYear, int dayOfMonth)
        {
            // DatePicker months are zero-based, hence the +1; parts are not zero-padded, so
            // monthOfYear 2 and dayOfMonth 5 give a string ending in "-3-5".
            String date =  yearSelected + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

            // Writes into every field with id "datecreated", not just the first one found.
            for(int i = 0;i<objList.size();i++){
                Object obj = objList.get(i);
                if(obj instanceof CustomTextView){
                    CustomTextView field = (CustomTextView)obj;
                    if(field.getFieldId().equals("datecreated")){
                        field.setText(date);
                        field.setSelectedValue(date);
                        field.setTitle(date);
                    }
                }
            }
        }
    };
    /**
     * Same as onMaxdate, but fills fields with id "date_expire" and is used by the expiry picker.
     */
    OnDateSetListener onMindate	= new OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int yearSelected,
                              int monthOfYear, int dayOfMonth)
        {
            String date =  yearSelected + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

            for(int i = 0;i<objList.size();i++){
                Object obj = objList.get(i);
                if(obj instanceof CustomTextView){
                    CustomTextView field = (CustomTextView)obj;
                    if(field.getFieldId().equals("date_expire")){
                        field.setText(date);
                        field.setSelectedValue(date);
                        field.setTitle(date);
                    }
                }
            }
        }
    };
}
