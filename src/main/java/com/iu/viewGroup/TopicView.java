/*
 * Shows one topic and its comment threads. A header is filled from the Topic passed in the
 * fragment arguments, and below it an expandable list shows top-level comments with their replies,
 * loaded through JSONClient. onViewCreated builds the header, binds the adapter to groupList and
 * childCollection, and requests page "1"; CommentListner then refills those collections from the
 * response. Tapping a comment offers reply or report, and the options menu opens an add-comment
 * dialog. Both post with addItemsListner as the callback, which reloads page "1" on success. The
 * adapter holds the same collection instances, so they are cleared and refilled, never reassigned.
 */
package com.iu.viewGroup;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iu.adapter.TopicDetailAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Comment;
import com.iu.model.Topic;
import com.iu.utils.Config;
import com.iu.utils.Functions;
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

public class TopicView extends Fragment {


    /**
     * Top-level comments, one list group each; the adapter reads this exact instance, so group
     * positions index straight into it.
     */
    ArrayList<Comment> groupList;
    /**
     * Maps each top-level comment to its replies; LinkedHashMap keeps the insertion order the same
     * as groupList.
     */
    Map<Comment, List<Comment>> childCollection;
    ExpandableListView mList;
    /**
     * Hidden, and the list shown, as soon as any comment response arrives.
     */
    ProgressWheel loadingBar;
    /**
     * Shown when the fetch reports no success or its response cannot be parsed.
     */
    FontTextView emptyMessage;

    TopicDetailAdapter expListAdapter;
    MainActivity topParent;

    /**
     * Modal progress shown while an add, reply or report post runs; addItemsListner dismisses it.
     */
    ProgressDialog loading;

    Topic topic;
    /**
     * Holds the most recent comment-fetch client; the posts use throwaway clients instead.
     */
    JSONClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes, and the
        // options-menu flag makes onCreateOptionsMenu run.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.topic_view, container, false);
        mList = (ExpandableListView) view.findViewById(R.id.list_discussion_detail);
        loadingBar = (ProgressWheel) view.findViewById(R.id.general_progress);
        emptyMessage = (FontTextView) view.findViewById(R.id.empty_message);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topParent = (MainActivity) getActivity();
        // Requires the caller to have put a Parcelable Topic under the key "topic" in the
        // arguments before the view is created.
        topic = getArguments().getParcelable("topic");

        // Both collections must exist before the adapter is built, because it keeps references to
        // these instances.
        groupList = new ArrayList<Comment>();
        childCollection = new LinkedHashMap<Comment, List<Comment>>();
        loading = new ProgressDialog(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.list_item_topics, null, true);
        HeaderPopulate(header, topic);
        // The header is added before setAdapter, and passing false for isSelectable keeps taps on
        // it from acting as list clicks.
        mList.addHeaderView(header, null, false);
        expListAdapter = new TopicDetailAdapter(getActivity(), groupList, childCollection);
        mList.setAdapter(expListAdapter);
        // Loads the first page; the result arrives in CommentListner.
        ApiRequest("1");

    }


    /**
     * Copies the topic's text fields into the header views; the uploader avatar is loaded through
     * the Functions helper.
     */
    public void HeaderPopulate(View view, Topic topic) {
        TextView title = (TextView) view.findViewById(R.id.topic_title);
        TextView discription = (TextView) view.findViewById(R.id.topic_description);
        TextView ago = (TextView) view.findViewById(R.id.topic_ago);
        TextView views = (TextView) view.findViewById(R.id.topic_view);
        ImageView thumb = (ImageView) view.findViewById(R.id.topic_uploader_thumb);
        TextView uploader = (TextView) view.findViewById(R.id.topic_uploader_name);
        TextView count = (TextView) view.findViewById(R.id.topics_reply);
        title.setText(topic.getTopicTitle());
        ago.setText(topic.getDateAdded());
        views.setText(topic.getTotalViews());
        count.setText(topic.getTotalReplies());
        discription.setText(topic.getTopicPost());
        uploader.setText(topic.getUploader().getDisplayName());
        Functions.glideRoundedImageLoader(getActivity(), topic.getUploader().getAvators(), thumb, 15);
    }

    public void ApiRequest(String page) {
        // Appends the topic id and a page parameter to the configured base, e.g. id "42" and page
        // "1" give base + "42&page=1".
        String get_comment_url = Config.getTopicCommentsURL + topic.getTopicId() + "&page=" + page;
        client = new JSONClient(getActivity(), CommentListner, "Get", null);
        Log.i("comment Topic Url", get_comment_url);
        // The thread-pool executor lets this request run alongside the posts instead of queuing
        // behind them on AsyncTask's serial executor.
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, get_comment_url);
    }

    /**
     * Called after each successful load; it refreshes the adapter and re-registers both click
     * listeners, replacing the previous ones.
     */
    public void ListPopulate() {
        emptyMessage.setVisibility(View.GONE);
        expListAdapter.notifyDataSetChanged();
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                Comment comment = groupList.get(groupPosition);
                // true marks a top-level comment, so the chooser also offers "add reply".
                ReplyOnComments(true, comment);
                // Returning false lets ExpandableListView still expand or collapse the group.
                return false;
            }
        });
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                Comment comment = expListAdapter.getChild(groupPosition, childPosition);
                // Replies get only the report option.
                ReplyOnComments(false, comment);
                return false;
            }
        });
    }

    GetJSONListener CommentListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {

            try {
                loadingBar.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                // The lists are cleared before parsing, so each response replaces the displayed
                // comments instead of appending to them.
                groupList.clear();
                childCollection.clear();
                Log.i("Topic Listner", "" + jsonFromNet);
                JSONObject mainObj = new JSONObject(jsonFromNet);
                // The response counts as a success only when "msg" equals "success", ignoring
                // case.
                if (mainObj.optString("msg").equalsIgnoreCase("success")) {
                    // If "data" is absent, optJSONArray gives null, the loop throws, and the catch
                    // block shows the empty message.
                    JSONArray jsonarraycomments = mainObj.optJSONArray("data");
                    for (int i = 0; i < jsonarraycomments.length(); i++) {
                        Comment comment = new Comment().InitWithJsonObject(jsonarraycomments.optJSONObject(i));
                        groupList.add(comment);
                        // Each comment's own reply list becomes its children, and the comment
                        // object itself is the lookup key.
                        childCollection.put(comment, comment.getCommentlist());
                    }
                    ListPopulate();
                } else if (groupList.size() == 0) {
                    groupList.clear();
                    childCollection.clear();
                    expListAdapter.notifyDataSetChanged();
                    emptyMessage.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // Any comments parsed before the failure stay in the lists and are shown behind
                // the empty message.
                System.out.println("Topic Exception : " + e.getMessage());
                expListAdapter.notifyDataSetChanged();
                emptyMessage.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Shared by the add-comment, reply and report posts.
     */
    GetJSONListener addItemsListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            try {
                Log.i("addItemsListner", "" + jsonFromNet);
                JSONObject mainObj = new JSONObject(jsonFromNet);

                // Reloads page "1" on success so a new comment appears; CommentListner clears and
                // rebuilds the lists.
                if (mainObj.optString("msg").equalsIgnoreCase("success"))
                    ApiRequest("1");
                // The server's "msg" text is shown as a toast whether or not the post succeeded.
                Toast.makeText(getActivity(), mainObj.optString("msg"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                System.out.println("addItemsListner Exception: " + e.getMessage());
            }
            // Placed outside the try block so the progress dialog closes even when the response
            // fails to parse.
            loading.dismiss();
        }

    };

    /**
     * The item is never checked, so every item that reaches this method opens the add-comment
     * dialog; returning false lets other handlers also see it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final EditText reply = new EditText(getActivity());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.add_comment));
        reply.setHint(getString(R.string.type_comment_here));
        FrameLayout container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins in LayoutParams are raw pixels, so the inset changes with screen density.
        params.leftMargin = 30;
        params.rightMargin = 30;
        params.topMargin = 30;
        reply.setLayoutParams(params);
        container.addView(reply);
        builder.setView(container);
        // This empty listener only makes the button exist; after show(), the real handler replaces
        // it so an empty entry does not close the dialog.
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        final AlertDialog innerdialog = builder.create();
        innerdialog.show();
        // Replace the positive button handler so the dialog stays open on empty input
        innerdialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean wantToCloseDialog = false;
                // length() counts characters, so whitespace-only text counts as non-empty.
                if (reply.length() > 0) {
                    wantToCloseDialog = true;
                    // The empty cid makes AddComment leave out reply_to, which posts a top-level
                    // comment.
                    AddComment(topic.getTopicId(), reply.getText().toString(), "");
                } else {
                    Toast.makeText(getActivity(), getString(R.string.enter_comment), Toast.LENGTH_LONG).show();
                }
                if (wantToCloseDialog)
                    innerdialog.dismiss();
            }
        });
        return false;
    }


    /**
     * Posts a form with type_id set to the topic id and type fixed at "t"; reply_to is added only
     * for a non-empty cid.
     */
    private void AddComment(String TopicId, String text, String cid) {
        // Shown before the request starts; addItemsListner dismisses it whichever path made the
        // post.
        loading.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type_id", TopicId);
        params.put("type", "t");
        params.put("comment", text);
        if (cid.length() > 0)
            params.put("reply_to", cid);
        new JSONClient(getActivity(), addItemsListner, "Post", params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.addCommentsURL);
    }

    /**
     * Builds a chooser listing "add reply" (top-level comments only) and "report"; the chosen
     * entry decides whether a reply dialog opens or a report is posted at once.
     */
    private void ReplyOnComments(boolean isCid, final Comment comment) {
        final ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        if (isCid)
            arrayAdapter.add(getString(R.string.add_reply));
        arrayAdapter.add(getString(R.string.report));
        // Created up front so the reply dialog's click handler can read the typed text through
        // this final reference.
        final EditText reply = new EditText(getActivity());
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        String strName = arrayAdapter.getItem(which);
                        // The chosen entry is recognised by its label text, not its position,
                        // because "add reply" is absent for replies.
                        if (strName.equals(getString(R.string.add_reply))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setCancelable(false);
                            reply.setHint(getString(R.string.type_reply_here));
                            FrameLayout container = new FrameLayout(getActivity());
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = 30;
                            params.rightMargin = 30;
                            params.topMargin = 30;
                            reply.setLayoutParams(params);
                            container.addView(reply);
                            builder.setView(container);
                            builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Canceled.
                                }
                            });
                            final AlertDialog innerdialog = builder.create();
                            innerdialog.show();
                            // Same keep-open handler as the add-comment dialog, but the post
                            // carries this comment's id as reply_to.
                            innerdialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Boolean wantToCloseDialog = false;
                                    if (reply.length() > 0) {
                                        wantToCloseDialog = true;
                                        AddComment(topic.getTopicId(), reply.getText().toString(), comment.getId());
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.enter_reply), Toast.LENGTH_LONG).show();
                                    }
                                    if (wantToCloseDialog)
                                        innerdialog.dismiss();
                                }
                            });

                        } else {
                            // Report path: posts the comment id right away, with no further
                            // dialog.
                            loading.show();
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("cid", comment.getId());
                            params.put("type", "t");
                            // Shares addItemsListner, so a successful report also reloads page "1"
                            // and toasts the server's message.
                            new JSONClient(getActivity(), addItemsListner, "Post", params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.reportCommentURL);
                        }

                    }
                });
        builderSingle.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Change actionbar title
        topParent.actionBar.setTitle(getString(R.string.back));
        topParent.actionBar.setDisplayShowTitleEnabled(true);
        // Hides the first item of the menu already built, so at least one item must exist before
        // this runs.
        menu.getItem(0).setVisible(false);
        // The added item has no id; onOptionsItemSelected does not tell items apart anyway.
        menu.add(getString(R.string.add_comment)).setIcon(R.drawable.addtocomment).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Sets the activity's back flag while this fragment's menu is in place.
        topParent.back = true;
        super.onCreateOptionsMenu(menu, inflater);

    }

}
