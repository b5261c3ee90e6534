/*
 * One TaskChain does the publishing. Its async step uploads every picture through PictureUploader,
 * with the view acting as progress listener, writes the URLs into the request and posts it to
 * card/add. Its next step hands the server's answer, with the now filled request, to the view.
 */
package com.veldavio.standard.module.forum.presenter;

import android.text.TextUtils;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.ProcessException;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.forum.model.ForumModel;
import com.veldavio.standard.module.forum.model.entity.DinnerCardRequest;
import com.veldavio.standard.module.forum.view.contract.AddDinnerCardView;

import java.io.IOException;
import java.util.List;

/**
 * Publishes a dinner card: stores its pictures, the cover first, then sends the card.
 */
public class AddDinnerCardPresenter extends BasePresenter<AddDinnerCardView> {

    public AddDinnerCardPresenter(AddDinnerCardView view) {
        attachView(view);
    }

    public void addDinnerCard(final DinnerCardRequest request, final List<String> paths) {
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object cookie) throws IOException, RequestException, ProcessException {
                List<String> urls = PictureUploader.upload(paths, view::onPhotoUploaded);
                // paths must hold at least one picture: with none, urls is empty and get(0)
                // throws.
                request.setCoverPicture(urls.get(0));
                // The remaining URLs are joined with semicolons, so URLs a, b, c give cover a and
                // detail "b;c". A single URL gives subList(1, 1), which is empty, so detail
                // becomes an empty string.
                request.setDetailPicture(TextUtils.join(";", urls.subList(1, urls.size())));
                return ForumModel.post("card/add", request);
            }
        }).addNextStep(new TaskChain.NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                view.onAddCardResult(result, request);
                return null;
            }
        }).execute();
    }
}
