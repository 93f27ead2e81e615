/*
 * Login screen that authenticates with an account, password and login type, then returns to its
 * caller. onCreate prefills both fields from preferences, decrypting the saved password. The login
 * button runs checkLogin, which trims both inputs and stores them in fields, and only then
 * doLogin, which builds a C0003 request from those fields. On success the credentials are saved
 * again with the password encrypted, the user code is recorded, and the activity finishes with
 * RESULT_OK. On error the saved credentials are deleted. The two type buttons switch mLoginType,
 * which also picks the registration page that is opened.
 */
package com.valvalio.QHwoyx;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.AnimUtil;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.DesEncrypt;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.QHwoyx.util.StringUtil;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.C0003Request;
import com.valvalio.app.mapp.model.rsp.C0003Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private String mLoginAcccount;
    private String mLoginPsw;
    private EditText mAccountEdit;
    private EditText mPswEdit;
    private Button mLoginBtn;
    private LayoutTransition mTransitioner;
    private View mRegistView;
    private Button mLoginGr;
    private Button mLoginJg;
    /**
     * 1 selects the "gr" type and 2 the "jg" type. The value is sent as the request's type and
     * chooses the registration link suffix.
     */
    private int mLoginType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mLoginAcccount = PrefUtility.get("username", "");
        // The password is saved encrypted under "password" and decrypted here with the same key
        // used in setLoginResultOk. Both places must change together, or saved passwords stop
        // decoding.
        mLoginPsw = DesEncrypt.decryptDES(PrefUtility.get("password", ""), "changeme");

        setTitle(R.string.login_btn_login);

        mAccountEdit = (EditText) findViewById(R.id.login_account_input_edit);
        mAccountEdit.setText(mLoginAcccount);
        mPswEdit = (EditText) findViewById(R.id.login_psw_input_edit);
        mPswEdit.setText(mLoginPsw);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    doLogin();
                }

            }
        });

        mLoginGr = (Button) findViewById(R.id.login_gr);
        mLoginGr.setOnClickListener(this);
        mLoginJg = (Button) findViewById(R.id.login_jg);
        mLoginJg.setOnClickListener(this);
        mRegistView = findViewById(R.id.regist);
        mRegistView.setOnClickListener(this);

        // Paints the type buttons for the initial type 1 once they have been found.
        refreshLoginType();
    }

    protected void doLogin() {
        mJsonService.requestC0003(this, createRequest03(), true, new JsonService.CallBack<C0003Response>() {
            @Override
            public void oncallback(C0003Response rsp) {
                setLoginResultOk(rsp);
            }

            @Override
            public void onErro(GXCHeader header) {
                // Clearing the saved credentials on failure means a rejected password is not
                // prefilled on the next launch.
                removeUserInfo();
            }
        });
    }

    private void removeUserInfo() {
        if (PrefUtility.contains("username"))
            PrefUtility.remove("username");
        if (PrefUtility.contains("password"))
            PrefUtility.remove("password");
    }

    protected void setLoginResultOk(C0003Response result) {
        PrefUtility.put("username", mLoginAcccount);
        // Saves the values captured by checkLogin, not whatever the fields hold at this moment.
        PrefUtility.put("password", DesEncrypt.encryptDES(mLoginPsw, "changeme"));
        AppUtility.getInstance().setUserCode(result.getUserCode());
        setResult(RESULT_OK);
        finish();
    }

    private C0003Request createRequest03() {
        C0003Request c0003Request = new C0003Request();
        c0003Request.setUserCode(mLoginAcccount);
        c0003Request.setPassWd(mLoginPsw);
        // The type is sent as a decimal string, e.g. "1" or "2".
        c0003Request.setType(Integer.toString(mLoginType));
        return c0003Request;
    }

    /**
     * Returns false at the first empty input, after a toast and a shake. The account is checked
     * before the password, so when both are empty only the account is flagged. It also overwrites
     * mLoginAcccount and mLoginPsw, which createRequest03 reads.
     */
    protected boolean checkLogin() {
        boolean ret = false;
        mLoginAcccount = mAccountEdit.getText().toString().trim();
        if (StringUtil.isNullString(mLoginAcccount)) {
            ToastUtil.show(this, "请输入用户名！");
            AnimUtil.shakeView(this, mAccountEdit);
            return ret;
        }
        mLoginPsw = mPswEdit.getText().toString().trim();
        if (StringUtil.isNullString(mLoginPsw)) {
            ToastUtil.show(this, "请输入密码！");
            AnimUtil.shakeView(this, mPswEdit);
            return ret;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_gr:
                // Choosing the type that is already selected does nothing, so no repaint happens.
                if (mLoginType != 1) {
                    mLoginType = 1;
                    refreshLoginType();
                }
                break;

            case R.id.login_jg:
                if (mLoginType != 2) {
                    mLoginType = 2;
                    refreshLoginType();
                }
                break;
            case R.id.regist:
                // Any type other than 2 keeps the "gr" suffix. The URL is handed to
                // WebViewActivity under the "url" key.
                String postfix = "gr";
                if (mLoginType == 1) {
                    postfix = "gr";
                } else if (mLoginType == 2) {
                    postfix = "jg";
                }
                String url = "http://reg.example/reg/?type=" + postfix + "&over=1";
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                launch(WebViewActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Exactly one button gets the selected background and white text. Any value other than 1
     * highlights the jg button.
     */
    private void refreshLoginType() {
        if (mLoginType == 1) {
            mLoginGr.setBackgroundResource(R.drawable.login_type_selected);
            mLoginGr.setTextColor(getResources().getColor(R.color.white));

            mLoginJg.setBackgroundResource(R.drawable.login_type_normal);
            mLoginJg.setTextColor(getResources().getColor(R.color.black_545454));
        } else {
            mLoginJg.setBackgroundResource(R.drawable.login_type_selected);
            mLoginJg.setTextColor(getResources().getColor(R.color.white));

            mLoginGr.setBackgroundResource(R.drawable.login_type_normal);
            mLoginGr.setTextColor(getResources().getColor(R.color.black_545454));
        }
    }
}
