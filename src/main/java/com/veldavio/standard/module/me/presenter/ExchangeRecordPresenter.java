/*
 * Pages through a user's exchange records and confirms that an exchanged item was received, both
 * through IntegralModel inside a two-step TaskChain. The first step's return value is the second
 * step's argument, and that step reports to the IExchangeRecordView attached at construction. No
 * state is kept between calls apart from the shared model.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.index.model.entity.ExchangeRecord;
import com.veldavio.standard.module.me.model.IntegralModel;
import com.veldavio.standard.module.me.view.inter.IExchangeRecordView;

import java.io.IOException;
import java.util.List;

public class ExchangeRecordPresenter extends BasePresenter<IExchangeRecordView> {
    private IntegralModel model = new IntegralModel();

    public ExchangeRecordPresenter(IExchangeRecordView view) {
        attachView(view);
    }

    /**
     * page is passed straight to the model, which decides which value is the first page. The view
     * gets one page per call, and this presenter does not merge pages.
     */
    public void loadExchangeRecordList(final int userId, final int page) {
        new TaskChain().addStep(new AsyncStep<List<ExchangeRecord>>() {
            @Override
            public List<ExchangeRecord> process(Object cookie) throws IOException, RequestException {
                return model.getExchangeRecords(userId, page);
            }
        }).addStep(new NextStep<List<ExchangeRecord>>() {
            @Override
            public Object process(List<ExchangeRecord> result) {
                if (view != null) {
                    view.afterLoadExchangeRecord(result);
                }
                return null;
            }
        }).start();
    }

    /**
     * Both userId and exchangeId go to the model; the view learns only the success flag and the
     * error message.
     */
    public void confirmReceived(final int userId, final int exchangeId) {
        new TaskChain().addStep(new AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object cookie) throws IOException, RequestException {
                return model.confirmReceived(userId, exchangeId);
            }
        }).addStep(new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    view.afterConfirmReceived(result.isSuccess(), result.getErrorMessage());
                }
                return null;
            }
        }).start();
    }
}
