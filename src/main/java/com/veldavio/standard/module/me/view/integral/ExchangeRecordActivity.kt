/*
 * Shows the signed-in user's exchange records as a paged list with pull-to-refresh and load-more,
 * and lets them confirm pickup of an item or view a tracking or coupon number. initData, onRefresh
 * and onLoadMore set pageNo and ask ExchangeRecordPresenter for a page. The presenter answers
 * through afterLoadExchangeRecord, which reads pageNo to decide whether to replace or extend
 * exchangeRecordList before giving it to the adapter. pageNo is therefore shared state: it must
 * already name the requested page when the answer arrives. Confirming pickup goes through
 * receiveDialog to presenter.confirmReceived, and a successful afterConfirmReceived reloads page
 * 1.
 */
package com.veldavio.standard.module.me.view.integral

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.veldavio.common.adapter.CommonViewHolder
import com.veldavio.common.adapter.BaseRecyclerAdapter as RecyclerViewCommonAdapter
import com.veldavio.common.base.view.BaseActivity
import com.veldavio.common.util.CollectionUtils
import com.veldavio.common.util.DensityUtils
import com.veldavio.common.utils.StringUtils
import com.veldavio.common.irecyclerview.OnLoadMoreListener
import com.veldavio.common.irecyclerview.OnRefreshListener
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView
import com.veldavio.standard.R
import com.veldavio.standard.module.index.model.entity.ExchangeRecord
import com.veldavio.standard.module.me.presenter.ExchangeRecordPresenter
import com.veldavio.standard.module.me.view.inter.IExchangeRecordView
import com.veldavio.standard.util.LoginHelper
import kotlinx.android.synthetic.main.activity_my_prize.*

class ExchangeRecordActivity : BaseActivity<ExchangeRecordPresenter>(), OnLoadMoreListener, OnRefreshListener, IExchangeRecordView {

    // Holds every row loaded so far across pages and becomes the adapter's data after each load;
    // it is created in initData.
    private lateinit var exchangeRecordList: ArrayList<ExchangeRecord>
    private var loadMoreFooterView: LoadMoreFooterView? = null
    // Page most recently requested, starting at 1; afterLoadExchangeRecord treats 1 as a fresh
    // list and any larger value as a page to append.
    private var pageNo: Int = 1
    private lateinit var adapterRecord: RecyclerViewCommonAdapter<ExchangeRecord>
    // Built once in initReceiveDialog and shown from a row's state label; its save button acts on
    // selectExchangeRecord.
    private lateinit var receiveDialog: Dialog
    private lateinit var expressDialog: Dialog
    // Views inside expressDialog, filled by a row click just before the dialog is shown, so one
    // dialog serves both tracking numbers and coupon numbers.
    private lateinit var tvExpress: TextView
    private lateinit var tvTitle: TextView
    private lateinit var selectExchangeRecord: ExchangeRecord

    override fun createPresenter(): ExchangeRecordPresenter {
        return ExchangeRecordPresenter(this)
    }

    // rvMyPrize and the other synthetic views resolve against this layout, so it must be set
    // before any code that touches them runs.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_prize)
    }

    // The dialogs are built before the adapter because the row click handlers use receiveDialog,
    // expressDialog, tvTitle and tvExpress, which are lateinit and would throw if still unset.
    override fun initViews() {
        initTitleBar()
        initReceiveDialog()
        initExpressDialog()
        rvMyPrize.layoutManager = LinearLayoutManager(this)
        loadMoreFooterView = rvMyPrize.loadMoreFooterView as LoadMoreFooterView
        // The adapter starts with an empty list; afterLoadExchangeRecord later swaps in
        // exchangeRecordList.
        adapterRecord = object : RecyclerViewCommonAdapter<ExchangeRecord>(this@ExchangeRecordActivity, R.layout.rv_item_exchange_record, ArrayList()) {
            override fun convert(holder: CommonViewHolder?, exchangeRecord: ExchangeRecord, position: Int) {
                // The title is exchangeName with couponName in parentheses when there is one,
                // otherwise with storeName, otherwise bare; e.g. an empty couponName and storeName
                // "A" give "name(A)".
                if (!StringUtils.isEmpty(exchangeRecord.couponName)) {
                    holder!!.setText(R.id.tvCoupon, exchangeRecord.exchangeName + "(" + exchangeRecord.couponName + ")")
                } else if (StringUtils.isEmpty(exchangeRecord.storeName)) {
                    holder!!.setText(R.id.tvCoupon, exchangeRecord.exchangeName)
                } else {
                    holder!!.setText(R.id.tvCoupon, exchangeRecord.exchangeName + "(" + exchangeRecord.storeName + ")")
                }
                // Consumed points are shown as a deduction, so consumeIntegral 100 displays as
                // "-100".
                holder.setText(R.id.tvConsumeIntegral, "-" + exchangeRecord.consumeIntegral)
                holder.setText(R.id.tvValidityTime, exchangeRecord.endTime)

                val tvType = holder.getView<TextView>(R.id.tvType)
                val tvState = holder.getView<TextView>(R.id.tvState)

                // Each known tag picks a label, a background drawable and a text color for the
                // type badge.
                when (exchangeRecord.exchangeTag) {
                    "ONLINE" -> {
                        tvType.text = "线上"
                        tvType.setBackgroundResource(R.drawable.bg_online)
                        tvType.setTextColor(resources.getColor(R.color.color_z10))
                    }
                    "OFFLINE" -> {
                        tvType.text = "线下"
                        tvType.setBackgroundResource(R.drawable.bg_offline)
                        tvType.setTextColor(resources.getColor(R.color.color_z13))
                    }
                    "EXPRESS" -> {
                        tvType.text = "快递"
                        tvType.setBackgroundResource(R.drawable.bg_express)
                        tvType.setTextColor(resources.getColor(R.color.color_z11))
                    }
                    "HELPYOURSELF" -> {
                        tvType.text = "自提"
                        tvType.setBackgroundResource(R.drawable.bg_pick_up)
                        tvType.setTextColor(resources.getColor(R.color.color_z12))
                    }
                    "COMMON" -> {
                        tvType.text = "通用"
                        tvType.setBackgroundResource(R.drawable.bg_common)
                        tvType.setTextColor(resources.getColor(R.color.text_color3))
                    }
                }
                // Every branch sets text, background, padding, color and size, because row views
                // are recycled: WAIT_TAKE turns the label into a padded 14f button-like view, and
                // the other states have to undo that.
                when (exchangeRecord.status) {
                    "OVERDUE" -> {
                        tvState.text = "已过期"
                        tvState.setBackgroundColor(resources.getColor(R.color.white))
                        tvState.setPadding(0, 0, 0, 0)
                        tvState.setTextColor(resources.getColor(R.color.color_z14))
                        tvState.textSize = 12f
                    }
                    "UNUSE" -> {
                        tvState.text = "未使用"
                        tvState.setBackgroundColor(resources.getColor(R.color.white))
                        tvState.setPadding(0, 0, 0, 0)
                        tvState.setTextColor(resources.getColor(R.color.black))
                        tvState.textSize = 12f
                    }
                    "WAIT_TAKE" -> {
                        tvState.text = "到店领取"
                        tvState.setBackgroundColor(resources.getColor(R.color.color_z12))
                        // 7dp horizontal and 5dp vertical padding, converted to pixels for this
                        // screen's density.
                        tvState.setPadding(DensityUtils.dip2px(this@ExchangeRecordActivity, 7f), DensityUtils.dip2px(this@ExchangeRecordActivity, 5f),
                                DensityUtils.dip2px(this@ExchangeRecordActivity, 7f), DensityUtils.dip2px(this@ExchangeRecordActivity, 5f))
                        tvState.setTextColor(resources.getColor(R.color.white))
                        tvState.textSize = 14f
                    }
                    "EXCHANGED" -> {
                        tvState.text = "已兑换"
                        tvState.setBackgroundColor(resources.getColor(R.color.white))
                        tvState.setPadding(0, 0, 0, 0)
                        tvState.setTextColor(resources.getColor(R.color.color_z14))
                        tvState.textSize = 12f
                    }
                    "USED" -> {
                        tvState.text = "已使用"
                        tvState.setBackgroundColor(resources.getColor(R.color.white))
                        tvState.setPadding(0, 0, 0, 0)
                        tvState.setTextColor(resources.getColor(R.color.color_z14))
                        tvState.textSize = 12f
                    }
                    "DELIVERED" -> {
                        tvState.text = "已发货"
                        tvState.setBackgroundColor(resources.getColor(R.color.white))
                        tvState.setPadding(0, 0, 0, 0)
                        tvState.textSize = 12f
                        tvState.setTextColor(resources.getColor(R.color.color_z14))
                    }
                    "WAIT_DELIVER" -> {
                        tvState.text = "备货中"
                        tvState.setBackgroundColor(resources.getColor(R.color.white))
                        tvState.setPadding(0, 0, 0, 0)
                        tvState.setTextColor(resources.getColor(R.color.text_color3))
                        tvState.textSize = 12f
                    }
                }
                // The listener is set again on each bind and captures this row's record, so a
                // recycled view never acts on an earlier row; only a WAIT_TAKE record opens the
                // dialog.
                tvState.setOnClickListener {
                    if (exchangeRecord.status == "WAIT_TAKE"){
                        // The save button in receiveDialog reads selectExchangeRecord, which is
                        // lateinit. It is assigned here just before the only call that shows that
                        // dialog.
                        selectExchangeRecord = exchangeRecord
                        receiveDialog.show()
                    }
                }
                // DELIVERED is checked first, so a delivered record with a coupon number shows its
                // tracking number; any other record with no couponNo does nothing on tap.
                holder.convertView.setOnClickListener {
                    if (exchangeRecord.status == "DELIVERED"){
                        tvTitle.text = "快递单号"
                        tvExpress.text = exchangeRecord.trackingNo
                        expressDialog.show()
                    } else if (!StringUtils.isEmpty(exchangeRecord.couponNo)){
                        tvTitle.text = "优惠券券号"
                        tvExpress.text = exchangeRecord.couponNo
                        expressDialog.show()
                    }
                }
            }
        }
        rvMyPrize.iAdapter = adapterRecord
    }

    private fun initTitleBar() {
        this.setTitleBarColor(R.color.white)
        this.setTitleText("兑换记录")
        this.showBackButton(true)
    }

    // Save shows a loading state, sends the current user id and selectExchangeRecord's exchangeId,
    // and dismisses at once without waiting; the result arrives in afterConfirmReceived, which
    // hides the loading state.
    private fun initReceiveDialog() {
        receiveDialog = Dialog(this, R.style.commentDialog)
        this.receiveDialog.setContentView(R.layout.dialog_get_store_prize)
        this.receiveDialog.setCancelable(true)
        this.receiveDialog.setCanceledOnTouchOutside(true)
        val window = receiveDialog.window
        window!!.setGravity(Gravity.CENTER)
        receiveDialog.findViewById<View>(R.id.tvDismissDialog).setOnClickListener { view -> receiveDialog.dismiss() }
        receiveDialog.findViewById<View>(R.id.tvSave).setOnClickListener { view ->
            showLoading("")
            presenter.confirmReceived(LoginHelper.getInstance().userId, selectExchangeRecord.exchangeId)
            receiveDialog.dismiss()
        }
    }

    // The dialog's title and number views are looked up once here and kept in fields, so a row
    // click can fill them before calling show.
    private fun initExpressDialog() {
        expressDialog = Dialog(this, R.style.commentDialog)
        this.expressDialog.setContentView(R.layout.dialog_trackingno)
        this.expressDialog.setCancelable(true)
        this.expressDialog.setCanceledOnTouchOutside(true)
        val window = expressDialog.window
        window!!.setGravity(Gravity.CENTER)
        expressDialog.findViewById<View>(R.id.tvGotIt).setOnClickListener { view -> expressDialog.dismiss() }
        tvExpress = expressDialog.findViewById<View>(R.id.tvTrackingNumber) as TextView
        tvTitle = expressDialog.findViewById<View>(R.id.tvTitle) as TextView
    }

    // This activity serves as both listeners, so pulling down calls onRefresh and reaching the
    // bottom calls onLoadMore.
    override fun initEvents() {
        rvMyPrize.setOnLoadMoreListener(this)
        rvMyPrize.setOnRefreshListener(this)
    }

    // Loading is shown only for this first request; afterLoadExchangeRecord hides it when the page
    // arrives.
    override fun initData(savedInstanceState: Bundle?) {
        exchangeRecordList = ArrayList()
        showLoading("")
        pageNo = 1
        presenter.loadExchangeRecordList(LoginHelper.getInstance().userId, pageNo)
    }

    // Resetting to page 1 makes the answer replace the list and stop the refresh indicator; the
    // footer is hidden so an earlier end marker does not linger.
    override fun onRefresh() {
        loadMoreFooterView!!.setStatus(LoadMoreFooterView.Status.GONE)
        pageNo = 1
        presenter.loadExchangeRecordList(LoginHelper.getInstance().userId, pageNo)
    }

    // More is requested only when the footer allows it, the list has rows, and the last visible
    // position is past 5.
    override fun onLoadMore() {
        if (loadMoreFooterView!!.canLoadMore()) {
            if (adapterRecord.itemCount > 0) {
                val layoutManager = rvMyPrize.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // the next page is requested only once the list shows rows past its first items
                if (lastVisibleItem > 5) {
                    loadMoreFooterView!!.setStatus(LoadMoreFooterView.Status.LOADING)
                    // Pre-increment, so pageNo already holds the new page when the answer is
                    // handled; from page 1 this requests page 2.
                    presenter.loadExchangeRecordList(LoginHelper.getInstance().userId, ++pageNo)
                } else {
                    // Too few rows are visible to page further, so the footer view itself is
                    // hidden.
                    loadMoreFooterView!!.visibility = View.GONE
                }
            }
        }
    }

    // An empty first page returns early, which leaves any rows already shown in place. An empty
    // later page marks the footer THE_END when rows exist. Otherwise page 1 replaces the list and
    // later pages append to it, so 10 rows from page 1 plus 10 from page 2 give 20.
    override fun afterLoadExchangeRecord(data: MutableList<ExchangeRecord>?) {
        hideLoading()
        if (pageNo == 1) {
            rvMyPrize.setRefreshing(false)
            if (CollectionUtils.isEmpty(data)) {
                return
            }
        } else {
            loadMoreFooterView!!.setStatus(LoadMoreFooterView.Status.GONE)
            if (CollectionUtils.isEmpty(data)) {
                if (!CollectionUtils.isEmpty(adapterRecord.data)) {
                    loadMoreFooterView!!.setStatus(LoadMoreFooterView.Status.THE_END)
                }
                return
            }
        }
        if (exchangeRecordList == null){
            exchangeRecordList = ArrayList()
        }
        if (pageNo == 1){
            exchangeRecordList.clear()
            exchangeRecordList.addAll(data!!)
        } else {
            exchangeRecordList.addAll(data!!)
        }
        // The adapter gets the accumulated list itself, and a full notify redraws it whether rows
        // were replaced or appended.
        adapterRecord.data = exchangeRecordList
        adapterRecord.notifyDataSetChanged()
    }

    // On success the list reloads from page 1 so the confirmed record shows its new status; on
    // failure the server's message is shown as a toast.
    override fun afterConfirmReceived(isSuccess: Boolean, errorMsg: String?) {
        hideLoading()
        if (isSuccess){
            showToast(getString(R.string.str_receive_success))
            loadMoreFooterView!!.setStatus(LoadMoreFooterView.Status.GONE)
            pageNo = 1
            presenter.loadExchangeRecordList(LoginHelper.getInstance().userId, pageNo)
        } else {
            showToast(errorMsg)
        }
    }
}
