/*
 * Loads one page of an account's prizes. The AsyncStep asks VipModel.getPrizes, and the NextStep
 * passes the rows to the MyPrizeView attached in the constructor.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.VipModel;
import com.veldavio.standard.module.me.model.entity.MyPrizeProfile;
import com.veldavio.standard.module.me.view.iview.MyPrizeView;

import java.io.IOException;
import java.util.List;

public class MyPrizePresenter extends BasePresenter<MyPrizeView> {
    /**
     * Shared by every chain started here.
     */
    private VipModel model = new VipModel();

    public MyPrizePresenter(MyPrizeView view) {
        attachView(view);
    }

    /**
     * page goes to the model unchanged. Each call yields one page, so joining pages is up to the
     * view.
     */
    public void getPrizeList(final int accountId, final int page) {
        new TaskChain().addStep(new AsyncStep<List<MyPrizeProfile>>() {
            @Override
            public List<MyPrizeProfile> process(Object cookie) throws IOException, RequestException {
                return model.getPrizes(accountId, page);
            }
        }).addStep(new NextStep<List<MyPrizeProfile>>() {
            @Override
            public Object process(List<MyPrizeProfile> rows) {
                // The rows are dropped if no view is attached.
                if (view != null) {
                    view.showPrizeList(rows);
                }
                return null;
            }
        }).start();
    }
}
