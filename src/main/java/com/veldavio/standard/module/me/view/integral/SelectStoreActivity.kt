/*
 * Lets the user choose one store for self-pickup of a commodity and then submits the exchange
 * request for that store. initData reads the commodity from the intent and shows its stores. If it
 * has none, it asks the presenter to load all stores, and the presenter answers through
 * afterLoadAllStore. Every tap on a row changes the shared selectPos and redraws the list, so only
 * one checkbox stays checked. The exchange button sends a request for the selected store, and
 * afterExchangeCommodity either closes the screen with RESULT_OK or shows the error.
 */
package com.veldavio.standard.module.me.view.integral

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.CheckBox
import com.veldavio.common.adapter.CommonViewHolder
import com.veldavio.common.adapter.BaseRecyclerAdapter as RecyclerViewCommonAdapter
import com.veldavio.common.base.view.BaseActivity
import com.veldavio.common.util.CollectionUtils
import com.veldavio.standard.R
import com.veldavio.standard.module.index.model.entity.CommodityDetailModel
import com.veldavio.standard.module.index.model.entity.ExchangeCommodityRequest
import com.veldavio.standard.module.index.model.entity.Store
import com.veldavio.standard.module.me.presenter.ExchangeCommodityPresenter
import com.veldavio.standard.module.me.view.inter.IExchangeCommodityView
import com.veldavio.standard.util.LoginHelper
import kotlinx.android.synthetic.main.activity_select_store.*

/**
 * 选择商品自取门店
 */
class SelectStoreActivity : BaseActivity<ExchangeCommodityPresenter>(), IExchangeCommodityView {

    ///////////////////////////////////////////////////////////////////////////
    // presenter
    ///////////////////////////////////////////////////////////////////////////
    private lateinit var adapterRecord: RecyclerViewCommonAdapter<Store>
    protected override fun createPresenter(): ExchangeCommodityPresenter {
        return ExchangeCommodityPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_store)
    }

    override fun initViews() {
        initTitleBar()
        rvStore.layoutManager = LinearLayoutManager(this)
        // The adapter starts with an empty list and gets its data later from initData or
        // afterLoadAllStore, so it must be created before initData runs.
        adapterRecord = object : RecyclerViewCommonAdapter<Store>(this, R.layout.rv_item_store, ArrayList()) {
            override fun convert(holder: CommonViewHolder?, store: Store?, position: Int) {
                holder!!.setText(R.id.tvStore, store!!.storeName)
                val cbSelect = holder.getView<CheckBox>(R.id.cbSelect)
                // The checked state comes only from selectPos and is not stored on each item, so
                // the first row is checked by default while selectPos is 0.
                cbSelect.isChecked = selectPos == position
                holder.convertView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Tapping the row and tapping the checkbox do the same thing. For example,
                        // tapping row 2 while row 0 is checked sets selectPos to 2, and the full
                        // refresh rebinds row 0 as unchecked.
                        selectPos = position
                        notifyDataChanged()
                    }
                })
                cbSelect.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        selectPos = position
                        notifyDataChanged()
                    }
                })
            }
        }
        rvStore.adapter = adapterRecord
    }

    private fun initTitleBar() {
        setTitleBackground(R.color.white)
        setTitle("门店自取")
        setBackVisible(true)
    }

    override fun initEvents() {
        tvExchange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A request is sent only when at least one store is shown, so a tap on an empty
                // list does nothing.
                if (!CollectionUtils.isEmpty(storeList)) {
                    if (storeList.size > 0) {
                        val commodityId = commodity.commodityId
                        val customerId = LoginHelper.getInstance().userId
                        // For self-pickup, every address field is sent blank and the store id
                        // alone says where the commodity goes.
                        val giveWay = "HELPYOURSELF"
                        val name = ""
                        val phone = ""
                        val province = ""
                        val city = ""
                        val region = ""
                        val addressDetail = ""
                        // selectPos indexes the current storeList, so the first store is used if
                        // the user never taps a row.
                        val storeId = storeList[selectPos].storeId
                        var request = ExchangeCommodityRequest(commodityId, customerId, giveWay, name, phone, province,
                                city, region, addressDetail, storeId)
                        // The loading indicator stays up until afterExchangeCommodity hides it.
                        showLoading("");
                        this@SelectStoreActivity.presenter.exchangeCommodity(request);
                    }
                }
            }
        })
    }

    private lateinit var commodity: CommodityDetailModel
    private var storeList: MutableList<Store> = ArrayList()
    override fun initData(savedInstanceState: Bundle?) {
        // The caller must put a CommodityDetailModel under the "commodity" extra, because this
        // cast throws if the extra is missing or has another type.
        commodity = intent.getSerializableExtra("commodity") as CommodityDetailModel
        // The commodity's own stores are preferred, and loading every store is only the fallback.
        if (!CollectionUtils.isEmpty(commodity.stores)) {
            storeList = commodity.stores
            adapterRecord.datas = storeList
            adapterRecord.notifyDataChanged()
        } else {
            showLoading("")
            presenter.loadAllStore()
        }
    }

    private var selectPos = 0

    override fun afterLoadAllStore(data: MutableList<Store>?) {
        hideLoading()
        // An empty or null result leaves the list empty and nothing is shown.
        if (!CollectionUtils.isEmpty(data)) {
            storeList = data!!
            adapterRecord.datas = storeList
            adapterRecord.notifyDataChanged()
        }
    }

    override fun afterExchangeCommodity(isSuccess: Boolean, errorMsg: String?) {
        hideLoading()
        if (isSuccess) {
            showToast(getString(R.string.str_exchange_success))
            // RESULT_OK tells the calling screen that the exchange went through.
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // On failure the screen stays open, so the user can pick a store and try again.
            showToast(errorMsg)
        }
    }

}
