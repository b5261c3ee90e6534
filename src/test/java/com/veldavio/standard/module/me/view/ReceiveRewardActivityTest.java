/*
 * Drives the reward address form under Robolectric. open() builds it with the extras a prize list
 * passes, fill() and pickArea() enter a complete address, and submit() clicks the send button and
 * returns the latest toast. Each test depends on Wallet.reset() having reseeded the stub server
 * and signed account 1 in first. fill and pickArea are public static so the mall's exchange test
 * can reuse them on a form it reached by itself.
 */
package com.veldavio.standard.module.me.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.veldavio.standard.R;
import com.veldavio.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The address form's checks and its prefill, as MyPrizeActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveRewardActivityTest {
    @Before
    public void reset() throws Exception {
        // Runs before every test, so a saved address or a cached address profile from an earlier
        // test cannot prefill this test's form.
        Wallet.reset();
    }

    /**
     * accountId 1 matches the account Wallet.reset signs in. setup() runs the form through resume,
     * but any saved address arrives later, which is why the prefill test polls with waitFor.
     */
    private ReceiveRewardActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveRewardActivity.class);
        intent.putExtra("accountId", 1);
        intent.putExtra("rewardId", 12);
        intent.putExtra("type", "FREIGHTCOLLECT");
        return Robolectric.buildActivity(ReceiveRewardActivity.class, intent).setup().get();
    }

    /** Picks the area the picker has selected and confirms it. */
    public static void pickArea(ReceiveRewardActivity form) {
        // Accepts whatever area the picker has preselected: the default in the first test and the
        // saved district in the prefill test. Idling the main looper lets the dialog's result
        // reach tvProvinceCity before the caller reads it.
        form.findViewById(R.id.rlProvinceCity).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Leaves every field valid, so the send button gets past every check that
     * eachPartOfTheAddressIsChecked walks through.
     */
    public static void fill(ReceiveRewardActivity form, String name, String phone, String detail) {
        ((EditText) form.findViewById(R.id.etRecipientName)).setText(name);
        ((EditText) form.findViewById(R.id.etPhoneNumber)).setText(phone);
        pickArea(form);
        ((EditText) form.findViewById(R.id.etDetailAddress)).setText(detail);
    }

    private String submit(ReceiveRewardActivity form) {
        form.findViewById(R.id.btnGetGift).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each step fixes only the field that was just reported, so every assertion also proves that
     * the earlier checks now pass.
     */
    @Test
    public void eachPartOfTheAddressIsChecked() throws Exception {
        ReceiveRewardActivity form = open();
        assertEquals("请填写收货人", submit(form));
        ((EditText) form.findViewById(R.id.etRecipientName)).setText("林小厨");
        assertEquals("请填写手机号", submit(form));
        ((EditText) form.findViewById(R.id.etPhoneNumber)).setText("1380000");
        // Seven digits fail the format check; the eleven-digit number below passes it.
        assertEquals("手机号码格式不正确", submit(form));
        ((EditText) form.findViewById(R.id.etPhoneNumber)).setText("13800000001");
        assertEquals("请选择省市区", submit(form));
        pickArea(form);
        // The area text joins province, city and district with single spaces.
        assertEquals("广东省 深圳市 罗湖区", text(form, R.id.tvProvinceCity));
        assertEquals("请填写详细地址", submit(form));
    }

    @Test
    public void phoneNumberStopsAtElevenDigits() throws Exception {
        EditText phone = (EditText) open().findViewById(R.id.etPhoneNumber);
        phone.setText("13800000001");
        // Moving the cursor to the end makes the appended digit land after the eleventh, where the
        // field's length limit drops it.
        phone.setSelection(11);
        phone.append("9");
        assertEquals("13800000001", phone.getText().toString());
    }

    @Test
    public void theAccountsAddressIsFilledInWithItsAreaSelected() throws Exception {
        // Addresses are keyed by the account id as a string, so this is the address of the
        // signed-in account 1.
        StubServer.data.with("walletAddresses").putObject("1").put("recipientName", "林小厨")
                .put("phoneNumber", "13800000001").put("province", "广东省").put("city", "深圳市")
                .put("district", "南山区").put("detailAddress", "科技园1号");
        ReceiveRewardActivity form = open();
        assertTrue(waitFor(() -> "林小厨".equals(text(form, R.id.etRecipientName))));
        assertEquals("科技园1号", text(form, R.id.etDetailAddress));
        // The picker must now preselect the saved district rather than the default one, and
        // confirming it shows that district.
        pickArea(form);
        assertEquals("广东省 深圳市 南山区", text(form, R.id.tvProvinceCity));
    }
}
