/*
 * Login screen built on YxBaseFragment: onChildCreateView inflates fragment_login, and initView
 * wires the buttons, the clear-account icon and the password switch, and prefills the stored
 * account and, when remembered, the decrypted password. login runs validate to fill an
 * S0002Request and sends it through JsonService.requestS0002. On success, onLoginSuccess saves the
 * credentials and the remember flag, stores the user data in the AppUtility singleton, sets
 * MyApplication.isLogin, registers the JPush alias and passes control to MainActivity.onLogin.
 * onActivityCreated skips the form when AppUtility already holds a login response.
 */
package com.valvalio.QHwoyx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.ai.yunxiao.ui.fragment.YxBaseFragment;
import com.valvalio.QHwoyx.MPRegisteredActivity;
import com.valvalio.QHwoyx.MainActivity;
import com.valvalio.QHwoyx.MyApplication;
import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.ResetPasswordActivity;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.DesEncrypt;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.QHwoyx.view.MySwitch;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.S0002Request;
import com.valvalio.app.mapp.model.rsp.S0002Response;
import com.androidquery.AQuery;

/**
 * A simple fragment subclass.
 * Use the {@link LoginFragment2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginFragment2 extends YxBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private AQuery aq;
    private View mView;
    private MySwitch mPwSwitch;
    private EditText mPwEdit;
    private EditText mUserEdit;
    private ImageView mCAImage;
    private CheckBox mCB_remember_pasword;

    public LoginFragment2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LoginFragment2.
     */
    public static LoginFragment2 newInstance() {
        LoginFragment2 fragment = new LoginFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // jsonService is created here, before any view exists, because login() calls it as soon as
        // the button is tapped.
        jsonService = new JsonService(getActivity());
    }


    @Override
    public View onChildCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This only inflates the layout; all lookups and listener wiring happen in initView, which
        // receives the view to wire.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }

    @Override
    public void initView(View view) {
        mView = view;
        aq = new AQuery(mView);
        // The login, register and forgot-password views all route to the single onClick switch.
        aq.id(R.id.login_btn).clicked(this);
        aq.id(R.id.regist).clicked(this);
        aq.id(R.id.forget_password).clicked(this);
        mPwSwitch = (MySwitch) mView.findViewById(R.id.pw_switch);
        mPwSwitch.setOnCheckedChangeListener(this);
        mPwEdit = (EditText) mView.findViewById(R.id.login_psw_input_edit);
        mUserEdit = (EditText) mView.findViewById(R.id.login_account_input_edit);
        mCB_remember_pasword = (CheckBox) mView.findViewById(R.id.cb_remember_password);
        // On gaining focus the clear icon appears only if the account field already has text;
        // losing focus always hides it.
        mUserEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (mUserEdit.getText().toString().length() != 0) {
                        mCAImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCAImage.setVisibility(View.GONE);
                }
            }
        });
        // afterTextChanged fires for typing and for programmatic changes, such as the prefill
        // below or onRegister, so the clear icon always matches whether the field is empty.
        mUserEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.toString().length() != 0) {
                    mCAImage.setVisibility(View.VISIBLE);
                } else {
                    mCAImage.setVisibility(View.GONE);
                }
            }
        });

        // The icon is looked up here, before the prefill below, so the text watcher triggered by
        // that prefill finds mCAImage set.
        mCAImage = (ImageView) mView.findViewById(R.id.clear_account);
        mCAImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires afterTextChanged, which hides the icon; the
                // explicit hide keeps the icon hidden either way.
                mUserEdit.setText(null);
                mCAImage.setVisibility(View.GONE);
            }
        });

        String userName = PrefUtility.get("username", "");
        if (userName != null) {
            aq.id(R.id.login_account_input_edit).text(userName);
        }
        // The account is always prefilled, but the password is restored only when the flag equals
        // "1". The default "0" and any other value uncheck the box and leave the password field as
        // the layout set it.
        String isSavePassword = PrefUtility.get("SAVEPASSRORD", "0");
        if ("1".equals(isSavePassword)) {
            mCB_remember_pasword.setChecked(true);
            // The key matches the one encryptDES uses in onLoginSuccess, so the text saved after
            // the last successful login comes back here.
            String password = DesEncrypt.decryptDES(PrefUtility.get("password", ""), "changeme");
            if (password != null) {
                aq.id(R.id.login_psw_input_edit).text(password);
            }
        } else {
            mCB_remember_pasword.setChecked(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null main info means an earlier login in this process succeeded. The form is made
        // invisible and updateUI forwards straight to MainActivity; onLoginFailed clears this
        // value so the form shows again.
        if (AppUtility.getInstance().getMainInfo() != null) {
            mView.setVisibility(View.INVISIBLE);
            updateUI(AppUtility.getInstance().getMainInfo());
        } else {
            mView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_btn:
                login();
                break;
            case R.id.regist:
                regist();
                break;
            case R.id.forget_password:
                forgotPassword();
                break;
        }
    }

    private void forgotPassword() {
        launch(ResetPasswordActivity.class, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 1110 matches the request code used in regist, so only registration results
                // update the account field.
                case 1110:
                    onRegister(data);
                    break;
            }
        }
    }

    private void onRegister(Intent data) {
        String userName = data.getStringExtra("username");
        aq.id(R.id.login_account_input_edit).text(userName);

    }

    private void regist() {
        launchForResult(MPRegisteredActivity.class, 1110, null);
    }

    JsonService jsonService;

    private void login() {

        // validate fills this request; it returns true when a field is missing, so the call is
        // made only on false.
        S0002Request s0001Request = new S0002Request();
        if (!validate(s0001Request)) {

            // The app type is set only after both fields have passed validation.
            s0001Request.setAppType(Constants.APP_TYPE);
            // Login
            jsonService.requestS0002(getActivity(), s0001Request, true, new JsonService.CallBack<S0002Response>() {
                // A response goes to onLoginSuccess; an error header goes to onLoginFailed.
                @Override
                public void oncallback(S0002Response rsp) {

                    onLoginSuccess(rsp);
                }

                @Override
                public void onErro(GXCHeader header) {

                    onLoginFailed();
                }
            });
        }

    }


    private void onLoginFailed() {
        // Clearing the cached response makes onActivityCreated show the form the next time instead
        // of skipping it.
        AppUtility.getInstance().setMainInfo(null);
    }


    private void onLoginSuccess(S0002Response response) {
        // The account is saved trimmed and the password untrimmed, the same way validate sent
        // them. Both are saved whatever the checkbox state; the checkbox only sets the flag that
        // initView reads for prefilling.
        PrefUtility.put("username", aq.id(R.id.login_account_input_edit).getText().toString().trim());
        PrefUtility.put("password", DesEncrypt.encryptDES(aq.id(R.id.login_psw_input_edit).getText().toString(), "changeme"));
        // getUserInfo() is dereferenced here and below, so a success response must carry user
        // info.
        AppUtility.getInstance().setUserCode(response.getUserInfo().getUserCode());
        AppUtility.getInstance().setUserId(response.getUserInfo().getUserId());
        AppUtility.getInstance().setMainInfo(response);
        AppUtility.getInstance().setUserInfo(response.getUserInfo());
        // A process-wide static flag, set only on a successful login.
        MyApplication.isLogin = true;

       // 基于推送别名及标签功能，将userId设为别名
        JPushInterface.setAliasAndTags(getActivity(),response.getUserInfo().getUserId(), null, null);
        // The checkbox state at login time decides whether the next initView restores the
        // password.
        if (mCB_remember_pasword.isChecked()) {
            PrefUtility.put("SAVEPASSRORD", "1");
        } else {
            PrefUtility.put("SAVEPASSRORD", "0");
        }
        updateUI(response);
    }

    /**
     * The response argument is not read. The host activity must be a MainActivity, or the cast
     * throws.
     */
    private void updateUI(S0002Response response) {

        ((MainActivity) getActivity()).onLogin();
    }


    /**
     * Unlike the account, the password is not trimmed: "  " passes the length check and is sent as
     * two spaces, while only "" is rejected. Returns true to mean a field was missing.
     */
    private boolean validate(S0002Request s0001Request) {
        {
            String userName = aq.id(R.id.login_account_input_edit).getText().toString().trim();
            if (userName.length() == 0) {
                ToastUtil.show(getActivity(), "您没有输入用户名");
                aq.id(R.id.login_account_input_edit).getEditText().requestFocus();
                return true;
            }
            s0001Request.setUserCode(userName);
        }
        {
            String passwd = aq.id(R.id.login_psw_input_edit).getText().toString();
            if (passwd.length() == 0) {
                ToastUtil.show(getActivity(), "您没有输入密码");
                aq.id(R.id.login_psw_input_edit).getEditText().requestFocus();
                return true;
            }
            s0001Request.setPassWd(passwd);
        }
        return false;
    }

    // Toggles password visibility while keeping the cursor position.
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The cursor position is saved before the input type changes so that it can be restored
        // afterwards.
        int currentPos = mPwEdit.getSelectionStart();
        mPwEdit.setInputType((isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
        mPwEdit.setSelection(currentPos);
    }
}
