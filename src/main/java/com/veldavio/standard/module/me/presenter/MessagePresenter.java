/*
 * Loads a page of messages from the list named by listName and posts comments, both through one
 * MessageModel, and reports to a MessageView. Each public method builds a two-step TaskChain. An
 * AsyncStep calls the model, and a NextStep, typed to take that step's result, forwards it when a
 * view is attached. listName is fixed at construction. The two-argument constructor calls the
 * one-argument one first, so the view and model are set up on either path.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.MessageModel;
import com.veldavio.standard.module.me.model.entity.Message;
import com.veldavio.standard.module.me.view.callback.MessageView;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 评论MVP-Presenter
 */
public class MessagePresenter extends BasePresenter<MessageView> {

    private MessageModel model;
    /** The list of mine that loadMessages reads: my messages unless a page of ThreeTabActivity names another. */
    private String listName = "message";

    public MessagePresenter(MessageView view) {
        attachView(view);
        model = new MessageModel();
    }

    public MessagePresenter(MessageView view, String listName) {
        this(view);
        // Assigned after this(view) so it overrides the default; a null name is stored as given
        // and passed on to getMessages.
        this.listName = listName;
    }

    public void loadMessages(final int page, final int accountId) {
        AsyncStep step1 = new AsyncStep() {
            @Override
            public Object process(Object input) throws IOException, RequestException {
                List<Message> list = null;
                try {
                    // listName is read when the step runs, but since no method changes it after
                    // construction, it equals the constructor value.
                    list = model.getMessages(listName,page,accountId);
                } catch (JSONException e) {
                    // a parse error leaves the list null
                } catch (IOException | RequestException e) {
                    throw e;
                }
                return list;
            }
        };

        NextStep step2 = new NextStep<List<Message>>() {
            @Override
            public Object process(List<Message> list) {
                if(view != null) {
                    // list is null after a parse error, so showMessages must accept null.
                    view.showMessages(list);
                }
                return null;
            }
        };

        new TaskChain().addStep(step1).addStep(step2).start();
    }

    public void postComment(final CommentRequest comment) {
        AsyncStep step1 = new AsyncStep() {
            @Override
            public Object process(Object input) throws IOException, RequestException {
                Integer count = null;
                try {
                    count = model.addComment(comment);
                } catch (JSONException e) {
                    // A parse error is only printed, leaving count null, and step2 passes that
                    // null to showCount.
                    e.printStackTrace();
                } catch (IOException | RequestException e) {
                    e.printStackTrace();
                    // Only network and request failures hide the loading indicator here, before
                    // the rethrow; the JSON branch does not call hideLoadingOnMainThread.
                    hideLoadingOnMainThread();
                    throw e;
                }
                return count;
            }
        };

        NextStep step2 = new NextStep<Integer>() {
            @Override
            public Object process(Integer count) {
                if(view != null) {
                    // count is boxed and may be null, so showCount must handle a missing count.
                    view.showCount(count);
                }
                return null;
            }
        };

        new TaskChain().addStep(step1).addStep(step2).start();
    }

}
