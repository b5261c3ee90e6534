/*
 * Shows a titled screen of nutrient rows. onCreate reads a title and a NutritionBean from the
 * launching intent's extras, then inflates one row per entry in the bean's nutritionList and
 * appends it to the llMoreNutrition container. The activity is registered with the event bus from
 * onCreate until onDestroy, so the sticky subscriber below is active only for that span.
 */
package com.veldavio.standard.module.index.view

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.veldavio.common.base.presenter.BasePresenter
import com.veldavio.common.base.view.BaseActivity
import com.veldavio.common.base.view.IView
import com.veldavio.common.util.DensityUtils
import com.veldavio.standard.R
import com.veldavio.standard.module.index.model.entity.NutritionBean
import com.veldavio.standard.util.AmountFormatter
import com.veldavio.standard.util.EventBusHelper
import com.veldavio.standard.util.LogUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MoreNutritionActivity : BaseActivity<BasePresenter<IView>>() {

    override fun createPresenter(): BasePresenter<IView> = BasePresenter<IView>()

    override fun initEvents() {

    }

    override fun initViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_nutrition)
        // With greenrobot EventBus, registering delivers any previously posted sticky
        // NutritionBean to getNutrition at once.
        EventBusHelper.EventBus.register(this)

        // Both extras are force-unwrapped, so starting this screen without extras throws here.
        val title = intent.extras!!.get("title")
        setTitleBarColor(R.color.white)
        setShowBackButton(true)
        setShowTitleBar(true)
        setTitle(title.toString())
        setShowHomeAsUp(true)


        // The cast throws if the "nutritionBean" extra is absent or holds another type.
        var  nutritionBean =   intent.extras!!.get("nutritionBean") as NutritionBean

        val nutritionListBeans = nutritionBean.nutritionList

        for (i in 0 until nutritionListBeans.size) {

            // The row layout must have the name TextView as child 0 and the amount TextView as
            // child 1, or the casts below fail.
            var itemLayout =  View.inflate(baseContext, R.layout.item_nutritional_information, null) as  RelativeLayout
            var  nameText = itemLayout.getChildAt(0) as TextView
            nameText.setPadding(DensityUtils.dip2px(this@MoreNutritionActivity,15.0f),0, 0, 0)

            var  numberText = itemLayout.getChildAt(1) as TextView
            numberText.setPadding(0,0, DensityUtils.dip2px(this@MoreNutritionActivity,15.0f), 0)

            nameText.text  =  nutritionBean.nutritionList[i].name

            var  nutritionamount =  AmountFormatter.format(nutritionBean.nutritionList[i].amount)

            // The unit follows the formatted amount with no separator.
            numberText.text = nutritionamount+ nutritionBean.nutritionList[i].unit

            LogUtil.log("获取数据"+ nutritionBean.nutritionList[i].amount)

            // An empty nutritionList adds no rows, leaving the container as the layout defines it.
            findViewById<LinearLayout>(R.id.llMoreNutrition).addView(itemLayout)
        }

    }

    /**
     * On the main thread this receives the last sticky NutritionBean when the activity registers;
     * the body only logs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public fun getNutrition(data: NutritionBean) {

        LogUtil.log("获取数据")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the bus stops delivering to a destroyed
        // activity.
        EventBusHelper.EventBus.unregister(this)
    }
}
