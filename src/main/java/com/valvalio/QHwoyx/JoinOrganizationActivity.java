/*
 * Screen that shows the user's current organization and lets them join one by code. onCreate
 * inflates the layout and asks the server for the current organization (Q0013). Tapping submit
 * checks that the code field is non-empty, then sends that code with the session id (Q0014). Both
 * responses write into the same org-code and notice views, so whichever reply arrives last is what
 * stays on screen. Errors from either request are ignored here.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.ai.yunxiao.ui.YxBaseActivity;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.Q0013Request;
import com.valvalio.app.mapp.model.req.Q0014Request;
import com.valvalio.app.mapp.model.rsp.Q0013Response;
import com.valvalio.app.mapp.model.rsp.Q0014Response;
import com.valvalio.wyx.busi.app.json.JsonService;

public class JoinOrganizationActivity extends YxBaseActivity {

    @InjectView(R.id.org_layout)
    View mRootView;

    @InjectView(R.id.edit_layout)
    View mEditLayout;

    @InjectView(R.id.org_code)
    TextView mOrgCode;

    @InjectView(R.id.org_code_editor)
    EditText mCodeEditor;

    @InjectView(R.id.submit)
    Button mSubmitBtn;

    @InjectView(R.id.notice)
    TextView mNoticeTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_organization);

        initView();

        // load the current organization state
        request13();
    }

    private void initView() {

    }

    @OnClick(R.id.submit)
    void onClick() {
        if (check()) {
            request14();
        }
    }

    /**
     * Returns false after a toast and moving focus to the editor when the code field is empty.
     * Text of only spaces passes, since it is not trimmed.
     */
    private boolean check() {
        boolean ret = true;
        if (TextUtils.isEmpty(mCodeEditor.getText())) {
            ToastUtil.show(this, "请输入机构代码");
            mCodeEditor.requestFocus();
            ret = false;
        }

        return ret;
    }

    private void request13() {
        Q0013Request request = new Q0013Request();
        request.setSessionId(AppUtility.getInstance().getSessionId());
        getCfbJsonService().requestQ0013(this, request, true, new JsonService.CallBack<Q0013Response>() {
            @Override
            public void oncallback(Q0013Response q0013Response) {
                updateOrgData(q0013Response);
            }

            @Override
            public void onErro(GXCHeader gxcHeader) {
            }
        });
    }

    /**
     * A flag of "1" means an organization is set, so its code and effect message are shown. Any
     * other flag shows the placeholder text and leaves the notice as it was.
     */
    private void updateOrgData(Q0013Response response) {
        if (response.getFlag().equals("1")) {
            mOrgCode.setText(response.getAgency());
            mNoticeTextView.setText(response.getAgencyEffectMsg());
        } else {
            mOrgCode.setText("无");
        }
    }

    private void request14() {
        Q0014Request request = new Q0014Request();
        // The code is sent exactly as typed, untrimmed.
        request.setJgid(mCodeEditor.getText().toString());
        request.setSessionId(AppUtility.getInstance().getSessionId());
        getCfbJsonService().requestQ0014(this, request, true, new JsonService.CallBack<Q0014Response>() {
            @Override
            public void oncallback(Q0014Response q0014Response) {
                updateData14(q0014Response);
            }

            @Override
            public void onErro(GXCHeader gxcHeader) {
            }
        });
    }

    /**
     * Unlike updateOrgData, the notice message is shown whatever the flag. A rejected code still
     * shows the server's message, while the displayed organization stays unchanged.
     */
    private void updateData14(Q0014Response response){
        if (response.getFlag().equals("1")) {
            mOrgCode.setText(response.getAgency());
        }
        mNoticeTextView.setText(response.getAgencyEffectMsg());
    }
}
