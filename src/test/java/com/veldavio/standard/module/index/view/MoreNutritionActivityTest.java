/*
 * A Robolectric test that builds a dish with four nutrients, passes it to the nutrition detail
 * screen in its intent, and checks that each nutrient gets one row. No server is needed, because
 * all the data travels in the extras "nutritionBean" and "title".
 */
package com.veldavio.standard.module.index.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavio.standard.R;
import com.veldavio.standard.module.index.model.entity.NutritionBean;
import com.veldavio.standard.module.index.model.entity.NutritionListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoreNutritionActivityTest {

    /**
     * Builds one nutrient entry from its name, amount and unit.
     */
    private static NutritionListBean nutrient(String name, double amount, String unit) {
        NutritionListBean item = new NutritionListBean();
        item.setName(name);
        item.setAmount(amount);
        item.setUnit(unit);
        return item;
    }

    @Test
    public void listsEveryNutrientOfTheDish() {
        NutritionBean dish = new NutritionBean();
        dish.setName("红烧肉");
        // There are four nutrients, so four rows are expected. The amount 38 is an int literal
        // that is widened to the double parameter.
        dish.setNutritionList(Arrays.asList(nutrient("能量", 512.5, "千卡"), nutrient("蛋白质", 20.25, "克"),
                nutrient("脂肪", 38, "克"), nutrient("钠", 0.5, "克")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreNutritionActivity.class);
        intent.putExtra("nutritionBean", dish);
        intent.putExtra("title", dish.getName());
        MoreNutritionActivity activity = Robolectric.buildActivity(MoreNutritionActivity.class, intent).setup().get();

        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.llMoreNutrition);
        assertEquals(4, rows.getChildCount());
        // Row index 1 is the second nutrient. Its value cell joins the amount 20.25 with the unit,
        // which gives "20.25克".
        RelativeLayout row = (RelativeLayout) rows.getChildAt(1);
        assertEquals("蛋白质", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("20.25克", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("红烧肉", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }
}
