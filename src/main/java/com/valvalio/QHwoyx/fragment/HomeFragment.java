/*
 * Shows the home screen as a vertical RecyclerView of sections, each a C0004Response.Model whose
 * type picks its view holder, with pull-to-refresh and a slide-in promotion banner. On first
 * creation it may log the saved user in through mJsonService, then always builds the fixed section
 * list in getData, stores it in the fragment arguments and rebinds the adapter. A re-created
 * fragment reuses the stored list instead. Bound pager holders are collected in viewPagers, and a
 * background TimeTask ticks every five seconds so the UI thread advances all of them, unless a
 * pager is being dragged, a refresh is running or the task is suspended.
 */
package com.valvalio.QHwoyx.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.WebViewActivity;
import com.valvalio.QHwoyx.fragment.viewholder.HomeViewHolder;
import com.valvalio.QHwoyx.fragment.viewholder.HomeViewPagerHolder;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.json.RequestURL;
import com.valvalio.QHwoyx.util.DesEncrypt;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.QHwoyx.util.StringUtil;
import com.valvalio.QHwoyx.util.StringUtils;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.QHwoyx.view.MaskableImageView;
import com.valvalio.QHwoyx.view.RecyclerScrollerView;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.C0003Request;
import com.valvalio.app.mapp.model.rsp.C0003Response;
import com.valvalio.app.mapp.model.rsp.C0004Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HomeViewPagerHolder.OnScrollListener {
	/**
	 * Key under which the built home data is kept in the arguments bundle, so onCreate can restore
	 * it when the fragment is re-created.
	 */
	private static final String PARAMS_RSP = "c0004Response";
	/**
	 * Cleared by the first onResume, so only later resumes trigger an immediate page advance.
	 */
	private boolean firstStart = true;
	private RecyAdapter adapter;
	private RecyclerScrollerView recyView;
	private SwipeRefreshLayout swipeLayout;
	private C0004Response homeData;
	/**
	 * Set by onScrolling from the pagers; while true, timer ticks skip advancing pages.
	 */
	private boolean isScrolling;
	/**
	 * Pager holders currently bound in the list: added in onBindViewHolder, removed in
	 * onViewRecycled, so timer advances reach only holders that are still bound.
	 */
	private Set<HomeViewPagerHolder> viewPagers;
	private Handler mHandler;
	private long indexCount;
	private TimeTask timeTask;
	private ImageView m618BannerView;
	TranslateAnimation showAnimation_618;
	TranslateAnimation hideAnimation_618;
	private MaskableImageView m618Btn;
	private View m618View;

	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		// The bundle is empty but must exist, because getData writes the built data into
		// getArguments() without a null check.
		fragment.setArguments(args);
		return fragment;
	}

	public HomeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			homeData = (C0004Response) getArguments().getSerializable(PARAMS_RSP);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initService();
		View view = inflater.inflate(R.layout.main_home_layout, container, false);
		viewPagers = new HashSet<>();
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.holo_orange_light, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		recyView = (RecyclerScrollerView) view.findViewById(R.id.home_recylerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyView.setLayoutManager(linearLayoutManager);

		// Slides the banner in from one of its own widths to the right back to its place; the
		// vertical offset stays zero.
		showAnimation_618 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, //
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

		// The reverse movement: from its place out to the right by its own width.
		hideAnimation_618 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, //
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		hideAnimation_618.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility changes only when the slide-out ends, so the banner stays VISIBLE
				// while it animates and the toggle below still sees it as shown until then.
				m618BannerView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		m618View = view.findViewById(R.id.layout_618);
		m618BannerView = (ImageView) view.findViewById(R.id.image_618);
		m618BannerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://o2o.carrier.example/zt/ad618/site/index");
				launch(WebViewActivity.class, bundle);
			}
		});
		m618Btn = (MaskableImageView) view.findViewById(R.id.btn_618);
		m618Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible banner slides out and becomes INVISIBLE at the end; otherwise it is
				// made visible first so that the slide-in can be seen.
				if (m618BannerView.getVisibility() == View.VISIBLE) {
					m618BannerView.startAnimation(hideAnimation_618);
				} else {
					m618BannerView.setVisibility(View.VISIBLE);
					m618BannerView.startAnimation(showAnimation_618);
				}
			}
		});
		// Without restored data, checkUser eventually calls getData; initData runs first so the
		// list already has an adapter and a non-null model. With restored data, initData alone
		// rebinds it.
		if (homeData == null) {
			initData();
			checkUser();
		} else {
			initData();
		}
		timeTask = new TimeTask();
		timeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // it never ends: not on the serial queue
		return view;
	}

	private void update618() {
		m618View.setVisibility(View.VISIBLE);
		// hide the promotion entry once its end date has passed
		Calendar endDay = Calendar.getInstance();
		// clear() zeroes the time fields, so the end point is the start of that day rather than
		// the current time of day on it.
		endDay.clear();
		endDay.set(2015, 6, 1);
		long endDayMills = endDay.getTimeInMillis();
		long todayMills = System.currentTimeMillis();
		if (endDayMills < todayMills) {
			m618View.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the model and the adapter only once, but re-attaches the adapter on every call so
	 * the list re-reads homeData, and stops any refresh spinner.
	 */
	public void initData() {
		if (homeData == null) {
			homeData = new C0004Response();
		}
		if (adapter == null) {
			adapter = new RecyAdapter(getActivity());
		}
		recyView.setAdapter(adapter);
		swipeLayout.setRefreshing(false);
	}

	/**
	 * Tries a login with the stored credentials before loading; every path ends in getData(true),
	 * so the home content loads whether the login is skipped, rejected or fails.
	 */
	private void checkUser() {
		String userName = PrefUtility.get("username", "");
		if (StringUtil.isNullString(userName)) {
			getData(true);
			return;
		}
		String password = PrefUtility.get("password", "");
		// The stored password is kept encrypted; an empty result after decryption is treated like
		// no saved password.
		password = DesEncrypt.decryptDES(password, "changeme");
		if (StringUtil.isNullString(password)) {
			getData(true);
			return;
		}

		final C0003Request request = new C0003Request();
		request.setUserCode(userName);
		request.setPassWd(password);
		mJsonService.requestC0003(getActivity(), request, true, new JsonService.CallBack<C0003Response>() {

			@Override
			public void oncallback(C0003Response c0003Response) {
				// A null response or one without a user code only shows a notice; loading still
				// continues.
				if (c0003Response == null || StringUtils.isBlank(c0003Response.getUserCode())) {
					ToastUtil.show(getActivity(), "您的用户信息有误，需要重新登陆!");
				}

				getData(true);
			}

			@Override
			public void onErro(GXCHeader head) {
				ToastUtil.show(getActivity(), "获取用户信息失败，您需要重新登陆!");
				getData(true);
			}
		});
	}

	/**
	 * Builds the home content locally rather than fetching it: three sections in list order, type
	 * 0 with four blank items, type 1 with six named entries (the last five pointing at the URL
	 * header), and type 4 with a section name and three blank items.
	 */
	public void getData(boolean isShowProgress) {
		List<C0004Response.Item> itemList = new ArrayList<>();
		C0004Response.Item item = new C0004Response.Item();
		String urlHeader = RequestURL.getURLHeader();
		item.setImgUrl("");
		item.setClickUrl("");
		item.setName("");
		C0004Response.Item item1 = new C0004Response.Item();
		item1.setImgUrl("");
		item1.setClickUrl("");
		item1.setName("");
		C0004Response.Item item2 = new C0004Response.Item();
		item2.setImgUrl("");
		item2.setClickUrl("");
		item2.setName("");
		C0004Response.Item item3 = new C0004Response.Item();
		item3.setImgUrl("");
		item3.setClickUrl("");
		item3.setName("");
		itemList.add(item);
		itemList.add(item1);
		itemList.add(item2);
		itemList.add(item3);
		C0004Response.Model model = new C0004Response.Model();
		model.setType(0);
		model.setItemList(itemList);

		itemList = new ArrayList<>();
		item = new C0004Response.Item();
		item.setImgUrl("");
		item.setClickUrl("");
		item.setName("实名返档");
		C0004Response.Item item1f = new C0004Response.Item();
		item1f.setImgUrl(urlHeader);
		item1f.setClickUrl(urlHeader);
		item1f.setName("缴费充值");
		C0004Response.Item item2f = new C0004Response.Item();
		item2f.setImgUrl(urlHeader);
		item2f.setClickUrl(urlHeader);
		item2f.setName("单卡开户");
		item3 = new C0004Response.Item();
		item3.setImgUrl(urlHeader);
		item3.setClickUrl(urlHeader);
		item3.setName("存费送费");
		C0004Response.Item item4f = new C0004Response.Item();
		item4f.setImgUrl(urlHeader);
		item4f.setClickUrl(urlHeader);
		item4f.setName("终端开户");
		C0004Response.Item item5f = new C0004Response.Item();
		item5f.setImgUrl(urlHeader);
		item5f.setClickUrl(urlHeader);
		item5f.setName("订单查询");
		itemList.add(item);
		itemList.add(item1f);
		itemList.add(item2f);
		itemList.add(item3);
		itemList.add(item4f);
		itemList.add(item5f);
		C0004Response.Model model1 = new C0004Response.Model();
		model1.setType(1);
		model1.setItemList(itemList);

		itemList = new ArrayList<>();
		item = new C0004Response.Item();
		item.setImgUrl("");
		item.setClickUrl("");
		item.setName("");
		item1 = new C0004Response.Item();
		item1.setImgUrl("");
		item1.setClickUrl("");
		item1.setName("");
		item2 = new C0004Response.Item();
		item2.setImgUrl("");
		item2.setClickUrl("");
		item2.setName("");
		itemList.add(item);
		itemList.add(item1);
		itemList.add(item2);
		C0004Response.Model model2 = new C0004Response.Model();
		model2.setType(4);
		model2.setName("产品订购");
		model2.setItemList(itemList);

		List<C0004Response.Model> datas = new ArrayList<>();
		datas.add(model);
		datas.add(model1);
		datas.add(model2);
		C0004Response c0004Response = new C0004Response();
		c0004Response.setDatas(datas);
		// Order matters: the spinner stops, homeData is replaced, the arguments are updated for
		// re-creation, then initData re-attaches the adapter so the new list is drawn, and only
		// then is the promotion entry checked.
		swipeLayout.setRefreshing(false);
		homeData = c0004Response;
		getArguments().putSerializable(PARAMS_RSP, c0004Response);
		initData();
		update618();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh rebuilds the same local content.
		getData(false);
	}

	/**
	 * Makes this fragment the scroll listener of every registered pager; it runs after each bind,
	 * so a newly added holder gets the listener too.
	 */
	public void initViewPagerScroll() {
		if (viewPagers != null) {
			for (HomeViewPagerHolder pagerHolder : viewPagers) {
				pagerHolder.setOnScrollListener(this);
			}
		}
	}

	public void refreshData() {
		recyView.willRefresh();
	}

	private boolean isScrolling() {
		return isScrolling;
	}

	@Override
	public void onScrolling(boolean isScrolling) {
		// While a pager is dragged, swipe refresh is disabled so the pull gesture cannot start
		// during the drag, and timer ticks stop advancing pages.
		this.isScrolling = isScrolling;
		swipeLayout.setEnabled(!isScrolling);
	}

	/**
	 * Advances every bound pager by one page 300 ms later, unless a refresh spinner is showing at
	 * call time. The Handler is created on the first call, which comes from the UI thread
	 * (onResume or onProgressUpdate), so it posts to the main looper.
	 */
	private void showNextpage() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
		if (!swipeLayout.isRefreshing()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (viewPagers != null) {
						for (HomeViewPagerHolder pagerHolder : viewPagers) {
							pagerHolder.showNextPager();
						}
					}
				}
			}, 300);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The timer thread then blocks in wait until setSuspend(false) is called.
		setSuspend(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timeTask != null) {
			// Clearing taskAlive ends the loop; cancel(true) interrupts a pending sleep or wait so
			// the thread gets back to the loop check.
			taskAlive = false;
			timeTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume follows onCreateView, which has just started the timer; later resumes
		// advance pages at once.
		if (!firstStart) {
			showNextpage();
		} else {
			firstStart = false;
		}
	}

	public void setSuspend(boolean suspend) {
		if (timeTask != null) {
			timeTask.setSuspend(suspend);
		}
	}

	/**
	 * Read by the background thread in doInBackground and cleared in onDestroy.
	 */
	private boolean taskAlive = true;

	/**
	 * Background timer: every five seconds it publishes a tick, which AsyncTask delivers to
	 * onProgressUpdate on the UI thread.
	 */
	class TimeTask extends AsyncTask<Void, Void, Void> {
		private boolean suspend;
		private String control;

		TimeTask() {
			super();
			suspend = false;
			control = "";
		}

		public boolean isSuspend() {
			return suspend;
		}

		public void setSuspend(boolean suspend) {
			LogUtil.e("suspend = " + this.suspend + " --> params = " + suspend);
			// Only a real change is applied; switching from suspended to running wakes the waiting
			// thread through notifyAll on control, the same object doInBackground waits on.
			if (this.suspend != suspend) {
				this.suspend = suspend;
				if (!this.suspend) {
					synchronized (this.control) {
						this.control.notifyAll();
					}
				}
			}
		}


		@Override
		protected Void doInBackground(Void... params) {
			while (taskAlive) {
				synchronized (this.control) {
					// The test and the wait hold the same lock that setSuspend takes for
					// notifyAll, so the wake-up cannot arrive between them.
					if (this.suspend) {
						try {
							this.control.wait();
						} catch (InterruptedException e) {
							// An interrupted wait is only logged; the loop goes on to the sleep
							// and then checks taskAlive again.
							LogUtil.e(e);
						}
					}
				}
				try {
					// One tick every five seconds, counted again from the end of any suspension.
					Thread.sleep(5 * 1000);
					publishProgress();
				} catch (InterruptedException e) {
					LogUtil.e(e);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... params) {
			// Skips the tick while a pager is being dragged; showNextpage further skips it while a
			// refresh is showing.
			if (!isScrolling()) {
				showNextpage();
			}
		}
	}

	/**
	 * Serves homeData.getDatas() as the list; each model's type is its view type, and
	 * HomeViewHolder.getHolder builds the matching holder.
	 */
	private class RecyAdapter extends RecyclerView.Adapter<HomeViewHolder> {

		private LayoutInflater mInflater;

		public RecyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemCount() {
			// Zero items when either the response or its list is null.
			return homeData != null ? (homeData.getDatas() != null ? homeData.getDatas().size() : 0) : 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Called only for positions below getItemCount, so the list is non-null here.
			return homeData.getDatas().get(position).getType();
		}

		@Override
		public void onViewRecycled(HomeViewHolder holder) {
			if (holder instanceof HomeViewPagerHolder) {
				// Recycled pager holders leave the set, so timer ticks no longer advance them.
				viewPagers.remove((HomeViewPagerHolder) holder);
			}
			super.onViewRecycled(holder);
		}

		@Override
		public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return HomeViewHolder.getHolder(getActivity(), mInflater, parent, viewType);
		}

		@Override
		public void onBindViewHolder(HomeViewHolder holder, int position) {
			holder.initData(homeData.getDatas().get(position));
			if (holder instanceof HomeViewPagerHolder) {
				// The set keeps a rebound holder from being added twice.
				viewPagers.add((HomeViewPagerHolder) holder);
				initViewPagerScroll();
			}
		}
	}
}
