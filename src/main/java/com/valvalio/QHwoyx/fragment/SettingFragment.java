/*
 * Runs a settings screen whose buttons check for updates, open the about, message center and
 * join-organization screens, clear the AQuery cache and log out. One C0001 version request fills
 * the version line when the screen opens, and a second request answers the update button through
 * dialogs. An accepted update downloads an APK and opens the system installer only if its package
 * name and signatures match the installed app. Logout clears the local session first and then
 * notifies the server.
 */
package com.valvalio.QHwoyx.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valvalio.QHwoyx.JoinOrganizationActivity;
import com.valvalio.QHwoyx.MainActivity;
import com.valvalio.QHwoyx.MessageCenerActivity;
import com.valvalio.QHwoyx.MyApplication;
import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.WoyxAbout;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.DialogAnotherUtil;
import com.valvalio.QHwoyx.util.DialogUtil;
import com.valvalio.QHwoyx.util.Helper;
import com.valvalio.QHwoyx.util.LoginUtils;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.C0001Request;
import com.valvalio.app.mapp.model.rsp.C0001Response;
import com.valvalio.app.mapp.model.rsp.Q0015Response;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;

import java.io.File;
import java.util.Arrays;

public class SettingFragment extends BaseFragment implements View.OnClickListener{
	private AQuery aq;
    private C0001Request request = new C0001Request();

    
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initService runs before initView, because initView can reach getVersion, which sends its
        // request through mJsonService.
        initService();
        View view = inflater.inflate(R.layout.woyx_fragment_setting, container, false);
        aq = new AQuery(view);
        
        initView();
        return view;
    }
    private void initView(){
    	aq.id(R.id.update_version).clicked(this);
    	aq.id(R.id.submit_btn).clicked(this);
    	aq.id(R.id.woyx_about).clicked(this);
    	aq.id(R.id.message_center).clicked(this);
    	aq.id(R.id.join_organization).clicked(this);
    	aq.id(R.id.clear_cache).clicked(this);
    	// Clicks are wired before updateUI, so the buttons work even if the version request never
    	// answers.
    	updateUI();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_version://检查更新
			checkUpdate();
			break;
		case R.id.submit_btn://退出
			notifyLogout();
			break;
		case R.id.woyx_about:
			woyxAbout();
			break;
		case R.id.message_center:
			gotoMessageCenter();
			break;
		case R.id.join_organization:
			joinOrganization();
			break;
		case R.id.clear_cache:
			clearCache();
			break;
		default:
			break;
		}
	}
	/**
	 * 加入组织
	 */
	private void joinOrganization(){
		launch(JoinOrganizationActivity.class);
	}
	/**
	 * 关于我们
	 */
	private void woyxAbout() {
		launch(WoyxAbout.class);
	}
	/**
	 * 消息中心
	 */
	private void gotoMessageCenter() {
		launch(MessageCenerActivity.class);
	}

	private void getVersion(){
    	C0001Request request = new C0001Request();
    	request.setAppKey(Constants.APP_KEY);
    	request.setVersion(Helper.getVersionName(getActivity()));
    	mJsonService.requestC0001(getActivity(), request, true,new JsonService.CallBack<C0001Response>() {
			
			@Override
			public void onErro(GXCHeader head) {
				
			}
			@Override
			public void oncallback(final C0001Response t) {
				// A null response shows a "connection error" toast; onErro does nothing, so a
				// failed request leaves the version line unchanged.
				if (t == null) {
					ToastUtil.show(getActivity(), "连接服务错误");
				} else {
                    String versionTip="";
                    // A new version is reported only when the server version is above the local
                    // version name, part by part. A null server version counts as up to date.
                    if(t.getVersion()!=null&&Helper.compareVersion(Helper.getVersionName(getActivity()), t.getVersion())<0){
                        // A negative result from Helper.compareVersion counts as "server newer"
                        // and gives an upgrade prompt; any other result reports the local version
                        // as current.
                        versionTip="发现新版本："+t.getVersion()+"，需升级";
                    }else {
                        versionTip="当前"+Helper.getVersionName(getActivity())+"版，已最新";

                    }
                    aq.id(R.id.woyx_version).text(versionTip);
				}
				
			}
		});
    }
	/**
	 * Sends the same request as getVersion, but answers through dialogs instead of the version
	 * line.
	 */
	private void checkUpdate() {
		C0001Request request = new C0001Request();
    	request.setAppKey(Constants.APP_KEY);
    	request.setVersion(Helper.getVersionName(getActivity()));
    	mJsonService.requestC0001(getActivity(), request, true,new JsonService.CallBack<C0001Response>() {

			@Override
			public void onErro(GXCHeader head) {
				
			}
			@Override
			public void oncallback(final C0001Response t) {
				if (t == null) {
					ToastUtil.showCenter(getActivity(), "连接服务错误");
				} else {
					// Any open dialog from DialogAnotherUtil is dismissed before the new one is
					// shown.
					DialogAnotherUtil.dismissDialog();
					if(t.getVersion()!=null&&Helper.compareVersion(Helper.getVersionName(getActivity()), t.getVersion())<0){
						DialogAnotherUtil.showYesNoAlertDialog(getActivity(), "确定要升级到"+t.getVersion()+"版本吗?", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The download URL from the same response is used, and only after
								// the user confirms.
								update(getActivity(), t.getDownload());
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
					}else {
						DialogAnotherUtil.showOkAlertDialog(getActivity(),  "您现在的版本"+Helper.getVersionName(getActivity())+"已是最新版本",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DialogAnotherUtil.dismissDialog();
							}
						});
					}
				}
			}
		});
	}
	
	 private void clearCache() {
		DialogUtil.dismissDialog();
		Toast.makeText(getActivity(), "ok", Toast.LENGTH_SHORT);
		DialogUtil.showYesNoAlertDialog(getActivity(),
				"确定清除缓存！", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With trigger and target sizes of zero, AQuery trims its file cache down
						// to nothing, in the background.
						AQUtility.cleanCacheAsync(getActivity(), 0, 0);
						ToastUtil.show(getActivity(), "缓存已清除");
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	private void update(final Activity context,String url) {
		File sd = new File(MyApplication.getFilePath());
		// The download always overwrites temp/temp.apk under MyApplication's file path.
		final File temp = new File(sd, "temp/temp.apk");
		ProgressDialog dialog = DialogAnotherUtil .getCustomerProgressBarDialog(context ,"新版本正在升级");
		// The progress dialog is tied to the download and stays up until the callback runs.
		new AQuery(context).progress(dialog).download(url,temp, new AjaxCallback<File>() {
			public void callback(String url, File object,final AjaxStatus status) {
				// The installer opens only when a file arrived and passes the signature check;
				// otherwise nothing is shown.
				if(object!=null&&isSignedAsInstalledApp(context, object)){
					openFile(context, object);
				}
			}
		});
	}

	private boolean isSignedAsInstalledApp(Activity context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// An APK that cannot be parsed, carries no signatures or declares another package name is
		// rejected before the installed app is looked up.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number of signatures in the same order, with each one
			// equal.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	private void openFile(Activity context,File f) {
		Intent intent = new Intent();
		// NEW_TASK lets the installer start on a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(f),type);
		context.startActivity(intent);
	}

	/**
	 * Acknowledging the dialog finishes the host activity.
	 */
	public void toLowerCancle() {
		DialogAnotherUtil
				.showOkAlertDialog(getActivity(), "由于系统已经更新，您当前的版本已经无法使用，请重新登录更新后使用！",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});
	}
	public void updateUI() {
		// The version line is requested only while AppUtility holds main info, which logout sets
		// to null.
		if(AppUtility.getInstance().getMainInfo()!=null){
			getVersion();
		} 
	}
	private void notifyLogout() {

		DialogAnotherUtil.showYesNoAlertDialog(getActivity(), "确定退出登录?", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SettingFragment.this.logout();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}
	private void logout() {
		// Local session, profile and saved password are cleared before the server call, so the
		// logout does not wait on the response. The callback repeats this and then leaves a
		// settings screen of its own (in MainActivity the tab shows the login form instead).
		// On error the screen stays open.
		final Activity host = getActivity();
		AppUtility.getInstance().setSessionId(null);
		AppUtility.getInstance().setMainInfo(null);
		AppUtility.getInstance().setPhoto(null);
		PrefUtility.put("password", "");
		MyApplication.isLogin = false;
		if (host instanceof MainActivity) ((MainActivity) host).onLoginOut();
		
		LoginUtils.logout(getActivity(), null, new com.valvalio.wyx.busi.app.json.JsonService.CallBack<Q0015Response>(){

            @Override
            public void oncallback(Q0015Response q0015Response) {
                AppUtility.getInstance().setSessionId(null);
                AppUtility.getInstance().setMainInfo(null);
                AppUtility.getInstance().setPhoto(null);
                PrefUtility.put("password", "");
                // The captured host is used here because getActivity() returns null once the
                // fragment is detached, which can happen before the server replies.
                if (!(host instanceof MainActivity)) host.onBackPressed();
            }

            @Override
            public void onErro(GXCHeader head) {

            }
        });

	}
}
