/*
 * Builds a left sliding menu that lists folders, with a header and a footer row, and sends taps on
 * those rows to other screens. It also fetches folders and user info over the network on new
 * threads. Results return through the handler passed in: 196614 after folders arrive and 196613
 * with the avatar URL, both handled by WebViewMessageHandler. Static timestamps and the request
 * flags on WebViewActivity and MainActivity are shared, and they limit repeat queries.
 * initSlideMenu must run first, because notifyDataSetChanged and updateLeftMenuColor use the
 * adapter and the text view that it creates.
 */
package cn.evledex.maillauncher.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import cn.evledex.framework.http.request.RequestDispatcher;
import cn.evledex.maillauncher.activity.FoldersManageActivity;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.activity.WebShareActivity;
import cn.evledex.maillauncher.appupdate.FoldersRequest;
import cn.evledex.maillauncher.appupdate.UserInfoRequest;
import cn.evledex.maillauncher.data.FolderManager;
import cn.evledex.maillauncher.leftmenu.LeftMenuAdapter;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.NetManager;
import cn.evledex.mygreendao.Folders;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.CanvasTransformer;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.richapm.agent.android.instrumentation.EventTrace;
import com.evledex.providers.downloads.ui.DownloadListActivity;

import mail139.launcher.R;

public class SlideMenuHelper implements View.OnClickListener{
	
	/**
	 * Times are milliseconds from System.currentTimeMillis. The starting value 0 makes the first
	 * throttle check in queryUserInfo pass, because the elapsed time is far above 90000.
	 */
	public static long queryUserInfoTime = 0; //上次查询用户信息时间
	public static long queryFolderTime = 0; //上次查询文件夹时间
	
	WebViewActivity mWebViewActivity;
    private SlidingMenu mSlidingMenu;
    /**
     * Receives the result messages posted from the request callbacks, so the UI work runs on this
     * handler's thread.
     */
    Handler mHandler;
    
	private RelativeLayout  folders_manage,download_manage,card_manage;//箭头按钮
	private LeftMenuAdapter mAdapter;
	private ListView foldersListView;
	private TextView foldersManage;
	
	public SlideMenuHelper(WebViewActivity webViewActivity, SlidingMenu slidingMenu, Handler handler) {
		mWebViewActivity = webViewActivity;
		mSlidingMenu = slidingMenu;
		mHandler = handler;
	}

	/**
	 * 初始化滑动菜单
	 */
	public void initSlideMenu() {
        mWebViewActivity.hideTop();
		// The multiplication runs before the division so integer math keeps the fraction. For
		// example, 1080*15/100 gives 162 px, while 15/100 alone would truncate to 0.
		int offset = MainActivity.windowWidth*15/100;
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		// Swiping over the content never opens the menu, so it opens only through calls in code.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mSlidingMenu.setBehindOffset(offset);
		mSlidingMenu.setMenu(R.layout.leftmenu);
		
		// This lookup only works after setMenu, because getMenu returns the inflated leftmenu
		// layout.
		foldersListView = (ListView)mSlidingMenu.getMenu().findViewById(R.id.listview_file_folder);
		View menuHeader = LayoutInflater.from(mWebViewActivity).inflate(R.layout.view_leftmenu_header, null, false);
		View menuFoot = LayoutInflater.from(mWebViewActivity).inflate(R.layout.view_leftmenu_foot, null, false);
		foldersManage = (TextView)menuHeader.findViewById(R.id.text_manage);
		folders_manage = (RelativeLayout)menuHeader.findViewById(R.id.rlyt_manage);
		folders_manage.setOnClickListener(this);
		download_manage = (RelativeLayout)menuFoot.findViewById(R.id.rlyt_download);
		download_manage.setOnClickListener(this);
		card_manage = (RelativeLayout) menuFoot.findViewById(R.id.rlyt_card);
		card_manage.setOnClickListener(this);
		foldersListView.setVerticalScrollBarEnabled(false);
		// The header and footer are added before setAdapter, since older platform versions reject
		// addHeaderView once an adapter is set.
		foldersListView.addHeaderView(menuHeader,null,true);
		foldersListView.addFooterView(menuFoot, null, true);
		
		//添加适配器
		mAdapter = new LeftMenuAdapter(mWebViewActivity, mWebViewActivity);
		foldersListView.setAdapter(mAdapter);
		
		
		mSlidingMenu.setOnOpenListener(new OnOpenListener() {
			@Override
			public void onOpen() {
				// A refresh is skipped while a folder request is still running. queryFolderTime
				// records when this refresh started, not whether it succeeded.
				if (!WebViewActivity.isFoldersRequesting) {
					mWebViewActivity.refreshFolder();
					queryFolderTime = System.currentTimeMillis();
				}
			}
		});
		
		mSlidingMenu.setOnOpenedListener(new OnOpenedListener() {
			@Override
			public void onOpened() {
				// Once a user-info request has finished, the flag is true and later openings no
				// longer query, until the next successful login clears it.
				if(!MainActivity.userinforefresh){
					queryUserInfo();
				}
			}
		});
		
		mSlidingMenu.setBehindCanvasTransformer(new CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The menu canvas moves left in proportion to how far the menu is open. For
				// example, at 0.5 open it shifts by half of XOFFSET, and at 0 it does not move.
				canvas.translate(-Configuration.XOFFSET * percentOpen,0);
			}
		});
		
		mSlidingMenu.setOnCloseListener(new OnCloseListener() {
			@Override
			public void onClose() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Records the click in the EventTrace instrumentation before routing it by view id.
		EventTrace.onClickEvent(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rlyt_download://下载管理点击
			 intent.setClass(mWebViewActivity, DownloadListActivity.class);
			 mWebViewActivity.startActivity(intent);
			 break;
		case R.id.rlyt_card://微卡片
			 intent.setClass(mWebViewActivity, WebShareActivity.class);
			 mWebViewActivity.startActivity(intent);
			 break;
		case R.id.rlyt_manage://文件夹管理
			intent = new Intent(mWebViewActivity, FoldersManageActivity.class);
			// Request code 55555 lets the activity's result handling recognise the return from
			// folder management.
			mWebViewActivity.startActivityForResult(intent, 55555);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 查询所有文件夹
	 * @param context
	 */
	public void queryAllFolders(Context context) {
		MailLog.i("test", "queryAllFolders");
		// With no network, the method returns before setting isFoldersRequesting, so the flag
		// keeps its earlier value.
		if(!NetManager.isNetAvailable(context)) {
			return;
		}
		
		// The flag is set before the thread starts, so the menu's onOpen does not start a second
		// refresh in the meantime.
		WebViewActivity.isFoldersRequesting = true;
		FoldersRequest request = new FoldersRequest(context, new FoldersRequest.FoldersRequestCallback() {				
			@Override
			public void finish(List<Folders> folders) {
				// The handler reacts to 196614 by refreshing the list, clearing
				// isFoldersRequesting and saving the folders to the database.
				mHandler.sendEmptyMessage(196614);
				MainActivity.foldersrefresh = true;
			}
			@Override
			public void fail() {
				
			}
		});
		final RequestDispatcher dp = new RequestDispatcher(request);
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					// The blocking network call runs on this worker thread. Only a non-empty
					// parsed list replaces FolderManager's contents, so an empty or unparseable
					// reply keeps the old folders and leaves queryFolderTime unchanged.
					RequestResult requestResult = dp.execute();
					if(requestResult!=null){
						String result = requestResult.getResponseStr();
						MailLog.i("test", "folders result.."+result);
						if(result!=null && result.length()>0){
							List<Folders> lFolders = JsonUtils.getFolders(result);
							if((lFolders!=null)&&(lFolders.size()>0)){
								FolderManager.clear();
								FolderManager.setFolders(lFolders);
								queryFolderTime = System.currentTimeMillis();
							}
						}
					}									
				} catch (Exception e) {
					MailLog.i("test", e.toString());
				}
				
				// The flag is cleared on success, on failure and after any caught exception, so a
				// failed request does not block later refreshes.
				WebViewActivity.isFoldersRequesting = false;
			}
		}).start();
	}
	
	/**
	 * 查询用户信息
	 */
	public void queryUserInfo(){
		long curt = System.currentTimeMillis();
		// Any call within 5 s of the last query is skipped. Between 5 s and 90 s, a call is
		// skipped only while a request is running, and after 90 s it always proceeds. For example,
		// with the last query at 0 and no request running, a call at 30 s goes ahead.
		if(curt-queryUserInfoTime <= 90000 && (WebViewActivity.isUserInfoRequesting || curt - queryUserInfoTime <= 5000)){
			return;
		}
		queryUserInfo(mWebViewActivity);
		// The timestamp is stamped even when the overloaded call returned early for lack of
		// network.
		queryUserInfoTime = curt;
	}
	
	/**
	 * 查询用户信息
	 * @param context
	 */
	public void queryUserInfo(Context context) {
		MailLog.i("test", "queryUserInfo");
		if(!NetManager.isNetAvailable(context)) {
			return;
		}
		WebViewActivity.isUserInfoRequesting = true;
		UserInfoRequest request = new UserInfoRequest(context, new UserInfoRequest.UserInfoRequestCallback() {				
			@Override
			public void finish() {
				// Setting userinforefresh stops later menu openings from querying again. The
				// avatar URL then goes to the handler for display.
				MainActivity.userinforefresh = true;
				showUserIcon(GlobalVariables.user.getHeaderURL());
			}
			@Override
			public void fail() {
				
			}
		});
		final RequestDispatcher dp = new RequestDispatcher(request);
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					RequestResult requestResult = dp.execute();
					if(requestResult!=null){
						String result = requestResult.getResponseStr();
						MailLog.i("test", "user result.."+result);

					}									
				} catch (Exception e) {
					MailLog.i("test", e.toString());
				}
				
				// Cleared on every path, so the 5–90 s window in queryUserInfo() is not blocked
				// after a failure.
				WebViewActivity.isUserInfoRequesting = false;
			}
		}).start();
	}
	
	/**
	 * 显示用户头像
	 * @param imgUrl
	 */
	public void showUserIcon(String imgUrl) {
		MailLog.i("test", "showUserIcon imgUrl: " + imgUrl);
		// 196613 is handled by WebViewMessageHandler, which loads msg.obj as an image URL into the
		// activity's userIcon.
		Message msg = Message.obtain();
		msg.what = 196613;
		msg.obj = imgUrl;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 刷新文件夹列表
	 */
	public void notifyDataSetChanged() {
		// Folder state is recomputed before the adapter redraws, so the list shows the updated
		// visible set.
		FolderManager.refreshVisibleFolders();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 更新侧边栏颜色
	 */
	public void updateLeftMenuColor() {
		// Depends on initSlideMenu having run, because foldersManage and mAdapter are null until
		// then.
		foldersManage.setTextColor(MailWebViewClient.skinTextColor);
		foldersManage.setText(mWebViewActivity.getString(R.string.more));
		foldersManage.invalidate();
		mAdapter.notifyDataSetChanged();
	}
}
