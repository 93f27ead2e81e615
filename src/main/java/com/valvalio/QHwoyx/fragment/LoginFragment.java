/*
 * Shows the login form from the fragment_login layout and prefills it from stored preferences: the
 * account field from "username", and the password field from "password" after
 * DesEncrypt.decryptDES. onCreateView wires the login button to onClick and the MySwitch to
 * onCheckedChanged, which switches the password field between hidden and visible input. validate
 * copies both fields into a C0003Request. onActivityResult puts the user name returned by the
 * registration screen, launched with request code 1110, into the account field.
 */
package com.valvalio.QHwoyx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.valvalio.QHwoyx.MPRegisteredActivity;
import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.ResetPasswordActivity;
import com.valvalio.QHwoyx.util.DesEncrypt;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.QHwoyx.view.MySwitch;
import com.valvalio.app.mapp.model.req.C0003Request;
import com.valvalio.app.mapp.model.rsp.C0003Response;
import com.androidquery.AQuery;

public class LoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private AQuery aq;
    private View mView;
    private MySwitch mPwSwitch;
    private EditText mPwEdit;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance() {
        // An empty Bundle is attached so that getArguments() is non-null, which is the case
        // onCreate tests for.
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initService();
        mView = inflater.inflate(R.layout.fragment_login, container, false);
        // AQuery is bound to the inflated root, so every aq.id(...) lookup below searches only
        // this fragment's layout.
        aq = new AQuery(mView);
        aq.id(R.id.login_btn).clicked(this);
        mPwSwitch = (MySwitch) mView.findViewById(R.id.pw_switch);
        mPwSwitch.setOnCheckedChangeListener(this);
        mPwEdit = (EditText) mView.findViewById(R.id.login_psw_input_edit);

        // The default "" means a user who never logged in gets an empty field; the null check only
        // matters if PrefUtility can return null.
        String userName = PrefUtility.get("username", "");
        if (userName != null) {
            aq.id(R.id.login_account_input_edit).text(userName);
        }

        // The stored value is cipher text; it is decrypted with the same key that the sibling
        // LoginFragment2 passes to encryptDES when it saves the password. A null result leaves the
        // password field as the layout set it.
        String password = DesEncrypt.decryptDES(PrefUtility.get("password", ""), "changeme");
        if (password != null) {
            aq.id(R.id.login_psw_input_edit).text(password);
        }

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_btn:
                login();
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
                // 1110 is the request code that regist passes to launchForResult, so only results
                // from the registration screen reach onRegister.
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


    private void login() {

    }


    private void onLoginFailed() {

    }


    private void onLoginSuccess(C0003Response response) {

    }


    /**
     * Returns true when a field is missing, so a caller should send the request only on false.
     * Both values are trimmed, so an account of "  bob " is sent as "bob" and a password of only
     * spaces is rejected. The user code is set before the password is checked, so on failure the
     * request may already be partly filled.
     */
    private boolean validate(C0003Request s0001Request) {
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
            String passwd = aq.id(R.id.login_psw_input_edit).getText().toString().trim();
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
        // The cursor is read first because setInputType can move the selection. TYPE_CLASS_TEXT is
        // OR-ed in because a variation flag only takes effect together with a class.
        int currentPos = mPwEdit.getSelectionStart();
        mPwEdit.setInputType((isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
        mPwEdit.setSelection(currentPos);
    }
}
