/*
 * Lists the evaluations of one product in a pull-to-refresh list, one page at a time. newInstance
 * stores the product id and evaluation type as arguments, and onCreate reads them back. Each
 * CF0030 request carries them with the current page and a size of 10. initDatas(boolean) resets to
 * page 1 and loads; pulling up loads the following page. Each response is appended to mList, which
 * the inner adapter reads directly, and then page advances.
 */
package com.valvalio.QHwoyx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0030Request;
import com.valvalio.app.mapp.model.rsp.CF0030Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass. create an instance of this fragment.
 */
public class ViewEvaluateFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String ARG_PRODUCTID = "PRODUCTID";
	private static final String ARG_EVALUATETYPE = "EVALUATETYPE";
	/**
	 * 1-based index of the next page to request. It is increased after every response, including
	 * empty ones.
	 */
	private int page = 1;
	/**
	 * Sent as the page count, so each request asks for up to 10 evaluations.
	 */
	private int size = 10;
	private PullToRefreshListView mListView;
	private String mProductId;
	private EvaluatAdapter mAdapter;

	private String mEvaluateType;
	private View mView;
	/**
	 * Backing list shared with EvaluatAdapter. It is created only once, so it survives view
	 * recreation.
	 */
	private List<CF0030Response.Evaluate> mList;
	private View noContent;

	public static ViewEvaluateFragment newInstance(String param1, String param2) {
		ViewEvaluateFragment fragment = new ViewEvaluateFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PRODUCTID, param1);
		args.putString(ARG_EVALUATETYPE, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public ViewEvaluateFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mProductId = getArguments().getString(ARG_PRODUCTID);
			mEvaluateType = getArguments().getString(ARG_EVALUATETYPE);
		}
		initService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps items already loaded when the view is rebuilt; only the adapter and list view are
		// new.
		if (mList == null) {
			mList = new ArrayList<CF0030Response.Evaluate>();
		}
		// Inflate the layout for this fragment

		mView = inflater.inflate(R.layout.goods_pull_refresh_list, container,
				false);
		noContent = mView.findViewById(R.id.nocontent);
		mListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		mAdapter = new EvaluatAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		return mView;

	}

	public void initDatas(boolean mustRefresh) {

		// && binds tighter than ||, so this reloads when a refresh is forced, or when the adapter
		// exists and holds no rows.
		if (mustRefresh || mAdapter != null && mAdapter.getCount() == 0) {
			mList.clear();
			// Reset before getDatas so that createRequest0030 asks for page 1.
			page = 1;
			mAdapter.notifyDataSetChanged();
			getDatas(true);
		}
	}

	private void initDatas(CF0030Response cf0030Response) {
		if (cf0030Response != null && cf0030Response.getEvaluates() != null
				&& cf0030Response.getEvaluates().size() > 0) {
			mList.addAll(cf0030Response.getEvaluates());
		} else {
			// A null or empty response only shows a toast, but page still advances below. For
			// example, if page 3 comes back empty, the next pull asks for page 4.
			ToastUtil.show(getActivity(), "没有更多数据");
		}
		page++;
		mAdapter.notifyDataSetChanged();
		// Stops the pull-up spinner started by onPullUpToRefresh.
		mListView.onRefreshComplete();
		// The "no content" view is visible only while the adapter has no rows.
		showNoContent(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
	}

	private void getDatas(boolean isShowProgress) {
		mJsonService.requestCF0030(getActivity(), createRequest0030(),
				isShowProgress, new JsonService.CallBack<CF0030Response>() {
					@Override
					public void oncallback(CF0030Response cf0030Response) {
						ViewEvaluateFragment.this.initDatas(cf0030Response);
					}

					@Override
					public void onErro(GXCHeader header) {
						// On error the list and page are left unchanged, so the next pull asks for
						// the same page again.
						mListView.onRefreshComplete();
					}
				});
	}

	private CF0030Request createRequest0030() {
		CF0030Request request = new CF0030Request();
		// Numbers are sent as strings, e.g. page 2 and size 10 become "2" and "10".
		request.setPageIndex(page + "");
		request.setProductId(mProductId);
		request.setPageCount(size + "");
		request.setProductType(mEvaluateType);
		return request;

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Loading more by pulling up runs without the progress indicator.
		getDatas(false);
	}

	private class EvaluatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public CF0030Response.Evaluate getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.view_evaluate_item, null);
				mViewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
				mViewHolder.ratbar = (RatingBar) convertView.findViewById(R.id.ratting);
				mViewHolder.reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
				mViewHolder.reply = (TextView) convertView.findViewById(R.id.reply_content);
				mViewHolder.replay_name = (TextView) convertView.findViewById(R.id.reply_name);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			CF0030Response.Evaluate eva = getItem(position);
			// The reply block shows only when replyContent is non-null. Appending "" turns a null
			// replyName into the text "null".
			if (eva.getReplyContent() == null) {
				mViewHolder.reply_layout.setVisibility(View.GONE);
			}else {
				mViewHolder.reply_layout.setVisibility(View.VISIBLE);
				mViewHolder.reply.setText(eva.getReplyContent() + "");
				mViewHolder.replay_name.setText(eva.getReplyName() + "");
			}
			mViewHolder.content.setText(eva.getEvaluateContent() + "");
			// The star value must be a numeric string, or Integer.parseInt throws; it is used as
			// the bar's progress value.
			mViewHolder.ratbar.setProgress(Integer.parseInt(eva
					.getEvaluatesStar()));
			// Disabled so the rating bar only displays the value and cannot be changed by touch.
			mViewHolder.ratbar.setEnabled(false);
			// Shows the evaluating user and the evaluation time, separated by a space.
			mViewHolder.time.setText(eva.getEvaluateUser() + " "
					+ eva.getEvalateTime());
			return convertView;
		}

		/**
		 * Caches the row's child views in the row tag, so a reused row skips findViewById.
		 */
		private class ViewHolder {
			TextView content;
			TextView time;
			RatingBar ratbar;
			LinearLayout reply_layout;
			TextView reply;
			TextView replay_name;
		}
	}
	private void showNoContent(int visivale){
		noContent.setVisibility(visivale);
	}

}
