/*
 * Runs an order form for a broadband package tied to a mobile number, calling the backend through
 * mJsonService and reading an identity card over Bluetooth. An 11-digit phone triggers a CF0042
 * lookup that fills mNumberProperty and the city. Typing a street queries CF0029 for suggestions,
 * picking one queries CF0035 for packages, and choosing a package queries CF0046 for
 * mRhPackegeCode. The owner is verified either by an SMS code (CF0042 method types 2 and 3) or by
 * a card read that fills name and ID. Submit runs local checks, then a phone/ID match (method type
 * 4), then the CF0026 order, whose reply goes to payment.
 */
package com.valvalio.QHwoyx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.valvalio.QHwoyx.idcard.CardReaderFactory;
import com.valvalio.QHwoyx.idcard.IdCardReader;
import com.valvalio.QHwoyx.idcard.IdentityInfo;
import com.valvalio.QHwoyx.idcard.ReadResult;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.ChooseShopCartPopUtil;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.DialogAnotherUtil;
import com.valvalio.QHwoyx.util.HandlerErroUtil;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.QHwoyx.util.OrderHelper;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.PropertyWrapper;
import com.valvalio.app.mapp.model.req.CF0026Request;
import com.valvalio.app.mapp.model.req.CF0029Request;
import com.valvalio.app.mapp.model.req.CF0035Request;
import com.valvalio.app.mapp.model.req.CF0042Request;
import com.valvalio.app.mapp.model.req.CF0046Request;
import com.valvalio.app.mapp.model.rsp.Area;
import com.valvalio.app.mapp.model.rsp.CF0026Response;
import com.valvalio.app.mapp.model.rsp.CF0029Response;
import com.valvalio.app.mapp.model.rsp.CF0035Response;
import com.valvalio.app.mapp.model.rsp.CF0042Response;
import com.valvalio.app.mapp.model.rsp.CF0046Response;
import com.valvalio.app.mapp.model.rsp.Property;
import com.valvalio.app.mapp.model.rsp.SvcNumberProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WoSchoolActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @InjectView(R.id.check_type_sms) TextView mCheckTypeTextSms;
    @InjectView(R.id.check_type_identity) TextView mCheckTypeTextIdentity;
    @InjectView(R.id.check_sms_layout) View mCheckSmsLayout;
    @InjectView(R.id.check_identity_layout) View mCheckIdentityLayout;
    @InjectView(R.id.edit_phone_number) EditText mPhoneEdit;// 手机号码
    @InjectView(R.id.verify_code_edit) EditText mCodeEdit;// 验证码框
    @InjectView(R.id.mp_get_code) TextView mGetCodeBtn;// 获得验证码按钮
    @InjectView(R.id.btn_verify_code) View mVerifyCodeBtn;// 校验验证码按钮
    @InjectView(R.id.verify_code_layout) View mVerifyCodeLayout;
    @InjectView(R.id.city_value) TextView mCityText;// 地市
    @InjectView(R.id.area_address) AutoCompleteTextView mAddressEdit;// 地址，自动补全控件
    @InjectView(R.id.package_value) TextView mPackageTextView;
    @InjectView(R.id.identity_btn) TextView mIdentityBtn;//获取身份证
    @InjectView(R.id.name_value) EditText mNameEdit;
    @InjectView(R.id.identity_value) EditText mIdentityEdit;
    @InjectView(R.id.address_detail_value) EditText mAddressDetailEdit;
    @InjectView(R.id.contact_phone) EditText mContactPhoneEdit;
    @InjectView(R.id.order_remark) EditText mRemarkEdit;
    @InjectView(R.id.verify_code_ok) View mVerifyCodeOkView;
    @InjectView(R.id.connect_status) TextView mConnectStatusText;

    /**
     * Suggestion picked from the drop-down. Its area code becomes the address id of the CF0035
     * request, so onItemClick sets it before calling requestCf0035.
     */
    private Area mAddr;
    private AddressAdapter mAddressAdapter;

    /**
     * Holds the package choices shown by PropertySelectActivity and the chosen id. Each usable
     * CF0035 reply rebuilds its value list, and clearPackage empties it.
     */
    private PropertyWrapper mPackageWrapper;
    /**
     * Set when a suggestion is picked, so the CF0029 reply that follows the pick's own text change
     * does not reopen the drop-down. Any later non-empty edit of the street clears it again.
     */
    private boolean mHideDropDown;

    /**
     * Lookup result for the number in the phone field. It is null while the field is not 11 digits
     * long, and the city, suggestions, packages and order all read it.
     */
    private SvcNumberProperty mNumberProperty;
    /**
     * Last successful lookup. When the same number is typed again it is reused instead of calling
     * the server; a failed lookup clears it.
     */
    private SvcNumberProperty mLastNumberProperty;
    private boolean mIsPromotion;// 是否推销模式

    private CF0029Response mCf0029;
    private CF0035Response m0035Response;
    private CF0042Response mCF0042Response;
    /**
     * Either VERIFY_TYPE_SMS or VERIFY_TYPE_ID, set only through chooseCheckType.
     */
    private int mCheckType = 0;

    /**
     * Request code for package results in onActivityResult. It shares the value 1 with SETDEVICE,
     * which is used only as a Handler message code, so the two never meet.
     */
    private static final int GET_PACKAGE = 1;
    private static final int SETDEVICE = 1;


    private static final int VERIFY_TYPE_SMS = 0;
    private static final int VERIFY_TYPE_ID = 1;

    /**
     * Module id sent both with the package query and with the order.
     */
    private static final String RHMODULEID = "1018";
    private String mRhModuleId;
    /**
     * Code from the CF0046 reply for the selected package; it is sent with the order under
     * rhPackegeCode.
     */
    private String mRhPackegeCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wo_school);

        // A missing or empty extra counts as MARKETINGMETHOD_NORMAL; only MARKETINGMETHOD_PROMOTION
        // turns on promotion mode. mIsPromotion must be set before initView, which reads it.
        String marketingMethods = getIntent().getStringExtra("marketingMethods");
        if (TextUtils.isEmpty(marketingMethods)) marketingMethods = Constants.MARKETINGMETHOD_NORMAL;
        if (marketingMethods.equals(Constants.MARKETINGMETHOD_PROMOTION)) {
            mIsPromotion = true;
        } else {
            mIsPromotion = false;
        }

        initView();
        // Creates the card reader, handler and progress dialog that the identity button and
        // onPause rely on.
        initReadCard();

        buildPackageWrapper();
    }

    /**
     * Starts the package list empty under a placeholder name; choosePackage will not open the
     * selector until a CF0035 reply fills the list.
     */
    private void buildPackageWrapper() {
        mPackageWrapper = PropertyWrapper.buildWrapper();
        mPackageWrapper.property.setPropertyName("选择套餐");
    }

    /**
     * Single entry point for every view the injector wires up, dispatching on the id. Each id
     * leads to one action.
     */
    @OnClick( {R.id.submit, R.id.identity_btn, R.id.mp_get_code, R.id.check_type_sms, R.id.check_type_identity, R.id.btn_verify_code,
            R.id.package_layout})
    void onClick(final View view) {
        switch (view.getId()) {
            case R.id.submit:
                check();
                break;
            case R.id.identity_btn:
                readIDCard();
                break;
            case R.id.mp_get_code:
                requestVerifyCode();
                break;
            case R.id.check_type_sms:
                chooseCheckType(VERIFY_TYPE_SMS);
                break;
            case R.id.check_type_identity:
                chooseCheckType(VERIFY_TYPE_ID);
                break;
            case R.id.btn_verify_code:
                requestCheckVerifyCode();
                break;
            case R.id.package_layout:
                choosePackage();
                break;
        }

    }

    /**
     * Opens the selector only when packages exist. The chosen id comes back through
     * onActivityResult under GET_PACKAGE.
     */
    private void choosePackage() {
        if (mPackageWrapper.property.getPropertyValueList().size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("property", mPackageWrapper);
            launchForResult(PropertySelectActivity.class, GET_PACKAGE, bundle);
        }
    }

    /**
     * Sends the typed code with method type 3 for the current phone. On success mVerifyCodeOkView
     * is shown, and checkVerifyCode later reads that as proof of SMS verification. On failure the
     * code field is cleared. Once the mark is visible, a second check is refused locally without a
     * request.
     */
    private void requestCheckVerifyCode() {
        if (TextUtils.isEmpty(mCodeEdit.getText())) {
            ToastUtil.show(this, "请输入验证码");
            return;
        }

        if (mVerifyCodeOkView.getVisibility() == View.VISIBLE) {
            ToastUtil.show(this, "验证码已通过");
            return;
        }

        CF0042Request request = new CF0042Request();
        request.setSvcNum(mPhoneEdit.getText().toString());
        request.setMethodType("3");
        request.setYzCode(mCodeEdit.getText().toString());

        JsonService.CallBack<CF0042Response> callback = new JsonService.CallBack<CF0042Response>() {
            @Override
            public void oncallback(CF0042Response data) {
                showVerifyCodeOkView(true);
            }

            @Override
            public void onErro(GXCHeader header) {
                HandlerErroUtil.showErrorDialog(WoSchoolActivity.this, header, "验证失败", null);
                clearVerifyCode();
            }
        };

        request0042(request, callback);
    }

    /**
     * Asks for an SMS code with method type 2. On success the button stops taking clicks while the
     * 60-second timer runs, and the timer's onFinish restores it. On failure the button stays
     * usable.
     */
    private void requestVerifyCode() {
        CF0042Request request = new CF0042Request();
        request.setSvcNum(mPhoneEdit.getText().toString());
        request.setMethodType("2");

        JsonService.CallBack<CF0042Response> callback = new JsonService.CallBack<CF0042Response>() {
            @Override
            public void oncallback(CF0042Response data) {
                timer.start();
                mGetCodeBtn.setClickable(false);
            }

            @Override
            public void onErro(GXCHeader header) {
                HandlerErroUtil.showErrorDialog(WoSchoolActivity.this, header, "获取验证码出错", null);
            }
        };

        request0042(request, callback);
    }

    /**
     * Final server-side check before ordering: method type 4 with the phone and ID number. Only a
     * reply whose respCode is "1" goes on to submit; any other code shows the reply's own
     * description.
     */
    private void requestCheckPhoneAndId() {
        CF0042Request request = new CF0042Request();
        request.setSvcNum(mPhoneEdit.getText().toString());
        request.setcDCardId(mIdentityEdit.getText().toString());
        request.setMethodType("4");

        JsonService.CallBack<CF0042Response> callback = new JsonService.CallBack<CF0042Response>() {
            @Override
            public void oncallback(CF0042Response data) {
                if (!"1".equals(data.getRespCode())) {
                    HandlerErroUtil.showErrorDialog(WoSchoolActivity.this, null, data.getRespDesc(), null);
                } else {
                    submit();
                }
            }

            @Override
            public void onErro(GXCHeader header) {
                HandlerErroUtil.showErrorDialog(WoSchoolActivity.this, header, "手机和身份证不一致", null);
            }
        };

        request0042(request, callback);
    }

    /**
     * Bottom popup offering the same two verification choices as the inline toggles; each choice
     * hides the popup before switching mode, and cancel only hides it.
     */
    private void chooseCheckTypePopup() {
        String count1 = getResources().getString(R.string.check_type_sms);
        String count2 = getResources().getString(R.string.check_type_identity);
        ChooseShopCartPopUtil.showPopAtBotoom(this, getWindow().getDecorView(), count1, count2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add_jyh:
                        ChooseShopCartPopUtil.hidPop();
                        chooseCheckType(VERIFY_TYPE_SMS);
                        break;
                    case R.id.add_nomal:
                        ChooseShopCartPopUtil.hidPop();
                        chooseCheckType(VERIFY_TYPE_ID);
                        break;
                    case R.id.add_cancel:
                        ChooseShopCartPopUtil.hidPop();
                        break;
                }
            }
        });
    }

    /**
     * Records the mode, marks exactly one of the two toggles as selected, then lets refreshCheck
     * update which inputs are shown.
     */
    private void chooseCheckType(int index) {
        mCheckType = index;
        if (mCheckType == VERIFY_TYPE_SMS) {
            mCheckTypeTextSms.setSelected(true);
            mCheckTypeTextIdentity.setSelected(false);
        } else {
            mCheckTypeTextSms.setSelected(false);
            mCheckTypeTextIdentity.setSelected(true);
        }
        refreshCheck();
    }

    /**
     * In promotion mode initView has already fixed the layout, so nothing changes here. Otherwise
     * SMS mode shows the code row and makes name and ID typeable, while ID mode hides the code
     * inputs and locks name and ID so the card read fills them.
     */
    private void refreshCheck() {
        if (!mIsPromotion) {

            switch (mCheckType) {
                case VERIFY_TYPE_SMS:
                    mVerifyCodeLayout.setVisibility(View.VISIBLE);
                    mGetCodeBtn.setVisibility(View.VISIBLE);
                    enableNameEdit(true);
                    break;
                case VERIFY_TYPE_ID:
                    mVerifyCodeLayout.setVisibility(View.GONE);
                    mGetCodeBtn.setVisibility(View.GONE);
                    enableNameEdit(false);
                    break;
            }

        }
    }

    /**
     * Runs for 60 seconds in 1-second ticks. The label shows the whole seconds left plus one to
     * three dots chosen by seconds % 3; for example 59 seconds left gives 59 % 3 = 2 and so
     * "59秒...", and 58 gives "58秒..".
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            String aa = ".";
            long time = millisUntilFinished / 1000;
            if (time % 3 == 0) {
                aa = ".";
            } else if (time % 3 == 1) {
                aa = "..";
            } else if (time % 3 == 2) {
                aa = "...";
            }
            mGetCodeBtn.setText(time + "秒" + aa);
        }

        public void onFinish() {
            mGetCodeBtn.setText(R.string.get_verify_code);
            mGetCodeBtn.setClickable(true);
        }
    };

    /**
     * All four CF0042 method types share this call and differ only in the request fields and the
     * callback.
     */
    private void request0042(CF0042Request request, JsonService.CallBack<CF0042Response> callback) {
        mJsonService.requestCF0042(this, request, true, callback);
    }

    /**
     * Returns null until a phone lookup has filled mNumberProperty, so no suggestions are fetched
     * before the city is known. The typed street is the search text, with at most 10 rows asked
     * for.
     */
    private CF0029Request createCf0029() {
        CF0029Request request = null;
        if (mNumberProperty == null) return null;
        request = new CF0029Request();
        request.setCity(mNumberProperty.getLocalname());
        request.setAddrInfo(mAddressEdit.getText().toString());
        request.setMaxRows("10");
        request.setWoRhflag("woRh");
        return request;
    }

    /**
     * Failures are ignored, so mCf0029 and the current suggestions stay as they were.
     */
    private void requestCf0029() {
        CF0029Request request = createCf0029();
        if (request != null) {
            mJsonService.requestCF0029(this, request, false, new JsonService.CallBack<CF0029Response>() {
                @Override
                public void oncallback(CF0029Response data) {
                    updateAddressData(data);
                }

                @Override
                public void onErro(GXCHeader header) {
                }

            });
        }

    }

    private void updateAddressData(CF0029Response data) {
        mCf0029 = data;
        refreshAddress();
    }

    /**
     * The adapter reads mCf0029 directly, so notifying it is enough to show the new list.
     */
    private void refreshAddress() {
        if (!mHideDropDown) {
            mAddressAdapter.notifyDataSetChanged();
            mAddressEdit.showDropDown();
        }
    }

    /**
     * Uses the phone's area code as the city and the picked suggestion's area code as the address
     * id, so both mNumberProperty and mAddr must be set.
     */
    private CF0035Request createCf0035() {

        CF0035Request request = new CF0035Request();
        request.setCityCode(mNumberProperty.getAreaCode());
        request.setAddrId(mAddr.getAreaCode());
        request.setModuleId(RHMODULEID);
        request.setWoRhflag("woRh");
        request.setVersion("7");
        return request;
    }

    /**
     * On success stores the reply and rebuilds the package list; on failure shows an error and
     * leaves the list unchanged.
     */
    private void requestCf0035() {
        CF0035Request request = createCf0035();
        mJsonService.requestCF0035(this, request, true, new JsonService.CallBack<CF0035Response>() {
            @Override
            public void oncallback(CF0035Response data) {
                m0035Response = data;
                updatePackageData();
            }

            @Override
            public void onErro(GXCHeader header) {
                HandlerErroUtil.showError(WoSchoolActivity.this, header, "获取套餐失败！");
            }
        });

    }

    /**
     * Does nothing unless the reply has at least one package. Otherwise the selector list is
     * rebuilt from scratch, one entry per package with tablepkgId as id and packDesc as label. The
     * first package is preselected, so a reply with packages A and B shows A and at once asks
     * CF0046 for A's code.
     */
    private void updatePackageData() {
        if (m0035Response == null || m0035Response.getBroadbandPackage() == null || m0035Response.getBroadbandPackage().getBroadBandPkg() == null || m0035Response.getBroadbandPackage().getBroadBandPkg().size() <= 0) return;
        List<Property.PropertyValue> valueList = mPackageWrapper.property.getPropertyValueList();
        valueList.clear();
        List<CF0035Response.BroadBandPkg> packages = m0035Response.getBroadbandPackage().getBroadBandPkg();
        mPackageWrapper.selectedId = packages.get(0).getTablepkgId();
        for (CF0035Response.BroadBandPkg p : packages) {
            Property.PropertyValue value = new Property.PropertyValue();
            value.setPropertyValueId(p.getTablepkgId());
            value.setPropertyValue(p.getPackDesc());
            valueList.add(value);
        }
        refreshPackageLayout();
        request0046();
    }


    /**
     * The label is left unchanged when no entry matches the selected id.
     */
    private void refreshPackageLayout() {
        Property.PropertyValue pv = getSelectedPackage();
        if (pv != null) {
            mPackageTextView.setText(pv.getPropertyValue());
        }
    }

    /**
     * A cancelled selection returns early and keeps the current package.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case GET_PACKAGE:
                setSelectedPackage(data);
                break;
            default:
                break;
        }
    }

    /**
     * PropertySelectActivity returns the chosen id in the selectedId extra; the label and the
     * CF0046 code are then refreshed for that id.
     */
    private void setSelectedPackage(Intent data) {
        mPackageWrapper.selectedId = data.getStringExtra("selectedId");
        refreshPackageLayout();
        request0046();
    }

    /**
     * Combines the selected package's CF0035 pack code and tablepkgId with the phone's net type
     * and product. It therefore needs a package selected in both the list and the stored reply,
     * plus a completed phone lookup.
     */
    private void request0046() {
        Property.PropertyValue pv = getSelectedPackage();
        CF0035Response.BroadBandPkg bp = getSelectedCf0035Package();
        CF0046Request request = new CF0046Request();
        request.setNetEssPkgId(bp.getPackCode());
        request.setNet_type(mNumberProperty.getNet_type());
        request.setPhoneEssPkgId(mNumberProperty.getProduct());
        request.setWoRhflag("woRh");
        request.setUserType("2");
        request.setTablepkgId(pv.getPropertyValueId());
        mRhPackegeCode = null; // the last package's code is not this one's
        mJsonService.requestCF0046(this, request, true, new JsonService.CallBack<CF0046Response>() {
            @Override
            public void oncallback(CF0046Response data) {
                mRhPackegeCode = data.getRhPackegeCode();
            }

            @Override
            public void onErro(GXCHeader header) {
                HandlerErroUtil.showError(WoSchoolActivity.this, header, "获取融合套餐编码失败！");
            }
        });
    }

    /**
     * Linear search of the selector list for selectedId. Returns null when no id is set or none
     * matches.
     */
    private Property.PropertyValue getSelectedPackage() {
        Property.PropertyValue result = null;
        if (!TextUtils.isEmpty(mPackageWrapper.selectedId)) {
            List<Property.PropertyValue> valueList = mPackageWrapper.property.getPropertyValueList();
            for (Property.PropertyValue p : valueList) {
                if (p.getPropertyValueId().equals(mPackageWrapper.selectedId)) {
                    result = p;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Maps the selected entry back to the CF0035 package with the same tablepkgId, so callers can
     * read its pack code. Returns null when there is no stored reply or no match.
     */
    private CF0035Response.BroadBandPkg getSelectedCf0035Package() {
        Property.PropertyValue pv = getSelectedPackage();
        if (m0035Response != null) {
            List<CF0035Response.BroadBandPkg> packages = m0035Response.getBroadbandPackage().getBroadBandPkg();
            for (CF0035Response.BroadBandPkg p : packages) {
                if (pv.getPropertyValueId().equals(p.getTablepkgId())) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Picking a suggestion suppresses further drop-downs and asks for the packages available at
     * that address.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mHideDropDown = true;
        mAddr = (Area) parent.getItemAtPosition(position);
        requestCf0035();
    }

    /**
     * In promotion mode verification is dropped: the mode toggles, the code button and the code
     * row are hidden, and name and ID stay typeable.
     */
    private void initView() {
        if (mIsPromotion) {
            findViewById(R.id.check_type_layout).setVisibility(View.GONE);
            mGetCodeBtn.setVisibility(View.GONE);
            mVerifyCodeLayout.setVisibility(View.GONE);
            enableNameEdit(true);
        } else {
            enableNameEdit(false);
        }

        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a full 11-digit entry triggers a lookup, and a number equal to the last
                // successful one reuses mLastNumberProperty with no request. Any other length
                // disables the code buttons and clears the number, and through refreshCityData
                // also the city, street and package.
                if (s.length() == 11) {
                    String newPhone = s.toString();
                    if (!isPhoneChecked(newPhone)) {
                        requestPhoneValid(newPhone);
                    } else {
                        mNumberProperty = mLastNumberProperty;
                        updatePhoneData();
                    }
                } else {
                    enableVerifyCode(false);
                    clearPhone();
                }

            }
        });
        // The -1 resource is never used, because getView inflates its own row layout.
        mAddressAdapter = new AddressAdapter(this, -1);
        mAddressEdit.setAdapter(mAddressAdapter);
        mAddressEdit.setOnItemClickListener(this);
        mAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any street edit, including clearing it, drops the chosen package. Non-empty text
                // also re-allows the drop-down and asks for fresh suggestions.
                clearPackage();
                if (!TextUtils.isEmpty(s)) {
                    mHideDropDown = false;
                    requestCf0029();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts in SMS mode with the code buttons disabled until a valid phone is entered. In
        // normal mode refreshCheck's SMS branch sets the final state of the name and ID fields,
        // making them typeable.
        chooseCheckType(VERIFY_TYPE_SMS);
        enableVerifyCode(false);
    }

    /**
     * True only when the last successful lookup was for exactly this number.
     */
    private boolean isPhoneChecked(String newPhone) {
        return mLastNumberProperty != null && mLastNumberProperty.getSvcNum().equals(newPhone);
    }

    /**
     * Typeable mode hides the identity-read row and shows hints. Locked mode shows that row and
     * empties the hints, so a card read is the way name and ID get filled.
     */
    private void enableNameEdit(boolean enabled) {
        if (enabled) {
            mCheckIdentityLayout.setVisibility(View.GONE);
            mNameEdit.setEnabled(true);
            mIdentityEdit.setEnabled(true);
            mNameEdit.setHint("请输入机主姓名");
            mIdentityEdit.setHint("请输入机主身份证号");
        } else {
            mCheckIdentityLayout.setVisibility(View.VISIBLE);
            mNameEdit.setEnabled(false);
            mIdentityEdit.setEnabled(false);
            mNameEdit.setHint("");
            mIdentityEdit.setHint("");
        }
    }

    // 手机有效
    private void enableVerifyCode(boolean enable) {
        mGetCodeBtn.setEnabled(enable);
        mVerifyCodeBtn.setEnabled(enable);
    }

    /**
     * Clearing the number also clears the city, street and package through refreshCityData.
     */
    private void clearPhone() {
        mNumberProperty = null;
        updatePhoneData();
    }


    /**
     * Method type 1 looks up the number. The verified mark is hidden first, so a new number must
     * pass the SMS check again. Success keeps the whole reply for the order's product and SKU ids,
     * and caches the property for when the same number is typed again. Failure drops both the
     * current and the cached property.
     */
    private void requestPhoneValid(String phone) {
        showVerifyCodeOkView(false);
        CF0042Request request = new CF0042Request();
        request.setSvcNum(phone);
        request.setMethodType("1");

        JsonService.CallBack<CF0042Response> callback = new JsonService.CallBack<CF0042Response>() {
            @Override
            public void oncallback(CF0042Response data) {
                mCF0042Response = data;
                mNumberProperty = data.getSvcNumProperty();
                mLastNumberProperty = mNumberProperty;
                updatePhoneData();
                mCodeEdit.setEnabled(true);
            }

            @Override
            public void onErro(GXCHeader header) {
                mNumberProperty = null;
                mLastNumberProperty = null;
            }
        };

        request0042(request, callback);
    }

    private void showVerifyCodeOkView(boolean show) {
        if (show) {
            mVerifyCodeOkView.setVisibility(View.VISIBLE);
        } else {
            mVerifyCodeOkView.setVisibility(View.GONE);
        }
    }

    /**
     * Blacklisted and 4G numbers get a warning and do not enable the code buttons, though their
     * city is still shown; only other numbers enable them.
     */
    private void updatePhoneData() {
        if (mNumberProperty != null) {

            if (isPhoneblack()) {
                DialogAnotherUtil.showOkAlertDialog(this, "该号码属于黑名单", null);
                refreshCityData();
            } else if (isPhone4G()) {
                DialogAnotherUtil.showOkAlertDialog(this, "暂不支持4G号码", null);
                refreshCityData();
            } else {
                enableVerifyCode(true);
                refreshCityData();
            }
        } else {
            refreshCityData();
        }
    }

    /**
     * The lookup marks blacklisted numbers with is_black equal to "1"; a missing property counts
     * as not blacklisted.
     */
    private boolean isPhoneblack() {
        return mNumberProperty != null && "1".equals(mNumberProperty.getIs_black());
    }

    /**
     * The net type is compared ignoring case, so "4g" also matches.
     */
    private boolean isPhone4G() {
        return mNumberProperty != null && "4G".equalsIgnoreCase(mNumberProperty.getNet_type());
    }

    private void refreshCityData() {
        if (mNumberProperty != null) {
            mCityText.setText(mNumberProperty.getLocalname());
        } else {
            clearCityAndAddress();
        }
    }

    /**
     * Online payment is the only type. submit passes the same value to OrderHelper.pay, so the
     * order and the payment agree.
     */
    private String getPayType() {
        return Constants.PAY_TYPE_ONLINE;
    }


    /**
     * Assembles the order from the form fields, the phone lookup reply, the selected CF0035
     * package and mRhPackegeCode, so all of them must be in place before check lets submit run.
     * The address is the street text followed directly by the detail text with no separator: "A
     * Road" and "No. 5" become "A RoadNo. 5".
     */
    private CF0026Request create0026Request() {
        CF0026Request request = new CF0026Request();
        CF0026Request.PayInfo payInfo = new CF0026Request.PayInfo();
        CF0026Request.AddrInfo addrInfo = new CF0026Request.AddrInfo();
        CF0026Request.ProductInfo productInfo = new CF0026Request.ProductInfo();
        request.setAddrInfo(addrInfo);
        request.setProductInfo(productInfo);
        request.setPayInfo(payInfo);
        Map<String, Object> expand = new HashMap<String, Object>();
        request.setExpand(expand);

        addrInfo.setName(mNameEdit.getText().toString().trim());
        addrInfo.setPhoneNum(mContactPhoneEdit.getText().toString());
        addrInfo.setCityId(mNumberProperty.getLocal_net());
        addrInfo.setAddress(mAddressEdit.getText().toString() + mAddressDetailEdit.getText());
        addrInfo.setCityName(mCityText.getText().toString());


        CF0035Response.BroadBandPkg bp = getSelectedCf0035Package();
        productInfo.setModuleId(RHMODULEID);
        productInfo.setModeCode("");
        productInfo.setProductId(mCF0042Response.getProductId());
        productInfo.setSkuId(mCF0042Response.getSkuId());
        productInfo.setCertName(mNameEdit.getText().toString().trim());
        productInfo.setCertNum(mIdentityEdit.getText().toString().trim());
        productInfo.setCardNum(mPhoneEdit.getText().toString());
        productInfo.setPkgId(bp.getPackCode());
        productInfo.setRemark(mRemarkEdit.getText().toString());
        productInfo.setTablepkgId(getSelectedPackage().getPropertyValueId());

        payInfo.setPayType(getPayType());
        payInfo.setPayWay("1");
        // Broadband details travel in the expand map under the broadbrand key, with their ids
        // copied from the stored CF0035 reply.
        Map<String, String> broadbrand = new HashMap<String, String>();
        expand.put("broadbrand", broadbrand);
        broadbrand.put("bssAddr_Id", m0035Response.getBroadbandPackage().getAddrId());
        broadbrand.put("usertype_Id", m0035Response.getBroadbandPackage().getUsertypeId());
        broadbrand.put("bssproduct_Id", m0035Response.getBroadbandPackage().getBssProductId());
        broadbrand.put("aLType_Id", m0035Response.getBroadbandPackage().getAlTypeId());
        broadbrand.put("bssBandFlag", "1");
        // This is whatever the last CF0046 reply set: null if that reply has not arrived or
        // failed.
        broadbrand.put("rhPackegeCode", mRhPackegeCode);
        broadbrand.put("isNewUser", "2");
        broadbrand.put("essPkgId", bp.getPackCode());
        return request;
    }

    /**
     * On success the CF0026 reply goes to OrderHelper for payment, using the same pay type the
     * order carried.
     */
    private void submit() {
        CF0026Request request = create0026Request();
        mJsonService.requestCF0026(this, request, true, new JsonService.CallBack<CF0026Response>() {

            @Override
            public void oncallback(CF0026Response data) {
                OrderHelper.pay(WoSchoolActivity.this, getPayType(), data);
            }

            @Override
            public void onErro(GXCHeader header) {
                HandlerErroUtil.showError(WoSchoolActivity.this, header, "提交订单失败！");
            }
        });
    }

    /**
     * The checks run left to right and stop at the first failure, so only one message appears.
     * Passing all of them starts the phone/ID match, which submits only if the server agrees. The
     * return value reports the local checks alone.
     */
    private boolean check() {
        boolean pass = false;
        if (checkPhone() && checkVerifyCode() && checkCityData() && checkNameAndId() && checkContactPhone()) {
            pass = true;
            requestCheckPhoneAndId();
        }
        return pass;
    }

    /**
     * Rejects an empty entry, fewer than 11 characters, and numbers the last lookup flagged as
     * blacklisted or 4G.
     */
    private boolean checkPhone() {
        boolean pass = false;
        if (TextUtils.isEmpty(mPhoneEdit.getText())) {
            ToastUtil.show(this, "请输入手机号");
            mPhoneEdit.requestFocus();
        } else if (mPhoneEdit.getText().length() < 11) {
            ToastUtil.show(this, "请输入正确的手机号");
            mPhoneEdit.requestFocus();
        } else if (isPhoneblack() || isPhone4G()) {
            ToastUtil.show(this, isPhoneblack() ? "该号码属于黑名单" : "暂不支持4G号码");
            mPhoneEdit.requestFocus();
        } else {
            pass = true;
        }
        return pass;
    }

    /**
     * A code is needed only in normal mode with SMS verification, where the visible verified mark
     * is the proof. Promotion mode and ID mode always pass.
     */
    private boolean checkVerifyCode() {
        boolean pass = true;
        if (!mIsPromotion && mCheckType != VERIFY_TYPE_ID && mVerifyCodeOkView.getVisibility() != View.VISIBLE) {
            pass = false;
            ToastUtil.show(this, "验证码不正确");
        }
        return pass;
    }

    /**
     * Needs street text and a selected package. Any street edit clears the selection, so the
     * package has to be chosen after the final street text.
     */
    private boolean checkCityData() {
        boolean pass = false;
        if (TextUtils.isEmpty(mAddressEdit.getText())) {
            ToastUtil.show(this, "请输入街道名称");
            mAddressEdit.requestFocus();
        } else if (TextUtils.isEmpty(mPackageWrapper.selectedId)) {
            ToastUtil.show(this, "请选择套餐");
        } else {
            pass = true;
        }
        return pass;
    }

    /**
     * Both modes need name, ID and detailed address. In ID mode name and ID are locked, so the
     * messages ask for a card read and focus does not move to them.
     */
    private boolean checkNameAndId() {
        boolean pass = false;
        if (mCheckType == VERIFY_TYPE_ID) {
            if (TextUtils.isEmpty(mNameEdit.getText())) {
                ToastUtil.show(this, "请获取身份证信息");
            } else if (TextUtils.isEmpty(mIdentityEdit.getText())) {
                ToastUtil.show(this, "请获取身份证信息");
            } else if (TextUtils.isEmpty(mAddressDetailEdit.getText())) {
                ToastUtil.show(this, "请输入详细地址");
                mAddressDetailEdit.requestFocus();
            } else {
                pass = true;
            }
        } else {
            if (TextUtils.isEmpty(mNameEdit.getText())) {
                mNameEdit.requestFocus();
                ToastUtil.show(this, "请输入姓名");
            } else if (TextUtils.isEmpty(mIdentityEdit.getText())) {
                mIdentityEdit.requestFocus();
                ToastUtil.show(this, "请输入身份证");
            } else if (TextUtils.isEmpty(mAddressDetailEdit.getText())) {
                ToastUtil.show(this, "请输入详细地址");
                mAddressDetailEdit.requestFocus();
            } else {
                pass = true;
            }

        }
        return pass;
    }

    /**
     * The same length rule as the main phone: empty or fewer than 11 characters fails.
     */
    private boolean checkContactPhone() {
        boolean pass = false;
        if (TextUtils.isEmpty(mContactPhoneEdit.getText())) {
            ToastUtil.show(this, "请输入联系人手机号");
            mContactPhoneEdit.requestFocus();
        } else if (mContactPhoneEdit.getText().length() < 11) {
            ToastUtil.show(this, "请输入正确的联系人手机号");
            mContactPhoneEdit.requestFocus();
        } else {
            pass = true;
        }
        return pass;
    }


    /**
     * Suggestion adapter that ignores ArrayAdapter's own storage and reads rows straight from
     * mCf0029. A refresh only needs mCf0029 replaced and the adapter notified.
     */
    private class AddressAdapter extends ArrayAdapter<Area> {

        private LayoutInflater inflater;

        public AddressAdapter(Context context, int resource) {
            super(context, resource);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mCf0029 == null || mCf0029.getAddrs() == null ? 0 : mCf0029.getAddrs().size();
        }

        @Override
        public Area getItem(int i) {
            // Valid only for 0 <= i < getCount(), and each row is an Area from the last CF0029
            // reply.
            return (Area) mCf0029.getAddrs().get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Area data = getItem(position);
            View view;
            // Reuses the recycled row when one is given, and inflates a new one otherwise.
            if (convertView == null) {
                view = inflater.inflate(R.layout.simple_spinner_dropdown_item, parent, false);
            } else {
                view = convertView;
            }

            TextView tv = (TextView) view.findViewById(R.id.text1);
            tv.setText(data.getAreaName());
            return view;
        }

    }

    private void clearVerifyCode() {
        mCodeEdit.setText("");
    }

    private void clearCityAndAddress() {
        mCityText.setText("");
        mAddressEdit.setText("");
        clearPackage();
    }

    /**
     * Empties the selector list in place and drops the selected id, so checkCityData fails until a
     * new package is chosen.
     */
    private void clearPackage() {
        mPackageTextView.setText("");
        mPackageWrapper.property.getPropertyValueList().clear();
        mPackageWrapper.selectedId = null;
    }

    private IdCardReader mCardReader;
    /**
     * Card read in progress, kept so onPause can cancel it; onPostExecute sets it back to null.
     */
    AsyncTask<String, String, ReadResult> mTask;
    /**
     * 已配对的蓝牙设备，用于显示对话框列出可配对的蓝牙列表
     */
    private Set<BluetoothDevice> pairedDevices;


    /**
     * Device the reader is connected to. A read on the same address skips reconnecting, and
     * disconnect clears it.
     */
    private BluetoothDevice mCurrentDevice;
    private BluetoothAdapter btAdapter; //蓝牙适配器

    /**
     * Carries the index tapped in the device dialog back to setBtDevice as a SETDEVICE message.
     */
    private Handler mHandler;
    private ProgressDialog progressDialog;

    /**
     * Pausing drops the reader connection, cancels any read, hides the progress dialog and forgets
     * the bonded list, so the next read reconnects and reads the list again.
     */
    @Override
    protected void onPause() {
        disconnect();
        if (mTask != null)
            mTask.cancel(true);
        progressDialog.dismiss();
        pairedDevices = null;
        super.onPause();
    }

    /**
     * Must run before any card read: it creates the reader, the default Bluetooth adapter, the
     * selection handler and the progress dialog.
     */
    private void initReadCard() {
        mCardReader = CardReaderFactory.getReader(this);
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        //Handle message after select a device
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SETDEVICE:
                        // arg1 is the position tapped in the dialog built by getBtDevice.
                        int which = msg.arg1;
                        int index = 0;
                        // The dialog position maps to a device by walking pairedDevices in
                        // iteration order. This relies on it being the same set, in the same
                        // order, that the dialog item names were built from; a pause while the
                        // dialog was open dropped it, so the bonded devices are read again.
                        if (pairedDevices == null) {
                            pairedDevices = btAdapter.getBondedDevices();
                        }
                        for (BluetoothDevice d : pairedDevices) {
                            if (index == which) {
                                setBtDevice(d);
                                break;
                            }
                            index++;
                        }
                        break;
                }
            }
        };

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("等待连接");
    }

    private void readIDCard() {
        chooseBtDevice();
    }

    /**
     * With no adapter a message is shown. With Bluetooth off the system enable screen opens, and
     * the read button must then be tapped again.
     */
    private void chooseBtDevice() {
        // Get the local Bluetooth adapter  
        BluetoothAdapter mBluetoothAdapter = btAdapter;

        // If the adapter is null, then Bluetooth is not supported  
        if (mBluetoothAdapter == null) {
            ToastUtil.show(this, "没有蓝牙");
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            } else {
                BluetoothDevice device = getBtDevice();
                if (device != null) setBtDevice(device);
            }
        }
    }

    /**
     * Lists bonded device names in the set's iteration order. A tap posts SETDEVICE with the
     * index, and mHandler maps it back to a device and starts the read. The local result is never
     * assigned, so the choice reaches setBtDevice only through the handler. With no bonded devices
     * a message is shown instead.
     */
    private BluetoothDevice getBtDevice() {
        BluetoothDevice device = null;
        if (pairedDevices == null) {
            pairedDevices = btAdapter.getBondedDevices();
        }

        if (pairedDevices != null) {
            if (pairedDevices.size() > 0) {
                CharSequence[] items = new CharSequence[pairedDevices.size()];
                int i = 0;
                for (BluetoothDevice d : pairedDevices) {
                    items[i] = d.getName();
                    i++;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择设备").setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Message msg = mHandler.obtainMessage(SETDEVICE, which, 0);
                        mHandler.sendMessage(msg);
                        dialog.dismiss();
                    }
                }).setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                LogUtil.e("No bonded device!");
                ToastUtil.show(this, "没有配对的设备");
            }
        }
        return device;
    }


    /**
     * Runs connect-and-read off the main thread with the progress dialog shown. A device whose
     * address equals mCurrentDevice's reuses the connection. Any other first disconnects, then
     * init gets the address and connect runs, and only a successful connect records it as current.
     * A failed connect or any exception returns code 999 with a message instead of card data.
     */
    private void setBtDevice(final BluetoothDevice device) {
        mTask = new AsyncTask<String, String, ReadResult>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected ReadResult doInBackground(String... params) {
                ReadResult result = new ReadResult();
                boolean isConnect = false;
                // A null mCurrentDevice or a different address forces a fresh connection.
                if (mCurrentDevice == null || !mCurrentDevice.getAddress().equals(device.getAddress())) {
                    publishProgress("正在断开连接", "");
                    mCardReader.disconnect();
                } else {
                    isConnect = true;
                }

                try {

                    if (!isConnect) {
                        HashMap<String, Object> p = new HashMap<String, Object>();
                        p.put("address", device.getAddress());
                        mCardReader.init(p);
                        publishProgress("正在连接");

                        if (!mCardReader.connect()) {
                            LogUtil.e("Can't connect bluetooth: " + device.getName());
                            result.resultMsg = "无法连接到" + device.getName();
                            result.resultCode = 999;
                            return result;
                        }
                        mCurrentDevice = device;
                    }

                    publishProgress("正在获取身份证", device.getName());
                    result = mCardReader.readIdCard();

                } catch (Exception e) {
                    e.printStackTrace();
                    result.resultMsg = "获取身份证失败";
                    result.resultCode = 999;
                }

                return result;
            }

            @Override
            protected void onPostExecute(ReadResult identityInfo) {
                progressDialog.dismiss();
                refreshIdentity(identityInfo);
                mTask = null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                progressDialog.setMessage(values[0]);
                // Only updates with a second value, the device name, change the status text. The
                // disconnect step sends an empty name, which clears it.
                if (values.length >= 2) refreshConnectStatus(values[1]);
            }
        };

        // From API 11 on, the task runs on the thread pool executor instead of the default
        // executor.
        if (Build.VERSION.SDK_INT >= 11) {
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mTask.execute();
        }
    }

    private void disconnect() {
        if (mCardReader != null)
            mCardReader.disconnect();

        mCurrentDevice = null;
    }

    private void refreshConnectStatus(String deviceName) {
        mConnectStatusText.setText(deviceName);
    }

    /**
     * Code 0 means success, and result then holds an IdentityInfo whose name and number fill the
     * locked fields. Any other code shows resultMsg; a null result is ignored.
     */
    private void refreshIdentity(ReadResult result) {
        if (result == null) return;
        if (result.resultCode != 0) {
            ToastUtil.show(this, result.resultMsg);
        } else {
            IdentityInfo info = (IdentityInfo) result.result;
            mNameEdit.setText(info.name);
            mIdentityEdit.setText(info.number);
        }
    }
}
