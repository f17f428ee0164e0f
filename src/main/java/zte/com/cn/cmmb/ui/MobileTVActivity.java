/*
 * Provides the shared base screen for the app. Its handler runs the common exception logic for
 * APP_EXCEPTION and then passes every message to myHandleMessage, which subclasses override. The
 * lifecycle methods keep shared state current: onCreate registers this activity and handler with
 * MobileTVLogic, and onDestroy removes them. onResume and onRestart store this activity as
 * FusionField.currentActivity and refresh the notification intent. onRestart also sets this
 * handler as the UI notify callback target.
 */
package zte.com.cn.cmmb.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.util.SignalUtil;

/**
 * 所有Activity的基类
 * All the Activity of the base class
 */
public class MobileTVActivity extends Activity {
	
	public Handler mHandler = new Handler() {
		// APP_EXCEPTION is handled here first, and then it still goes on to myHandleMessage like
		// every other message, so subclasses also see it.
		public void handleMessage(Message msg) {
			
			// 25: exception prompt message
			if (msg.what == FusionMessageCode.APP_EXCEPTION){
				MobileTVLogic.exceptionLogic(MobileTVActivity.this);
			}
			
			myHandleMessage(msg);
		};
	};
	
	/**
	 * Does nothing here. Subclasses override it to handle their own message codes, and they are
	 * called after the shared exception check.
	 */
	protected void myHandleMessage(Message msg){
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity and its handler with MobileTVLogic. The registration is undone
		// in onDestroy.
		MobileTVLogic.setActivityData(this, this.mHandler);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Other classes use FusionField.currentActivity as a fallback context, for example the
		// adapters and the schedule click listener. This keeps it pointing at the screen being
		// shown.
		FusionField.currentActivity = this;
		SignalUtil.updateNotifyIntent(this);

		// Only the restart path sets the notify callback here, so a restarted screen takes
		// callbacks back from whichever screen held them before.
		FirstUINotifyCallBack.setIUINotifyCallBack(mHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();

		FusionField.currentActivity = this;
		SignalUtil.updateNotifyIntent(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MobileTVLogic.clearActivityData(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A short press returns false without calling super, so the base class does not handle the
		// MENU key here.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 当长按MENU键是关闭该menu菜单
			return event.isLongPress();
		}
		return super.onKeyDown(keyCode, event);
	}

 
	protected void setViewMargin(View view, int left, int top, int right,
			int bottom) {
		// The cast throws if the view's params are not MarginLayoutParams. When the params are
		// null, the margins are left unchanged.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view
				.getLayoutParams();
		if (null != mlp) {
			mlp.leftMargin = left;
			mlp.topMargin = top;
			mlp.rightMargin = right;
			mlp.bottomMargin = bottom;

			// The params are set again so the view requests a new layout with the new margins.
			view.setLayoutParams(mlp);
		}
	}

	protected void setViewSize(View view, int width, int height) {
		// When the view has no layout params yet, its size is left unchanged.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (null != lp) {
			lp.width = width;
			lp.height = height;

			view.setLayoutParams(lp);
		}
	}
}
