/*
 * Connects the search screen's view to SearchModel. Each action builds a TaskChain: an async step
 * calls the model, and a next step, typed to receive that step's return value, passes the result
 * to the view. IOException and RequestException are rethrown into the chain. A JSONException is
 * dropped in the two list loads, leaving a null result for the view, but wrapped as IOException in
 * collectVideo. The view is checked for null before each use.
 */
package com.veldavio.standard.module.index.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.index.model.SearchModel;
import com.veldavio.standard.module.index.model.entity.Video;
import com.veldavio.standard.module.index.view.video.VideoTagView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class SearchPresenter extends BasePresenter<VideoTagView> {

    /**
     * Created in the constructor and shared by every chain this presenter starts.
     */
    private SearchModel model;

    public SearchPresenter(VideoTagView view){
        // attachView runs first, so view is set before any action can build a chain.
        attachView(view);
        model = new SearchModel();
    }


    /**
     * The keyword goes to the model, which URL-encodes it into the request URL.
     */
    public void searchVideos(final int pageNo, final int accountId, final String keyword) {
        TaskChain.AsyncStep asyncStep = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object data) throws IOException, RequestException {
                // result stays null when the model's JSONException is caught and ignored, and that
                // null is what showVideos then receives.
                List<Video> result = null;
                try{
                    result = model.searchVideos(pageNo,accountId,keyword);
                }catch (JSONException e){
                }catch (IOException | RequestException e){
                    throw  e;
                }
                return result;
            }
        };

        TaskChain.NextStep<List<Video>> nextStep = new TaskChain.NextStep<List<Video>>() {
            @Override
            public Object process(List<Video> data) {
                if (view!=null) view.showVideos(data);
                return null;
            }
        };

        TaskChain chain = new TaskChain();
        // The async step is added ahead of the next step, and start runs the chain.
        chain.addAsyncStep(asyncStep).addNextStep(nextStep).start();

    }

    public void loadLabels(final int pageNo) {
        TaskChain.AsyncStep asyncStep = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object data) throws IOException, RequestException {
                // Null reaches showTags in two cases: a swallowed JSONException, or a server reply
                // with no labels, since loadLabels returns null for an empty list.
                List<String> result = null;
                try{
                    result = model.loadLabels(pageNo);
                }catch (JSONException e){
                }catch (IOException | RequestException e){
                    throw  e;
                }
                return result;
            }
        };

        TaskChain.NextStep<List<String>> nextStep = new TaskChain.NextStep<List<String>>() {
            @Override
            public Object process(List<String> data) {
                // showTags must therefore accept null as well as a list of label names.
                if (view!=null) view.showTags(data);
                return null;
            }
        };

        TaskChain chain = new TaskChain();
        chain.addAsyncStep(asyncStep).addNextStep(nextStep).start();

    }

    public void collectVideo(final int videoId, final int accountId, final boolean collectStatus){
        TaskChain.AsyncStep asyncStep = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object data) throws IOException, RequestException {
                CommonResult result = null;
                try{
                    result = model.collectVideo(videoId,accountId,collectStatus);
                }catch (JSONException e){
                    // Wrapping the JSONException keeps a malformed reply on the chain's failure
                    // path instead of handing a null CommonResult to the next step.
                    throw new IOException(e);
                }catch (IOException | RequestException e){
                    throw  e;
                }
                return result;
            }
        };

        TaskChain.NextStep<CommonResult> nextStep = new TaskChain.NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult data) {
                if (view!=null){
                    // The error message is the server's text only when isSuccess is false.
                    view.showActionResult(data.isSuccess(),data.getErrorMessage());
                }
                return null;
            }
        };

        TaskChain chain = new TaskChain();
        chain.addAsyncStep(asyncStep).addNextStep(nextStep).start();

    }

}
