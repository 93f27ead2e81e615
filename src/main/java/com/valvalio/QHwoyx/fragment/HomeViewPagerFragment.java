/*
 * Hosts the four main tabs in a ZoomViewPager with a HomeTabPageIndicator and keeps MainActivity's
 * toolbar in step with the selected tab. TabPagerAdapter holds one cached fragment per tab, and
 * onPageSelected resets the toolbar items, sets the title, pauses or resumes the home tab's timer
 * and calls the tab's init hook. back2Recom links gotoLogin and setFragment: a jump to the login
 * tab made from tab 1 returns to tab 1 once main info exists. Back presses, activity results and
 * pushed child fragments are forwarded to the current tab's fragment.
 */
package com.valvalio.QHwoyx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ai.yunxiao.ui.fragment.YxWebViewFragment;
import com.valvalio.QHwoyx.MainActivity;
import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.view.HomeTabPageIndicator;
import com.valvalio.QHwoyx.view.ZoomViewPager;
import com.viewpagerindicator.IconPagerAdapter;

public class HomeViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {


    /**
     * Index of the selected tab; onPageSelected reads it before overwriting it, so there it still
     * holds the tab being left.
     */
    private int mPrePosition;
    private ZoomViewPager pager;
    /**
     * Icons by tab position; there are four, so the main_tab_titles array, which sets the tab
     * count, must have no more than four entries.
     */
    private final int[] ICONS = new int[]{
            R.drawable.tab_icon_home_selector,
            R.drawable.tab_icon_recomm_selector,
            R.drawable.tab_icon_tool_selector,
            R.drawable.tab_icon_account_selector
    };
    private final CharSequence[] TITLE = {
            "A", "B", "C", "D"
    };
    /**
     * Tab titles loaded in initView; its length is the adapter's page count.
     */
    private String[] CONTENT = null;
    private TabPagerAdapter adapter;
    /**
     * Stored by setFragment and passed to the info tab in initMyHome.
     */
    private String menuId;
    private Handler mHandler;

    public HomeViewPagerFragment() {
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HomeViewPagerFragment.
     */
    public static HomeViewPagerFragment newInstance() {
        HomeViewPagerFragment fragment = new HomeViewPagerFragment();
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
        // Main-thread handler for setFragment's delayed runnable, so setFragment requires
        // onCreateView to have run.
        mHandler = new Handler();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_view_pager, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Pops one entry from the current tab's child back stack; returns true only when that fragment
     * is visible and had an entry, otherwise false so the caller handles back itself.
     */
    public boolean popStack() {
        Fragment frag = adapter.getItem(mPrePosition);
        if (frag.isVisible()) {
            FragmentManager childFm = frag.getChildFragmentManager();
            if (childFm.getBackStackEntryCount() > 0) {
                childFm.popBackStack();
                return true;
            }

        }
        return false;
    }

    /**
     * 初始化指示器和分页器
     *
     * @param view rootview
     */
    private void initView(View view) {

        CONTENT = getResources().getStringArray(R.array.main_tab_titles);
        adapter = new TabPagerAdapter(getChildFragmentManager());

        pager = (ZoomViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setDisabled(true);
        // A limit of four keeps every tab fragment attached whichever tab is shown, so switching
        // tabs does not recreate their views.
        pager.setOffscreenPageLimit(4);
        pager.setFadeEnabled(false);
        pager.setFadingEdgeLength(0);
        HomeTabPageIndicator indicator = (HomeTabPageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The return request survives only when leaving tab 1; for example, gotoLogin called from
        // tab 0 clears it here, so setFragment stays on the login tab.
        if (mPrePosition != 1) {
            back2Recom = false;
        }
        ((MainActivity) getActivity()).setSearchInvisiable(View.GONE);
        ((MainActivity) getActivity()).setLogoutVisible(View.GONE);
        ((MainActivity) getActivity()).setSettingVisible(View.GONE);
        ((MainActivity) getActivity()).setShareInvisiable(View.GONE);
        if (position == 0) {
            ((MainActivity) getActivity()).setTitle("首页");
            // The home tab's timer runs only while that tab is shown; any other tab pauses it.
            adapter.setSuspend(false);
            adapter.refreshData();

        } else {
            adapter.setSuspend(true);
        }
        if (position == 1) {
            ((MainActivity) getActivity()).setTitle("商城");
            adapter.initRecommendation();
        }
        if (position == 2) {
            ((MainActivity) getActivity()).setTitle("服务");
            adapter.initTool();
        }
        if (position == 3) {
            ((MainActivity) getActivity()).setTitle("用户登录");
            adapter.initMyHome();
        }
        mPrePosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setCurrentPosition(int position) {
        // Ignored before initView creates the adapter and for positions past the last tab.
        if (adapter != null && position < adapter.getCount()) {
            pager.setCurrentItem(position);
        }
    }

    public void setFragment(String menuId) {
        this.menuId = menuId;
        // After 500 ms the runnable sets the title and settings button by main-info state, then,
        // if gotoLogin set back2Recom and main info now exists, returns to tab 1 and clears the
        // flag.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.initMyHome();
                if (back2Recom && AppUtility.getInstance().getMainInfo() != null) {
                    setCurrentPosition(1);
                    back2Recom = false;
                }
            }
        }, 500);

    }

    /**
     * Nested fragment
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        /**
         * The home fragment is created lazily in getItem, the other three at construction; each is
         * kept, so getItem returns the same instance per position, which popStack,
         * onActivityResult and addStack rely on.
         */
        private HomeContainerFragment homeFragment = null;
        private SuperInfoFragment infoFragment = SuperInfoFragment.newInstance();
        private ToolsFragment toolsFragment = ToolsFragment.newInstance();
        private YxWebViewFragment recommendationFragment = YxWebViewFragment.newInstance(false);

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = HomeContainerFragment.newInstance();
                    }
                    fragment = homeFragment;
                    break;
                case 1:
                    if (recommendationFragment == null) {
                        recommendationFragment = YxWebViewFragment.newInstance(false);
                    }
                    fragment = recommendationFragment;
                    break;
                case 2:
                    if (toolsFragment == null) {
                        toolsFragment = ToolsFragment.newInstance();
                    }
                    fragment = toolsFragment;
                    break;
                case 3:
                    if (infoFragment == null) {
                        infoFragment = SuperInfoFragment.newInstance();
                    }
                    fragment = infoFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position];
        }

        @Override
        public int getIconResId(int index) {
            return ICONS[index];
        }

        @Override
        public int getTextColorId(int index) {
            return R.color.black_646464;
        }

        @Override
        public int getTextColorSelectId(int index) {
            return R.color.orange_ff7700;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager re-query every page after notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        public void setSuspend(boolean isSuspend) {
            // Forwards only once getItem has created the home fragment.
            if (homeFragment != null)
                homeFragment.setSuspend(isSuspend);
        }

        public void refreshData() {
            if (homeFragment != null)
                homeFragment.refreshData();
        }

        public void initSearchView() {

        }

        public void initMyHome() {
            // Title and settings button follow whether AppUtility holds main info; the last menuId
            // from setFragment is then handed to the info tab.
            if (AppUtility.getInstance().getMainInfo() != null) {
                ((MainActivity) getActivity()).setTitle("我的沃云销");
                ((MainActivity) getActivity()).setSettingVisible(View.VISIBLE);
            } else {
                ((MainActivity) getActivity()).setTitle("用户登录");
                ((MainActivity) getActivity()).setSettingVisible(View.GONE);
            }
            infoFragment.setMenuId(menuId);
        }

        public void initTool() {

        }

        public void initRecommendation() {
        }


    }

    /**
     * Set by gotoLogin, read and cleared by setFragment's runnable, and cleared by onPageSelected
     * when the tab being left is not tab 1.
     */
    private boolean back2Recom;

    public void gotoLogin() {
        // Set before switching, so onPageSelected(3) can decide from mPrePosition whether to keep
        // it.
        back2Recom = true;
        setCurrentPosition(3);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the timer rule from onPageSelected on every resume, so coming back to the home
        // tab restarts it.
        if (pager.getCurrentItem() == 0) {
            adapter.setSuspend(false);
        } else {
            adapter.setSuspend(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current tab's cached fragment receives the result directly; super is not called.
        Fragment fragment = adapter.getItem(pager.getCurrentItem());
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 从外部添加栈 add stack in container Fragment
     *
     * @param childFragment {@link BaseFragment}
     */
    public void addStack(Fragment childFragment) {
        // Fragments are pushed only on the home tab, whose fragment is cast to ContainerFragment;
        // on other tabs the fragment is dropped.
        if (mPrePosition == 0) {
            ContainerFragment currentFrag = (ContainerFragment) adapter.getItem(mPrePosition);
            currentFrag.addStack(childFragment);
        }
    }
}
