/*
 * Shows one forum post and keeps its comment list current. onCreateView inflates the layout, wires
 * the write button, registers a receiver for new comments, then loads the post; the async result
 * fills the views through showPost. A comment sent from the comment screen arrives by broadcast
 * and is inserted at once, with the count raised locally instead of reloading. The receiver is
 * unregistered in onDestroyView, and root is cleared there so a late reply is dropped.
 */
package com.veldavio.standard.module.index.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.index.model.entity.RightDetilasBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * A forum post: its title, author, text, first picture and comments. "写评论" opens the comment
 * screen on the post's comment URL; the comment it sends back is put on top.
 */
public class PostDetailFragment extends Fragment {
    private final int postId;
    private View root;
    private LinearLayout commentLayout;
    private TextView commentNumText;
    /**
     * A local copy of the shown count, so a broadcast comment can raise it without a reload.
     */
    private int commentNum;

    private final BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra must be a CommentListBean stored under "postComment". commentLayout is
            // already set here, because the receiver is only registered after onCreateView finds
            // it.
            addComment((RightDetilasBean.CommentListBean) intent.getSerializableExtra("postComment"), 0);
            commentNumText.setText("评论 (" + (++commentNum) + ")");
        }
    };

    /** The second argument is handed in by the post screen and not used here. */
    public PostDetailFragment(int postId, boolean unused) {
        this.postId = postId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_post_detail, container, false);
        commentLayout = (LinearLayout) root.findViewById(R.id.llPostComments);
        commentNumText = (TextView) root.findViewById(R.id.tvPostCommentNum);
        root.findViewById(R.id.tvWriteComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment screen gets the post id and the post comment URL; the "/post/" in
                // that URL is what sends ToCommentPresenter down its post branch.
                Intent intent = new Intent(getActivity(), ToCommentActicity.class);
                intent.putExtra("postId", postId);
                intent.putExtra("path", "https://api.company.example/app/v1/post/comment/");
                startActivity(intent);
            }
        });
        // Registered after commentLayout and commentNumText are found, since onReceive writes to
        // both.
        getActivity().registerReceiver(commentReceiver, new IntentFilter("REFRESH_POST_COMMENT_ACTION"));
        loadPost();
        return root;
    }

    private void loadPost() {
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                String result = HttpClient.get("https://api.company.example/app/v1/post/detail?postId=" + postId);
                try {
                    JSONObject json = new JSONObject(result);
                    return json.getBoolean("resultStatus")
                            ? JsonUtil.fromJson(json.getString("resultData"), RightDetilasBean.class) : null;
                } catch (JSONException e) {
                    return null;
                }
            }
        };
        TaskChain.NextStep<RightDetilasBean> step2 = new TaskChain.NextStep<RightDetilasBean>() {
            @Override
            public Object process(RightDetilasBean post) {
                // root is null after onDestroyView, so a reply that arrives after the view is gone
                // is ignored.
                if (post != null && root != null) {
                    showPost(post);
                }
                return null;
            }
        };
        new TaskChain().addStep(step1).addStep(step2).start();
    }

    private void showPost(RightDetilasBean post) {
        ((TextView) root.findViewById(R.id.tvPostTitle)).setText(post.getName());
        ((TextView) root.findViewById(R.id.tvPostAuthor)).setText(post.getNickName() + "  " + post.getCreateTime());
        ((TextView) root.findViewById(R.id.tvPostContent)).setText(post.getContent());
        if (!StringUtil.isEmpty(post.getDetailPicture())) {
            // Only the first picture is shown: "a.jpg;b.jpg" splits into two parts, and index 0,
            // a.jpg, is loaded.
            Glide.with(this).load(post.getDetailPicture().split(";")[0]).into((ImageView) root.findViewById(R.id.ivPostPicture));
        }
        commentNum = post.getCommentNum();
        commentNumText.setText("评论 (" + commentNum + ")");
        // Cleared first so that a second call to showPost does not list the comments twice.
        commentLayout.removeAllViews();
        if (post.getCommentList() != null) {
            for (RightDetilasBean.CommentListBean comment : post.getCommentList()) {
                // Passing the current child count appends each row, keeping the server's order.
                addComment(comment, commentLayout.getChildCount());
            }
        }
    }

    private void addComment(RightDetilasBean.CommentListBean comment, int index) {
        // Inflated with no parent, so the row gets the layout's default params when it is added.
        TextView row = (TextView) View.inflate(getContext(), R.layout.item_post_comment, null);
        row.setText(comment.getNickName() + ": " + comment.getContent());
        commentLayout.addView(row, index);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceiver in onCreateView, so each view lifetime has exactly one
        // registration.
        getActivity().unregisterReceiver(commentReceiver);
        root = null;
    }
}
