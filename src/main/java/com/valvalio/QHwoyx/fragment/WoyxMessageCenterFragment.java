/*
 * Shows the operator's messages in a paged list that can be filtered by order code and express
 * code. onCreateView builds its own JsonService and wires the list, the adapter and a scroll
 * listener. initData loads page 1 only while the list is empty, and doFilt clears the list and
 * reloads from page 1 with new filters. Stopping the scroll on the last row requests the next
 * page. Each non-empty YX002 response is appended to mMessages, which ItemAdapter reads, and
 * advances page. Tapping a row opens its click URL in WebViewActivity when one is set.
 */
package com.valvalio.QHwoyx.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.WebViewActivity;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.YX002Request;
import com.valvalio.app.mapp.model.rsp.Msgs;
import com.valvalio.app.mapp.model.rsp.YX002Response;
import com.androidquery.AQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class WoyxMessageCenterFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private AQuery mListAq;
	/**
	 * Built in onCreateView, so requests can only be made once the view exists.
	 */
	private JsonService mJsonService;
	/**
	 * 1-based page for the next request. It grows only after a response that has messages, so an
	 * empty or failed page is asked for again.
	 */
	private int page = 1;
	private int size = 10;
	private List<Msgs> mMessages;
	private ItemAdapter mAdapter;
	private ListView mListView;
	private View imgView;
	/**
	 * Filter values sent with every request; they stay null until doFilt sets them.
	 */
	private String order_code;
	private String express_code;
	String msgType;
	/**
	 * format1 parses begin_time; format2 renders the date with a two-digit year and format3
	 * renders the HH:mm time.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat format2 = new SimpleDateFormat("yy年MM月dd日");
	private SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");

	public static WoyxMessageCenterFragment newInstance() {
		WoyxMessageCenterFragment fragment = new WoyxMessageCenterFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mJsonService = new JsonService(getActivity());
		// Inflated with no parent, so layout_* attributes on the layout root are not resolved
		// against a container.
		View view = inflater.inflate(R.layout.woyx_messagecenter, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// One activity-level AQuery, rebound to each row in getView through recycle.
		mListAq = new AQuery(getActivity());
		imgView = view.findViewById(R.id.nocontent);
		mListView = (ListView) view.findViewById(R.id.messageinfo);
		mMessages = new ArrayList<Msgs>();
		mAdapter = new ItemAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// the next page once the list is scrolled to its end
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling comes to rest with the adapter's last row visible. Every
				// such stop sends another request without the progress indicator, even after an
				// empty page.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == mAdapter.getCount() - 1) {
					request(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			String url = mAdapter.getItem(position).getclickUrl();
			// A row with no usable URL does nothing when tapped.
			if (!isURLNull(url)) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
	}

	private boolean isURLNull(String url) {
		// Treats null, blank and the literal text "null" all as "no URL".
		return url == null || url.trim().length() == 0 || "null".equals(url);
	}

	private void fillData(YX002Response response) {

		// An empty or null response shows a toast and updates the placeholder, but leaves page and
		// the list unchanged.
		if (response == null || response.getMsgs() == null
				|| response.getMsgs().size() == 0) {

			ToastUtil.show(getActivity(), "没有更多数据");
			if (mAdapter.getCount() > 0) {
				showNoContent(View.GONE);
			} else {
				showNoContent(View.VISIBLE);
			}
			return;
		}
		page++;
		mMessages.addAll(response.getMsgs());
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() > 0) {
			showNoContent(View.GONE);
		} else {
			showNoContent(View.VISIBLE);
		}
	}

	private void showNoContent(int vis) {
		imgView.setVisibility(vis);
	}

	/**
	 * The request carries the user code, as operatorId, the page and the filter.
	 */
	private YX002Request createRequesYX002() {
		YX002Request request = new YX002Request();
		request.setoperatorId(AppUtility.getInstance().getUserCode());
		request.setPage(page);
		request.setSize(size);
		request.setOrder_code(order_code);
		// The filter fields may be null, which is how an unfiltered request is sent.
		request.setExpress_code(express_code);
		return request;
	}

	private void request(boolean isShowProgress) {
		mJsonService.requestYX002(getActivity(), createRequesYX002(),
				isShowProgress, new JsonService.CallBack<YX002Response>() {

					@Override
					public void oncallback(YX002Response response) {
						fillData(response);
					}

					@Override
					public void onErro(GXCHeader header) {
						// On error the placeholder is shown only if no rows were loaded earlier.
						if (mAdapter.getCount() > 0) {
							showNoContent(View.GONE);
						} else {
							showNoContent(View.VISIBLE);
						}
					}
				});
	}

	public void initData() {
		// The guard keeps repeated calls from appending page 1 a second time.
		if (mAdapter.getCount() == 0) {
			request(true);
		}
	}

	public void doFilt(String order_code, String express_code) {
		this.order_code = order_code;
		this.express_code = express_code;
		// Clearing the list and resetting page before the request makes the filtered results
		// replace the old rows, starting from page 1.
		mMessages.clear();
		mAdapter.notifyDataSetChanged();
		page = 1;
		request(true);
	}

	class ViewHolder {
		ImageView img;
		TextView date_header;
		TextView date_con;
		TextView content;
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Msgs getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AQuery mQuery;
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.msg_item_layout2, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.date_header = (TextView) convertView
						.findViewById(R.id.date_top);
				holder.date_con = (TextView) convertView
						.findViewById(R.id.date_con);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Msgs msg = getItem(position);
			mQuery = mListAq.recycle(convertView);
			String text = msg.getmsg_title();
			// Type "10" messages show the description plus an orange "点击查看>>" hint; other types
			// show the content under the title.
			if (msg.getmsg_type().equals("10")) {
				text = text + "\n" + msg.getmsg_desc();
					String to_detail = "点击查看>>";
					text = text + "\n";
					// start falls right after the newline, so the span covers only the hint. For
					// example, title "A" and description "B" give "A\nB\n", so start is 4; the six
					// hint characters make end 10.
					int start =text.length();
					text = text + to_detail;
					int end = text.length();
					SpannableStringBuilder style=new SpannableStringBuilder(text);      
					// EXCLUSIVE_INCLUSIVE makes text inserted right at end also take the orange
					// colour.
					style.setSpan(new ForegroundColorSpan(Color.rgb(255, 121, 0)),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.content.setText(style);
			} else {
				text = text + "\n" + msg.getmsg_content();
				holder.content.setText(text);
			}
			String dateStr = msg.getbegin_time();
			// A null or unparsable time leaves both date views unset for this row, and a
			// ParseException is logged.
			if (dateStr != null) {
				try {
					Date date = format1.parse(dateStr);
					holder.date_header.setText(format2.format(date));
					holder.date_con.setText(format3.format(date));
				} catch (ParseException e) {
					LogUtil.e(e);
				}
			}
			return convertView;
		}
	}

}
