/*
 * Shows the logged-in user's nutrition calculator: saved dishes in an expandable list with every
 * group expanded, plus a panel of nutrient rows. initEvents asks the presenter to load data, and
 * the presenter answers through lodeNutritive, which fills the adapter and wires its video,
 * delete, more and nutrient-loaded callbacks. A tips popup appears below nc_img while the
 * "isFirstNutritive" preference is true, and dismissing it stores false. A delete goes through the
 * presenter and returns in deleteNutrition, which notifies observers, drops the row and reloads.
 */
package com.veldavio.standard.module.index.view

import android.app.ActionBar
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.veldavio.common.base.view.BaseActivity
import com.veldavio.standard.R
import com.veldavio.standard.module.index.adapter.ExpandAdapter
import com.veldavio.standard.module.index.model.entity.NutritionBean
import com.veldavio.standard.module.index.model.entity.NutritionListBean
import com.veldavio.standard.module.index.presenter.NutritivePresenter
import com.veldavio.standard.module.index.view.inter.INutritiveView
import com.veldavio.standard.util.AmountFormatter
import com.veldavio.standard.util.CollectStateNotifier
import com.veldavio.standard.util.EventBusHelper
import com.veldavio.standard.util.LoginHelper
import kotlinx.android.synthetic.main.activity_nutritive_calculator.*
import java.io.Serializable
import java.text.DecimalFormat

/**
 * 营养计算器
 */
class NutritiveActivity : BaseActivity<NutritivePresenter>(), INutritiveView {
    override fun createPresenter(): NutritivePresenter {
        return NutritivePresenter(this)
    }


    private lateinit var expandAdapter: ExpandAdapter
    private var listNutritive = arrayListOf<NutritionBean>()
    var isFirstNutritive = true
    /**
     * editor, sharedPreferences and popupWindow are set in initDialog, which initEvents runs
     * before starting the load, so lodeNutritive can use them.
     */
    lateinit var editor: SharedPreferences.Editor
    lateinit var sharedPreferences: SharedPreferences
    lateinit var popupWindow: PopupWindow
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nutritive_calculator)
        setSwipeBack(true)
        setMainListener(true)
        setTitleText("营养计算器")
        showLeftButton(true)
        expandAdapter = ExpandAdapter(this)
        // A null indicator hides the default expand arrow on each group.
        expandAbleListView.setGroupIndicator(null);
    }

    protected override fun initViews() {
    }

    protected override fun initEvents() {
        setStatusBarColor(R.color.white)
        tvEmptyDes.text = "还没加入菜品哦"
        ivEmpty.setImageResource(R.drawable.blank_count)
        initDialog()
        // The loading view shown here is hidden at the start of lodeNutritive.
        showLoading("")
        presenter.loadNutritive(LoginHelper.getInstance().userId)
    }

    /**
     * The pattern always gives exactly three decimals, e.g. 1.5 becomes "1.500".
     */
    val numFormat = DecimalFormat("0.000")


    private fun initDialog() {
        sharedPreferences = getSharedPreferences("share", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        val popView = LayoutInflater.from(this).inflate(R.layout.dialog_nutriture_tips, null)
        // The popup is created full size here, but showPopwindow replaces its height before
        // showing it; the last argument makes it focusable.
        popupWindow = PopupWindow(popView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true)
        popupWindow.isTouchable = true
        // Tapping the tips area dismisses the popup, which fires the dismiss listener too, so the
        // flag is written twice on this path; commit writes synchronously.
        popView.findViewById<View>(R.id.llTips).setOnClickListener {                     //弹框消失
            popupWindow.dismiss()
            editor.putBoolean("isFirstNutritive", false)
            editor.commit()
        }
        // Any other dismissal also clears the first-time flag, so the tips show at most until the
        // popup is first dismissed.
        popupWindow.setOnDismissListener(PopupWindow.OnDismissListener {
            editor.putBoolean("isFirstNutritive", false)
            editor.commit()
        })
    }


    override fun lodeNutritive(data: List<NutritionBean>?) {
        hideLoading()
        // onNutritionLoaded only appends rows, so the previous load's rows are cleared here before
        // a new list arrives.
        llConcourse.removeAllViews()
        // Only null shows the empty state; an empty non-null list goes through the list branch.
        if (data == null) {
            viewLine.visibility = View.GONE
            tvNutritive.visibility = View.GONE
            llEmpty.visibility = View.VISIBLE
        } else {
            //先获取，后添加
            isFirstNutritive = sharedPreferences.getBoolean("isFirstNutritive", true)
            //第一次打开营养计算器弹框
            if (isFirstNutritive) {
                showPopwindow(this, popupWindow, nc_img)
            }
            listNutritive.addAll(data)
            expandAdapter.data = data
            expandAbleListView.setAdapter(expandAdapter)
            //设置expandableListView中的所有组都是展开状态
            for (i in 0 until  expandAbleListView.getCount()) {
                expandAbleListView.expandGroup(i)
            }

            expandAdapter.setListener(object : ExpandAdapter.ExpandAdapterListener {
                override fun onVideoClick(position: Int) {
                    var intent = Intent(this@NutritiveActivity, VideoDetailActivity::class.java)
                    // Positions index the list captured from this load.
                    intent.putExtra("videoId", data!![position].videoId)
                    startActivity(intent)
                }

                override fun onDeleteClick(position: Int) {
                    // The position is passed through so deleteNutrition can locate the row to
                    // drop.
                    presenter.removeNutrition(LoginHelper.getInstance().userId, data!![position].videoId, "REMOVE", position)
                }

                override fun onNutritionLoaded(position: Int, nutritionMap: Map<String, NutritionListBean>?) {
                    // 添加View
                    if (nutritionMap == null || nutritionMap.isEmpty()) {

                    } else {
                        // Each entry becomes one row: the key in the first child TextView, and the
                        // formatted amount followed by the unit in the second.
                        for (item in nutritionMap.entries) {
                            var rlView = View.inflate(baseContext, R.layout.item_nutritional_information, null) as RelativeLayout
                            var tvNutriment = rlView?.getChildAt(0) as TextView
                            var tvContent = rlView?.getChildAt(1) as TextView
                            tvNutriment.text = item.key
                            var itemValue = item.value
                            tvContent.text = AmountFormatter.format(itemValue.amount) + itemValue.unit
                            llConcourse.addView(rlView)

                        }
                    }


                }

                override fun onMoreClick(bean: NutritionBean?) {
                    var intent = Intent(this@NutritiveActivity, MoreNutritionActivity::class.java)
                    // The bean is sent as a Serializable extra, and its name becomes the next
                    // screen's title.
                    intent.putExtra("nutritionBean", (bean as Serializable))
                    intent.putExtra("title",bean?.name)
                    startActivity(intent)
                }
            })


        }
    }


    fun showPopwindow(context: Context, popupWindow: PopupWindow, anchor: View) {
        //  getLocationOnScreen:Return the location of this view relative to the screen.
        //  第一个参数是x坐标，第二个是y坐标
        var location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // The height fills the space from the anchor's bottom edge to the screen bottom, e.g.
        // screen 1920, anchor top 200, anchor height 100 gives 1620.
        popupWindow.height = context.applicationContext.resources.displayMetrics.heightPixels - anchor.height - location[1]
        popupWindow.showAsDropDown(anchor)
    }


    override fun deleteNutrition(state: Boolean, errorMassage: String?, position: Int) {
        if (state) {
            showToast("删除成功")
            //通知观察者更新数据
            CollectStateNotifier.notifier.setChanged()
            // The message has the form "removeNutrition;" plus the videoId, which is read before
            // removeAt on the next line drops that row.
            CollectStateNotifier.notifier.notifyObservers("removeNutrition;" + expandAdapter.data[position].videoId)
            expandAdapter.data.removeAt(position)
            expandAdapter.notifyDataSetChanged()
            // Reloading runs lodeNutritive again, which rebuilds the nutrient panel and
            // re-attaches the adapter.
            presenter.loadNutritive(LoginHelper.getInstance().userId)

        } else {
            showToast(errorMassage)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this activity from the event bus when it is destroyed.
        EventBusHelper.EventBus.unregister(this)
    }

}
