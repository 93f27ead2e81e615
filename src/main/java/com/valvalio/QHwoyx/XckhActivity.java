/*
 * Searches orders and lists them page by page in expandable rows. The search button needs at least
 * one of four text fields filled. It then clears the list and the page offset and builds a CF0041
 * request from the fields and the two radio groups. Each non-empty response is appended to
 * mOrderList, moves the offset on by the page size and turns on pull-up, which asks for the next
 * page through the same builder. OrderAdapter renders mOrderList and wires the actions on each
 * row: opening other screens with the order code or id, and closing an order through a CF0058
 * request that reuses the order type recorded by the last request built.
 */
package com.valvalio.QHwoyx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.QHwoyx.util.MoneyUtils;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.QHwoyx.view.CustomerListView;
import com.valvalio.QHwoyx.view.CustomerPullToRefreshScrollView;
import com.valvalio.QHwoyx.view.ExpandableLayout;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0041Request;
import com.valvalio.app.mapp.model.req.CF0058Request;
import com.valvalio.app.mapp.model.rsp.CF0041Response;
import com.valvalio.app.mapp.model.rsp.CF0058Response;
import com.valvalio.app.mapp.model.rsp.OrderData;
import com.valvalio.app.mapp.model.rsp.UniOrderRemark;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the order type group so that the shared last text field can be cleared and re-hinted
 * whenever the type changes.
 */
public class XckhActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * XckhActivity$$ViewInjector assigns these fields directly, so they cannot be private.
     */
    @InjectView(R.id.scrollview) CustomerPullToRefreshScrollView mScrollView;
    @InjectView(R.id.order_id) EditText mOrderEdit;
    @InjectView(R.id.phone_number) EditText mPhoneEdit;
    @InjectView(R.id.net_id) EditText mNetIdEdit;
    @InjectView(R.id.yunxiao_id) EditText myunxiaoEdit;
    @InjectView(R.id.status_rg) RadioGroup mOpenStatusRg;
    @InjectView(R.id.order_rg) RadioGroup mOrderTypeRg;
    @InjectView(R.id.order_list) CustomerListView mOrderListView;
    /** The order type radio of the search whose rows are listed. */
    private int mListOrderTypeId;

    private OrderAdapter mAdapter;
    /**
     * Offset of the next page to request. It starts at 0, is reset by clearOrder and grows by
     * count after each non-empty response, so with count 10 the requests go 0, 10, 20.
     */
    private int pageStart = 0;
    private int count = 10;

    /**
     * Backing list for OrderAdapter. clearOrder empties it and updateData grows it, each followed
     * by notifyDataSetChanged so the list view matches.
     */
    private List<OrderData> mOrderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xckh);
        // initView uses the view fields, so it must run after the layout is set.
        initView();
    }

    private void initView() {
        mOrderTypeRg.setOnCheckedChangeListener(this);
        // Pulling stays off until the first page arrives; updateData then switches it to pull-up
        // only.
        mScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new OrderAdapter();
        mOrderListView.setAdapter(mAdapter);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up loads the next page. request0041 rebuilds the query from the fields as
                // they are now, with the advanced pageStart, so text changed since the search
                // alters the next page's query.
                request0041();
            }
        });
        setDefaultyunxiaoId();
    }

    private void setDefaultyunxiaoId() {
        switch (mOrderTypeRg.getCheckedRadioButtonId()) {
            case R.id.btn1:
            {
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // initView registers only the order type group with this listener, so this check guards
        // against any other group.
        if (group == mOrderTypeRg) {
            // The last field carries a different id for each order type (see create0041Request),
            // so its text is cleared and its hint swapped. That hint also shows up in the message
            // search gives when all fields are empty.
            myunxiaoEdit.setText("");
            switch (checkedId) {
                case R.id.btn1: {
                    myunxiaoEdit.setHint(R.string.yunxiaoId);
                    break;
                }
                case R.id.btn2: {
                    myunxiaoEdit.setHint(R.string.phone_market_ID);
                    break;
                }
                case R.id.btn3: {
                    myunxiaoEdit.setHint(R.string.gonghao);
                    break;
                }
            }
        }
    }

    /**
     * The injector forwards clicks from all three buttons here, and the view id picks the action.
     */
    @OnClick({R.id.reset, R.id.search, R.id.audit})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset: {
                reset();
                break;
            }
            case R.id.search: {
                search();
                break;
            }
            case R.id.audit: {

                break;
            }
        }
    }

    private void reset() {
        mOrderEdit.setText("");
        mPhoneEdit.setText("");
        mNetIdEdit.setText("");
        myunxiaoEdit.setText("");
        // Checking btn1 on the order type group also fires onCheckedChanged when the selection
        // actually changes, which restores that type's hint. RadioGroup.check looks the id up
        // inside each group, so both groups can use the same child ids.
        mOpenStatusRg.check(R.id.btn1);
        mOrderTypeRg.check(R.id.btn1);
    }

    private void search() {
        // At least one of the four fields must be non-empty. If all are empty, the toast lists
        // their hints joined by 、 and no request is sent.
        if (isTextViewEmpty(mOrderEdit) && isTextViewEmpty(mPhoneEdit) &&
                isTextViewEmpty(mNetIdEdit) && isTextViewEmpty(myunxiaoEdit)) {
            String msg = mOrderEdit.getHint() + "、" + mPhoneEdit.getHint() + "、" +
                    mNetIdEdit.getHint() + "、" + myunxiaoEdit.getHint() + "至少填写一项！";
            ToastUtil.show(this, msg);
            return;
        }
        // Clearing first makes the first page land in an empty list at offset 0 rather than after
        // earlier results.
        clearOrder();
        request0041();
    }

    private void clearOrder() {
        pageStart = 0;
        mOrderList.clear();
        mAdapter.notifyDataSetChanged();
    }

    private boolean isTextViewEmpty(TextView tv) {
        return TextUtils.isEmpty(tv.getText());
    }

    private void updateData(CF0041Response cf0041Response) {

        // A null response, a null list or an empty list stops here without moving pageStart or
        // changing the pull mode, so a later pull-up asks for the same offset again.
        if (cf0041Response == null || cf0041Response.getOrderData() == null || cf0041Response.getOrderData().size() <= 0) {
            ToastUtil.show(XckhActivity.this, "没有更多数据");
            return;
        }

        // The offset grows by the page size, not by the number of rows received: a reply of 7 rows
        // at start 0 still makes the next request start at 10.
        pageStart += count;
        mOrderList.addAll(cf0041Response.getOrderData());
        // From the first non-empty page on, pulling up from the bottom loads more.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mAdapter.notifyDataSetChanged();
    }

    private void request0041() {
        CF0041Request request = create0041Request();
        mJsonService.requestCF0041(this, request, true, new JsonService.CallBack<CF0041Response>() {
            @Override
            public void oncallback(CF0041Response result) {
                // Both outcomes end the pull-up indicator; only a success changes the list.
                mScrollView.onRefreshComplete();
                updateData(result);
            }

            @Override
            public void onErro(GXCHeader header) {
                mScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Reads the current fields and radio state on every call, both for a new search and for
     * pull-up paging.
     */
    private CF0041Request create0041Request() {
        CF0041Request request = new CF0041Request();
        request.setOrderCode(mOrderEdit.getText().toString());
        request.setPhone(mPhoneEdit.getText().toString());
        request.setCertNum(mNetIdEdit.getText().toString());
        String orderType = null;
        // The last text field goes into a different request property for each order type. btn1
        // sends it as develop code with type 0, btn2 as telephone order id with type 1, and btn3
        // as enter worker with type 2. With nothing checked, the type stays null and the text is
        // not sent.
        switch (mOrderTypeRg.getCheckedRadioButtonId()) {
            case R.id.btn1: {
                orderType = "0";
                request.setDevelopCode(myunxiaoEdit.getText().toString());
                break;
            }
            case R.id.btn2: {
                orderType = "1";
                request.setTelePhoneOrderId(myunxiaoEdit.getText().toString());
                break;
            }
            case R.id.btn3: {
                orderType = "2";
                request.setEnterWorker(myunxiaoEdit.getText().toString());
                break;
            }
        }
        request.setOrderTypeResult(orderType);
        mListOrderTypeId = mOrderTypeRg.getCheckedRadioButtonId();
        String orderResult = null;
        // Open status filter: btn2 sends 0 and btn3 sends 1, while btn1 or no selection leaves it
        // null. The adapter shows rows whose order result is 0 as opened.
        switch (mOpenStatusRg.getCheckedRadioButtonId()) {
            case R.id.btn2: {
                orderResult = "0";
                break;
            }
            case R.id.btn3: {
                orderResult = "1";
                break;
            }
        }
        request.setOrderResult(orderResult);
        // Paging window: start is the current pageStart and count is the fixed page size of 10.
        request.setStart(pageStart);
        request.setCount(count);
        return request;
    }

    /**
     * The order type is the one of the search that listed the row, not the radio selection at
     * click time. It is an empty string if nothing was checked.
     */
    private void closeOrder(String orderCode, String orderId) {
        String orderType = new String();
        switch (mListOrderTypeId) {
            case R.id.btn1: {
                orderType = "0";
                break;
            }
            case R.id.btn2: {
                orderType = "1";
                break;
            }
            case R.id.btn3: {
                orderType = "2";
                break;
            }
        }
        // The row's order code is sent as the outer order id and its order id as the order id. The
        // reply message is only shown in a toast and logged.
        CF0058Request cf0058Request = new CF0058Request();
        cf0058Request.setOutOrderId(orderCode);
        cf0058Request.setOrderId(orderId);
        cf0058Request.setOrderTypeResult(orderType);
        mJsonService.requestCF0058(this, cf0058Request, true, new JsonService.CallBack<CF0058Response>() {
            @Override
            public void oncallback(CF0058Response result) {
                ToastUtil.show(XckhActivity.this, result.getRespMsg());
                LogUtil.d("关单返回信息：" + result.getRespMsg());
            }

            @Override
            public void onErro(GXCHeader header) {

            }
        });
    }

    /**
     * Each row is an ExpandableLayout. Its header shows the code, the open state and a check icon
     * along with action links, and its content lists the detail lines built by setInfo.
     */
    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOrderList.size();
        }

        @Override
        public OrderData getItem(int position) {
            return mOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; BaseAdapter does not claim stable ids by default.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExpandableLayout view = null;
            // A recycled row is reused as it is and refilled below; a new one is inflated only
            // when there is no convertView.
            if (convertView == null) {
                view = (ExpandableLayout) mInflater.inflate(R.layout.activity_xckh_order_item_expandable, parent,
                        false);
            } else {
                view = (ExpandableLayout) convertView;
            }
            final OrderData item = getItem(position);
            view.setCustomHeader(R.layout.activity_xckh_order_item_header);

            View headerView = view.findViewById(R.id.item_header);

            TextView codeView = (TextView) headerView.findViewById(R.id.order_code);
            codeView.setText(item.getOrderCode());

            TextView openCardView = (TextView) headerView.findViewById(R.id.open_card);
            TextView openStatusView = (TextView) headerView.findViewById(R.id.open_status);
            // Order result 0 shows as opened; any other value, null included, shows as not opened.
            if ("0".equals(item.getOrderResult())) {
                openStatusView.setText("已开户");
                openCardView.setVisibility(View.GONE);
            } else {
                openStatusView.setText("未开户");
                openCardView.setVisibility(View.VISIBLE);
            }
            String orderStatusCode = item.getOrderStatus();
            // This decides the final visibility of the open-card link and replaces what the open
            // state set above: only order statuses 24, 25 and 13 show it.
            if ("24".equals(orderStatusCode) || "25".equals(orderStatusCode) || "13".equals(orderStatusCode)) {
                openCardView.setVisibility(View.VISIBLE);
            } else {
                openCardView.setVisibility(View.GONE);
            }
            ImageView checkStatusView = (ImageView) headerView.findViewById(R.id.status_icon);
            if ("1".equals(item.getCheckStatus())) {
                checkStatusView.setImageResource(R.drawable.ic_check_right);
            } else {
                checkStatusView.setImageResource(R.drawable.ic_check_error);
            }
            // The tag carries the order code, so the listener reads it from the clicked view and
            // passes it as order_code to the open-card and process screens.
            openCardView.setTag(item.getOrderCode());
            openCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderCode = (String) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putString("order_code", orderCode);
                    launch(XckhOpenCardActivity.class, bundle);
                }
            });
            TextView processView = (TextView) headerView.findViewById(R.id.process);
            processView.setTag(item.getOrderCode());
            processView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderCode = (String) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putString("order_code", orderCode);
                    launch(XckhProcessActivity.class, bundle);
                }
            });
            TextView closeOrderView = (TextView) headerView.findViewById(R.id.closeOrder);
            closeOrderView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener captures this row's item, so it closes the order that was bound
                    // when the row was last filled.
                    closeOrder(item.getOrderCode(), item.getOrderId());
                }
            });

            TextView noteView = (TextView) headerView.findViewById(R.id.note);
            // The order id rides on the tag into the orderID extra, which XckhAddRemarkActivity
            // needs before it sends a remark.
            noteView.setTag(item.getOrderId());
            noteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(XckhActivity.this, XckhAddRemarkActivity.class);
                    intent.putExtra("orderID", (String) v.getTag());
                    startActivity(intent);
                }
            });
            view.setContent(R.layout.activity_xckh_order_item_list);
            CustomerListView contentView = (CustomerListView) view.getContentView();
            Context context = view.getContext();
            setInfo(context, contentView, "客户信息", item.getCustName());
            setInfo(context, contentView, "订购号码", item.getSubsSvcNumber());
            // A missing or non-numeric amount falls back to 0 before formatting, because
            // Long.parseLong throws NumberFormatException for null as well as for text such as
            // 12.5.
            long money = 0;
            try {
                money = Long.parseLong(item.getOrderAmount());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            setInfo(context, contentView, "订单金额", MoneyUtils.formatToMoney1000(money));

            String pt = item.getPayType();
            String payType = pt;
            setInfo(context, contentView, "支付方式", payType);
            String or = item.getOrderResult();
            String text = "(未开户)";
            // The status line appends the open state to the status name, using the same order
            // result 0 test as the header.
            if ("0".equals(or)) {
                text = "(已开户)";
            }
            setInfo(context, contentView, "订单状态：", item.getOrderStatuName() + text);
            setInfo(context, contentView, "下单时间：", item.getCreateTime());
            setInfo(context, contentView, "mini单号：", item.getOrderId());
            setInfo(context, contentView, "收件人联系电话：", item.getReceiveTel());
            setInfo(context, contentView, "白卡类型：", item.getDevelopAgent());
            // An empty value makes setInfo add the title alone, which serves here as a heading
            // line above the remarks.
            setInfo(context, contentView, "--备注--", "");
            // Each remark adds one line titled with its operator and a colon; a null remark list
            // adds none.
            if (item.getUniOrderRemarks() != null) {
                for (UniOrderRemark m : item.getUniOrderRemarks()) {
                    setInfo(XckhActivity.this, contentView, m.getOperater() + "：", m.getRemarkDesc());
                }
            }
            return view;
        }

        /**
         * Appends one TextView line to the content list: the title in the default color, then the
         * value in a fixed foreground color when it is non-empty. For a four-character title and a
         * six-character value, the span covers indices 4 to 10.
         */
        private void setInfo(Context context, CustomerListView contentView, String title, String value) {
            SpannableStringBuilder ss = new SpannableStringBuilder();
            ss.append(title);
            if (!TextUtils.isEmpty(value)) {
                ss.append(value);
                ss.setSpan(new ForegroundColorSpan(0xFFF96C00), title.length(), ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            TextView tv = new TextView(context);
            tv.setText(ss);
            contentView.addView(tv);
        }

    }
}
