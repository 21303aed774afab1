/*
 * Shows the comments of one collection as an expandable list, where each top-level comment is a
 * group and its replies are its children, and lets the user add a comment, reply to a comment or
 * report one. onViewCreated reads the collection from the arguments and requests page 1.
 * CommentListner then refills commentsList and childCollection, which the adapter was built with,
 * and refreshes the view. Adding, replying and reporting all post through addItemsListner, which
 * requests page 1 again on a success status, so the list reloads after each change.
 */
package com.iu.viewCollection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.iu.adapter.TopicDetailAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Collection;
import com.iu.model.Comment;
import com.iu.utils.Config;
import com.iu.utils.ProgressDialog;
import com.iu.widget.FontTextView;
import com.iu.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentView extends Fragment {

    JSONClient client;
    MainActivity topParent;
    FontTextView emptyMessage;
    ExpandableListView mList;
    ArrayList<Comment> commentsList;
    /**
     * Maps each top-level comment to its replies; a LinkedHashMap keeps the key order the same as
     * commentsList. The adapter is built with this map and commentsList, and the listeners clear
     * and refill both rather than replacing them.
     */
    Map<Comment, List<Comment>> childCollection;
    TopicDetailAdapter expListAdapter;
    Collection collection;
    /**
     * Blocking progress shown while an add, reply or report request runs; addItemsListner
     * dismisses it.
     */
    ProgressDialog loading;
    ProgressWheel loadingBar;

    /**
     * Handles the comments response. Both lists are cleared before parsing, so each response
     * replaces what was shown instead of appending to it.
     */
    GetJSONListener CommentListner = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            try {
                // The wheel is hidden and the list shown before parsing, so they switch even when
                // the response fails to parse.
                loadingBar.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                commentsList.clear();
                childCollection.clear();
                Log.i("Comment Listener", "" + jsonFromNet);
                JSONObject jsonObject = new JSONObject(jsonFromNet);
                // The success check here reads the msg field, while addItemsListner checks status.
                if (jsonObject.optString("msg").equalsIgnoreCase("success")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Comment comment = new Comment().InitWithJsonObject(jsonArray.optJSONObject(i));
                        commentsList.add(comment);
                        // The replies parsed into each comment become that group's child rows.
                        childCollection.put(comment, comment.getCommentlist());
                    }

                    ListPopulate();
                } else {
                    // The lists were emptied above, so a non-success reply ends with the empty
                    // message shown over an empty list.
                    if (commentsList.size() == 0) {
                        commentsList.clear();
                        childCollection.clear();
                        expListAdapter.notifyDataSetChanged();
                        emptyMessage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception exc) {
                System.out.println("Topic Exception : " + exc.getMessage());
                // A parse failure leaves both lists empty after the clear above; notifying the
                // adapter keeps old rows from staying on screen.
                expListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shared by add, reply and report requests. On a success status it reloads page 1 through
     * ApiRequest; the server's msg text is toasted in either case.
     */
    GetJSONListener addItemsListner = new GetJSONListener() {

        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            try {
                Log.i("addItemsListner", "" + jsonFromNet);
                JSONObject jsonObject = new JSONObject(jsonFromNet);
                if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                    ApiRequest("1");
                }
                Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
            } catch (Exception exc) {
                System.out.println("addItemsListner Exception: " + exc.getMessage());
            }
            // Outside the try, so the progress dialog opened before the request is dismissed even
            // when the response cannot be parsed.
            loading.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_view, container, false);
        mList = (ExpandableListView) view.findViewById(R.id.list_discussion_detail);
        loadingBar = (ProgressWheel) view.findViewById(R.id.general_progress);
        emptyMessage = (FontTextView) view.findViewById(R.id.empty_message);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        topParent.actionBar.setDisplayShowTitleEnabled(true);
        // Assumes the activity's menu already holds at least one item; that first item is hidden
        // and the add-comment action is added.
        menu.getItem(0).setVisible(false);
        menu.add("Add Comment").setIcon(R.drawable.addtocomment)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        topParent.back = true;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the add-comment dialog for whichever item is selected; returning false leaves the
        // selection unconsumed for other handlers.
        final EditText commentText = new EditText(getActivity());
        AlertDialog.Builder inner = new AlertDialog.Builder(getActivity());
        inner.setCancelable(false);
        inner.setTitle("Add Comment");

        commentText.setHint("Type comment here.");

        FrameLayout container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 30;
        params.rightMargin = 30;
        params.topMargin = 30;
        commentText.setLayoutParams(params);
        container.addView(commentText);
        inner.setView(container);

        // The Done button gets an empty listener here only so that the button is created; its real
        // handler is attached after show.
        inner.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        inner.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        final AlertDialog innerdialog = inner.create();
        // getButton returns the button only once the dialog is shown, so the handler below has to
        // be attached after this call.
        innerdialog.show();
        // Replaces the default handler so the dialog stays open while the input is empty
        innerdialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wantToCloseDialog = false;
                if (commentText.length() > 0) {
                    wantToCloseDialog = true;
                    // An empty reply id makes AddComment post a top-level comment on this
                    // collection.
                    AddComment(collection.getId(), commentText.getText().toString(), "");
                } else {
                    Toast.makeText(getActivity(), "Please enter the comment.", Toast.LENGTH_LONG).show();
                }
                if (wantToCloseDialog) {
                    innerdialog.dismiss();
                }
            }
        });

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topParent = (MainActivity) getActivity();
        // The arguments must hold a Collection under the key collection; its id is used by every
        // request in this fragment.
        collection = getArguments().getParcelable("collection");

        commentsList = new ArrayList<>();
        childCollection = new LinkedHashMap<>();
        loading = new ProgressDialog(getActivity());
        // mList must already be set by onCreateView before the adapter is attached here.
        expListAdapter = new TopicDetailAdapter(getActivity(), commentsList, childCollection);
        mList.setAdapter(expListAdapter);
        ApiRequest("1");
    }


    /**
     * Builds the comments URL from the configured prefix, the collection id and the page number,
     * then runs a GET on the thread pool; the response goes to CommentListner. Every call shown
     * here passes page 1.
     */
    public void ApiRequest(String page) {
        String url = Config.getCollectionCommentsURL + collection.getId() + "&page=" + page;
        client = new JSONClient(getActivity(), CommentListner, "Get", null);
        Log.i("comment Topic Url", url);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Called after each successful load; it refreshes the view and sets both click listeners
     * again. Returning false lets the list still expand or collapse a group and handle child
     * clicks as usual.
     */
    public void ListPopulate() {
        emptyMessage.setVisibility(View.GONE);
        expListAdapter.notifyDataSetChanged();

        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ReplyOnComments(true, commentsList.get(groupPosition));
                return false;
            }
        });

        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                ReplyOnComments(false, expListAdapter.getChild(groupPosition, childPosition));
                return false;
            }
        });

    }


    /**
     * Posts a comment where typeID is the collection id, typeValue the text and reply the parent
     * comment id, sent as reply_to only when non-empty. Example: a reply to comment 12 sends
     * type_id, type=collection, comment and reply_to=12, while an empty reply sends only the first
     * three.
     */
    private void AddComment(String typeID, String typeValue, String reply) {
        // Shown before the request starts; addItemsListner dismisses it when the response arrives.
        loading.show();
        Log.d("usm_commentId", "id= " + typeID);
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("type_id", typeID);
        arguments.put("type", "collection");
        arguments.put("comment", typeValue);
        if (reply.length() > 0) {
            arguments.put("reply_to", reply);
        }

        JSONClient client = new JSONClient(getActivity(), addItemsListner, "Post", arguments);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.addCommentsURL);
    }


    /**
     * Groups get both "Add Reply" and "Report". Children get only "Report", which targets the
     * tapped reply.
     */
    private void ReplyOnComments(boolean isGroup, final Comment comment) {
        // The click handler matches entries by their label text, so these strings and the
        // comparison below must stay the same.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        if (isGroup) {
            arrayAdapter.add("Add Reply");
        }
        arrayAdapter.add("Report");
        // Created once per menu, before the user picks an entry; the reply dialog places it in a
        // new container.
        final EditText commentText = new EditText(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in arrayAdapter, so for a child row position 0 is Report,
                // while for a group it is Add Reply.
                String status = arrayAdapter.getItem(which);
                if (status.equals("Add Reply")) {
                    AlertDialog.Builder inner = new AlertDialog.Builder(getActivity());
                    inner.setCancelable(false);

                    commentText.setHint("Type reply here.");

                    FrameLayout container = new FrameLayout(getActivity());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = 30;
                    params.rightMargin = 30;
                    params.topMargin = 30;
                    commentText.setLayoutParams(params);
                    container.addView(commentText);
                    inner.setView(container);

                    inner.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    inner.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

                    final AlertDialog innerdialog = inner.create();
                    innerdialog.show();
                    innerdialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean wantToCloseDialog = false;
                            if (commentText.length() > 0) {
                                wantToCloseDialog = true;
                                // Posts the reply against the collection, with the tapped
                                // comment's id as reply_to.
                                AddComment(collection.getId(), commentText.getText().toString(), comment.getId());
                            } else {
                                Toast.makeText(getActivity(), "Please enter the reply.", Toast.LENGTH_LONG).show();
                            }
                            if (wantToCloseDialog) {
                                innerdialog.dismiss();
                            }
                        }
                    });

                } else {
                    // Reports the comment by its id with type cl; the shared addItemsListner
                    // dismisses the progress dialog, toasts the server message and reloads page 1
                    // on a success status.
                    loading.show();
                    HashMap<String, String> arguments = new HashMap<>();
                    arguments.put("cid", comment.getId());
                    arguments.put("type", "cl");
                    JSONClient client = new JSONClient(getActivity(), addItemsListner, "Post", arguments);
                    client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.reportCommentURL);
                }
            }
        });

        builder.show();

    }
}
