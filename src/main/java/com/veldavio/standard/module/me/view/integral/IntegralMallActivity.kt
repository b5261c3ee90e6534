/*
 * Shows a points-exchange page with the user's point total and two grids, one of commodities and
 * one of coupons, all filled from a single presenter load. Both adapters start with empty lists,
 * and afterLoadIntegralMallData swaps in the loaded lists. Tapping a grid item opens its detail
 * screen for a result. A RESULT_OK reply carrying REQUESTCODE reloads the whole page. The loaded
 * point total is also stored in ChannelUtils under "myPoint".
 */
package com.veldavio.standard.module.me.view.integral

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.veldavio.common.base.presenter.BasePresenter
import com.veldavio.common.base.view.BaseActivity
import com.veldavio.common.utils.ChannelUtils
import com.veldavio.common.util.CollectionUtils
import com.veldavio.common.util.DensityUtils
import com.veldavio.common.widget.FullGridView
import com.veldavio.common.widget.ImageCacheView
import com.veldavio.standard.R
import com.veldavio.standard.FoodStandardApplication
import com.veldavio.common.adapter.CommonAdapter
import com.veldavio.common.adapter.ViewHolder as CommonViewHolder
import com.veldavio.standard.module.AboutMeActivity
import com.veldavio.standard.module.index.model.entity.Commodity
import com.veldavio.standard.module.index.model.entity.Coupon
import com.veldavio.standard.module.index.model.entity.IntegralMallModel
import com.veldavio.standard.module.me.presenter.IntegralMallPresenter
import com.veldavio.standard.module.me.view.AllMissionActivity
import com.veldavio.standard.module.me.view.inter.IIntegralMallView
import com.veldavio.standard.util.AmountFormatter
import com.veldavio.standard.util.LoginHelper

class IntegralMallActivity : BaseActivity<BasePresenter<*>>(), View.OnClickListener, IIntegralMallView {

    /**
     * Both adapters are assigned in initViews; afterLoadIntegralMallData needs them set, because
     * reading a lateinit field before it is assigned throws.
     */
    private lateinit var adapterCommodity: CommonAdapter<Commodity>
    private lateinit var adapterCoupon: CommonAdapter<Coupon>
    /**
     * Cell side length in pixels, shared by both grids; it stays 0 until initViews computes it.
     */
    private var width: Int = 0
    /**
     * Both detail screens use this one code, so onActivityResult cannot tell which one returned
     * and reloads everything either way.
     */
    private val REQUESTCODE = 0x378 //优惠券或实体兑换请求
    private val TAG = "IntegralMallActivity"

    /**
     * initData and onActivityResult cast presenter to IntegralMallPresenter, which is why the
     * presenter comes from newPresenter's typed result.
     */
    override fun createPresenter(): BasePresenter<*>? {
        return newPresenter()
    }

    protected fun newPresenter(): IntegralMallPresenter {
        return IntegralMallPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_mall)
    }

    override fun initViews() {
        // Screen width minus 33dp, halved for two columns. For example, on a 1080px screen where
        // dp2px gives 99px, (1080 - 99) * 0.5 = 490.5 truncates to 490.
        width = ((FoodStandardApplication.getApplication().screenWidth - DensityUtils.dp2px(this@IntegralMallActivity, 33f)) * 0.5f).toInt()
        initTitleBar()
        adapterCommodity = object : CommonAdapter<Commodity>(this@IntegralMallActivity, ArrayList<Commodity>(), R.layout.gv_item_limit_exchange) {
            override fun convert(holder: CommonViewHolder, commodity: Commodity) {
                var ivCommodity = holder.getView<ImageCacheView>(R.id.ivCommodity)
                ivCommodity.setImageSrc(commodity.commodityIcon)
                // The image layout params are changed in place, making each image a width-by-width
                // square.
                ivCommodity.layoutParams.width = width
                ivCommodity.layoutParams.height = width
                holder.setText(R.id.tvCommodityName, commodity.commodityName)
                holder.setText(R.id.tvConsumeIntegral, commodity.consumeIntegral.toString())
                holder.setText(R.id.tvRemain, "还剩" + commodity.remain + "件")
                holder.convertView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        var intent = Intent(this@IntegralMallActivity, CommodityDetailActivity::class.java)
                        // The detail screen reads the commodity id under the key "COMMODITYID".
                        intent.putExtra("COMMODITYID", commodity.commodityId)
                        startActivityForResult(intent, REQUESTCODE)
                    }
                })
            }
        }
        val gvCommodity = findViewById<FullGridView>(R.id.gvCommodity)
        gvCommodity.setAdapter(adapterCommodity)
        adapterCoupon = object : CommonAdapter<Coupon>(this@IntegralMallActivity, ArrayList<Coupon>(), R.layout.gv_item_exchange_coupon) {
            override fun convert(holder: CommonViewHolder, coupon: Coupon) {
                var rlCoupon = holder.getView<RelativeLayout>(R.id.rlCoupon)
                rlCoupon.layoutParams.width = width
                // Coupon cells are 0.73 times as tall as they are wide. With width 490 the height
                // is 357, and the text top padding below is 490 * 0.73 * 0.12 = 42.9, which
                // truncates to 42.
                rlCoupon.layoutParams.height = (width * 0.73).toInt()
                var tvCoupon = holder.getView<TextView>(R.id.tvCoupon)
                tvCoupon.setPadding(0, (width * 0.73 * 0.12).toInt(),0,0)
                // couponLimit and deductAmount are divided by 100 before formatting. For example,
                // 5000 and 500 are passed to formatAmount as 50.0 and 5.0.
                tvCoupon.text = "满" + AmountFormatter.formatAmount(coupon.couponLimit / 100.0f) + "减" +
                        AmountFormatter.formatAmount(coupon.deductAmount / 100.0f)
                holder.setText(R.id.tvCouponIntegral, coupon.consumeIntegral.toString()+"积分兑换")
                holder.setText(R.id.tvRemainCoupon, "还剩" + coupon.remain + "张")
                holder.convertView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        var intent = Intent(this@IntegralMallActivity, CouponDetailActivity::class.java)
                        // The detail screen reads the coupon id under the key "COUPONID".
                        intent.putExtra("COUPONID", coupon.couponId)
                        startActivityForResult(intent, REQUESTCODE)
                    }
                })
            }
        }
        val gvCoupon = findViewById<FullGridView>(R.id.gvCoupon)
        gvCoupon.setAdapter(adapterCoupon)
    }

    /**
     * 标题栏
     */
    private fun initTitleBar() {
        setTitleBarColor(R.color.white)
        setTitleText("积分商城")
        showBackButton(true)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // hideLoading runs at the start of afterLoadIntegralMallData, so the spinner clears on
        // both success and failure.
        showLoading("")
        (presenter as IntegralMallPresenter).loadIntegralMallData(LoginHelper.getInstance().accountId)
    }

    override fun initEvents() {
        findViewById<TextView>(R.id.tvRule).setOnClickListener(this)
        findViewById<TextView>(R.id.tvGetIntegral).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExchangeRecord).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the three views registered in initEvents route here; any other id matches no branch
        // and does nothing.
        when (v!!.id) {
            R.id.tvRule -> {
                var intent = Intent(this@IntegralMallActivity, AboutMeActivity::class.java)
                intent.putExtra("h5url", "http://h5.v2.shop.example/#/mallrule")
                intent.putExtra("title", "积分商城使用规则")
                startActivity(intent)
            }
            R.id.tvGetIntegral -> {
                var intent = Intent(this@IntegralMallActivity, AllMissionActivity::class.java)
                // The account id is formatted with %s, so a null id would appear as the text
                // "null" in the query.
                var h5Url = String.format("https://h5.v2.shop.example/#/allMission?accountId=%s", LoginHelper.getInstance().accountId)
                intent.putExtra("h5url", h5Url)
                startActivity(intent)
            }
            R.id.tvExchangeRecord -> {
                startActivity(Intent(this@IntegralMallActivity, ExchangeRecordActivity::class.java))
            }
        }
    }

    /**
     * 详情页返回成功结果时刷新页面
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored. This reload does not call
        // showLoading, although hideLoading still runs when the data arrives.
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
            (presenter as IntegralMallPresenter).loadIntegralMallData(LoginHelper.getInstance().accountId)
        }
    }

    override fun afterLoadIntegralMallData(model: IntegralMallModel?) {
        hideLoading()
        // A null model leaves the point total, the grids and the cached "myPoint" unchanged and
        // only shows a toast.
        if (null != model) {
            val tvPoint = findViewById<TextView>(R.id.tvIntegral)
            tvPoint.setText(model.point.toString())
            // A null or empty list skips setData, so after a reload the grid keeps showing its
            // previous items rather than being cleared.
            if (!CollectionUtils.isEmpty(model.commodities)) {
                adapterCommodity.setData(model.commodities)
                adapterCommodity.notifyDataSetChanged()
            }
            // The same rule applies to coupons. The point total is still cached afterwards even
            // when both lists are empty.
            if (!CollectionUtils.isEmpty(model.coupons)) {
                adapterCoupon.setData(model.coupons)
                adapterCoupon.notifyDataSetChanged()
            }
            //放入缓存
            ChannelUtils.getInstance().put("myPoint", model.point)
        } else {
            showToast("网络请求失败, 请稍后重试")
        }
    }
}
