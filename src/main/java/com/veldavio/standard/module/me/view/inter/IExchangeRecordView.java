/*
 * Exchange record screen: handed the records, then told whether confirming receipt succeeded, with
 * its error text.
 */
package com.veldavio.standard.module.me.view.inter;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.index.model.entity.ExchangeRecord;

import java.util.List;

public interface IExchangeRecordView extends IView {
    void afterLoadExchangeRecord(List<ExchangeRecord> data);

    void afterConfirmReceived(boolean isSuccess, String errorMsg);
}
