/*
 * Collects feedback from a logged-in user and sends it as a YX003 request. The user's name and
 * code are shown, a category is picked from a fixed spinner list, and free text is typed in.
 * Submit validates the text, builds the request from category, text, system name and user code,
 * and closes the screen once the success dialog is confirmed.
 */
package com.valvalio.QHwoyx;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.DialogAnotherUtil;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.YX003Request;
import com.valvalio.app.mapp.model.rsp.YX003Response;

public class WoyxFeedBackActivity extends BaseActivity implements View.OnClickListener {
    private Spinner mspinner;

    private TextView musername_edittext;


    private JsonService mJsonService;
    YX003Request request;

    private TextView medittext;
    private Button mbutton;
    /**
     * The chosen label itself is sent as the feedback type, so editing an entry changes what the
     * server receives.
     */
    private static final String[] sele_item = {"登不了", "速度慢", "不好看", "查不了", "办不了", "真不错", "其他"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtility.getInstance().getMainInfo() == null) { // the feedback is sent under the logged-in user
            ToastUtil.show(this, "请先登录");
            finish();
            // The return keeps UIinit from running, since UIinit reads the user info from the main
            // info.
            return;
        }
        setContentView(R.layout.activity_woyx_feedback);
        UIinit();
    }

    private void UIinit() {
        ActionBar actionBar = getActionBarToolbar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        setTitle("新版吐槽");
        mspinner = (Spinner) findViewById(R.id.feedback_spinner);
        medittext = (TextView) findViewById(R.id.feedback_textView);
        musername_edittext = (TextView) findViewById(R.id.feedback_username_textView);
        // Shown as name followed by the user code in parentheses.
        musername_edittext.setText(AppUtility.getInstance().getMainInfo().getUserInfo().getUserName() + "(" + AppUtility.getInstance().getMainInfo().getUserInfo().getUserCode() + ")");
        mbutton = (Button) findViewById(R.id.feedback_button);
        // The hint is cleared while typing and restored from the view's tag on blur, so the tag
        // must hold the hint text.
        medittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    medittext.setHint("");
                } else {
                    Object obj = medittext.getTag();
                    String text = obj.toString();
                    medittext.setHint(text);
                }
            }
        });
        ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sele_item);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mspinner.setAdapter(ad);
        mbutton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.feedback_textView:
                medittext.setText("");
                break;
            case R.id.feedback_button:
                btn_submit();
        }

    }

    //验证输入的数据
    private boolean dataCheck() {
        boolean flag = true;
        // Whitespace-only input counts as empty, since "   " trims to length 0. The dialog is
        // shown and focus returns to the text field.
        if (medittext.getText().toString().trim().length() == 0) {
            DialogAnotherUtil.showOkAlertDialog(WoyxFeedBackActivity.this, "亲，请输入反馈的信息！", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogAnotherUtil.dismissDialog();
                }
            });
            flag = false;
            medittext.requestFocus();
        }
        return flag;
    }

    private void btn_submit() {
        // A new service is created on every submit, even when validation then fails.
        mJsonService = new JsonService(this);
        if (!dataCheck()) {
            return;
        }
        request = new YX003Request();
        // The spinner always has a selection from the fixed list, so the label string is sent.
        request.setfeeback_type(mspinner.getSelectedItem().toString());//反馈类型
        request.setfeeback_detail(medittext.getText().toString());//反馈详细情况
        request.setuse_sys("ANDROID");//使用系统
        request.setuser_id(AppUtility.getInstance().getMainInfo().getUserInfo().getUserCode());//user_id
        mJsonService.requestYX003(this, request, true, new JsonService.CallBack<YX003Response>() {
            @Override
            public void oncallback(YX003Response mResult) {
                // The response content is not inspected, so any callback counts as success.
                DialogAnotherUtil.showOkAlertDialog(WoyxFeedBackActivity.this, "亲，反馈成功！", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogAnotherUtil.dismissDialog();
                        finish();//finish后销毁当前Activity
                    }
                });
            }

            // Nothing is done on failure, so the screen stays open with the input intact.
            @Override
            public void onErro(GXCHeader errHeader) {
            }
        });
    }

}
