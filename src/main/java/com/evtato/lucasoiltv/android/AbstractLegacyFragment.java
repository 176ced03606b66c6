/*
 * Base fragment for legacy screens hosted by AbstractLegacyActivity. It forwards progress dialogs,
 * drawer state and the menu list to that host activity. When the drawer closes on a system
 * category, it moves D-pad focus into the page matching sysCategoryId. The static currSysView and
 * selectedMenuItem are shared by every instance: doDrawer sets the focused page and
 * sysOnKeyListener clears it again on LEFT. onCreate must run before onMenuItemSelected, doDrawer
 * or the key listener, because they use mTxtSizeAnimator. Subclasses must assign mRoot before
 * calling canUserLogin.
 */
package com.evtato.lucasoiltv.android;

import android.app.Fragment;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.drm.DrmService;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.evtato.lucasoiltv.android.legacy.account.FragmentAccountTV;
import com.welrino.template.ui.misc.TextSizeAnimator;
import com.welrino.template.ui.vlist.VerticalList;

public class AbstractLegacyFragment extends Fragment {
	/**
	 * Pixels scrolled per D-pad up or down press in sysOnKeyListener.
	 */
	private static final int SCROLL_BY=50;
	protected View mRoot = null;
	protected TextSizeAnimator mTxtSizeAnimator;
	protected int sysCategoryId=0;
	/**
	 * Static, so it is shared across fragment instances; doDrawer records the system page view
	 * here and a D-pad LEFT press resets it to null.
	 */
	private static View currSysView=null;	
	private boolean isSysCategory=false;
	/**
	 * Static menu item whose text focus toggle is switched off when focus moves into a system page
	 * and switched back on by LEFT or BACK.
	 */
	private static View selectedMenuItem=null;
	
	/**
	 * Returning false reports the key event as not consumed; subclasses override this to handle
	 * content keys.
	 */
	public boolean contentKeyEventHandler (KeyEvent event) {
		return false;
	}
	
	public void setIsSysCategory(boolean isSysCategory) {
		this.isSysCategory=isSysCategory;
	}	

	public void onDrawerOpened(boolean isOpened) {	}	
	
	/**
	 * Does nothing once the fragment is detached, since getActivity() is then null; otherwise the
	 * host must be an AbstractLegacyActivity for the cast.
	 */
	public void showProgress(String title, String msg) {
		if(getActivity()!=null) {
			AbstractLegacyActivity base= (AbstractLegacyActivity)getActivity();
			base.showProgress(title, msg);
		}
	}
	
	/**
	 * Reports false when detached instead of asking the activity.
	 */
	public boolean hasProgress() {
		boolean result=false;
		if(getActivity()!=null) {
			AbstractLegacyActivity base= (AbstractLegacyActivity)getActivity();
			result=base.isProgressShowing();
		}		
		return result;
	}
	
	public void dismissProgress() {
		if(getActivity()!=null) {
			AbstractLegacyActivity base= (AbstractLegacyActivity)getActivity();
			base.dismissProgress();
		}
	}	
	
	/**
	 * Returns null while detached, so callers must handle a missing list.
	 */
	public VerticalList getMenuList() {
		VerticalList mDrawerList=null;
		if(getActivity()!=null) {
			AbstractLegacyActivity base=(AbstractLegacyActivity) getActivity();	
			mDrawerList=base.mDrawerList;
		 }
		return mDrawerList;
	}	
	
	public void onMenuItemSelected(View currentSelect, View drawerSelectedItem) { 
		mTxtSizeAnimator.set(currentSelect, drawerSelectedItem);
	}
	
	public static View getCurrSysView() {
		return currSysView;
	}		
	
	public static void setCurrSysView(View currSysView) {
		AbstractLegacyFragment.currSysView = currSysView;
	}

	public static View getSelectedMenuItem() {
		return selectedMenuItem;
	}

	public static void setSelectedMenuItem(View drawerSelectedItem) {
		AbstractLegacyFragment.selectedMenuItem = drawerSelectedItem;
	}

	/**
	 * Nothing happens while the drawer is locked closed. Opening hides the drawer hint. Closing
	 * shows the hint and closes the drawer only for normal categories. For a system category the
	 * drawer is left alone and focus moves into that category's page instead.
	 */
	public void doDrawer(boolean open) {
			AbstractLegacyActivity base= (AbstractLegacyActivity)getActivity();		
			int state = base.mDrawerLayout.getDrawerLockMode(base.mDrawer);
			if (state != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
				View hint=base.mDrawerLayout.findViewById(R.id.drawerHint);
				if(open) {
					base.mDrawerLayout.openDrawer(base.mDrawer);
					hint.setVisibility(View.INVISIBLE);
				}else{ 
					if(!isSysCategory) base.mDrawerLayout.closeDrawer(base.mDrawer);
					hint.setVisibility(View.VISIBLE);
					if(isSysCategory) {
						View sysMenuView;
						// system category ids
						switch(sysCategoryId) {
						case 1:
						case 3:
							// When acctLogin exists it is only recorded, because
							// requestSysMenuFocus skips that id. Otherwise focus goes straight to
							// the login holder for id 1 or 3, without recording it.
							sysMenuView=base.mDrawerLayout.findViewById(R.id.acctLogin);
							if(sysMenuView!=null) setCurrSysView(sysMenuView);
							else {
								if(sysCategoryId==1) {
									sysMenuView=base.mDrawerLayout.findViewById(R.id.login_container); 
									sysMenuView.requestFocus();
								}else {
									sysMenuView=base.mDrawerLayout.findViewById(R.id.favorties_login_holder); 
									sysMenuView.requestFocus();
								}
							}
							break;
						case 6:
							// Ids 6, 11 and 13 differ only in the target page: the menu item's
							// text focus is turned off, then the page is made focusable, focused
							// and recorded.
							if(selectedMenuItem!=null) mTxtSizeAnimator.setSysTextToggleFocus(selectedMenuItem, false);							
							sysMenuView=base.mDrawerLayout.findViewById(R.id.helpPage); 
							sysMenuView.setFocusable(true);
							sysMenuView.requestFocus();
							setCurrSysView(sysMenuView);
							break;
						case 11:
							if(selectedMenuItem!=null) mTxtSizeAnimator.setSysTextToggleFocus(selectedMenuItem, false);
							sysMenuView=base.mDrawerLayout.findViewById(R.id.contactPage); 
							sysMenuView.setFocusable(true);
							sysMenuView.requestFocus();
							setCurrSysView(sysMenuView);
							break;
						case 13:
							if(selectedMenuItem!=null) mTxtSizeAnimator.setSysTextToggleFocus(selectedMenuItem, false);
							sysMenuView=base.mDrawerLayout.findViewById(R.id.termPage); 
							sysMenuView.setFocusable(true);
							sysMenuView.requestFocus();
							setCurrSysView(sysMenuView);
							break;
						default:
							break;
						}
						// Runs for every id, including unmatched ones, so a view recorded earlier
						// can be refocused here.
						requestSysMenuFocus();						
					}
				} 
			}
	}
	

	
	/**
	 * Skips acctLogin and tv_provider_list. Any other recorded view gets sysOnKeyListener so that
	 * D-pad keys scroll its content.
	 */
	public void requestSysMenuFocus() {
		if(currSysView!=null && currSysView.getId()!=R.id.acctLogin && currSysView.getId()!=R.id.tv_provider_list) {
  			currSysView.setFocusable(true);
			currSysView.setOnKeyListener(sysOnKeyListener);
			currSysView.requestFocus();
		}
	}
	
	public boolean isDrawerOpen() {
		AbstractLegacyActivity base= (AbstractLegacyActivity)getActivity();		
		return base.mDrawerLayout.isDrawerOpen(base.mDrawer);
	}	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTxtSizeAnimator=new TextSizeAnimator(getResources());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears any progress dialog left by the previous screen. The shared logo is hidden only
		// for FragmentAccountTV.
		dismissProgress();
		View logo = getActivity().findViewById(R.id.logo);
		if (logo != null) {
			if (!(this instanceof FragmentAccountTV)) {
				logo.setVisibility(View.VISIBLE);
			} else {
				logo.setVisibility(View.GONE);
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState); 
	}
	
	/**
	 * Logout runs asynchronously; the callback turns the server response into a success flag via
	 * OmsObj.isApiSuccess.
	 */
	public void signOut() {
		showProgress("", getString(R.string.logout));
		Channel.getInstance().logOut(getActivity(), new Channel.OnRemoteResultListener() {			
			@Override
			public void onResult(OmsObj oms, Exception warn) {
				signoutInternal(OmsObj.isApiSuccess(oms), warn);
			}
		});
	}

	/**
	 * On success the DRM instances are torn down before the app restarts. On failure the warning
	 * is shown and the session stays as it was.
	 */
	protected void signoutInternal(boolean isSuccess,Exception warn) {
		dismissProgress();
		if (isSuccess) {
			DrmService.destoryInstances();	
			App.restartApp();
		} else {
			ErrorUtils.warnError(getActivity(), warn);
		}		
	}

	/**
	 * True only when all three login widgets exist in mRoot and none of them holds focus.
	 */
	protected boolean canUserLogin() {
		EditText userLogin=(EditText)mRoot.findViewById(R.id.editUser);
		EditText passLogin =(EditText)mRoot.findViewById(R.id.editPassword);
		Button loginBtn=(Button)mRoot.findViewById(R.id.loginBtn);
		return (userLogin!=null && passLogin!=null && loginBtn!=null &&
				!userLogin.isFocused() && !passLogin.isFocused() && !loginBtn.isFocused());
	}
	
	/**
	 * Recolours only TextView-based views, using the new focus state.
	 */
	protected View.OnFocusChangeListener mFocusChanged=new View.OnFocusChangeListener() {		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if(view instanceof TextView)  {
				TextView tv=(TextView)view;
				CustomColorUtils.setTvButtonColor(tv, hasFocus);
			}
		}
	};	
	
	/**
	 * Acts only when the view contains HelpAndTermScrollView, and only on ACTION_DOWN. BACK
	 * restores the menu text focus but returns false, so the back press still propagates.
	 */
	View.OnKeyListener sysOnKeyListener= new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result=false;
			ScrollView sv=(ScrollView)v.findViewById(R.id.HelpAndTermScrollView);
			if(sv!=null) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
				 	case KeyEvent.KEYCODE_DPAD_UP: sv.smoothScrollBy(0, -SCROLL_BY); result=true;
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN: sv.smoothScrollBy(0, SCROLL_BY); result=true;
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						// LEFT hands focus back to the menu: the text toggle is re-enabled and the
						// page stops being the current system view.
						mTxtSizeAnimator.setSysTextToggleFocus(selectedMenuItem, true);
						if(currSysView!=null) {
							currSysView.clearFocus();
							setCurrSysView(null);
						}
						result=true;
						break;
					case KeyEvent.KEYCODE_BACK:
						 mTxtSizeAnimator.setSysTextToggleFocus(selectedMenuItem, true);
						break;
					default:
						break;
					}
				}
			}
			return result;
		}
	};	
	
	/**
	 * Opens the drawer without the lock check that doDrawer makes.
	 */
	protected void initOpenDrawer() {
		AbstractLegacyActivity base= (AbstractLegacyActivity)getActivity();
		base.mDrawerLayout.openDrawer(base.mDrawer);
		base.mDrawerLayout.findViewById(R.id.drawerHint).setVisibility(View.INVISIBLE);
		View view=base.mDrawerLayout.findViewById(R.id.container);
		ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)view.getLayoutParams();
		// The integer cast truncates: a 300.0 menu width minus a 40.5 reserve gives a left margin
		// of 259.
		lp.leftMargin = (int) (getResources().getDimension(R.dimen.category_menu_width) - getResources().getDimension(R.dimen.category_left_reserve));
	}
	
}
