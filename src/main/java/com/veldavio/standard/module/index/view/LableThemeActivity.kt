/*
 * Shows a tag page with a cover banner, a title and description, and a two-tab fragment pager
 * under a collapsing app bar, plus a share dialog. initViews reads the numeric categoryId extra
 * from the launching Intent and saves it through ChannelUtils. It also wires the dialog's buttons
 * to this activity's onClick and asks LablePresenter to load the banner for that id. lodeBanner,
 * the ILableView callback that receives a LableBannerBean, fills the title, description and cover.
 * It also keeps the plain name and picture URL, which the collapsed title bar and sharing read
 * later. Sharing builds its text and link from those views and the same categoryId.
 */
package com.veldavio.standard.module.index.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.veldavio.common.base.view.BaseActivity
import com.veldavio.common.utils.ChannelUtils
import com.veldavio.standard.R
import com.veldavio.standard.FoodStandardApplication
import com.veldavio.standard.module.index.adapter.FragmentListAdapter
import com.veldavio.standard.module.index.model.entity.LableBannerBean
import com.veldavio.standard.module.index.presenter.LablePresenter
import com.veldavio.standard.module.index.view.inter.ILableView
import com.veldavio.standard.util.ShareHelper
import com.veldavio.standard.widget.ShareDialog
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_lable.*

class LableThemeActivity : BaseActivity<LablePresenter>(), ILableView {

    // Handles only the share dialog's buttons, which are registered in initViews. Each platform
    // button maps to a ShareHelper platform constant, and Cancel only closes the dialog.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.llQQ -> share(ShareHelper.platformQq)
            R.id.llWeChat -> share(ShareHelper.platformWeixin)
            R.id.llFriend -> share(ShareHelper.platformCircle)
            R.id.llCancel -> shareDialog.dismiss()
            R.id.llSina -> share(ShareHelper.platformSina)
        }
    }

    // Closes the dialog first, then passes the title, description, link, cover picture and chosen
    // platform to ShareHelper. The listener only reports the outcome as a toast.
    private fun share(type: String) {
        shareDialog.dismiss()
        val lable_title = findViewById<TextView>(R.id.lable_title) //标签
        var title = lable_title.text

        // The tag view holds "#" plus the name, as set by lodeBanner, so splitting on "#" puts the
        // name at index 1: "#Cake" gives ["", "Cake"]. This depends on the text containing a "#".
        title = "超多" + title.split("#")[1] + "的有趣短视频，一起来看"

        val intent = getIntent()  //标签所需跳转链接
        // The extra is read as any value, turned into a string and parsed, so it works whether it
        // was put as a number or a string. A non-numeric value makes toInt throw.
        val categoryId = (intent.extras.get("categoryId").toString()).toInt()
        val shareUrl = String.format("http://h5.v2.app.example/#/tagTitle?categoryId=%s", categoryId)
        val lable_describe = findViewById<TextView>(R.id.lable_describe)
        val content = lable_describe.getText() as String //内容
        Log.e("TAG", shareUrl)
        // pictureUrl stays "" until lodeBanner stores the picture URL.
        ShareHelper.getInstance().shareWebUrl(this, title.toString(), content, shareUrl, pictureUrl, object : UMShareListener {
            override fun onStart(share_media: SHARE_MEDIA) {

            }

            override fun onResult(share_media: SHARE_MEDIA) {
                showToast("分享成功")
            }

            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                showToast("分享失败")
            }

            override fun onCancel(share_media: SHARE_MEDIA) {
                showToast("取消分享")
            }
        }, type)
    }

    private lateinit var mImmersionBar: ImmersionBar
    // Recomputed on every app bar offset change. It is true only while the bar is scrolled through
    // its full range.
    private var isTitleCollapsed = false //appbar是否滚动折叠
    private lateinit var shareDialog: ShareDialog
    // Order matches tabs: the fragment at index i is shown under tabs[i].
    private val fragments = listOf<Fragment>(ShortVideoFragment(), TutorialFragment())
    private val tabs = arrayOf<String>("短视频", "图文教程")
    private var pictureUrl = ""
    // Set by lodeBanner and read when the app bar collapses, so it must be set before the first
    // collapse or the lateinit read throws.
    lateinit var tvTitleText: String

    override fun onCreate(savedInstanceState: Bundle?) {
        isAutoStatusBarHeightEnabled = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lable)
    }

    override fun createPresenter(): LablePresenter {
        return LablePresenter(this)
    }

    @SuppressLint("WrongConstant")
    override fun initViews() {
        mImmersionBar = ImmersionBar.with(this)
        // Starts with a transparent status bar that fits system windows. setTitleBarCollapsed
        // re-inits the same bar with a black or transparent status bar colour as the app bar
        // changes.
        mImmersionBar.statusBarDarkFont(false).transparentStatusBar().fitsSystemWindows(true).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).navigationBarColor(R.color.black).init()
        val intent = getIntent()  //频道id
        val categoryId = (intent.extras.get("categoryId").toString()).toInt()
        // Stored as a string under the same key name as the Intent extra.
        ChannelUtils.getInstance().put("categoryId", categoryId.toString())//保存频道id
        shareDialog = ShareDialog(this)
        shareDialog.findViewById<View>(R.id.llQQ).setOnClickListener(this)
        shareDialog.findViewById<View>(R.id.llWeChat).setOnClickListener(this)
        shareDialog.findViewById<View>(R.id.llFriend).setOnClickListener(this)
        shareDialog.findViewById<View>(R.id.llCancel).setOnClickListener(this)
        shareDialog.findViewById<View>(R.id.llSina).setOnClickListener(this)
        // Changes the cover's existing layout params in place, making its height equal to the
        // screen width stored in FoodStandardApplication.
        var layoutParams = ivCover.layoutParams
        layoutParams.height = FoodStandardApplication.screenWidth
        lable_pager.adapter = FragmentListAdapter(supportFragmentManager, fragments)
        lable_tab.setupWithViewPager(lable_pager)
        lable_tab.setTabGravity(4)
        // Runs after setupWithViewPager has created one tab per fragment, so getTabAt finds them
        // and each gets a custom label from tabs.
        for (i in 0..tabs.size - 1) {
            lable_tab.getTabAt(i)?.setCustomView(getTabItemView(i))
        }
        (presenter as LablePresenter).loadBanner(categoryId)
    }

    override fun initEvents() {
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val total = appBarLayout.getTotalScrollRange()
                // A zero scroll range means the bar cannot collapse, so nothing is changed.
                if (total == 0)
                    return
                toolbar.alpha = total / 2f
                // verticalOffset is 0 when fully expanded and reaches -total when fully collapsed.
                // For example, with total 300, an offset of -300 counts as collapsed and -299 as
                // expanded.
                if (Math.abs(verticalOffset) >= total) {
                    isTitleCollapsed = true
                    setTitleBarCollapsed(isTitleCollapsed)
                } else {
                    isTitleCollapsed = false
                    setTitleBarCollapsed(isTitleCollapsed)
                }
            }
        })

        llLableBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        tvLableShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                shareDialog.show()
            }
        })
    }

    /**
     * 显示折叠后title
     *
     * @param isTitleCollapsed
     */
    private fun setTitleBarCollapsed(isTitleCollapsed: Boolean) {
        // When collapsed, shows the plain name and paints the toolbar and status bar black. When
        // expanded, hides the title but keeps its space (INVISIBLE) and makes both transparent.
        if (isTitleCollapsed) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = tvTitleText
            toolbar.setBackgroundColor(resources.getColor(R.color.black))
            mImmersionBar.statusBarDarkFont(false).statusBarColor(R.color.black).fitsSystemWindows(true).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).navigationBarColor(R.color.black).init()
        } else {
            tvTitle.visibility = View.INVISIBLE
            toolbar.setBackgroundColor(resources.getColor(R.color.color_transparent))
            mImmersionBar.statusBarDarkFont(false).statusBarColor(R.color.color_transparent).fitsSystemWindows(true).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).navigationBarColor(R.color.black).init()
        }
    }

    /**
     * 获取Item View
     */
    private fun getTabItemView(position: Int): View {
        // Inflates tab_item_layout and returns its tab_text view, labelled from tabs at the same
        // index with 100 px padding on the left and right.
        val view = View.inflate(baseContext, R.layout.tab_item_layout, null)
        val title = view.findViewById<View>(R.id.tab_text) as TextView
        title.text = tabs[position]
        title.setPadding(100, 0, 100, 0)
        return title
    }

    override fun lodeBanner(data: LableBannerBean) {
        // The name is kept twice: plain in tvTitleText for the collapsed bar, and prefixed with
        // "#" in lable_title, which share later splits on "#".
        tvTitleText = data.name
        lable_title.text = "#" + data.name
        lable_describe.text = data.content.toString()//内容

        // The placeholder is set before the picture is applied. The same picture URL is kept in
        // pictureUrl for sharing.
        ivCover.hierarchy.setPlaceholderImage(R.drawable.default_pic7)
        ivCover.setImageSrc(data.picture)
        pictureUrl = data.picture
    }


    override fun onDestroy() {
        super.onDestroy()

        if (mImmersionBar != null) {
            mImmersionBar.destroy()
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results to the Umeng share SDK so it can finish shares that return
        // through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
