/*
 * Runs a phone-verified bank payment for one order. The order id arrives in the intent, the user
 * asks for a verification code and then submits it, and only a successful code check triggers the
 * payment request with card number, phone and order id. Both code steps use requestCF0050, told
 * apart by type "1" (send) and "2" (check), while payment uses requestCF0049. The shared countdown
 * timer locks the code button for 60 seconds after a send succeeds. Server error messages are
 * shown, while the onErro callbacks do nothing.
 */
package com.valvalio.QHwoyx;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.DialogAnotherUtil;
import com.valvalio.QHwoyx.util.HandlerErroUtil;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0049Request;
import com.valvalio.app.mapp.model.req.CF0050Request;
import com.valvalio.app.mapp.model.rsp.CF0049Response;
import com.valvalio.app.mapp.model.rsp.CF0050Response;

public class UnionPayActivity extends BaseActivity {

    @InjectView(R.id.verify_code_edit)
    EditText mCodeEdit;
    @InjectView(R.id.edit_phone_number)
    EditText mPhoneEdit;
    @InjectView(R.id.edit_bank)
    EditText mBankEdit;
    @InjectView(R.id.mp_get_code)
    TextView mGetCodeBtn;

    private String orderId;

    /**
     * Counts down 60 s with a tick every 1 s. It is started only from the send-code success
     * branch.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String aa = ".";
            // Whole seconds left, with one to three dots cycling. For example, 59400 ms left gives
            // m = 59, and 59 % 3 = 2, so the text is "59秒...".
            long m = millisUntilFinished / 1000;
            if (m % 3 == 0) {
                aa = ".";
            } else if (m % 3 == 1) {
                aa = "..";
            } else if (m % 3 == 2) {
                aa = "...";
            }
            mGetCodeBtn.setText(m + "秒" + aa);
        }

        @Override
        public void onFinish() {
            // Restores the label and re-enables clicks, undoing the setClickable(false) done when
            // the send succeeded.
            mGetCodeBtn.setText(R.string.get_verify_code);
            mGetCodeBtn.setClickable(true);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_union_pay);
        // May be null if the extra is absent. It is passed as-is into the CF0049 request.
        orderId = getIntent().getStringExtra("order_id");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu stays empty.
        return true;
    }

    @OnClick({R.id.mp_get_code, R.id.submit})
    void onClick(View v) {
        // Both bound ids arrive here and are told apart by view id. Any other id is ignored.
        switch (v.getId()) {
            case R.id.mp_get_code://获取验证码
                requestVerifyCode();
                break;
            case R.id.submit://提交
                verifyCode();
                break;
        }
    }

    private void requestVerifyCode() {
        // checkPhone shows its own toast on failure, so this returns silently.
        if (!checkPhone()) return;
        CF0050Request reqData = new CF0050Request();
        reqData.setType("1");
        reqData.setPhoneNo(mPhoneEdit.getText().toString());
        mJsonService.requestCF0050(this, reqData, true, new JsonService.CallBack<CF0050Response>() {
            @Override
            public void oncallback(CF0050Response rspData) {
                if ("00".equals(rspData.getRespCode())) {
                    // The button stays unclickable until the timer's onFinish, which blocks repeat
                    // sends for 60 s.
                    timer.start();
                    mGetCodeBtn.setClickable(false);
                } else {
                    HandlerErroUtil.showError(UnionPayActivity.this, null, rspData.getRespMsg());
                }
            }

            // Failures are ignored here. The timer does not start, so the button stays clickable
            // for another try.
            @Override
            public void onErro(GXCHeader head) {

            }
        });

    }


    //验证验证码
    private void verifyCode() {
        // The phone is checked again because the user may have edited it after the code was sent.
        if (!checkPhone()) return;
        CharSequence code = mCodeEdit.getText();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, "请输入验证码");
            return;
        }
        CF0050Request reqData = new CF0050Request();
        reqData.setType("2");
        reqData.setPhoneNo(mPhoneEdit.getText().toString());
        reqData.setCode(mCodeEdit.getText().toString());

        mJsonService.requestCF0050(this, reqData, true, new JsonService.CallBack<CF0050Response>() {
            @Override
            public void oncallback(CF0050Response rspData) {
                // Unlike the send step, success here is respCode "05". Any other code, including
                // "00", shows the server message instead of paying.
                if ("05".equals(rspData.getRespCode())) {
                    request0049();
                } else {
                    HandlerErroUtil.showError(UnionPayActivity.this, null, rspData.getRespMsg());
                }
            }

            @Override
            public void onErro(GXCHeader head) {

            }
        });
    }


    //CF0049
    private void request0049() {
        // The check runs only after the code is accepted. If the card number is empty, the user
        // must submit the code again once it is filled in.
        if (!checkSubmit()) return;
        CF0049Request reqData = new CF0049Request();
        reqData.setAccNo(mBankEdit.getText().toString());
        reqData.setPhoneNo(mPhoneEdit.getText().toString());
        reqData.setOrderId(orderId);

        mJsonService.requestCF0049(this, reqData, true, new JsonService.CallBack<CF0049Response>() {
            @Override
            public void oncallback(CF0049Response rspData) {
                if ("00".equals(rspData.getRespCode())) {
                    // Only "00" counts as paid. Confirming the dialog closes the screen.
                    DialogAnotherUtil.showOkAlertDialog(UnionPayActivity.this, "支付成功!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    HandlerErroUtil.showErrorDialog(UnionPayActivity.this, null, rspData.getRespMsg(), null);
                }
            }

            @Override
            public void onErro(GXCHeader head) {

            }
        });

    }

    /**
     * An empty card number toasts and returns false without checking the phone. Otherwise the
     * result is exactly checkPhone's result.
     */
    private boolean checkSubmit() {
        CharSequence bankId = mBankEdit.getText();
        if (TextUtils.isEmpty(bankId)) {
            ToastUtil.show(this, "请输入银行卡号");
        } else if (checkPhone()) return true;
        return false;
    }

    private boolean checkPhone() {
        CharSequence phone = mPhoneEdit.getText();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, "请输入手机号");
        } else if (phone.length() != 11) {
            ToastUtil.show(this, "请输入正确手机号");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation. UnionPayActivity.super reaches the inherited back behaviour
        // from the inner listener, and the "no" listener does nothing, so the user stays on the
        // page.
        DialogAnotherUtil.showYesNoAlertDialog(this, "您确定放弃这份订单吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnionPayActivity.super.onBackPressed();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

    }
}
