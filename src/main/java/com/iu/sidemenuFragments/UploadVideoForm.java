/*
 * Turns the saved form description into widget objects once per fragment instance and hands that
 * same list to a child UploaderFields fragment to show. On submit, it reads each widget back into
 * a name-to-value map. objList is built in onCreate and shared by reference, so the values typed
 * into UploaderFields are the ones Submit reads. A missing or unparsable "Form" preference leaves
 * objList empty. The form then shows no fields, and Submit queues the video with an empty map and
 * a null title.
 */
package com.iu.sidemenuFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iu.cloudstv.R;
import com.iu.model.Video;
import com.iu.utils.Functions;
import com.iu.videoUploading.UploadService;
import com.iu.widget.CustomRadioGroup;
import com.iu.widget.CustomTextField;
import com.iu.widget.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload form for the picked video ("video" argument). The fields are the getFields/ reply saved in
 * preference "Form" ({"data":[field,...]}), shown through UploaderFields. Done fills the video's
 * map (field name to value) and title, adds it to the "VideoObject" queue and starts UploadService.
 */
public class UploadVideoForm extends Fragment {

    Video video;
    ArrayList<Object> objList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = getArguments().getParcelable("video");

        // Pickers (category, country, dates) are CustomTextViews, fields whose value is an object
        // of options are radio groups, the rest are text fields.
        objList = new ArrayList<Object>();
        try {
            // Parsing runs in onCreate rather than onCreateView, so the widget list is built once
            // for each fragment instance.
            JSONObject form = new JSONObject(Functions.getPreferences(getActivity()).getString("Form"));
            JSONArray fields = form.optJSONArray("data");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.optJSONObject(i);
                String id = field.optString("id");
                // The widget type is chosen by the field's "id", while Submit keys the map by each
                // widget's getName().
                if (id.equals("category") || id.equals("country") || id.equals("datecreated") || id.equals("date_expire")) {
                    objList.add(new CustomTextView(getActivity()).initWithJsonObject(field));
                } else if (field.optJSONObject("value") != null) {
                    objList.add(new CustomRadioGroup(getActivity()).initWithJsonObject(field));
                } else {
                    objList.add(new CustomTextField(getActivity()).initWithJsonObject(field));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_video_form, container, false);
        view.findViewById(R.id.upload_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Submit();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation, the child fragment manager already holds UploaderFields. It is added
        // only when absent, since adding it again would stack a second copy.
        if (getChildFragmentManager().findFragmentById(R.id.upload_fields) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.upload_fields, UploaderFields.newInstance(objList)).commit();
        }
    }

    public void Submit() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Every element is one of the three widget types added in onCreate, so the final else can
        // cast to CustomRadioGroup.
        for (Object obj : objList) {
            String name;
            String value;
            if (obj instanceof CustomTextField) {
                name = ((CustomTextField) obj).getName();
                value = ((CustomTextField) obj).getText().toString();
            } else if (obj instanceof CustomTextView) {
                name = ((CustomTextView) obj).getName();
                value = ((CustomTextView) obj).getSelectedValue();
            } else {
                name = ((CustomRadioGroup) obj).getName();
                value = ((CustomRadioGroup) obj).getCheckedValue();
            }
            // UploadTask URL-encodes every value, so none may be null.
            if (value == null)
                value = "";
            // Only a widget named "title" is required. If it is empty, Submit stops before
            // anything is queued and the partial map is dropped.
            if (name.equals("title") && value.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.enter_title), Toast.LENGTH_LONG).show();
                return;
            }
            // If two widgets share a name, the later value wins.
            map.put(name, value);
        }
        video.setMap(map);
        // If no widget is named "title", this sets the title to null.
        video.setTitle(map.get("title"));

        Functions.queueUpload(getActivity(), "VideoObject", video, UploadService.class);
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
