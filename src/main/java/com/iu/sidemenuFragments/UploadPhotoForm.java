/*
 * Collects the details of one photo before upload. onViewCreated binds a spinner to
 * collectionNames and, if nothing is loaded yet, requests the current user's collections. The
 * callback keeps only photo collections. Submit checks the title, copies the text fields and the
 * chosen collection's id into the Photo, queues it for UploadService and pops this screen off the
 * back stack.
 */
package com.iu.sidemenuFragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Collection;
import com.iu.model.Photo;
import com.iu.model.User;
import com.iu.photoUploading.UploadService;
import com.iu.utils.Config;
import com.iu.utils.Functions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload form for the picked photo ("photo" argument): title, description, tags and one of the
 * user's photo collections. Done adds the photo to the "PhotoObject" queue and starts the photo
 * UploadService.
 */
public class UploadPhotoForm extends Fragment {

    Photo photo;
    EditText title_et, description_et, tags_et;
    Spinner collection_spin;
    /**
     * collectionList and collectionNames stay index-aligned: the spinner shows the names, and
     * Submit looks up the id at the same position.
     */
    ArrayList<Collection> collectionList = new ArrayList<Collection>();
    ArrayList<String> collectionNames = new ArrayList<String>();
    ArrayAdapter<String> collectionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_photo_form, container, false);
        title_et = (EditText) view.findViewById(R.id.upload_title_et);
        description_et = (EditText) view.findViewById(R.id.upload_description_et);
        tags_et = (EditText) view.findViewById(R.id.upload_tags_et);
        collection_spin = (Spinner) view.findViewById(R.id.upload_collection_spin);
        // The caller must pass the photo under "photo"; Submit writes the form values into this
        // object.
        photo = getArguments().getParcelable("photo");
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
        // The adapter wraps collectionNames directly, so appending names and calling
        // notifyDataSetChanged updates the spinner.
        collectionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, collectionNames);
        collectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        collection_spin.setAdapter(collectionAdapter);
        // Skipped when the instance already holds collections. The callback appends without
        // clearing, so a second request would list each collection twice.
        if (collectionList.size() == 0) {
            ApiRequest();
        }
    }

    public void ApiRequest() {
        // Collections belong to the user held by User.getInstance(), and only page 1 is fetched.
        String url = Config.getCollectionsOfUserURL + User.getInstance().getUserId() + "&page=1";
        Log.i("UploadPhotoForm_Url", "" + url);
        new JSONClient(getActivity(), CollectionListner, "Get", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    GetJSONListener CollectionListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("UploadPhotoForm", "" + jsonFromNet);
            try {
                JSONObject response = new JSONObject(jsonFromNet);
                JSONArray jMainArray = response.optJSONArray("data");
                if (response.optString("msg").equalsIgnoreCase("success")) {
                    for (int i = 0; i < jMainArray.length(); i++) {
                        Collection collection = new Collection().initWithJsonObject(jMainArray.optJSONObject(i));
                        // Only photo collections can take a photo.
                        if (collection.getType().equalsIgnoreCase("photos")) {
                            collectionList.add(collection);
                            collectionNames.add(collection.getName());
                        }
                    }
                    collectionAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void Submit() {
        // length() counts the typed characters. An empty title stops the submit with a toast, and
        // nothing is queued.
        if (title_et.length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.enter_title), Toast.LENGTH_LONG).show();
            return;
        }
        photo.setTitle(title_et.getText().toString());
        photo.setDescription(description_et.getText().toString());
        photo.setTags(tags_et.getText().toString());
        // getSelectedItemPosition is -1 when the spinner is empty, for example when the user has
        // no photo collections. The collection id is then sent as an empty string.
        int position = collection_spin.getSelectedItemPosition();
        photo.setCollectionId(position >= 0 && position < collectionList.size() ? collectionList.get(position).getId() : "");

        // Queues the Photo under "PhotoObject" for UploadService, then leaves the form.
        Functions.queueUpload(getActivity(), "PhotoObject", photo, UploadService.class);
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
