/*
 * Puts a draggable floating button over the current Activity through WindowManager, with a menu
 * panel that opens from it, and shares one set of view state through a singleton. showFloatView
 * first tears down any earlier window with doDestroy, then createFloatView inflates the layout,
 * wires the touch handling, adds the window and binds the menu clicks in initBigUI. On touch, a
 * press restores the full button, a drag moves the window and then may tuck it half-hidden at the
 * left edge, and a tap toggles the menu. The isMoving, isOpenBigView, layoutParams and context
 * fields are shared by the touch listener, the delayed half-hide task and the click handler, and
 * hideFloatView removes the window and clears most of them.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xxx.sdk.activities.GiftCenterActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ApkHelper;
import com.xxx.sdk.core.utils.DimenUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;

public class FloatWindowService {
	/**
	 * Activity last passed to showFloatView, used by the click handler and showHalfView; doDestroy
	 * does not clear it, so it survives hideFloatView.
	 */
	private Activity context;
	private WindowManager wm;
	private RelativeLayout floatView;
	private RelativeLayout parentView;// float窗口
	private RelativeLayout bigView;// 展开视图
 
	private TextView menuUsercenter;//用户中心

	private TextView menuGift;//礼包
	private TextView menuSwitchAccount; //切换账号

	private WindowManager.LayoutParams layoutParams;
	private ImageButton btnFloatView;
	/**
	 * Set during ACTION_MOVE once one step passes the distance threshold, so that ACTION_UP can
	 * tell a drag from a tap.
	 */
	private boolean isMoving = false;// 是否在移动
	/**
	 * True while the menu panel is shown; it blocks dragging and is reset by doDestroy and
	 * switchSmallView.
	 */
	private boolean isOpenBigView = false;// 是否打开大界面

	/**
	 * Alpha on the 0-255 scale: 100 is the faded idle look and 255 is fully opaque while touched
	 * or while the menu is open.
	 */
	private static final int ALPHA_NORMAL = 100;// 普通状态下透明度
	private static final int ALPHA_LIGHT = 255;// 点击状态下透明度

	private static FloatWindowService instance;

	private FloatWindowService() {}

	/**
	 * Created on first call; every caller then shares the same window and view fields.
	 */
	public static FloatWindowService getInstance() {
		if (instance == null) {
			instance = new FloatWindowService();
		}
		return instance;
	}

	// 创建浮动窗口
	private void createFloatView(Activity activity) {
		Log.d("XSDK", "createFloatView called");
		this.context = activity;
		
		// The not-null checks only reuse views within one create, because showFloatView calls
		// doDestroy first and so views are inflated fresh on each show.
		if (floatView == null) {
			int layoutID = ResourceUtils.getResourceID(
					activity.getApplicationContext(), "R.layout.x_float_view");
			floatView = (RelativeLayout)View.inflate(
					activity.getApplicationContext(), layoutID, null);				
		}
		if (parentView == null) {
			parentView = (RelativeLayout) ResourceUtils.getViewByParent(floatView, "R.id.x_float_parent");
		}

		if (btnFloatView == null) {
			btnFloatView = (ImageButton)ResourceUtils.getViewByParent(floatView, "R.id.x_btn");		
			int resID = ResourceUtils.getResourceID(
					activity.getApplicationContext(),
					"R.drawable.x_contacticon");
			
			btnFloatView.setImageResource(resID);
			// Older API levels use ImageView.setAlpha(int), which takes the same 0-255 range.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ApkHelper.setImageAlpha(btnFloatView,ALPHA_NORMAL);
			} else {
				btnFloatView.setAlpha(ALPHA_NORMAL);
			}
			btnFloatView.setOnTouchListener(new View.OnTouchListener() {
				// Raw screen position of the previous event, so each move applies only the change
				// since the last event rather than since the press.
				int lastX;// 最后一次x坐标
				int lastY;// 最后一次y坐标

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isMoving = false;
						// Restores zero margins so that a half-hidden button is fully visible
						// before it is dragged or tapped.
						showWholeView();

						/**
						 * event.getRawX(); 获得相对屏幕左上角的x坐标
						 * event.getRawY(); 获得相对屏幕左上角的y坐标
						 */
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						break;

					case MotionEvent.ACTION_MOVE:
						// The button cannot be dragged while the menu is open; the event is left
						// unconsumed.
						if (isOpenBigView) {
							return false;
						}
						ApkHelper.setImageAlpha(btnFloatView,ALPHA_LIGHT);// 点击状态下透明度

						int x = (int) event.getRawX();
						int y = (int) event.getRawY();


						int offsetX = x - lastX;// 移动后xy坐标减去上次xy坐标,得出xy的偏移量
						int offsetY = y - lastY;

						// With LEFT|TOP gravity, x and y are offsets from the screen's top-left
						// corner, so adding the change moves the window with the finger: lastX 100
						// and rawX 130 give offsetX 30, and x grows by 30.
						layoutParams.x += offsetX;// 窗体在屏幕上的位置偏移量
						layoutParams.y += offsetY;
						lastX = x;
						lastY = y;
						wm.updateViewLayout(floatView, layoutParams);

						// The test uses each single step, not the total drag: a step of (3,3)
						// gives 18 and does not count, while (4,3) gives 25 and marks a drag, so
						// slow tiny steps still end as a tap.
						if (Math.abs(offsetX * offsetX) + Math.abs(offsetY * offsetY) > 20) {// 偏移量平方和大于20
							// 显示移动状态
							isMoving = true;

						}
						break;

					case MotionEvent.ACTION_UP:
						// A drag ends without toggling the menu and schedules the edge check in
						// halfFloatView.
						if (isMoving) {// 如果是移动动作,移动完直接返回
							isMoving = false;
							ApkHelper.setImageAlpha(btnFloatView,ALPHA_NORMAL);
							halfFloatView();
							return false;
						}
						if (isOpenBigView) {// 调整小视图
							switchSmallView();
						} else {// 调整大视图
							switchBigView();
						}
						break;
					}
					return true;
				}

			});
		}

		// A null layoutParams means the window has not been added yet, so addView runs once per
		// create; doDestroy nulls it so the next show adds the window again.
		if (layoutParams == null) {
			wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			layoutParams = new WindowManager.LayoutParams();// 获取布局参数对象					
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;// 依附于当前Activity窗口										
			// The attached-dialog type with the Activity's window token ties the float window to
			// that Activity; the token exists only once the decor view is attached to a window.
			layoutParams.token = activity.getWindow().getDecorView().getWindowToken();// Window获取Token										
			layoutParams.format = PixelFormat.RGBA_8888;										
			// 不影响触摸事件																				
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;																			
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;// 摆放位置坐标轴											
			layoutParams.x = 0;// x轴位置										
			layoutParams.y = 0;// y值																																							
			// 根据内容设置大小
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			
			floatView.setVisibility(View.VISIBLE);
			wm.addView(floatView, layoutParams);
		}

		initBigUI();// 初始化展开视图

	}

	// 销毁创建的窗口
	private void doDestroy() {
		// Removal errors are swallowed so that the references are cleared anyway; the menu
		// TextViews and context are left as they are.
		if (wm != null && floatView != null) {
			try {
				wm.removeViewImmediate(floatView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		floatView = null;
		parentView = null;
		btnFloatView = null;
		layoutParams = null;

		bigView = null;
		isOpenBigView = false;

	}

	private void initBigUI() {
		// The user-center and switch-account entries must exist in the layout, since they are used
		// without a null check; only the gift entry is optional.
		bigView = (RelativeLayout)ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_msg");
		
		menuUsercenter = (TextView) ResourceUtils.getViewByParent(floatView,	"R.id.x_xmt_title1");
		menuGift = (TextView) ResourceUtils.getViewByParent(floatView,	"R.id.x_xmt_title2");
		menuSwitchAccount = (TextView) ResourceUtils.getViewByParent(floatView,	"R.id.x_xmt_title3");

		menuUsercenter.setOnClickListener(mClick);
		if (menuGift != null) {// 布局中可能没有礼包入口
			menuGift.setOnClickListener(mClick);
		}
		menuSwitchAccount.setOnClickListener(mClick);
	}

	/**
	 * 延时后将靠左的按钮改为半隐藏
	 */
	private void halfFloatView() {
		// The Handler posts to the looper of the calling thread, which is the UI thread when
		// called from the touch listener.
		Handler handler = new Handler();
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// 如果当前小界面还没有展开,并且引导按钮已经在左侧,则改为半隐藏
					if (!isOpenBigView) {
						// layoutParams is checked because doDestroy may run during the 1500 ms
						// wait; an x of 20 or less counts as docked left, so x=15 snaps to 0 and
						// half-hides, while x=200 stays.
						if (layoutParams != null && layoutParams.x <= 20) {
							showHalfView();

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		handler.postDelayed(run, 1500);
	}

	public void hideFloatView() {
		Log.d("XSDK", "hide float view...");
		doDestroy();
	}

	public void showFloatView(final Activity activity) {
		try {
			doDestroy();
			createFloatView(activity);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示半隐藏视图
	 */
	private void showHalfView() {
		if (context == null) {
			return;
		}
		// Snaps the window to the left edge, then the negative 25dp left margin shifts parentView
		// partly outside the window's left side.
		layoutParams.x = 0;
		wm.updateViewLayout(floatView, layoutParams);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(
				-DimenUtils.dp2px(context.getResources(), 25), 0, 0, 0);
		parentView.setLayoutParams(params);

	}

	/**
	 * 显示完整视图
	 */
	private void showWholeView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		parentView.setLayoutParams(params);
	}

	// 切换小视图
	private void switchSmallView() {
		isOpenBigView = false;
		if (bigView != null) {
			bigView.setVisibility(View.GONE);
		}
		if (btnFloatView != null) {
			ApkHelper.setImageAlpha(btnFloatView,ALPHA_NORMAL);
		}
	}

	// 切换大视图
	private void switchBigView() {
		isOpenBigView = true;
		if (bigView != null) {
			bigView.setVisibility(View.VISIBLE);
		}
		if (btnFloatView != null) {
			ApkHelper.setImageAlpha(btnFloatView,ALPHA_LIGHT);
		}
	}

	/**
	 * Matches the clicked view by identity against the menu fields set by the latest initBigUI.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (context == null) {
				Log.e("XSDK", "context is null.");
				return;
			}
									
			if (v == menuUsercenter) {
				// User center and gift center both need a logged-in user; without one a tip is
				// shown and nothing opens.
				SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
				if (user == null) {
					ResourceUtils.showTip(context, "R.string.x_need_login");
					return ;
				}
				
				
				String url = Constants.getURL(Constants.FUNC_USER_CENTER);
				String gameID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
				String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
				String uid = user.getId();
				String token = user.getToken();
				// Values are appended as they are; fromPlatform=1 is added only for the user
				// center, not for the gift center.
				url += "?gameId=" + gameID + "&uid=" + uid + "&token=" + token + "&appKey=" + appKey + "&fromPlatform=1";
				// 只记录地址部分,不输出token和appKey
				Log.d("XSDK", "user center url:" + url.substring(0, url.indexOf('?')));
				String title = ResourceUtils.getString(context, "R.string.x_usercenter");

				Intent intent = new Intent(context, UserCenterActivity.class);
				// NEW_TASK lets the start work from any context, and CLEAR_TOP removes activities
				// above an existing instance of this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				context.startActivity(intent);
				return ;
			}
			if (v == menuGift) {
				SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
				if (user == null) {
					ResourceUtils.showTip(context, "R.string.x_need_login");
					return ;
				}
								
				String url = Constants.getURL(Constants.FUNC_GIFT_CENTER);
				String gameID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
				String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
				String uid = user.getId();
				String token = user.getToken();
				url += "?gameId=" + gameID +"&uid=" + uid +"&token=" + token + "&appKey=" + appKey ;
				// 只记录地址部分,不输出token和appKey
				Log.d("XSDK", "gift center url:" + url.substring(0, url.indexOf('?')));
				String title = ResourceUtils.getString(context, "R.string.x_giftcenter");

				Intent intent = new Intent(context, GiftCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				context.startActivity(intent);				
				return ;
			}
			if (v == menuSwitchAccount) {
				// Switching account is passed to SdkManager with no login check.
				SdkManager.getInstance().switchAccount();
				return ;
			}
				
		}
	};
}
