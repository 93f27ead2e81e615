/*
 * Builds a search screen with a left panel of groups and a right list of the entries in the
 * selected group. The groups come from a CF0036 server request, and a local "history" group built
 * from saved keywords is added at the end. Tapping a panel row changes mCurrentPanelIndex, which
 * both adapters read to decide what to draw. Tapping an entry either opens its click URL or runs
 * it as a keyword search. A keyword search saves the keyword to SharedPreferences and then
 * launches SearchActivity. onResume reloads the history so it is current when the user returns.
 */
package com.valvalio.QHwoyx.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.QHwoyx.MainActivity;
import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.SearchActivity;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.PromotionParseUtil;
import com.valvalio.QHwoyx.view.CustomerListView;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0036Request;
import com.valvalio.app.mapp.model.rsp.CF0036Response;
import com.valvalio.app.mapp.model.rsp.CF0036Response.SearchGroup;
import com.valvalio.app.mapp.model.rsp.CF0036Response.SearchItem;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新版搜索页
 */
public class SearchFragment2 extends BaseFragment implements View.OnClickListener {

    private static final int PANEL_MODULE=1;
    private static final int PANEL_BRAND=2;
    private static final int PANEL_HOT=3;
    private static final int PANEL_HISTORY=4;

    /**
     * History is kept as a single comma-joined string under KEY_HISTORY in this private
     * preferences file.
     */
    private static final String PREFS_NAME ="prefs_search";
    private static final String KEY_HISTORY = "search_history";

    /**
     * Group id given to the locally built history group; checkShowClearHistoryButton compares
     * against it to decide whether the clear footer is shown.
     */
    private static final String ID_SEARCH_HISTORY = "10";

    private AQuery aQuery;

    private CustomerListView mPanelListView;
    private ListView mContentListView;

    private EditText mSearchEdit;
    private View mClearBtn;
    private View mSearchBtn;

    private View mHistoryClearLayout;
    private View mHistoryClearBtn;

    private ContentAdapter mContentAdapter;
    private PanelAdapter mPanelAdapter;

    private CF0036Response mResponse;
    private CF0036Response.SearchGroup mHistoryData;
    /**
     * Holds the server groups followed by the history group; PanelAdapter reads it directly, and
     * ContentAdapter reads the items of the group at mCurrentPanelIndex.
     */
    private List<CF0036Response.SearchGroup> mLocalDataList;

    /**
     * Newest keyword first, because saveSearchRecord inserts at index 0.
     */
    private List<String> mHistoryRecords =new ArrayList<String>();

    /**
     * Starts at PANEL_MODULE (1) and is reset to 0 by updateData once the groups arrive.
     */
    private int mCurrentPanelIndex =PANEL_MODULE;


    public static SearchFragment2 newInstance() {
        SearchFragment2 fragment = new SearchFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // The request is sent before any view exists; its callback rebuilds mLocalDataList and
        // notifies both adapters.
        initService();

        requestCf0036();

        aQuery=new AQuery(getActivity());
        mLocalDataList =new ArrayList<CF0036Response.SearchGroup>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search2, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preferences are read again on each resume, so a keyword saved just before SearchActivity
        // was launched appears in the history group on return.
        readSearchHistory();

        refreshHistory();
    }

    private void initView(View parent){
        // The edit box and its buttons belong to MainActivity's search view rather than this
        // fragment's layout, so the host activity must be a MainActivity.
        mSearchEdit=(EditText)((MainActivity)getActivity()).getSearchView().findViewById(R.id.search_edit);
        mClearBtn=((MainActivity)getActivity()).getSearchView().findViewById(R.id.search_clear);
        mSearchBtn=((MainActivity)getActivity()).getSearchView().findViewById(R.id.search);

        mPanelListView=(CustomerListView)parent.findViewById(R.id.list_pannel);
        mPanelListView.setOnContentViewClickLinstener(new CustomerListView.OnContentViewClickListener() {
            @Override
            public void onClickListener(View v, int position) {
                selectPanelItem(position);
                // The index must be set before changeContentList, because the content adapter
                // finds its group through mCurrentPanelIndex.
                mCurrentPanelIndex = position;

                changeContentList();
            }
        });
        mPanelAdapter =new PanelAdapter();
        mPanelListView.setAdapter(mPanelAdapter);

        mContentListView=(ListView)parent.findViewById(R.id.list_content);
        mContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSearch(position);
            }
        });
        mContentAdapter =new ContentAdapter();
        mContentListView.setAdapter(mContentAdapter);

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag=false;
                // Both the search key and the done key start a search and consume the event; any
                // other action is passed on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                    flag = true;
                }
                return flag;
            }
        });

        mClearBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);

        // The footer is inflated once here and reused; showClearHistoryButton only attaches or
        // detaches it.
        mHistoryClearLayout=mInflater.inflate(R.layout.clear_history_button,null,false);
        mHistoryClearBtn=mHistoryClearLayout.findViewById(R.id.history_clear);
        mHistoryClearBtn.setOnClickListener(this);

        showClearHistoryButton(false);
    }

    private void onSearch(int itemPostion){
        // An entry with a click URL is handed to PromotionParseUtil. Entries without one are
        // searched by name, and this includes every history entry, since updateHistoryData gives
        // those a name only.
        SearchItem item=mPanelAdapter.getItem(mCurrentPanelIndex).getItems().get(itemPostion);
        if(item.getItemClickUrl()!=null){
            PromotionParseUtil.parsePromotionUrl(getActivity(),item.getItemClickUrl());
        }else {
            searchHistory(item.getItemName());
        }
    }

    private void showClearHistoryButton(boolean isShow){
        if(isShow){
            // Removing first keeps the footer from being added twice; removing a footer that is
            // not attached does nothing. Only its button takes a tap, not its row.
            mContentListView.removeFooterView(mHistoryClearLayout);
            mContentListView.addFooterView(mHistoryClearLayout, null, false);
        }else {
            mContentListView.removeFooterView(mHistoryClearLayout);
        }
    }

    private void searchHistory(String keyword){
        mSearchEdit.setText(keyword);
        search();
    }


    private void changeContentList() {
        // Invalidating, rather than just notifying a change, makes the list rebuild its rows from
        // the newly selected group's items.
        mContentAdapter.notifyDataSetInvalidated();
    }


    //================ 历史搜索Start ====================

    private void refreshHistory(){
        // Until the first response creates the history group, this step does nothing and the list
        // is only redrawn.
        updateHistoryData();

        mContentAdapter.notifyDataSetChanged();

        checkShowClearHistoryButton(mCurrentPanelIndex);
    }

    private void readSearchHistory() {
        // Clearing first means an empty or missing preference leaves no records. For example,
        // "hat,shoes" reads back as ["hat","shoes"], and a keyword that contained a comma comes
        // back as separate records.
        mHistoryRecords.clear();

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        String history = settings.getString(KEY_HISTORY, "");
        if(!TextUtils.isEmpty(history)){
            String[] records=history.split(",");
            if(records!=null&&records.length>0){
                // Arrays.asList is wrapped in an ArrayList because the fixed-size list it returns
                // would reject the later add(0, keyword).
                mHistoryRecords=new ArrayList<String>(Arrays.asList(records));
            }
        }
    }

    private void clearSearchHistory(){
        if(mHistoryRecords!=null){
            mHistoryRecords.clear();
        }

        // An empty string is stored, which readSearchHistory treats as having no records.
        changeHistoryPref("");

        refreshHistory();
    }

    private void saveSearchRecord(String keyword){
        if(TextUtils.isEmpty(keyword))  return;

        if(mHistoryRecords!=null){
            for(String r:mHistoryRecords){
                // The duplicate check ignores case, and an existing keyword is not moved to the
                // front. With ["shoes","bag"], saving "Bag" changes nothing, while saving "hat"
                // gives ["hat","shoes","bag"].
                if(r.equalsIgnoreCase(keyword)){
                    return;
                }
            }
        }

        if(mHistoryRecords==null){
            mHistoryRecords=new ArrayList<String>();
        }
        mHistoryRecords.add(0,keyword);

        StringBuffer buf=new StringBuffer();
        for(String r: mHistoryRecords){
            buf.append(r);
            buf.append(",");
        }
        // This drops the trailing comma: "hat,shoes,bag," becomes "hat,shoes,bag". The list holds
        // at least one entry at this point, so the buffer is never empty.
        String newHistory=buf.substring(0,buf.length()-1);

        changeHistoryPref(newHistory);
    }

    private void changeHistoryPref(String vale){
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_HISTORY, vale);
        // commit writes synchronously, so the record is stored before search launches
        // SearchActivity.
        editor.commit();
    }

    //================ 历史搜索End ====================

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.history_clear:
                clearSearchHistory();
                break;
            case R.id.search:
                search();
                break;
            case R.id.search_clear:
                clearSearch();
                break;
            default:
                break;
        }
    }


    private void clearSearch(){
        mSearchEdit.setText("");
    }

    private void search(){
        String key=mSearchEdit.getText().toString();
        if(!TextUtils.isEmpty(key)){
            // Surrounding spaces are trimmed: "  hat " searches for "hat", while input of only
            // spaces trims to "" and nothing happens.
            key=key.trim();
        }
        if(!TextUtils.isEmpty(key)){
            search(key);
        }
    }

    private void search(String keyword){
        saveSearchRecord(keyword);

        Bundle bundle=new Bundle();
        bundle.putString("search",keyword);
        // SearchActivity receives the keyword under "search" and a true "go_search" flag.
        bundle.putBoolean("go_search", true);
        launch(SearchActivity.class,bundle);
    }


    private void selectPanelItem(int selectedIndex){
        String imgUrl=null;
        int imgId=0;
        // Only the visible child rows are updated, and child i is treated as adapter position i.
        for(int i=0;i<mPanelListView.getChildCount();i++){
            SearchGroup item=mPanelAdapter.getItem(i);
            View panelView=mPanelListView.getChildAt(i);

            if(selectedIndex==i){
                panelView.setSelected(true);

                if(item!=null){
                    imgUrl=item.getGroupLogo_On();
                    imgId=item.logo_on_id;
                }
            }else {
                panelView.setSelected(false);

                if(item!=null){
                    imgUrl=item.getGroupLogo();
                    imgId=item.logo_id;
                }
            }
            // A logo URL is loaded through AQuery with imgId as its fallback; without a URL, the
            // drawable id is set directly.
            if(imgUrl!=null){
                AQuery aqTemp=aQuery.recycle(panelView);
                aqTemp.id(R.id.icon).image(imgUrl,true,true,0,imgId,null,0);
            }else {
                ImageView iconView=(ImageView)panelView.findViewById(R.id.icon);
                iconView.setImageResource(imgId);
            }
        }

        checkShowClearHistoryButton(selectedIndex);
    }

    private void checkShowClearHistoryButton(int currentIndex){
        // The footer is shown only for the history group when it holds at least one record; any
        // other group, or a null group, removes it.
        SearchGroup item=mPanelAdapter.getItem(currentIndex);
        if(item!=null&&ID_SEARCH_HISTORY.equals(item.getGroupId())){
            if(mHistoryRecords.size()>0){
                showClearHistoryButton(true);
            }else {
                showClearHistoryButton(false);
            }
        }else {
            showClearHistoryButton(false);
        }
    }

    private List<SearchItem> getContentData(){
        SearchGroup item=mPanelAdapter.getItem(mCurrentPanelIndex);
        // Returns null while no groups are loaded, which makes ContentAdapter report zero rows.
        return item!=null?item.getItems():null;
    }

    @SuppressWarnings("unused")
	private class PanelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLocalDataList.size();
        }

        @Override
        public SearchGroup getItem(int position) {
            // Returns null for any position when the list is empty, which happens before the
            // response arrives.
            return getCount()>0?mLocalDataList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is newly inflated, and the row at mCurrentPanelIndex gets the "on" logo and
            // the selected state.
            View view = mInflater.inflate(R.layout.search_panel_item, parent, false);

            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            TextView textView = (TextView) view.findViewById(R.id.text);

            SearchGroup item = getItem(position);

            String logoUrl=null;
            int logoId=0;
            AQuery aqTemp=aQuery.recycle(view);
            if(mCurrentPanelIndex==position){
                logoUrl=item.getGroupLogo_On();
                logoId=item.logo_on_id;
                view.setSelected(true);
            }else {
                logoUrl=item.getGroupLogo();
                logoId=item.logo_id;
                view.setSelected(false);
            }
            if(logoUrl!=null){
                aqTemp.id(iconView).image(logoUrl,true,true,0,0,null,0);
            }else {
                iconView.setImageResource(logoId);
            }
            textView.setText(item.getGroupName());

            return view;
        }

    }


    @SuppressWarnings("unused")
	private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            List<SearchItem> data=getContentData();
            // A missing group counts as zero entries.
            return data!=null?data.size():0;
        }

        @Override
        public SearchItem getItem(int position) {
            List<SearchItem> data=getContentData();
            SearchItem item=data.get(position);
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item = (TextView) mInflater.inflate(R.layout.list_item_textview, parent, false);

            SearchItem str=getItem(position);
            item.setText(str.getItemName());
            return item;
        }

    }


    //================ Request Start ====================

    private CF0036Request createCf0036(){
        CF0036Request request=new CF0036Request();
        return request;
    }

    private void requestCf0036(){
        CF0036Request request=createCf0036();
        // Failures are ignored, so on error the panel keeps whatever groups it already had, which
        // is none on first load.
        mJsonService.requestCF0036(getActivity(), request, false, new JsonService.CallBack<CF0036Response>() {
            @Override
            public void oncallback(CF0036Response cf0036Response) {
                mResponse=cf0036Response;
                updateData();
            }

            @Override
            public void onErro(GXCHeader head) {

            }
        });
    }

    //================ Request End ====================

    private void updateData(){
        // The first group is selected whenever new data arrives.
        mCurrentPanelIndex=0;

        updateLocalData();

        mPanelAdapter.notifyDataSetChanged();
        mContentAdapter.notifyDataSetChanged();
    }


    private void updateLocalData(){
        mLocalDataList=new ArrayList<SearchGroup>();
        mLocalDataList.addAll(mResponse.getGroups());

        // The history group always goes after the server groups.
        mLocalDataList.add(getHistoryData());
    }

    private SearchGroup getHistoryData(){
        // mHistoryData is created only once and then reused, so each reload appends the same
        // object, with its items kept current by refreshHistory.
        initHistoryData();

        return mHistoryData;
    }

    private void initHistoryData(){
        if(mHistoryData==null){
            mHistoryData=new SearchGroup();
            mHistoryData.setGroupId(ID_SEARCH_HISTORY);
            mHistoryData.setGroupName(getActivity().getString(R.string.history_search));
            // Items are filled before the logo ids are set, using the records that onResume has
            // already read.
            updateHistoryData();
            mHistoryData.logo_id= R.drawable.icon_search_history_search_n;
            mHistoryData.logo_on_id=R.drawable.icon_search_history_search_p;
        }
    }

    private void updateHistoryData(){
        if(mHistoryData!=null){
            List<SearchItem> items=new ArrayList<SearchItem>();
            SearchItem item=null;
            // Each record becomes an item with a name only, in the same newest-first order.
            for(String h:mHistoryRecords){
                item=new SearchItem();
                item.setItemName(h);

                items.add(item);
            }

            mHistoryData.setItems(items);
        }
    }

}
