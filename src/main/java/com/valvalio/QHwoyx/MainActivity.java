/*
 * Runs the app's home screen: it hosts a HomeViewPagerFragment that owns the page stack, and it
 * swaps a custom action-bar view between a title bar and a search bar. onCreate installs the
 * fragment, builds both title views in setTitleBar, and then asks the server whether an update is
 * due. An update is downloaded and installed only if the APK is signed like the running app.
 * Title-bar clicks open settings, share through a CF0056 request, open search, or log out. Back
 * presses first pop the fragment's stack, and only when it is empty fall through to a double-press
 * exit.
 */
package com.valvalio.QHwoyx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ai.yunxiao.ui.fragment.YxWebViewFragment;
import com.ai.yunxiao.util.CustomDialog;
import com.ai.yunxiao.util.ShareUtil;
import com.valvalio.QHwoyx.fragment.HomeViewPagerFragment;
import com.valvalio.QHwoyx.fragment.SearchFragment2;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.DesEncrypt;
import com.valvalio.QHwoyx.util.DialogAnotherUtil;
import com.valvalio.QHwoyx.util.DialogUtil;
import com.valvalio.QHwoyx.util.Helper;
import com.valvalio.QHwoyx.util.LocationUtil;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.QHwoyx.util.LoginUtils;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.QHwoyx.view.MaskableImageView;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.C0001Request;
import com.valvalio.app.mapp.model.req.C0002Request;
import com.valvalio.app.mapp.model.req.C0003Request;
import com.valvalio.app.mapp.model.req.CF0027Request;
import com.valvalio.app.mapp.model.req.CF0056Request;
import com.valvalio.app.mapp.model.rsp.C0001Response;
import com.valvalio.app.mapp.model.rsp.CF0027Response;
import com.valvalio.app.mapp.model.rsp.CF0056Response;
import com.valvalio.app.mapp.model.rsp.Q0015Response;
import com.alipay.android.app.sdk.AliPay;
import com.androidquery.AQuery;
import com.baidu.location.BDLocation;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements View.OnClickListener,YxWebViewFragment.OnFragmentInteractionListener,LocationUtil.LocationListener{
    private int LOGIN_REQUEST = 1;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always counts as more than 1500 ms ago and only shows the toast.
     */
    private long exitTime = 0;
    private HomeViewPagerFragment mMainHomeFragment;
    private MaskableImageView btn_share;
    private MaskableImageView btn_search;
    private ImageButton btn_menu;
    /*
     * 标题栏按钮
     */
    private ViewGroup homeTitleView;
    private TextView tv_title ;
    private ImageButton btn_location;
    private Spinner sp_city;
    private ImageButton btn_setting;
    private ViewGroup homeTitleSearchView;
    private TextView btn_logout;
    /**
     * File name in app-private storage that initShareIcon writes the launcher icon to.
     */
    private static String SHARE_ICON_NAME = "shareIcon.png";
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLoacation = true;

        setContentView(R.layout.content_frame);
        mMainHomeFragment = HomeViewPagerFragment.newInstance();
        // Every later call that delegates to mMainHomeFragment depends on this field being
        // assigned here.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mMainHomeFragment).commit();

        setTitleBar();
        doCheckVersion();
    }

    /**
     * Clears the toolbar's navigation icon and hides the base title view, so only the custom view
     * set in setTitleBar is visible.
     */
    @Override
	protected void setDisplayOptions() {
		super.setDisplayOptions();
		if(mActionBarToolbar!=null){
			mActionBarToolbar.setNavigationIcon(null);
		}
		TextView titleView = getTitleView();
		if(titleView!=null){
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Both title layouts are inflated here, but only homeTitleView is installed; the search layout
	 * is kept for setTitleSearch. If the action bar is null, every view field stays null, and the
	 * later setters and title switches depend on it having been non-null.
	 */
	protected void setTitleBar(){
		ActionBar actionBar = getActionBarToolbar();
		if(actionBar!=null){
			LogUtil.e("set customer view");
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDefaultDisplayHomeAsUpEnabled(false);
			
			homeTitleView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.home_title_layout, null);
			tv_title = (TextView) homeTitleView.findViewById(R.id.home_title);
			btn_location = (ImageButton) homeTitleView.findViewById(R.id.home_location);
			sp_city = (Spinner) homeTitleView.findViewById(R.id.home_city_spinner);
			btn_setting = (ImageButton) homeTitleView.findViewById(R.id.home_setting);
			btn_logout = (TextView) homeTitleView.findViewById(R.id.logout);
			btn_search = (MaskableImageView) homeTitleView.findViewById(R.id.home_search);
			btn_search.setOnClickListener(this);
			homeTitleSearchView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.home_title_search_layout, null);
			tv_title.setText("首页");
			btn_logout.setOnClickListener(this);
			btn_setting.setOnClickListener(this);
			btn_share = (MaskableImageView) homeTitleView.findViewById(R.id.home_share);
			btn_share.setOnClickListener(this);
			actionBar.setCustomView(homeTitleView);
			// This must come after setCustomView, because a view inflated with a null parent has
			// no layout params until the action bar assigns them. The integer maths gives, for a
			// 1080 px wide screen, 10800/11 = 981 px.
			homeTitleView.getLayoutParams().width = Helper.getMetrics(this).widthPixels * 10/11;
			initShareIcon();
		}
	}

    /**
     * The reference check skips re-installing and re-sizing when the title bar is already showing.
     */
    public void setTitleCustome(){
    	if(getActionBarToolbar().getCustomView()!=homeTitleView){
    		getActionBarToolbar().setCustomView(homeTitleView);
    		homeTitleView.getLayoutParams().width = Helper.getMetrics(this).widthPixels * 10/11;
    	}
    }
    
    public void setTitleSearch(){
    	if(getActionBarToolbar().getCustomView()!=homeTitleSearchView){
    		getActionBarToolbar().setCustomView(homeTitleSearchView);
    		homeTitleSearchView.getLayoutParams().width = Helper.getMetrics(this).widthPixels * 10/11;
    	}
    }
    
    public void setCurrentPosition(int position){
    	mMainHomeFragment.setCurrentPosition(position);
    }
    
    public ViewGroup getSearchView(){
    	return homeTitleSearchView;
    }
	/**
	 * tv_title lives inside homeTitleView, so the title bar is put back first, in case the search
	 * bar was showing.
	 */
	public void setTitle(String title) {
		setTitleCustome();
		tv_title.setText(title);
	}

	public void setSearchInvisiable(int visiablity) {
	}
	public void setShareInvisiable(int visiablity) {
		btn_share.setVisibility(visiablity);
	}
	public void setLogoutVisible(int visibility){
		btn_logout.setVisibility(visibility);
		
	}
	public void setSettingVisible(int visibility){
		btn_setting.setVisibility(visibility);
	}
	public void setMenuInvisiable(int visiablity) {
	}

	public void showActionbar(boolean show) {
		if (show) {
			mActionBarToolbar.setVisibility(View.VISIBLE);
		} else {
			mActionBarToolbar.setVisibility(View.GONE);

		}
	}
    
    
    /**
     * Callers pass different values: logout and onLoginOut pass an empty string, and onLogin
     * passes null.
     */
    public void setFragment(String menuId){
    	mMainHomeFragment.setFragment(menuId);
    }

    /**
     * Sends a C0001 request carrying the app key and the installed version name. A required
     * version takes precedence over an optional one. When compareVersion(installed, required) is
     * negative, an OK-only dialog forces the download. Otherwise, a negative
     * compareVersion(installed, version) offers a yes/no choice that shows the server's remark.
     */
    public void doCheckVersion() {
        new JsonService(this).requestC0001(this, createRequest01(), false,
                new com.valvalio.QHwoyx.json.JsonService.CallBack<C0001Response>() {

                    @Override
                    public void oncallback(final C0001Response response) {
                        if (response == null) {
                            ToastUtil.show(MainActivity.this, "连接服务错误");
                            return;
                        }

                        // The server may leave either field null, and then that check is skipped.
                        if (response.getRequiredVersion() != null
                                && Helper.compareVersion(Helper.getVersionName(MainActivity.this),
                                        response.getRequiredVersion()) < 0) {
                            // Any dialog still open is dismissed so that the update prompt is not
                            // stacked on it.
                            DialogAnotherUtil.dismissDialog();
                            DialogAnotherUtil
                                    .showOkAlertDialog(
                                            MainActivity.this,
                                            "您的版本过低，需要升级！",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    DialogUtil.dismissDialog();
                                                    update(MainActivity.this,
                                                            response.getDownload());
                                                }
                                            });
                        } else if (response.getVersion() != null
                                && Helper.compareVersion(Helper.getVersionName(MainActivity.this),
                                        response.getVersion()) < 0) {
                            DialogAnotherUtil.dismissDialog();
                            DialogAnotherUtil.showYesNoAlertDialog(
                                    MainActivity.this, "有新版本需要升级吗？",
                                    response.getRemark(),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            update(MainActivity.this,
                                                    response.getDownload());
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {

                                        // Declining leaves the installed version running, with no
                                        // further action.
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    });

                        }
                    }

                    @Override
                    public void onErro(GXCHeader header) {
                    	CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
            			builder.setTitle("提示");
            			builder.setMessage("版本更新检查出错！");
            			builder.setCancelable(true);
            			builder.create().show();
                    }
                });
    }

    /**
     * Downloads the APK to temp/temp.apk under the application's file path while a progress dialog
     * is shown. The installer is launched only when the file arrived and passes the signature
     * check; otherwise a "download failed" toast is shown.
     */
    private void update(Activity context, String url) {

        File ext = new File(MyApplication.getFilePath());
        final File target = new File(ext, "temp/temp.apk");
        final Activity finalContext = context;
        ProgressDialog dialog = DialogAnotherUtil
                .getCustomerProgressBarDialog(context, "新版本正在升级");
        new AQuery(context)
                .progress(dialog)
                .download(url, target, new AjaxCallback<File>() {
                    @Override
                    public void callback(String url, File file, AjaxStatus status) {
                        if (file != null && isSignedLikeThisApp(file)) {
                            openFile(finalContext, file);

                        } else {
                            ToastUtil.show(MainActivity.this,"安装包下载失败");
                        }
                    }
                });
    }

    /**
     * Rejects the archive if it cannot be parsed, carries no signatures, or declares a different
     * package name. It then compares the archive's signature array with the installed package's.
     * Arrays.equals requires the same count and order of signatures.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the file to the system's package installer through ACTION_VIEW with the APK MIME type.
     * NEW_TASK is added because the activity finishes right after starting it.
     */
    private void openFile(Activity context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(file);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(data, type);
        context.startActivity(intent);
        context.finish();
    }

    private C0001Request createRequest01() {
        C0001Request req = new C0001Request();
        req.setAppKey(Constants.APP_KEY);
        req.setVersion(Helper.getVersionName(this));
        
        return req;
    }

    /**
     * Builds a C0002 request from the query type and user code given to it.
     */
    private C0002Request createRequest02(String queryType, String usercode) {
        C0002Request req = new C0002Request();
        req.setQueryType(queryType);
        req.setUserCode(usercode);

        return req;
    }

    /**
     * Shows an OK-only dialog telling the user this version can no longer be used; pressing OK
     * closes the activity.
     */
    public void toLowerCancle() {
        DialogAnotherUtil.showOkAlertDialog(MainActivity.this,
                "由于系统已经更新，您当前的版本已经无法使用，请重新登录更新后使用！",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // popStack returning false means the fragment had nothing to pop, so the press counts
        // toward exiting. After a pop the main title is restored, since a popped page such as
        // search may have put up the search bar.
        if (!mMainHomeFragment.popStack()) {
        	exitApp();
        } else {
        	setTitleCustome();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }
    
    /**
     * A second press within 1500 ms exits. Example: a press at t=10000 shows the toast and stores
     * 10000. A press at 11200 gives 1200 ≤ 1500, so the app exits. A press at 11600 instead gives
     * 1600 > 1500, which toasts again and resets the timestamp.
     */
    private void exitApp() {
        if ((System.currentTimeMillis() - exitTime) > 1500) {
            ToastUtil.show(this, "再按一次将退出沃云销");
            exitTime = System.currentTimeMillis();
        } else {
        	// The login flag is cleared and location updates are stopped, along with finishing the
        	// activity.
        	MyApplication.isLogin = false;
            finish();
            LocationUtil.stopService();
        }
    }

    /**
     * Builds a C0003 request from the saved username and the decrypted saved password; both fall
     * back to empty strings when nothing has been saved.
     */
    private C0003Request createRequest03() {
        C0003Request req = new C0003Request();
        req.setUserCode(PrefUtility.get("username", ""));
        req.setPassWd(DesEncrypt.decryptDES(
                PrefUtility.get("password", ""), "changeme"));
        return req;
    }

	@Override
	public void onClick(View v) {
		// The click listeners are the title-bar views registered in setTitleBar, told apart by
		// view id.
		switch (v.getId()) {
		case R.id.home_setting:
			launch(WoyxSettingActivity.class);
			break;
		case R.id.home_share:
			shareByCF0056();
			break;
		case R.id.home_search:
			// the search page sits on the home tab, under the search bar that replaces the title
			setCurrentPosition(0);
			setTitleSearch();
			addStack(SearchFragment2.newInstance());
			break;
		case R.id.logout:
			logout();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Requests the share info stored under the home-share key. Only a response code of "00" is
	 * treated as success. The title, content, icon and URL are packed into a map under the keys
	 * img, shareurl, name and desc, which ShareUtil reads. An error callback does nothing.
	 */
	private void shareByCF0056(){
		CF0056Request cf0056Request = new CF0056Request();
		cf0056Request.setShareKey("APP_HOME_SHARE_INFO");
		mJsonService.requestCF0056(this, cf0056Request, true, new com.valvalio.QHwoyx.json.JsonService.CallBack<CF0056Response>() {

			@Override
			public void oncallback(CF0056Response cf0056Response) {
				if(!"00".equals(cf0056Response.getRespCode())){
					ToastUtil.show(MainActivity.this, "分享失败！");
					return;
				}
				String shareTitle = cf0056Response.getShareTitle();
				String shareContent = cf0056Response.getShareContent();
				String shareImage = cf0056Response.getShareIcon();
				String shareUrl = cf0056Response.getShareUrl();
				HashMap<String, String> shareMap = new HashMap<String,String>();
				shareMap.put("img", shareImage);
				if(AppUtility.getInstance().getMainInfo()!=null ){
				}
				shareMap.put("shareurl", shareUrl);
				shareMap.put("name", shareTitle);
				shareMap.put("desc", shareContent);
				ShareUtil.showShareByCF0056(MainActivity.this,shareMap);
				
			}
			
			@Override
			public void onErro(GXCHeader header) {
			}
		});
	}
	
	// Writes the app icon to private storage so it can be used when sharing
	private void initShareIcon(){
		// PNG is lossless, so the quality argument of 100 has no effect. MODE_PRIVATE replaces any
		// earlier file, so each setTitleBar call rewrites it.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wyx_icon);
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(SHARE_ICON_NAME, MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);  
		} catch (FileNotFoundException e) {
		}finally{
			if(fos!=null){
		        try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * On success, the session id, main info and photo are cleared along with the saved password,
	 * while the saved username is kept. The home fragment is then reset with an empty menu id. On
	 * error, nothing local is cleared.
	 */
	private void logout(){
		LoginUtils.logout(this, null, new com.valvalio.wyx.busi.app.json.JsonService.CallBack<Q0015Response>() {

			@Override
			public void oncallback(Q0015Response response) {
				AppUtility.getInstance().setSessionId(null);
				AppUtility.getInstance().setMainInfo(null);
				AppUtility.getInstance().setPhoto(null);
				
				PrefUtility.put("password", "");
				
				setFragment("");
			}

			@Override
			public void onErro(GXCHeader header) {
			}
		});
	}
	/**
	 * Called on login; resets the home fragment with a null menu id.
	 */
	public void onLogin(){
		setFragment(null);
	}
	public void onLoginOut(){
		setFragment("");
	}
	
	private void testPay(){
		CF0027Request c0027Request = new CF0027Request();
		CF0027Request.OrderInfo orderInfo = new CF0027Request.OrderInfo();
		c0027Request.setOrderInfo(orderInfo);
		orderInfo.setOrderCode("23456789345678");
		CF0027Request.PayInfomation payInfo = new CF0027Request.PayInfomation();
		orderInfo.setPayInfo(payInfo);
		payInfo.setPayType(Constants.PAY_TYPE_ONLINE);
		payInfo.setPayWay("1");
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
		mJsonService.requestCF0027(this, c0027Request, true, new com.valvalio.QHwoyx.json.JsonService.CallBack<CF0027Response>() {

			@Override
			public void oncallback(final CF0027Response cf0027Response) {
				// The pay call runs on a new thread, and its result string is posted back through
				// mHandler as a message with what set to 0.
				new Thread() {
					public void run() {
						AliPay alipay = new AliPay(MainActivity.this,mHandler);
						String result = alipay.pay(cf0027Response.getPayInfo());
						LogUtil.e("result = "+result);

						Message msg = new Message();
						msg.what = 0;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}.start();
			}
			
			@Override
			public void onErro(GXCHeader header) {
			}
		});
	}
	private Handler mHandler;

	/**
	 * Login requests coming from the embedded web view are routed to the home fragment's login
	 * page.
	 */
	@Override
	public void needLogin() {
		mMainHomeFragment.gotoLogin();
	}
	/** The city located (BaseActivity starts the location service) is shown in the title's city bar. */
	@Override
	public void getLocation(BDLocation location, boolean fromDB) {
		// sp_city is null when setTitleBar found no action bar, and a location without a city is
		// ignored. Otherwise the spinner gets a single-item adapter holding that city.
		if (sp_city != null && location.getCity() != null) {
			sp_city.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { location.getCity() }));
			sp_city.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Pushes a page onto the home fragment's stack; onBackPressed pops it again.
	 */
	public void addStack(Fragment fragment){
		mMainHomeFragment.addStack(fragment);
	}
	
	
}
