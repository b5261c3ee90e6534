/*
 * Shows one coupon's details and lets the user exchange points for it. initData asks
 * CouponDetailPresenter for the detail, and afterLoadCouponDetail fills the views and keeps the
 * model in couponDetail. The exchange button then either opens the confirmation dialog or sends
 * the user to AllMissionActivity. Confirming calls presenter.exchangeCoupon, and
 * afterExchangeCoupon finishes the page with RESULT_OK on success. The loading indicator is shown
 * before each presenter call and dismissed in the matching callback.
 */
package com.veldavio.standard.module.me.view.integral

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.veldavio.common.base.view.BaseActivity
import com.veldavio.common.utils.ChannelUtils
import com.veldavio.common.util.DateUtils
import com.veldavio.standard.R
import com.veldavio.standard.module.index.model.entity.CouponDetailModel
import com.veldavio.standard.module.me.presenter.CouponDetailPresenter
import com.veldavio.standard.module.me.view.AllMissionActivity
import com.veldavio.standard.module.me.view.inter.ICouponDetailView
import com.veldavio.standard.util.AmountFormatter
import com.veldavio.standard.util.LoginHelper
import com.veldavio.standard.widget.CommonDialog
import kotlinx.android.synthetic.main.activity_coupon_detail.*

/**
 * @Description : 优惠券详情
 */
class CouponDetailActivity : BaseActivity<CouponDetailPresenter>(), ICouponDetailView {
    /**
     * 沉浸式状态栏
     */
    private lateinit var immersionBar: ImmersionBar
    // Source and target patterns handed to DateUtils.convert when the coupon's start and end times
    // are rendered.
    private val fromType = "yyyy-MM-dd HH:mm:SS"
    private val toType = "yyyy-MM-dd HH:mm"
    /**
     * 优惠券详情
     */
    private lateinit var couponDetail: CouponDetailModel

    /**
     * 兑换优惠券弹框
     */
    private lateinit var saveDialog: CommonDialog
    /**
     * 兑换确认文案
     */
    private lateinit var tvDes: TextView

    // The presenter reports back through the ICouponDetailView callbacks afterLoadCouponDetail and
    // afterExchangeCoupon.
    override fun createPresenter(): CouponDetailPresenter {
        return CouponDetailPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        swipeBackEnable = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_detail)
    }

    override fun initViews() {
        immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false).transparentStatusBar().init()

        initSaveDialog()
    }

    // The dialog is built once here; only the tvDes text is rewritten on each exchange click, so
    // it shows the current point cost.
    private fun initSaveDialog() {
        saveDialog = CommonDialog(this)
        tvDes = saveDialog.findViewById(R.id.tvDes) as TextView
        (saveDialog.findViewById(com.veldavio.common.R.id.tvTitle) as TextView).text = "兑换优惠券"
        saveDialog.findViewById(R.id.tvDismissDialog).setOnClickListener {
            saveDialog.dismiss()
        }
        saveDialog.findViewById(R.id.tvSave).setOnClickListener {
            saveDialog.dismiss()
            showLoading("")
            // The loading indicator stays up until afterExchangeCoupon dismisses it.
            presenter.exchangeCoupon(couponDetail.couponId, LoginHelper.getInstance().accountId)
        }
    }

    override fun initEvents() {
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        //兑换
        tvExchange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The cached point balance defaults to 0 when nothing is stored; for example, 300
                // points against a cost of 200 opens the dialog, while 100 points opens the
                // mission page. The coupon detail must already be loaded, because couponDetail is
                // lateinit.
                if (ChannelUtils.getInstance().getInt("myPoint", 0) >= couponDetail.consumeIntegral) {
                    //有足够的积分可以兑换
                    tvDes.text = "您确定使用${couponDetail.consumeIntegral}积分兑换该优惠券吗？"
                    saveDialog.show()
                } else {
                    //不足够的积分兑换
                    val intent: Intent = Intent(this@CouponDetailActivity, AllMissionActivity::class.java)
                    // The %s is filled with the current account id, and the resulting page address
                    // is passed to AllMissionActivity as the h5url extra.
                    val url: String = "https://h5.app.example/#/allMission?accountId=%s".format(LoginHelper.getInstance().accountId)
                    intent.putExtra("h5url", url)
                    startActivity(intent)
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        showLoading("")
        // A missing COUPONID extra falls back to id 0.
        val couponId = intent.getIntExtra("COUPONID", 0)
        presenter.loadCouponDetail(couponId)
    }

    override fun afterLoadCouponDetail(data: CouponDetailModel?) {
        dismissLoading()
        if (data != null) {
            // This is the only place couponDetail is assigned. Amounts come in hundredths:
            // couponLimit 5000 and deductAmount 1000 are passed to AmountFormatter as 50.0f and
            // 10.0f.
            couponDetail = data
            tvInstructionDes.text = data.instruction
            // Start and end are both reformatted from fromType to toType and joined by 至.
            tvValidityTimeDes.text = "${DateUtils.convert(fromType, toType, data.startTime)}至${DateUtils.convert(fromType, toType, data.endTime)}"
            //满xx减xx
            tvCouponTitle.text = "满${AmountFormatter.format(data.couponLimit / 100.0f)}减${AmountFormatter.format(data.deductAmount / 100.0f)}"
            //消耗的积分
            tvIntegral.text = "${data.consumeIntegral}积分"
            //优惠券图片
            ivCoupon.setImageSrc(data.couponPicture)
            //剩余
            tvRemain.text = "剩余${data.remain}张"

            //处理积分不足
            handlerExchangeTv(data)
        } else {
            // A null result means the coupon was not found, so the page closes after the toast.
            showToast("优惠券不存在")
            finish()
        }
    }

    // On failure the page stays open and shows the presenter's errorMsg; on success RESULT_OK
    // tells the caller an exchange happened.
    override fun afterExchangeCoupon(isSuccess: Boolean, errorMsg: String?) {
        dismissLoading()
        if (isSuccess) {
            showToast(getString(R.string.str_exchange_success))
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            showToast(errorMsg)
        }
    }

    /**
     * 处理兑换按钮文案
     */
    private fun handlerExchangeTv(model : CouponDetailModel) {
        //检查是否积分已足够
        if (ChannelUtils.getInstance().getInt("myPoint", 0) >= model.consumeIntegral) {
            //积分足够
            tvExchange.text = "${model.consumeIntegral}积分兑换"
        } else {
            //积分不足够
            tvExchange.text = getString(R.string.str_no_enough_point)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar that was set up in initViews.
        immersionBar.destroy()
    }
}
