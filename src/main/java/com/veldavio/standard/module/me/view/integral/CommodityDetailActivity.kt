/*
 * Shows one commodity that can be redeemed with points. initData asks the presenter for the detail
 * using the COMMODITYID extra. afterLoadCommodityDetail then fills the banner, the labels, the
 * exchange button and a two-page ViewPager of detail fragments. The exchange and dialog click
 * paths read commodityDetail, which exists only after that callback. A tap on exchange compares
 * the cached point balance with the cost: with enough points it opens the delivery screen, the
 * store picker or a dialog offering both, chosen by receiveType; with too few it opens the
 * missions page. Both pickers start under REQUEST_CODE, and an OK result from either is passed
 * back to this activity's caller before it finishes.
 */
package com.veldavio.standard.module.me.view.integral

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.bumptech.glide.Glide
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.barlibrary.ImmersionBar
import com.veldavio.common.base.view.BaseActivity
import com.veldavio.common.utils.ChannelUtils
import com.veldavio.standard.R
import com.veldavio.standard.FoodStandardApplication
import com.veldavio.common.base.adapter.TabFragmentAdapter as CommodityPagerAdapter
import com.veldavio.standard.module.index.model.entity.CommodityDetailModel
import com.veldavio.standard.module.me.presenter.CommodityDetailPresenter
import com.veldavio.standard.module.me.view.AllMissionActivity
import com.veldavio.standard.module.me.view.ReceiveRewardActivity
import com.veldavio.standard.module.me.view.inter.ICommodityDetailView
import com.veldavio.standard.util.LoginHelper
import com.veldavio.standard.widget.SelectDialog
import kotlinx.android.synthetic.main.activity_commodity_detail.*

/**
 * 积分兑换商品详情
 */
class CommodityDetailActivity : BaseActivity<CommodityDetailPresenter>(), View.OnClickListener, ICommodityDetailView {

    // Built in initViews and released in onDestroy, so onDestroy expects initViews to have run.
    private lateinit var immersionBar: ImmersionBar

    // Assigned only when the loaded detail is non-null; every exchange branch of onClick reads it.
    private lateinit var commodityDetail: CommodityDetailModel
    private lateinit var selectDialog: SelectDialog

    // Order must match fragmentList: index 0 is the image-text page and index 1 the product page.
    private val tabTitles = arrayOf("图文详情", "产品详情")

    override fun createPresenter(): CommodityDetailPresenter = CommodityDetailPresenter(this)

    // The same code is used for both the delivery screen and the store picker, so onActivityResult
    // treats a result from either the same way.
    private val REQUEST_CODE = 666

    private val fragmentList = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commodity_detail)
    }

    override fun initViews() {
        immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false).transparentStatusBar().init()

        initSelectDialog()
        // Setting the height to the screen width makes the banner square.
        bgaBanner.layoutParams.height = FoodStandardApplication.getApplication().screenWidth
        bgaBanner.setAdapter { _, itemView, model, _ ->
            val arr = model.toString().split(";")
            itemView as ImageView
            itemView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(this).load(arr[0]).into(itemView)
        }
    }

    private fun initSelectDialog() {
        selectDialog = SelectDialog(this)
        // The dialog's three buttons go to this activity's onClick, next to the page's own
        // buttons.
        selectDialog.findViewById<View>(R.id.tvPickAtStore).setOnClickListener(this)
        selectDialog.findViewById<View>(R.id.rlPay).setOnClickListener(this)
        selectDialog.findViewById<View>(R.id.btnCancel).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        showLoading("")
        // A missing extra sends id 0 to the presenter.
        presenter.getCommodityDetail(intent.getIntExtra("COMMODITYID", 0))
    }

    override fun initEvents() {
        ivBack.setOnClickListener(this)
        tvExchange.setOnClickListener(this)
        vpCommodity.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swiping sets the tab and resizes the pager to the height of the page now shown, so
            // each page takes its own content height.
            override fun onPageSelected(position: Int) {
                stTitle.currentTab = position
                // Assumes the child at index position is page position and is still attached; this
                // relies on both pages being kept by offscreenPageLimit = 2.
                val childView = vpCommodity.getChildAt(position)
                val height = childView.measuredHeight
                val params = vpCommodity.layoutParams
                params.height = height
                vpCommodity.layoutParams = params
            }
        })
        stTitle.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Jumps without animation and applies the same height logic as onPageSelected, so
                // a tap and a swipe size the pager the same way.
                vpCommodity.setCurrentItem(position, false)
                val childView = vpCommodity.getChildAt(position)
                val height = childView.measuredHeight
                val params = vpCommodity.layoutParams
                params.height = height
                vpCommodity.layoutParams = params
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    override fun onClick(v: View?) {
        // Every registered view has one of the ids below.
        when (v!!.id) {
            R.id.tvExchange -> {
                // The balance is read from the local cache; a missing value reads as 0. For
                // example, a balance of 120 against a cost of 100 proceeds, and a balance of 80
                // opens the missions page.
                val myPoint = ChannelUtils.getInstance().getFloat("myPoint", 0f)
                if (myPoint >= commodityDetail.consumeIntegral) {
                    // Any other receiveType does nothing.
                    when (commodityDetail.receiveType) {
                        "EXPRESS" -> {
                            val intent = Intent(this, ReceiveRewardActivity::class.java)
                            intent.putExtra("accountId", LoginHelper.getInstance().accountId)
                            intent.putExtra("isExchangeCommodity", true)
                            intent.putExtra("COMMODITYID", commodityDetail.commodityId)
                            startActivityForResult(intent, REQUEST_CODE)
                            selectDialog.dismiss()
                        }
                        "ALL" -> selectDialog.show()
                        "HELPYOURSELF" -> {
                            val intent = Intent(this, SelectStoreActivity::class.java)
                            intent.putExtra("commodity", commodityDetail)
                            startActivityForResult(intent, REQUEST_CODE)
                            selectDialog.dismiss()
                        }
                    }
                } else {
                    val intent = Intent(this, AllMissionActivity::class.java)
                    // The account id is placed into the query of the missions page URL.
                    val h5url = String.format("https://h5.shop.example/#/allMission?accountId=%s", LoginHelper.getInstance().accountId)
                    intent.putExtra("h5url", h5url)
                    startActivity(intent)
                }
            }
            R.id.ivBack -> finish()
            R.id.tvPickAtStore -> {
                intent = Intent(this, SelectStoreActivity::class.java)
                intent.putExtra("commodity", commodityDetail)
                startActivityForResult(intent, REQUEST_CODE)
                selectDialog.dismiss()
            }
            R.id.rlPay -> {
                intent = Intent(this, ReceiveRewardActivity::class.java)
                intent.putExtra("accountId", LoginHelper.getInstance().accountId)
                intent.putExtra("isExchangeCommodity", true)
                intent.putExtra("COMMODITYID", commodityDetail.commodityId)
                startActivityForResult(intent, REQUEST_CODE)
                selectDialog.dismiss()
            }
            R.id.btnCancel -> selectDialog.dismiss()
        }
    }

    override fun afterLoadCommodityDetail(data: CommodityDetailModel?) {
        hideLoading()
        // No detail means nothing can be shown or redeemed, so the screen closes.
        if (data == null) {
            showToast("积分兑换商品不存在")
            finish()
        } else {
            commodityDetail = data
            tvCommodity.text = data.commodityName
            tvIntegral.text = data.consumeIntegral.toString() + "积分"
            handlerExchangeTv(data)
            // Each ";"-separated entry becomes one banner page.
            bgaBanner.setData(data.commodityIcon.split(";"), null)
            // Autoplay turns on only when there are several images; for example "a.jpg;b.jpg"
            // gives 2 images and turns it on.
            if (data.commodityIcon.split(";").size > 1) {
                bgaBanner.setAutoPlayAble(true)
            }
            // Clearing first keeps a repeated callback from adding a second pair of fragments.
            fragmentList.clear()
            fragmentList.add(ImageTextDetailFragment(data = data.commodityDesc))
            fragmentList.add(ProductDetailFragment(data = data.features))
            vpCommodity.adapter = CommodityPagerAdapter(supportFragmentManager, fragmentList, tabTitles)
            // Keeping both pages attached is what the page-change and tab listeners need when they
            // find a page by child index.
            vpCommodity.offscreenPageLimit = 2

            // The tab strip is bound only after the adapter exists, so it can read the page count
            // and titles.
            stTitle.setViewPager(vpCommodity)
            stTitle.currentTab = 0
            stTitle.notifyDataSetChanged()
        }
    }


    private fun handlerExchangeTv(model: CommodityDetailModel) {
        // Uses the same balance test as onClick, so the label matches what a tap will do.
        if (ChannelUtils.getInstance().getFloat("myPoint", 0f) >= model.consumeIntegral) {
            tvExchange.text = "${model.consumeIntegral}积分兑换"
        } else {
            tvExchange.text = getString(R.string.str_no_enough_point)
        }
        // An unknown receiveType leaves the description text as it was.
        when (model.receiveType) {
            "EXPRESS" -> {
                tvCommodityDes.text = "领取方式：快递包邮(仅限深圳)"
            }
            "ALL" -> {
                tvCommodityDes.text = "领取方式：门店自提/快递包邮(仅限深圳)"
            }
            "HELPYOURSELF" -> {
                tvCommodityDes.text = "领取方式：门店自提"
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results from the pickers started here are passed on; a cancel keeps the user on
        // this page.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy to release the status bar settings made in initViews.
        immersionBar.destroy()
    }
}
