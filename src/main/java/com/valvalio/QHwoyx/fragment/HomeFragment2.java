/*
 * Shows the home feed in a ListView with pull-to-refresh and advances every carousel row on a
 * five-second timer. onCreateView either reuses a C0004Response cached in the fragment arguments
 * or requests one through mJsonService. Each response is stored back in the arguments and handed
 * to initData, which rebuilds the adapter chain AlphaInAnimationAdapter, MyAdapter, RecyAdapter.
 * RecyAdapter reads the shared homeData field on every call, so replacing that field and resetting
 * the adapter is what refreshes the list. Carousel holders register in viewPagers when bound;
 * TimeTask ticks on a background thread, and showNextpage advances the registered holders on the
 * main thread unless a swipe or refresh is under way.
 */
package com.valvalio.QHwoyx.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.fragment.viewholder.HomeViewHolder;
import com.valvalio.QHwoyx.fragment.viewholder.HomeViewPagerHolder;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.DesEncrypt;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.QHwoyx.util.StringUtil;
import com.valvalio.QHwoyx.util.StringUtils;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.C0003Request;
import com.valvalio.app.mapp.model.rsp.C0003Response;
import com.valvalio.app.mapp.model.rsp.C0004Response;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Homepager
 */
public class HomeFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        HomeViewPagerHolder.OnScrollListener {
    /**
     * Arguments key under which the last response is cached, so a recreated view can show it
     * without a new request.
     */
    private static final String PARAMS_RSP = "c0004Response";
    private SwipeRefreshLayout swipeLayout;
    private ListView recyView;
    private RecyAdapter adapter;
    private C0004Response homeData;
    /**
     * Carousel holders currently bound to a row; filled by onBindViewHolder, emptied when row 0
     * scrolls away, and iterated by showNextpage.
     */
    private Set<HomeViewPagerHolder> viewPagers;
    /**
     * Lets onResume skip the first resume, which follows onCreateView directly.
     */
    private boolean firstStart = true;
    /**
     * Set through the carousel holders' scroll callback; while true, timer ticks skip
     * auto-advancing.
     */
    private boolean isScrolling;
    private Handler mHandler;
    private long indexCount;
    private TimeTask timeTask;
    /**
     * Loop condition of TimeTask.doInBackground; cleared only in onDestroy.
     */
    private boolean taskAlive = true;

    public HomeFragment2() {

    }

    /**
     * create fragment if have params, add bundle param
     */
    public static HomeFragment2 newInstance() {
        HomeFragment2 fragment = new HomeFragment2();
        Bundle args = new Bundle();
        // The bundle is attached even though it is empty because getData's callback writes the
        // response into getArguments().
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Restores the response cached by an earlier getData, so a fragment whose view is
            // recreated does not request again.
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
        swipeLayout.setColorSchemeResources(R.color.holo_orange_light, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);


        // With no cached data the list is first shown empty, since initData supplies an empty
        // C0004Response, and it is filled when the request returns.
        if (homeData == null) {
            initData();
            getData(true);
        } else {
            initData();
        }

        recyView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once row 1 is the topmost visible row, the carousel at row 0 is off screen, so
                // the set is emptied and timer ticks advance nothing until getView binds a
                // carousel row again.
                if (firstVisibleItem == 1) {
                    viewPagers.clear();
                }

                boolean enable = false;
                // Pull-to-refresh is allowed only at the very top: with row 0 visible but scrolled
                // up 10 px, getTop() is -10, so refreshing stays disabled and the drag scrolls the
                // list instead.
                if (view != null && view.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeLayout.setEnabled(enable);
            }
        });


        timeTask = new TimeTask();
        timeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // it never ends: not on the serial queue
        return view;
    }

    /**
     * Rebuilds the whole adapter chain on every call instead of notifying the old one, so ListView
     * re-reads the item count and view-type count from the current homeData and the rows fade in
     * again; the RecyAdapter instance is reused.
     */
    public void initData() {
        if (homeData == null) {
            homeData = new C0004Response();
        }
        if (adapter == null) {
            adapter = new RecyAdapter(getActivity());
        }

        AlphaInAnimationAdapter swingBottomInAnimationAdapter = new AlphaInAnimationAdapter(new MyAdapter(adapter));
        swingBottomInAnimationAdapter.setAbsListView(recyView);
        // The first fade-in waits 200 ms.
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(200);
        recyView.setAdapter(swingBottomInAnimationAdapter);


        swipeLayout.setRefreshing(false);
    }

    private void checkUser() {
        String username = PrefUtility.get("username", "");
        if (StringUtil.isNullString(username)) {
            getData(true);
        } else {
            String pass = PrefUtility.get("password", "");
            String pass2 = DesEncrypt.decryptDES(pass, "changeme");
            if (StringUtil.isNullString(pass2)) {
                getData(true);
            } else {
                C0003Request request = new C0003Request();
                request.setUserCode(username);
                request.setPassWd(pass2);
                mJsonService.requestC0003(getActivity(), request, true,
                        new JsonService.CallBack<C0003Response>() {
                            @Override
                            public void oncallback(C0003Response c0003Response) {
                                if (c0003Response == null || StringUtils.isBlank(c0003Response.getUserCode())) {
                                    ToastUtil.show(getActivity(), "您的用户信息有误，需要重新登陆!");
                                }
                                getData(true);
                            }

                            @Override
                            public void onErro(GXCHeader gxcHeader) {
                                ToastUtil.show(getActivity(), "获取用户信息失败，您需要重新登陆!");
                                getData(true);
                            }
                        });
            }
        }
    }

    /**
     * get homepage data
     *
     * @param isShowProgress is show loading progress
     */
    public void getData(boolean isShowProgress) {
        // Sends null as the request body; the progress flag is true on first load and false on
        // pull-to-refresh, where the swipe spinner already shows activity.
        mJsonService.requestC0004(getActivity(), null, isShowProgress, new JsonService.CallBack<C0004Response>() {
            @Override
            public void oncallback(C0004Response c0004Response) {
                swipeLayout.setRefreshing(false);
                // A null response is stored as is: initData then swaps homeData for an empty
                // C0004Response, so the list goes empty, while the arguments keep null and the
                // next onCreateView requests again.
                homeData = c0004Response;
                //save new data to local
                getArguments().putSerializable(PARAMS_RSP, c0004Response);
                initData();
            }

            @Override
            public void onErro(GXCHeader gxcHeader) {
                // On error the old homeData and rows stay; only the spinner stops.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Called by SwipeRefreshLayout on a pull; refetches without extra progress.
        getData(false);
    }

    /**
     * Makes this fragment the scroll listener of every registered holder; it runs after each
     * carousel bind, so newly bound holders report swipes too.
     */
    public void initViewPagerScroll() {
        if (viewPagers == null) return;
        Iterator<HomeViewPagerHolder> iterator = viewPagers.iterator();
        while (iterator.hasNext()) {
            HomeViewPagerHolder pagerHolder = iterator.next();
            pagerHolder.setOnScrollListener(this);
        }
    }


    private boolean isScrolling() {
        return isScrolling;
    }

    /**
     * is current viewpager swipping
     */
    @Override
    public void onScrolling(boolean scrolling) {
        // Called by carousel holders as a swipe starts and ends; disabling pull-to-refresh keeps a
        // sideways drag with vertical drift from starting a refresh, and the flag keeps ticks from
        // advancing mid-swipe.
        isScrolling = scrolling;
        swipeLayout.setEnabled(!scrolling);
    }

    private void showNextpage() {
        // Called from onResume and onProgressUpdate, both on the main thread, so the lazily
        // created Handler posts to the main looper.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (!swipeLayout.isRefreshing()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The set is read when the runnable fires, so holders added or removed during
                    // the 300 ms delay are included or skipped accordingly.
                    if (viewPagers == null) return;
                    Iterator<HomeViewPagerHolder> iterator = viewPagers.iterator();
                    while (iterator.hasNext()) {
                        HomeViewPagerHolder pagerHolder = iterator.next();
                        pagerHolder.showNextPager();
                    }
                }
            }, 300);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Parks the timer thread while the fragment is stopped; it stays parked until
        // setSuspend(false) is called.
        setSuspend(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeTask != null) {
            // Clearing taskAlive ends the loop, and cancel(true) interrupts a pending sleep, so
            // the loop re-checks the flag at once instead of after up to five seconds.
            taskAlive = false;
            timeTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes advance the carousels right away instead of waiting for the next tick.
        if (!firstStart) {
            showNextpage();
        } else
            firstStart = false;
    }

    public void setSuspend(boolean isSuspend) {
        if (timeTask != null)
            timeTask.setSuspend(isSuspend);
    }


    /**
     * Background ticker: every five seconds it publishes a progress event that AsyncTask delivers
     * to onProgressUpdate on the main thread. While suspend is true the loop waits on the control
     * monitor, and setSuspend(false) wakes it with notifyAll.
     */
    class TimeTask extends AsyncTask<Void, Void, Void> {
        private boolean suspend = false;
        private String control = "";

        public boolean isSuspend() {
            return suspend;
        }

        public void setSuspend(boolean suspend) {
            LogUtil.e("suspend = " + this.suspend + " --> params = " + suspend);
            // Only a change of state acts, so repeated calls with the same value do nothing; a
            // notify is sent only when resuming, because a suspend takes effect at the next loop
            // check.
            if (this.suspend != suspend) {
                this.suspend = suspend;
                if (!this.suspend) {
                    synchronized (control) {
                        control.notifyAll();
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            while (taskAlive) {
                synchronized (control) {
                    // Suspension is checked once per pass, before the sleep, so a suspend set
                    // during a sleep still lets that pass's tick fire.
                    if (suspend) {
                        try {
                            control.wait();
                        } catch (InterruptedException e1) {
                            LogUtil.e(e1);
                        }
                    }
                }
                try {
                    Thread.sleep(5 * 1000);
                    publishProgress();
                } catch (InterruptedException e) {
                    LogUtil.e(e);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Ticks that arrive during a carousel swipe are dropped, not deferred.
            if (!isScrolling())
                showNextpage();
        }

    }


    /**
     * Supplies item count, view types, holder creation and binding from the shared homeData, and
     * here drives a ListView through MyAdapter. Each item's getType() is the view type handed to
     * HomeViewHolder.getHolder.
     */
    private class RecyAdapter extends RecyclerView.Adapter<HomeViewHolder> {
        private LayoutInflater mInflater;

        public RecyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // The count is 0 when homeData or its list is null; MyAdapter then falls back to the
            // BaseAdapter default view type.
            return homeData != null && homeData.getDatas() != null ?
                    homeData.getDatas().size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return homeData.getDatas().get(position).getType();
        }

        @Override
        public void onViewRecycled(HomeViewHolder holder) {
            if (holder instanceof HomeViewPagerHolder) {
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
            // Binding a carousel item registers its holder for timer advances and scroll
            // callbacks; the set ignores repeated binds of the same holder.
            holder.initData(homeData.getDatas().get(position));
            if (holder instanceof HomeViewPagerHolder) {
                viewPagers.add((HomeViewPagerHolder) holder);
                initViewPagerScroll();
            }
        }
    }

    /**
     * Adapts RecyAdapter to ListView's BaseAdapter: each row view carries its HomeViewHolder as
     * its tag, so a recycled convertView is rebound instead of rebuilt. ListView hands back only
     * convertViews of the same view type, so the tagged holder matches the position's type.
     */
    private class MyAdapter extends BaseAdapter {

        private RecyAdapter recyAdapter;

        private MyAdapter(RecyAdapter recyAdapter) {
            this.recyAdapter = recyAdapter;
        }

        @Override
        public int getCount() {
            return recyAdapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            // The list uses neither items nor stable IDs; rows come from holders bound by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = convertView;
            HomeViewHolder viewHolder = null;
            //从convertView中取出缓存
            if (rootView == null) {
                viewHolder = recyAdapter.onCreateViewHolder(parent, recyAdapter.getItemViewType(position));
                rootView = viewHolder.itemView;
                //不要忘了为convertView设置其对应的ViewHolder
                rootView.setTag(viewHolder);
            } else {
                viewHolder = (HomeViewHolder) rootView.getTag();
            }

            recyAdapter.onBindViewHolder(viewHolder, position);
            return rootView;
        }


        @Override
        public int getItemViewType(int position) {
            int count = recyAdapter.getItemCount();
            // An empty list reports the BaseAdapter default type.
            return count == 0 ? super.getItemViewType(position) : recyAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every getItemViewType result to be below this count, so it is the
            // highest type plus one, not the number of distinct types: types {0, 3, 3} give 4, not
            // 2. ListView reads it when an adapter is set, which initData does after each
            // response.
            int viewTypeCount = 1;
            int count = recyAdapter.getItemCount();
            if (count == 0)
                viewTypeCount = super.getViewTypeCount();
            else {
                Set<Integer> typeSet = new HashSet<Integer>();
                for (int i = 0; i < count; i++) {
                    typeSet.add(recyAdapter.getItemViewType(i));
                }
                // the types are the list's indexes, so the count covers the highest one
                viewTypeCount = Collections.max(typeSet) + 1;
            }
            return viewTypeCount;
        }
    }
}
