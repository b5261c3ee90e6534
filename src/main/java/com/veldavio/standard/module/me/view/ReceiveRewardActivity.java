/*
 * Collects a delivery address (recipient, phone, region, street) and submits it either to claim a
 * reward or, when an intent flag is set, to redeem a commodity. initView parses a region JSON
 * asset into three index-aligned nested lists that feed a three-column options picker. initData
 * then prefills the form from a cached address profile, or asks the presenter to load one, which
 * comes back through onAddressProfileResult. Tapping the submit button validates the fields,
 * splits the region text back into province, city and district, and calls the presenter. It then
 * caches the profile and shows loading until onReceiveRewardResult or onExchangeResult hides it.
 */
package com.veldavio.standard.module.me.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.index.model.entity.ExchangeCommodityRequest;
import com.veldavio.standard.module.me.model.entity.JsonFileReader;
import com.veldavio.standard.module.me.model.entity.MyAddressProfile;
import com.veldavio.standard.module.me.model.entity.ProvinceBean;
import com.veldavio.standard.module.me.presenter.ReceiveRewardPresenter;
import com.veldavio.standard.module.me.view.contract.ReceiveRewardView;
import com.veldavio.standard.util.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReceiveRewardView, and the presenter is constructed with this activity, so load and
 * submit outcomes return through the three on...Result methods below.
 */
public class ReceiveRewardActivity extends BaseActivity implements ReceiveRewardView {

    //收货人
    private EditText recipientNameInput;
    //手机号
    private EditText phoneInput;
    //选择地点
    private RelativeLayout provinceCityLayout;
    //详细地址:省 市 区
    private TextView provinceCityText;
    //详细地址
    private EditText detailAddressInput;
    //领取奖品
    private Button getGiftButton;

    /**
     * Read from intent extras with default 0; it is passed to loadAddressProfile and
     * receiveReward.
     */
    private int accountId;
    /**
     * Sent with the claim, and echoed in the refresh broadcast after a successful claim.
     */
    private int rewardId;

    //手机号最大长度
    private final int maxPhoneLength = 11;
    //记录处理前的输入文本
    private  CharSequence lastPhoneText;

    /**
     * Cursor range captured in afterTextChanged, used to delete the characters just typed when the
     * phone text is over length.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Last known address; replaced on a claim submit and written back to the cache under
     * "myAddressProfile".
     */
    private MyAddressProfile savedProfile;
    /**
     * Only used in exchange mode, as the first argument of ExchangeCommodityRequest.
     */
    private int commodityId;

    @Override
    protected BasePresenter buildPresenter() {
        // Delegates to the protected createPresenter, so a subclass can supply a different
        // ReceiveRewardPresenter.
        return createPresenter();
    }

    protected ReceiveRewardPresenter createPresenter(){
        return new ReceiveRewardPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_address);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        accountId = getIntent().getIntExtra("accountId", 0);
        rewardId = getIntent().getIntExtra("rewardId", 0);
        //积分兑换商品
        commodityId = getIntent().getIntExtra("COMMODITYID", 0);
        // When true, the button text changes and submit goes through exchangeCommodity instead of
        // receiveReward.
        isExchange = getIntent().getBooleanExtra("isExchangeCommodity",false);
        if(isExchange){
            getGiftButton.setText("确定兑换");
        }

        //设置快递地址界面基本信息
        savedProfile = ChannelUtils.getInstance().getObject("myAddressProfile", MyAddressProfile.class);
        if(savedProfile !=null){
            fillForm(savedProfile);
        }else{
            ((ReceiveRewardPresenter) presenter).loadAddressProfile(accountId);
        }

    }


    private void setupTitleBar(){
        setTitleBarColor(R.color.white);
        setStatusBarLightMode(true);
        showBackButton(true);
        setTitleText("快递地址");
    }

    /**
     * Scratch lists rebuilt inside parseRegionJson for each matching province and city; the
     * finished instances stay referenced from cityLists and provinceAreaLists.
     */
    ArrayList<String> cityNames;
    ArrayList<String> areaNames;
    ArrayList<List<String>> areaLists;

    /**
     * Expects an array of province objects, each with "name" and a "city" array whose entries have
     * "name" and an "area" string array. Only the province and city whose names match the literals
     * are kept. For example, one match with ten districts gives provinces of size 1, cityLists
     * [[city]] and provinceAreaLists [[[ten names]]]. On a JSONException the trace is printed and
     * parsing stops with whatever was already added.
     */
    private void parseRegionJson(String regionJson){
        try {
            JSONArray regionArray = new JSONArray(regionJson);
            JSONObject region = null;
            for (int i = 0; i < regionArray.length(); i++) {
                region = regionArray.optJSONObject(i);
                String provinceName = region.getString("name");
                if (provinceName.equalsIgnoreCase("广东省")) {
                    provinces.add(new ProvinceBean(provinceName));
                    JSONArray cities = region.optJSONArray("city");
                    cityNames = new ArrayList<>();
                    areaLists = new ArrayList<>();
                    for (int index = 0; index < cities.length(); index++) {
                        JSONObject city = cities.optJSONObject(index);
                        String cityName = city.optString("name");
                        if (cityName.equalsIgnoreCase("深圳市")) {
                            cityNames.add(cityName);
                            areaNames = new ArrayList<>();
                            JSONArray areas = city.optJSONArray("area");
                            for (int areaIndex = 0; areaIndex < areas.length(); areaIndex++) {
                                String areaName = areas.getString(areaIndex);
                                areaNames.add(areaName);
                            }
                            areaLists.add(areaNames);
                        }
                    }
                    // Appended once per matching province, right after its ProvinceBean, so index
                    // i refers to the same province in all three top-level lists.
                    provinceAreaLists.add(areaLists);
                    cityLists.add(cityNames);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built in initView; fillForm and the region row click both need it to exist.
     */
    OptionsPickerView  pickerView;

    /**
     * Flips the soft keyboard between shown and hidden, using the HIDE_NOT_ALWAYS flag.
     */
    private void   toggleKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Schedules a one-shot Timer task that, after 500 ms, requests the soft keyboard for the
     * recipient name field.
     */
    private void showKeyboardDelayed(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(recipientNameInput,0);
            }
        }, 500);
    }

    /**
     * After filling the fields, it finds picker indices by matching names, so the wheels open on
     * the saved region. A name with no match leaves its index at 0. The loops do not break, so a
     * repeated name resolves to its last position. For example, a district equal to the third area
     * entry gives areaIndex 2.
     */
    private void fillForm(MyAddressProfile profile){
        recipientNameInput.setText(StringUtils.isEmpty(profile.getRecipientName()) ? "" :profile.getRecipientName());
        // Places the cursor after the prefilled name.
        recipientNameInput.setSelection(recipientNameInput.getText().length());
        phoneInput.setText(StringUtils.isEmpty(profile.getPhoneNumber()) ? "" : profile.getPhoneNumber());
        // Written as "province city district " with spaces; submit later splits this text on
        // spaces, and split drops the trailing empty piece.
        provinceCityText.setText(profile.getProvince()+" "+  profile.getCity() + " "+ profile.getDistrict() +" ");
        detailAddressInput.setText( profile.getDetailAddress());

        int provinceIndex =0;
        for(int i = 0; i < provinces.size(); i++ ){
            if(provinces.get(i).getName().equals(profile.getProvince())){
                provinceIndex = i;
            }
        }

        int cityIndex = 0;
        for(int i = 0; i < cityLists.get(provinceIndex).size(); i++){
            if(cityLists.get(provinceIndex).get(i).equals(profile.getCity())){
                cityIndex = i;
            }
        }

        int areaIndex = 0;
        for(int i = 0; i < provinceAreaLists.get(provinceIndex).get(cityIndex).size();i++){
            if(provinceAreaLists.get(provinceIndex).get(cityIndex).get(i).equals(profile.getDistrict())){
                areaIndex = i;
            }
        }

        pickerView.setSelectOptions(provinceIndex, cityIndex, areaIndex);
    }
    /**
     * The order matters: the views must be found before use, and parseRegionJson must fill the
     * lists before setPicker hands them to the picker.
     */
    @Override
    protected void initView() {
        setupTitleBar();
        recipientNameInput = (EditText)findViewById(R.id.etRecipientName);
        phoneInput = (EditText)findViewById(R.id.etPhoneNumber);
        provinceCityLayout = (RelativeLayout)findViewById(R.id.rlProvinceCity);
        provinceCityText = (TextView)findViewById(R.id.tvProvinceCity);
        detailAddressInput = (EditText)findViewById(R.id.etDetailAddress);
        getGiftButton = (Button)findViewById(R.id.btnGetGift);

        showKeyboardDelayed();
         pickerView = new OptionsPickerView(ReceiveRewardActivity.this);
        parseRegionJson(JsonFileReader.getJson(ReceiveRewardActivity.this,"province.json"));

        pickerView.setPicker(provinces, cityLists, provinceAreaLists, true);

        // All three wheels stop at their ends instead of wrapping around.
        pickerView.setCyclic(false, false, false);
    }

    @Override
    protected void initListener() {
        // The activity itself is the click listener; onClick dispatches on the view id.
        provinceCityLayout.setOnClickListener(this);
        getGiftButton.setOnClickListener(this);

        // Builds the region text from the three chosen indices. For the six names in the list, the
        // city is left out, giving "province district". Every other province gives "province city
        // district", for example indices 0, 0, 3 give "P C A3". Submit relies on this shape when
        // it splits the text.
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                String pickers = "";
                String province = provinces.get(options1).getPickerViewText();
                //直辖市及港澳不显示市
                if ("北京市".equals(province) || "上海市".equals(province) || "天津市".equals(province) ||
                        "重庆市".equals(province) || "澳门".equals(province) || "香港".equals(province)) {
                    if ("北京市".equals(province) || "上海市".equals(province) || "天津市".equals(province) ||
                            "重庆市".equals(province) || "澳门".equals(province) || "香港".equals(province))
                        pickers = provinces.get(options1).getPickerViewText() + " "
                                + provinceAreaLists.get(options1).get(options2).get(options3);
                } else {
                    pickers = provinces.get(options1).getPickerViewText() + " "
                            + cityLists.get(options1).get(options2) + " "
                            + provinceAreaLists.get(options1).get(options2).get(options3);
                }
                provinceCityText.setText(pickers);

            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text as it was before the edit; afterTextChanged tests this value's
                // length.
                lastPhoneText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Cursor positions are read after the edit, so selectionStart - 1 points at the
                // last inserted character.
                selectionStart = phoneInput.getSelectionStart();
                selectionEnd = phoneInput.getSelectionEnd();

                // When the earlier text was longer than maxPhoneLength, it removes the range
                // ending at the cursor, rewrites the field and moves the cursor to the end.
                if (lastPhoneText.length() > maxPhoneLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    phoneInput.setText(s);
                    phoneInput.setSelection(s.length());

                }
            }
        });
    }

    /**
     * Three index-aligned lists for the picker's columns; they are filled by parseRegionJson and
     * read by setPicker, fillForm and the selection listener.
     */
    ArrayList<ProvinceBean> provinces = new ArrayList<>();
    ArrayList<List<String>> cityLists = new ArrayList<>();
    ArrayList<List<List<String>>> provinceAreaLists = new ArrayList<>();

    private boolean  isExchange = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlProvinceCity:

                // The picker is shown first, then the keyboard is closed using the window token of
                // the tapped row.
                pickerView.show();

                //显示的时候隐藏键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()){

                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                }

                break;
            // Checks run in order: name, phone present, phone at least maxPhoneLength characters,
            // region text, then detail address. The first failure shows a toast and returns before
            // any presenter call or loading indicator.
            case R.id.btnGetGift:
                if(StringUtils.isEmpty(recipientNameInput.getText().toString())){
                    showToast("请填写收货人");
                    return ;
                }

                if(StringUtils.isEmpty(phoneInput.getText().toString())){
                    showToast("请填写手机号");
                    return;
                }

                if(phoneInput.getText().toString().length() < maxPhoneLength){
                    showToast("手机号码格式不正确");
                    return;
                }

                if(StringUtils.isEmpty(provinceCityText.getText().toString())){
                    showToast("请选择省市区");
                    return;
                }

                if(StringUtils.isEmpty(detailAddressInput.getText().toString())){
                    showToast("请填写详细地址");
                    return ;
                }

                // "P C D " splits to [P, C, D]. For the six listed names, the text holds only two
                // parts, so city is set to the province and the area comes from the second part.
                String[] pickArr = provinceCityText.getText().toString().split(" ");
                String province = pickArr[0];
                String city = "";
                String area = "";
                if ("北京市".equals(province) || "上海市".equals(province) || "天津市".equals(province) ||
                        "重庆市".equals(province) || "澳门".equals(province) || "香港".equals(province)) {
                    city = province;
                    area = pickArr[1];
                } else {
                    city = pickArr[1];
                    area = pickArr[2];
                }

                // The "type" extra is only forwarded to receiveReward.
                String type = getIntent().getStringExtra("type");

                String recipientName = recipientNameInput.getText().toString();
                String phoneNumber = phoneInput.getText().toString();
                // Only the claim path builds a new profile. In exchange mode savedProfile keeps
                // whatever initData loaded, so that earlier value, possibly null, is what gets
                // cached below.
                if(!isExchange) {
                    MyAddressProfile addressProfile = new MyAddressProfile();
                    addressProfile.setRecipientName(recipientName);
                    addressProfile.setPhoneNumber(phoneNumber);
                    addressProfile.setCity(city);
                    addressProfile.setDistrict(area);
                    addressProfile.setProvince(province);
                    addressProfile.setDetailAddress(detailAddressInput.getText().toString());
                    savedProfile = addressProfile;
                    ((ReceiveRewardPresenter) presenter).receiveReward(accountId, rewardId, type, recipientNameInput.getText().toString(), phoneInput.getText().toString(), province, city, area, detailAddressInput.getText().toString());
                }else{
                    // The account id here comes from UserManager, not from the intent's accountId
                    // extra.
                    ExchangeCommodityRequest request = new ExchangeCommodityRequest(commodityId, UserManager.getInstance().getAccountId(),
                            "EXPRESS", recipientName, phoneNumber, province, city, area, detailAddressInput.getText().toString(),0);
                    ((ReceiveRewardPresenter) presenter).exchangeCommodity(request);
                }

               // The address is cached as soon as the request is sent, whatever the outcome.
               ChannelUtils.getInstance().putObject("myAddressProfile", savedProfile);
               showLoading("");
                break;
        }
    }

    /**
     * On success it broadcasts "refreshRewardAction" carrying rewardId and closes the screen. On
     * failure it stays open and shows the server's error message.
     */
    @Override
    public void onReceiveRewardResult(CommonResult result) {
        if (result.isSuccess()) {
            hideLoading();
            showToast("领取成功");
            Intent intent = new Intent("refreshRewardAction");
            intent.putExtra("rewardId", rewardId);
            sendBroadcast(intent);
            finish();
        } else {
            hideLoading();
            showToast(result.getErrorMessage());
        }
    }

    @Override
    public void onAddressProfileResult(MyAddressProfile profile) {
        // A null profile leaves the form empty. A non-null one fills the form and is cached, so
        // the next opening reads it locally.
        if(profile != null) {
            fillForm(profile);
            ChannelUtils.getInstance().putObject("myAddressProfile", profile);
        }
        hideLoading();
    }

    @Override
    public void onExchangeResult(boolean success, String msg) {
        hideLoading();
        if(success){
            showToast(getString(R.string.str_exchange_success));
            // RESULT_OK tells a caller that started this screen for a result that the exchange
            // succeeded.
            setResult(RESULT_OK);
            finish();
        }else{
            showToast(msg);
        }
    }

}
