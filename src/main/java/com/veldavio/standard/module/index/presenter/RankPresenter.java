/*
 * Connects the ranking screen's view to RankModel. Each action builds a TaskChain in which an
 * async step calls the model and a next step, typed to receive that step's return value, hands the
 * result to the view. IOException and RequestException from the model are rethrown into the chain.
 * A JSONException is dropped in the list load but wrapped as IOException in collectVideo.
 */
package com.veldavio.standard.module.index.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.index.model.RankModel;
import com.veldavio.standard.module.index.model.entity.Video;
import com.veldavio.standard.module.index.view.video.VideoPageView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class RankPresenter extends BasePresenter<VideoPageView> {

    /**
     * Created once in the constructor and used by every chain this presenter starts.
     */
    private RankModel model;

    public RankPresenter(VideoPageView view){
        // The view is attached before the model exists, and both are set before any load can be
        // called.
        attachView(view);
        model = new RankModel();
    }

    public void loadWeekTopVideos(final int pageNo, final int accountId) {
        TaskChain.AsyncStep asyncStep = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object data) throws IOException, RequestException {
                // A JSONException is caught and ignored, so result stays null and the next step
                // passes null to showVideos.
                List<Video> result = null;
                try{
                    result = model.loadWeekTopVideos(pageNo,accountId);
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
                // view is the field inherited from BasePresenter; it is checked for null so the
                // step does nothing once no view is present.
                if (view!=null) view.showVideos(data);
                return null;
            }
        };

        TaskChain chain = new TaskChain();
        // The async step is added before the next step, and start runs the assembled chain.
        chain.addAsyncStep(asyncStep).addNextStep(nextStep).start();

    }

    public void collectVideo(final int videoId, final int accountId, final boolean collectStatus){
        TaskChain.AsyncStep asyncStep = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object data) throws IOException, RequestException {
                CommonResult result = null;
                try{
                    // The outcome comes back as a CommonResult, and a server-side refusal is
                    // success=false rather than a thrown error. A JSONException goes to the chain
                    // as a failed request.
                    result = model.collectVideo(videoId,accountId,collectStatus);
                }catch (JSONException e){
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
                    // getErrorMessage carries the server's text only when isSuccess is false.
                    view.showActionResult(data.isSuccess(),data.getErrorMessage());
                }
                return null;
            }
        };

        TaskChain chain = new TaskChain();
        chain.addAsyncStep(asyncStep).addNextStep(nextStep).start();

    }

}
