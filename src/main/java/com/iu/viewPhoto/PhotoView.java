/*
 * Shows one photo as a header above an expandable list of its comments, with replies as child
 * rows, and lets the user rate, report, share, zoom and comment on the photo. Once the views are
 * created, onViewCreated reads the photo from the fragment arguments, builds the header, attaches
 * an adapter over groupList and childCollection, and requests page 1 of the comments.
 * CommentListner refills those two collections in place and refreshes the adapter. Posting a
 * comment, a reply or a comment report all go through addItemsListner, which reloads page 1 on
 * success. The rating calls update the header's like and dislike counts and icons.
 */
package com.iu.viewPhoto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.iu.adapter.TopicDetailAdapter;
import com.iu.clipbucket.MainActivity;
import com.iu.cloudstv.R;
import com.iu.jsonListener.GetJSONListener;
import com.iu.jsonListener.JSONClient;
import com.iu.model.Comment;
import com.iu.model.Photo;
import com.iu.model.User;
import com.iu.utils.Config;
import com.iu.utils.Functions;
import com.iu.utils.ProgressDialog;
import com.iu.utils.Report;
import com.iu.widget.FontTextView;
import com.iu.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoView extends Fragment {
    /**
     * Holds the most recent comment-list request; each ApiRequest call replaces it with a new
     * client.
     */
    JSONClient client;
    /**
     * Top-level comments in display order; the adapter is built over this same list instance, so
     * it is cleared and refilled rather than reassigned.
     */
    ArrayList<Comment> groupList;
    /**
     * Maps each top-level comment to its replies, keyed by the Comment object itself; a
     * LinkedHashMap keeps insertion order and matches groupList. It is shared with the adapter the
     * same way groupList is.
     */
    Map<Comment, List<Comment>> childCollection;
    TopicDetailAdapter expListAdapter;
    /**
     * Set in onViewCreated; onCreateOptionsMenu dereferences it, so the menu must be built after
     * that point.
     */
    MainActivity topParent;
    ExpandableListView mList;
    /**
     * One progress dialog shared by the rating, comment, reply, report and rated-status requests;
     * each callback closes it.
     */
    ProgressDialog loading;
    /**
     * Bound in HeaderPopulate and rewritten later by the rating callbacks.
     */
    TextView likes,dislikes;
    Photo photo;
    FontTextView emptyMessage;
    ProgressWheel loadingBar;
    User singleton = User.getInstance();
    /**
     * Header rating icons; they start tinted and are swapped for the like or dislike drawable once
     * a rating is confirmed.
     */
    ImageView like_iv,dislike_iv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields above across activity recreation, while the
        // views are still rebuilt through onCreateView.
        this.setRetainInstance(true);
        // Without this, the framework would not call onCreateOptionsMenu, and the add-comment
        // action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views looked up here are used by onViewCreated and every listener, so nothing below
        // can run before this method returns.
        View rootView = inflater.inflate(R.layout.topic_view, container, false);
        mList = (ExpandableListView) rootView.findViewById(R.id.list_discussion_detail);
        loadingBar = (ProgressWheel) rootView.findViewById(R.id.general_progress);
        emptyMessage = (FontTextView) rootView.findViewById(R.id.empty_message);
        return rootView;
    }

    // RESTful API Response
    GetJSONListener CommentListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String result) {
            try {
                // Runs before parsing, so the spinner is hidden and the list shown even when the
                // response turns out to be unreadable.
                loadingBar.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);

                // Clearing first makes a reload, such as the one after a new comment, replace the
                // list instead of appending duplicates.
                groupList.clear();
                childCollection.clear();
                Log.i("Topic Listner", "" + result);
                JSONObject obj = new JSONObject(result);
                // Success is judged by the "msg" field here, while addItemsListner checks
                // "status".
                if (obj.optString("msg").equalsIgnoreCase("success")) {
                    JSONArray data = obj.optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // Each array element becomes one group, and its nested replies from
                        // getCommentlist become that group's children.
                        Comment c = new Comment().InitWithJsonObject(data.optJSONObject(i));
                        groupList.add(c);
                        childCollection.put(c, c.getCommentlist());
                    }
                    // Refreshes the adapter and attaches the group and child click handlers.
                    ListPopulate();
                } else {
                    // The collections were cleared above, so when this branch is reached the list
                    // is empty and the empty message is shown.
                    if (groupList.size() == 0) {
                        groupList.clear();
                        childCollection.clear();
                        expListAdapter.notifyDataSetChanged();
                        emptyMessage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // If parsing fails partway, for example on the third element, the first two
                // comments are already in groupList and still get displayed by this refresh.
                System.out.println("Topic Exception : " + e.getMessage());
                expListAdapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Sets the action bar title and the activity's back flag so the host treats this screen as
        // a detail view.
        topParent.actionBar.setTitle(getString(R.string.back));
        // Hides whatever item sits first in the host's menu; this call needs the menu to hold at
        // least one item.
        menu.getItem(0).setVisible(false);
        menu.add(getString(R.string.add_comment)).setIcon(R.drawable.addtocomment)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        topParent.back = true;
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * The item is not inspected: any selection opens the add-comment dialog. Returning false
     * leaves normal menu processing to continue.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final EditText commentText = new EditText(getActivity());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.add_comment));
        commentText.setHint(getString(R.string.type_comment_here));
        FrameLayout container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 30;
        params.rightMargin = 30;
        params.topMargin = 30;
        commentText.setLayoutParams(params);
        container.addView(commentText);
        builder.setView(container);
        // The empty handlers only create the buttons; the positive one is replaced after show() so
        // that a click with no text does not close the dialog, which AlertDialog's own handling
        // would do.
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        final AlertDialog innerdialog = builder.create();
        innerdialog.show();

        // getButton returns the button only after the dialog has been shown, which is why this
        // wiring follows show().
        innerdialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Boolean wantToCloseDialog = false;
                        // Any non-empty text is accepted, including a single space.
                        if (commentText.length() > 0) {
                            wantToCloseDialog = true;
                            // An empty reply id tells AddComment to send no reply_to, so the
                            // comment is top-level.
                            AddComment(photo.getId(), commentText.getText().toString(), "");
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.enter_comment), Toast.LENGTH_LONG).show();
                        }
                        if (wantToCloseDialog)
                            innerdialog.dismiss();
                    }
                });
        return false;
    }
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topParent = ((MainActivity) getActivity());

        // The caller must put the photo under the "photo" key in the arguments; every later step
        // reads this field.
        photo = getArguments().getParcelable("photo");

        groupList = new ArrayList<>();
        childCollection = new LinkedHashMap<>();
        // Created before HeaderPopulate because isPhotoRated, reached from there for logged-in
        // users, shows this dialog immediately.
        loading = new ProgressDialog(getActivity());

        View view_header = ((LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photo_header, null, true);
        HeaderPopulate(view_header,photo);
        // Added before setAdapter so the list wraps the adapter together with the header. Passing
        // false makes the header unselectable, so header taps never reach the group click handler.
        mList.addHeaderView(view_header, null, false);

        expListAdapter = new TopicDetailAdapter(getActivity(), groupList, childCollection);
        mList.setAdapter(expListAdapter);
        // Page numbers are passed as strings and appended straight into the request URL.
        ApiRequest("1");
    }

    //  List Header
    public void HeaderPopulate(View view_header, final Photo photo){
        final ImageView thumb = (ImageView) view_header.findViewById(R.id.photo_thumb);
        final TextView view = (TextView) view_header.findViewById(R.id.photo_view);
        final TextView photoCommentCount = (TextView) view_header.findViewById(R.id.photo_comments);
        final TextView userName = (TextView) view_header.findViewById(R.id.photo_user_name);
        likes = (TextView) view_header.findViewById(R.id.photo_like_count);
        final TextView dateAdded = (TextView) view_header.findViewById(R.id.photo_dateadded);
        dislikes = (TextView) view_header.findViewById(R.id.photo_dislike_count);
        final ImageView userThumb = (ImageView) view_header.findViewById(R.id.photo_user_thumb);
        final Button share = (Button) view_header.findViewById(R.id.photo_share);
        final Button report = (Button) view_header.findViewById(R.id.photo_report);
        final ImageView description = (ImageView) view_header.findViewById(R.id.photo_info);
        like_iv = (ImageView) view_header.findViewById(R.id.photo_like_image);
        dislike_iv = (ImageView) view_header.findViewById(R.id.photo_dislike_image);
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views using the same resource.
        like_iv.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
        dislike_iv.getDrawable().mutate().setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_ATOP);
        LinearLayout likeLayout = (LinearLayout) view_header.findViewById(R.id.photo_like_layout);
        LinearLayout dislikeLayout = (LinearLayout) view_header.findViewById(R.id.photo_dislike_layout);

        likes.setText(photo.getLikes());
        dislikes.setText(photo.getDislikes());
        dateAdded.setText(photo.getDateAdded());
        view.setText(photo.getViews()+" views");
        photoCommentCount.setText(photo.getComments()+" comments");
        try {
            // The uploader may be absent; the exception is logged and the name view keeps its
            // layout text.
            userName.setText(photo.getUploader().getDisplayName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (singleton.isUserLogin()){
            // Only logged-in users get their rating state loaded; its reply also replaces the
            // counts set just above with the server totals.
            isPhotoRated(photo.getId());
        }
        Glide.with(getActivity())
                .load(photo.getPhotoLink())
                .placeholder(R.drawable.photo_thumb_icon)
                .crossFade()
                .into(thumb);
        try {
            Functions.glideRoundedImageLoader(getActivity(),photo.getUploader().getAvators(),userThumb, 15);
        } catch (Exception e) {
            e.printStackTrace();
        }

        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoShowDialog();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.shareUrl(getActivity(), photo.getPhotoLinkWeb());
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(singleton.isUserLogin()) {
                    // Reports the photo itself, with item type "p"; guests are sent to login
                    // instead.
                    new Report(getActivity(), photo.getId(), "p").SubmitReport();
                } else {
                    Functions.Login(getActivity());
                }
            }
        });

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(singleton.isUserLogin()) {
                    // The like sends rating "5" and the dislike sends "1", and the callback picks
                    // the icon to change by checking for "5".
                    String like = "5";
                    // The base count is the photo's stored value, not the text on screen. If
                    // getLikes() is "10", each successful like shows "11", no matter how many
                    // times it is pressed.
                    likeORDislike(likes,photo.getLikes(),like);
                } else {
                    Functions.Login(getActivity());
                }
            }
        });

        dislikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(singleton.isUserLogin()) {
                    String dislike = "1";
                    likeORDislike(dislikes,photo.getDislikes(),dislike);
                } else {
                    Functions.Login(getActivity());
                }
            }
        });

        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDescription();
            }
        });

    }


    /**
     * Posts a rating for this photo. On success it shows count plus one in textView and swaps the
     * matching icon; any other message is toasted.
     */
    private void likeORDislike(final TextView textView, final String count,final String rating){
        loading.show();
        GetJSONListener getJSONListener = new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String result) {
                Log.d("response", result);
                try {
                    // Closed before parsing, so the dialog goes away even if the response cannot
                    // be read.
                    loading.dismiss();
                    String status;
                    JSONObject jobj = new JSONObject(result);
                    status = jobj.opt("msg").toString();
                    if (status != null) {
                        if (status.equalsIgnoreCase("success")) {
                            // count must parse as an integer; otherwise the exception is caught
                            // below and the view is left as it was.
                            int like = Integer.parseInt(count) + 1;
                            textView.setText(like + "");
                            if (rating.equals("5")){
                                like_iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.like));
                            } else {
                                dislike_iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dislike));
                            }
                        } else {
                            Functions.Toast(getActivity(), status);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Exception : " + e.getMessage());
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "photo");
        params.put("id", photo.getId());
        params.put("rating", rating);

        JSONClient jsonClient = new JSONClient(getActivity(), getJSONListener, "Post", params);
        // The thread-pool executor lets this run alongside other requests instead of queuing
        // behind them on AsyncTask's serial executor.
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.rateItURL);

    }
    // RESTful API Request
    public void ApiRequest(final String page) {
        // The photo id and page are appended to the configured base; with id "42" and page "1",
        // the suffix is "42&page=1".
        String url = Config.getPhotoCommentsURL + photo.getId() + "&page=" + page;
        // A GET with no body parameters; the response goes to CommentListner, which rebuilds the
        // list.
        client = new JSONClient(getActivity(), CommentListner, "Get", null);
        Log.i("comment photo Url", url);
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Opens a borderless, centered dialog that shows the full photo with pinch-zoom, its title and
     * its uploader.
     */
    public void PhotoShowDialog() {
        final Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView, or the window rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.photo_view_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps do not close it, so it closes only through the close icon or a
        // load failure.
        dialog.setCancelable(false);
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wlmp);
        dialog.show();

        FontTextView title = (FontTextView) dialog.findViewById(R.id.photo_title);
        FontTextView uploadername = (FontTextView) dialog.findViewById(R.id.photo_uploader);
        ImageView photoImage = (ImageView) dialog.findViewById(R.id.photo_view);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.close_photo);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        title.setText(photo.getTitle());


        try {
            uploadername.setText(getString(R.string.by) + " " + photo.getUploader().getDisplayName() );
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // A separate progress dialog, so the shared loading dialog used by network calls is not
        // disturbed.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.show();
        Log.d("usm_photoUrl","url= "+photo.getPhotoLink());

        DrawableRequestBuilder<String> load = Glide.with(getActivity())
                .load(photo.getPhotoLink())
                .placeholder(R.drawable.photo_thumb_icon)
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        pd.dismiss();
                        dialog.dismiss();
                        Functions.Toast(getActivity(), getString(R.string.loading_problem));
                        e.printStackTrace();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            pd.dismiss();
                        return false;
                    }
                });
        load.into(photoImage);
        // Adds zoom and pan gestures to the image view; update() makes the attacher recompute its
        // state for the view's current drawable.
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(photoImage);
        mAttacher.update();
    }

    // Compile the expandable listview
    public void ListPopulate() {
        emptyMessage.setVisibility(View.GONE);
        expListAdapter.notifyDataSetChanged();
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Group taps get the reply option, while child taps only offer reporting the
                // tapped reply.
                ReplyOnComments(true, groupList.get(groupPosition));
                // Returning false lets the list still expand or collapse the group as well as show
                // the options dialog.
                return false;
            }
        });
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child comes from the adapter, which reads the same collections filled by
                // CommentListner.
                ReplyOnComments(false, expListAdapter.getChild(groupPosition, childPosition));
                return false;
            }
        });
    }

    // RESTful Response
    GetJSONListener addItemsListner = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String result) {
            String status, msg;
            try {
                Log.i("addItemsListner", "" + result);
                JSONObject obj = new JSONObject(result);
                status = obj.optString("status");
                msg = obj.optString("msg");
                if (status.equalsIgnoreCase("success")) {
                    ApiRequest("1");
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                System.out.println("addItemsListner Exception: " + e.getMessage());
            }
            // Outside the try, so the progress dialog closes even when the response cannot be
            // parsed.
            loading.dismiss();
        }
    };

    // RESTful API Request
    private void AddComment(String ItemId, String comment, String reply) {
        loading.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("type_id", ItemId);
        params.put("type", "p");
        params.put("comment", comment);
        if (reply.length() > 0)
            params.put("reply_to", reply);
        JSONClient jsonClient = new JSONClient(getActivity(), addItemsListner, "Post", params);
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.addCommentsURL);
    }
    /**
     * Shows an options dialog for a tapped comment: a group offers "add reply" and "report", and a
     * child offers only "report".
     */
    private void ReplyOnComments(boolean isGroup, final Comment comment) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_1);
        if (isGroup)
            adapter.add(getString(R.string.add_reply));
        adapter.add(getString(R.string.report));
        // Created once per dialog, outside the inner builder, so the positive-button handler can
        // read what was typed.
        final EditText reply = new EditText(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String item = adapter.getItem(which);
                // Choices are matched by their display string, and anything other than the
                // add-reply text is handled as a report.
                if (item.equals(getString(R.string.add_reply))) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    reply.setHint(getString(R.string.type_reply_here));
                    FrameLayout container = new FrameLayout(getActivity());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = 30;
                    params.rightMargin = 30;
                    params.topMargin = 30;
                    reply.setLayoutParams(params);
                    container.addView(reply);
                    builder.setView(container);
                    builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    final AlertDialog innerdialog = builder.create();
                    innerdialog.show();

                    innerdialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    Boolean wantToCloseDialog = false;
                                    if (reply.length() > 0) {
                                        wantToCloseDialog = true;
                                        // A reply is posted under the photo id, with the tapped
                                        // comment's id as its parent.
                                        AddComment(photo.getId(), reply.getText().toString(), comment.getId());
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.enter_reply), Toast.LENGTH_LONG).show();
                                    }
                                    if (wantToCloseDialog)
                                        innerdialog.dismiss();
                                }
                            });

                } else {
                    // Reports the comment by its id with type "p"; since it uses addItemsListner,
                    // a success also reloads page 1.
                    loading.show();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("cid", comment.getId());
                    params.put("type", "p");
                    JSONClient jsonClient = new JSONClient(getActivity(), addItemsListner, "Post", params);
                    jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.reportCommentURL);
                }
            }
        });
        builder.show();
    }

    /**
     * Shows the photo's title and description in a simple dialog that closes only through its OK
     * button.
     */
    private void showPhotoDescription(){
        final TextView description = new TextView(getActivity());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(photo.getTitle());
        description.setText(photo.getDescription());
        FrameLayout container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 30;
        params.rightMargin = 30;
        params.topMargin = 30;
        description.setLayoutParams(params);
        container.addView(description);
        builder.setView(container);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Asks the server for this user's rating of the photo and shows the returned totals. It lights
     * the like icon if has_liked is above zero, or else the dislike icon if has_disliked is.
     */
    private void isPhotoRated(String photoID){
        loading.show();
        GetJSONListener getJSONListener = new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String result) {
                Log.d("usm_response", result);
                try {
                    // hide() is used here rather than dismiss(), leaving the dialog object
                    // attached for later show() calls.
                    loading.hide();
                    String status;
                    JSONObject jobj = new JSONObject(result);
                    // Unlike the rating callback, success here is read from the "status" field.
                    status = jobj.opt("status").toString();
                    if (status != null) {
                        if (status.equalsIgnoreCase("success")) {

                            JSONObject data = jobj.getJSONObject("data");
                            likes.setText(data.opt("total_likes").toString());
                            dislikes.setText(data.opt("total_dislikes").toString());
                            // Like takes precedence: with has_liked "1" and has_disliked "1" only
                            // the like icon changes, and with both "0" neither changes.
                            if(Integer.parseInt(data.optString("has_liked")) > 0)
                                like_iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.like));
                            else  if(Integer.parseInt(data.optString("has_disliked")) > 0)
                                dislike_iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dislike));
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Exception : " + e.getMessage());
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("item_type", "photo");
        params.put("item_id", photoID);

        JSONClient jsonClient = new JSONClient(getActivity(), getJSONListener, "Post", params);
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.isRatedURL);
    }
}
