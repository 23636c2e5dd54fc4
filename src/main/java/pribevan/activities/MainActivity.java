/*
 * Runs the main player screen inside a left-side drawer whose menu holds a scene list, recommend
 * and favorite entries, a settings button and the baby profile. Clicks in the drawer switch scenes
 * through initScene, and updateActionbarTitle and updateSelectedSceneStyle then repaint which
 * entry is highlighted. mClickedItemView and mOldItemView track the list row that was clicked and
 * the row that is currently highlighted. The back key closes whatever panels are open before it
 * needs two presses within 2 seconds to exit. A popup edits the baby's gender and birthday, saves
 * them through the config DAO and refreshes the drawer's age label.
 */
package pribevan.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.OnDrawerStateChangeListener;
import net.simonvt.menudrawer.MenuDrawer.Type;
import net.simonvt.menudrawer.Position;

import org.json.JSONObject;

import telvolia.kids_song.R;
import telvolia.ks.library.util.AndroidUtils;

import pribevan.KidSongApp;
import pribevan.component.player.WYPlayer;
import pribevan.component.song.SongOperator;
import pribevan.config.PageConfig;
import pribevan.database.Scene;
import pribevan.database.SceneDao;
import pribevan.enums.PlayerStatusEnum;
import pribevan.util.Utils;
import pribevan.view.sidebar.SceneListView;
import pribevan.view.sidebar.SceneTypeEnum;
import pribevan.widget.wheel.NumericWheelAdapter;
import pribevan.widget.wheel.WheelView;

public class MainActivity extends BasePlayerActivity implements OnClickListener,OnItemClickListener {
	/**
	 * Bundle keys for the drawer's saved state and the last active row id, written in
	 * onSaveInstanceState and read back in onCreate and onRestoreInstanceState.
	 */
	private static final String STATE_MENUDRAWER = "net.simonvt.menudrawer.samples.WindowSample.menuDrawer";
	private static final String STATE_ACTIVE_VIEW_ID = "net.simonvt.menudrawer.samples.WindowSample.activeViewId";
	public SceneListView mSideBarListView;
	public MenuDrawer mMenuDrawer;
	private long mPrevTouchTime = 0;// timestamp of last quit hint touch
	/**
	 * Id of the last clicked scene row; it survives recreation through the saved-state Bundle.
	 */
	private int mActiveViewId;
	private ImageButton mPreferenceButtom;
	private RelativeLayout mRecommendLayout;
	private RelativeLayout mFavoriteLayout;
	private ImageView mBabyimg;
	private TextView mBabyBirthday;
	/**
	 * Set each time the baby popup opens; onKeyDown dismisses it and sets it back to null, so null
	 * means no popup to close.
	 */
	private PopupWindow popupWindow;
	/**
	 * mClickedItemView is the scene row last clicked in the drawer; mOldItemView is the row that
	 * makeIndictor last highlighted, which clearItemIndictor resets.
	 */
	private View mClickedItemView;
	private View mOldItemView;

	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);
		if (inState != null) {
			mActiveViewId = inState.getInt(STATE_ACTIVE_VIEW_ID);
		}

		// The drawer wraps the window, so content and menu layouts are set on the drawer rather
		// than through setContentView.
		mMenuDrawer = MenuDrawer.attach(this, Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setOnDrawerStateChangeListener(new OnDrawerStateChangeListener() {
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});
		mMenuDrawer.setContentView(R.layout.activity_main_window);
		mMenuDrawer.setMenuView(R.layout.activity_main_sidebar);
		// With TOUCH_MODE_NONE the drawer does not open by dragging, only through the home button
		// or the menu key.
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		mMenuDrawer.setDrawerIndicatorEnabled(true);
		mMenuDrawer.setDropShadow(R.drawable.ic_sidebar_shadow);
		mMenuDrawer.setDropShadowSize(5);
		mMenuDrawer.setMaxAnimationDuration(1000);
		mMenuDrawer.setHardwareLayerEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Must run after setMenuView, because initActitvity looks up sidebar views such as the
		// scene list and baby image by id.
		initActitvity(true);
		// Stores the first value of the version pair, the version code, under the "guide" key.
		KidSongApp.getInstance().mEditor.putInt("guide", AndroidUtils.getVersionCodeAndName(this).first);
		KidSongApp.getInstance().mEditor.commit();// 标记首次启动完成
	}
	
	 @Override
     public void onWindowFocusChanged(boolean hasFocus) {
		 super.onWindowFocusChanged(hasFocus);
		 // Each time focus changes, the action bar's home icon gets 20 px of left padding.
		 ImageView view=(ImageView)findViewById(android.R.id.home);
		 view.setPadding(20, 0, 0, 0);
	 }

	@Override
	protected void onResume() {
		// Clears the album flag that PlayAlbumActivity sets in its own onResume, so the app sees
		// the main screen as active.
		mApp.updateNotification(this.getClass());
		mApp.mIsAlbum=false;
		Log.d("ks2", "taskid:" + String.valueOf(this.getTaskId()));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initActitvity(boolean isRefreash) {
		super.initActitvity(isRefreash);
		mSideBarListView = (SceneListView) findViewById(R.id.scenelistview);
		mSideBarListView.init();
		mSideBarListView.setOnItemClickListener(this);
		mBabyimg = (ImageView) findViewById(R.id.babyimg);
		// Only the one stored gender string selects the boy image; any other value, including an
		// empty one, shows the girl image.
		mBabyimg.setImageResource(mApp.config.getBaby_gender().equals("男") ? R.drawable.ic_boy_selected
				: R.drawable.ic_girl_selected);
		mBabyimg.setOnClickListener(this);
		mRecommendLayout = (RelativeLayout) findViewById(R.id.recommendbutton_layout);
		mRecommendLayout.setOnClickListener(this);
		mFavoriteLayout = (RelativeLayout) findViewById(R.id.favoritebutton_layout);
		mFavoriteLayout.setOnClickListener(this);
		mPreferenceButtom = (ImageButton) findViewById(R.id.preference);
		mPreferenceButtom.setOnClickListener(this);
		mBabyBirthday = (TextView) findViewById(R.id.age);
		mBabyBirthday.setText(switchBabyBirthday(mApp.config.getBaby_birthday()));
	}

	@Override
	public void initLayout() {
		super.initLayout();
		// Sets the drawer's width 200 ms later to the screen width minus 56 dp. For example, a
		// 1080 px screen at density 3 gives 1080 - 168 = 912 px.
		mPanelLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mMenuDrawer.setMenuSize(AndroidUtils.getScreenWidthAndSizeInPx(MainActivity.this)[0]
						- AndroidUtils.dp2px(MainActivity.this, 56));
			}
		}, 200);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Reads the drawer state stored under the same key in onSaveInstanceState.
		mMenuDrawer.restoreState(inState.getParcelable(STATE_MENUDRAWER));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_MENUDRAWER, mMenuDrawer.saveState());
		outState.putInt(STATE_ACTIVE_VIEW_ID, mActiveViewId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A "discoveryflag" value of 0 shows the discovery icon with its marker variant, and any
		// other value shows the plain icon. The item always has id 1 in group NONE, which
		// onOptionsItemSelected matches.
		int flag = KidSongApp.getInstance().mSharedPreferences.getInt("discoveryflag", 0);
		if (flag == 0)
			menu.add(Menu.NONE, 1, 0, "发现").setIcon(R.drawable.ic_action_discovery_point)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		else
			menu.add(Menu.NONE, 1, 0, "发现").setIcon(R.drawable.ic_action_discovery)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The discovery item starts DiscoveryActivity with request code 1127. Its id is not
		// android.R.id.home, so it also reaches the default branch below and the result comes from
		// super.
		if (item.getGroupId() == Menu.NONE && item.getItemId() == 1) {
			Intent intent = new Intent(this, DiscoveryActivity.class);
			startActivityForResult(intent, 1127);// 启动DiscoveryActivity
		}
		switch (item.getItemId()) {
		case android.R.id.home:
			mMenuDrawer.toggleMenu();
			break;
		default:
			result=super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the return from DiscoveryActivity; other request codes do nothing here.
		if (requestCode == 1127) {
			try {
				Scene scene=mApp.getScene();
				if(mApp.getScene()!=null){
					// The album branch runs only if the current scene is an album, the player is
					// not idle and mAlbumPlayStatus is set. It copies the album's first entry into
					// the scene whose Server_id is -1. Otherwise the backed-up scene is restored.
					if (mApp.getScene().getType() == SceneTypeEnum.ALBUM && WYPlayer.getInstance().getStatus() != PlayerStatusEnum.IDLE && mApp.mAlbumPlayStatus) {
							Scene recommand = mApp.getDaoSession().getSceneDao().queryBuilder()
									.where(SceneDao.Properties.Server_id.eq(-1)).unique();
							JSONObject jo = new JSONObject(recommand.getContent());
							// For example, if album_list_order starts with 57, the "57" entry is
							// removed from result, order[0] becomes 0, and result["0"] takes the
							// album's own result["0"].
							String oldID = jo.getJSONArray("album_list_order").get(0).toString();
							jo.getJSONObject("result").remove(oldID);
							jo.getJSONArray("album_list_order").put(0, 0);
							jo.getJSONObject("result").put("0",
									new JSONObject(scene.getContent()).getJSONObject("result").getJSONObject("0"));
							recommand.setContent(jo.toString());
							mApp.getDaoSession().getSceneDao().update(recommand);
							SongOperator so = new SongOperator();
							// Passes the album scene to SongOperator's asyncDBThread on a new
							// background thread.
							new Thread(so.new asyncDBThread(scene)).start();
							// Switches to scene id 1, the same id the recommend button passes to
							// initScene, and rebuilds the screen without a full refresh.
							this.mSceneID=1;
							initActitvity(false);
					} else{
						mApp.restoreScene();
					}
				}
			} catch (Exception  e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.babyimg:
			showBabyInfoDialog();
			break;
		case R.id.preference:
			Intent intent = new Intent(this, PreferenceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left, R.anim.animation_none);
			break;
		case R.id.recommendbutton_layout:
			// Reloads only when a scene is loaded and it is not already the recommend scene; the
			// drawer closes either way.
			if(KidSongApp.getInstance().getScene()!=null&&KidSongApp.getInstance().getScene().getType() !=SceneTypeEnum.RECOMMEND)
				initScene(1, true);
			mMenuDrawer.closeMenu(true);
			break;
		case R.id.favoritebutton_layout:
			if(KidSongApp.getInstance().getScene()!=null&&KidSongApp.getInstance().getScene().getType() !=SceneTypeEnum.FAVORITE)
				initScene(2, true);
			mMenuDrawer.closeMenu(true);
			break;
		// The share button is handled by the base activity.
		case R.id.share:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void updateActionbarTitle(String sceneName) {
		super.updateActionbarTitle(sceneName);
		// The current scene's id picks the highlight: 1 marks recommend, 2 marks favorite, and any
		// other id clears both buttons.
		this.recommend_favorite_selector(KidSongApp.getInstance().getScene().getId().intValue());
	}
	
	/**
	 * Only aim 1 or 2 highlights a button, and those two cases also reset the highlighted list
	 * row. Any other value, such as the 0 that onItemClick passes, returns both buttons to normal
	 * and leaves the list row alone.
	 */
	private void recommend_favorite_selector(int aim){
		TextView rt = (TextView) mRecommendLayout.findViewById(R.id.recommendbutton_text);
		ImageView ri = (ImageView) mRecommendLayout.findViewById(R.id.recommendbutton_img);
		TextView ft = (TextView) mFavoriteLayout.findViewById(R.id.favoritebutton_text);
		ImageView fi = (ImageView) mFavoriteLayout.findViewById(R.id.favoritebutton_img);
		switch (aim) {
		case 1:
			rt.setTextColor(getResources().getColor(R.color.sidebar_text_sel));
			ri.setImageResource(R.drawable.ic_sidebar_recommend_sel);
			ft.setTextColor(getResources().getColor(R.color.sidebar_text));
			fi.setImageResource(R.drawable.ic_sidebar_favorite);
			this.clearItemIndictor();
			break;
		case 2:
			rt.setTextColor(getResources().getColor(R.color.sidebar_text));
			ri.setImageResource(R.drawable.ic_sidebar_recommend);
			ft.setTextColor(getResources().getColor(R.color.sidebar_text_sel));
			fi.setImageResource(R.drawable.ic_sidebar_favorite_sel);
			this.clearItemIndictor();
			break;
		default:
			rt.setTextColor(getResources().getColor(R.color.sidebar_text));
			ri.setImageResource(R.drawable.ic_sidebar_recommend);
			ft.setTextColor(getResources().getColor(R.color.sidebar_text));
			fi.setImageResource(R.drawable.ic_sidebar_favorite);
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		// While music is playing, back sends the user to the home screen and leaves this activity
		// alive, so playback goes on; otherwise the default back handling runs.
		if (WYPlayer.getInstance().getStatus() == PlayerStatusEnum.PLAY) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean backFlag = false;
			// The checks below are independent, so one press can collapse the panel, hide the
			// delete checkboxes, show the cover flow, dismiss the popup and close the drawer
			// together. The panel is collapsed only when it is at or above its maximum height.
			if (mPanelLayout != null && mPanelLayout.getBottom() - mPanelLayout.getTop() >= mPanelLayout.maxHeight) {
				mPanelLayout.gotoEdgeWithAnimation(false);
				backFlag = true;
			}
			if (mAddsongCompositeFragment != null
					&& mAddsongCompositeFragment.mAddSongFragment.mExpandableListFragment != null
					&& mAddsongCompositeFragment.mAddSongFragment.mExpandableListFragment.btnDelete.getVisibility() == View.VISIBLE) {
				mAddsongCompositeFragment.mAddSongFragment.mExpandableListFragment.setCheckBoxVisibility(View.GONE);
				backFlag = true;
			}
			if (mCoverflowAndLyric.getCoverFlow().getVisibility() == View.INVISIBLE) {
				mCoverflowAndLyric.showCoverFlow();
				backFlag = true;
			}
			if (popupWindow!=null&&popupWindow.isShowing()){
				popupWindow.dismiss();
				popupWindow=null;
				backFlag = true;
			}
			if (mMenuDrawer.isMenuVisible()) {
				mMenuDrawer.closeMenu(true);
				backFlag = true;
			}
			// Only when nothing was closed does the two-press exit apply. For example, a press at
			// 10000 ms shows the prompt and is recorded; a press at 11500 ms (1500 ≤ 2000) exits;
			// a press at 12500 ms would only show the prompt again.
			if (!backFlag) {
				long current = System.currentTimeMillis();
				if (current - mPrevTouchTime > 2000) {// if the time span between
														// two touch is short
														// enough, then quit the
														// application
					mApp.sendToast(this.getResources().getString(R.string.quitprompt));
					mPrevTouchTime = current;
				} else {
					// Playback stops on exit only if the setting asks for it, and the notification
					// is cancelled only when the player is no longer playing.
					if (KidSongApp.getInstance().config.getStop_playing_after_exit())
						WYPlayer.getInstance().stop();
					if (WYPlayer.getInstance().getStatus() != PlayerStatusEnum.PLAY)
						KidSongApp.getInstance().cancelNotification();
					result = super.onKeyDown(keyCode, event);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The hardware menu key toggles the drawer.
			if (mMenuDrawer.isMenuVisible()) {
				mMenuDrawer.closeMenu();
			} else {
				mMenuDrawer.openMenu();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Each row carries its scene type and id as text in hidden views, parsed back to numbers
		// here. Rows of type VIRTUALNODE or ADDSCENE do nothing when clicked.
		TextView mTypeView = (TextView) v.findViewById(R.id.scenetype);
		int mType = Integer.valueOf(mTypeView.getText().toString());
		if (mType != SceneTypeEnum.VIRTUALNODE&&mType!=SceneTypeEnum.ADDSCENE) {
			mMenuDrawer.setActiveView(v);
			mMenuDrawer.closeMenu(true);
			mActiveViewId = v.getId();
			mClickedItemView = v;
			// Clears the recommend and favorite highlight. The row itself is highlighted later by
			// updateSelectedSceneStyle, using mClickedItemView.
			this.recommend_favorite_selector(0);
			TextView mSceneIDView = (TextView) v.findViewById(R.id.sceneid);
			long sceneID = Long.valueOf(mSceneIDView.getText().toString());
			// initScene runs only when a scene is loaded and its id differs from the clicked row's
			// id, so clicking the current scene just closes the drawer.
			if(KidSongApp.getInstance().getScene()!=null&&KidSongApp.getInstance().getScene().getId()!=sceneID)
			initScene(sceneID, true);
		}
	}

	/**
	 * Returns the previously highlighted row to normal. Its icon comes from SCENELISTICONINDEX,
	 * keyed by the row's icon-index text, with the wake-up drawable when there is no entry; the
	 * title and clock go back to the normal text color.
	 */
	private void clearItemIndictor() {
		if (mOldItemView != null) {

			TextView mIconIndexView = (TextView) mOldItemView.findViewById(R.id.iconindex);
			String iconIndex = mIconIndexView.getText().toString();
			ImageView mTypeIcon = (ImageView) mOldItemView.findViewById(R.id.typeicon);
			if (PageConfig.SCENELISTICONINDEX.get(iconIndex) != null) {
				mTypeIcon.setImageResource(PageConfig.SCENELISTICONINDEX.get(iconIndex));
			} else {
				mTypeIcon.setImageResource(R.drawable.ic_sidebar_wakeup);
			}
			TextView mTitleView = (TextView) mOldItemView.findViewById(R.id.title);
			mTitleView.setTextColor(getResources().getColor(R.color.sidebar_text));
			TextView clock = (TextView) mOldItemView.findViewById(R.id.clock);
			clock.setTextColor(getResources().getColor(R.color.sidebar_text));
		}
	}

	/**
	 * Highlights the clicked row with the selected icon and selected text color, then records it
	 * in mOldItemView so the next clearItemIndictor call resets it.
	 */
	private void makeIndictor() {
		TextView iconIndexView = (TextView) mClickedItemView.findViewById(R.id.iconindex);
		String mIconIndex = iconIndexView.getText().toString();
		ImageView mTypeIcon = (ImageView) mClickedItemView.findViewById(R.id.typeicon);
		mTypeIcon.setImageResource(PageConfig.SCENELISTICONINDEX_SELECTED.get(mIconIndex));
		TextView mTitleView = (TextView) mClickedItemView.findViewById(R.id.title);
		mTitleView.setTextColor(getResources().getColor(R.color.sidebar_text_sel));
		TextView clock = (TextView) mClickedItemView.findViewById(R.id.clock);
		clock.setTextColor(getResources().getColor(R.color.sidebar_text_sel));
		mOldItemView = mClickedItemView;
	}

	void showBabyInfoDialog() {
		
		final View babyInfoView = getLayoutInflater().inflate(R.layout.baby_info, null);
		
		// The popup is focusable and 64 px narrower than the main layout. It is outside-touchable
		// and has a transparent background, so a touch outside it closes it.
		popupWindow = new PopupWindow(babyInfoView,mMainLayout.getWidth()-64, LayoutParams.WRAP_CONTENT, true);  
        // 设置PopupWindow外部区域是否可触摸
		popupWindow.setTouchable(true);  
		popupWindow.setOutsideTouchable(true);  
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(cd);//设置透明背景
		popupWindow.showAtLocation(this.mMainLayout,Gravity.CENTER, 0, 0);
		
		final TextView boy = (TextView) babyInfoView.findViewById(R.id.btn_boy);
		final TextView girl = (TextView) babyInfoView.findViewById(R.id.btn_girl);
		boy.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				boy.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_boy_selected, 0, 0);
				girl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_girl, 0, 0);
				// The popup view's tag holds the chosen gender until OK reads it.
				babyInfoView.setTag("男");
			}
			
		});
		girl.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				boy.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_boy, 0, 0);
				girl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_girl_selected, 0, 0);
				babyInfoView.setTag("女");
			}	
		});
		// Clicking the stored gender's button in code sets both the images and the tag. If neither
		// gender is stored, the tag stays null.
		if (mApp.config.getBaby_gender().equals("男"))
			boy.performClick();
		else if(mApp.config.getBaby_gender().equals("女"))
			girl.performClick();
		final String birthday = mApp.config.getBaby_birthday();
		// Holds the last seven years ending at the current year Y, from Y-6 to Y, the same range
		// as the wheel's adapter. With no birthday stored, index 5 selects Y-1.
		int[] years = new int[7];
		for(int i=0;i<years.length;i++){
			years[i]=Calendar.getInstance().get(Calendar.YEAR)-(years.length-(i+1));
		}
		final WheelView year = (WheelView) babyInfoView.findViewById(R.id.year);
		year.setAdapter(new NumericWheelAdapter(Calendar.getInstance().get(Calendar.YEAR)-years.length+1,Calendar.getInstance().get(Calendar.YEAR)));
		year.setLabel("年");
		year.setCyclic(true);
		if(!birthday.equals(""))
			year.setCurrentItem(getIndex(years,birthday.split("-")[0]));
		else
			year.setCurrentItem(5);
		int[] months = new int[12];
		for(int i=0;i<months.length;i++){
			months[i]=i+1;
		}
		final WheelView month = (WheelView) babyInfoView.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1,12));
		month.setLabel("月");
		month.setCyclic(true);
		if(!birthday.equals(""))
			month.setCurrentItem(getIndex(months,birthday.split("-")[1]));
		else
			month.setCurrentItem(0);
		int[] days = new int[31];
		for(int i=0;i<days.length;i++){
			days[i]=i+1;
		}
		final WheelView day = (WheelView) babyInfoView.findViewById(R.id.day);
		day.setAdapter(new NumericWheelAdapter(1,31));
		day.setLabel("日");
		day.setCyclic(true);
		if(!birthday.equals(""))
			day.setCurrentItem(getIndex(days,birthday.split("-")[2]));
		else
			day.setCurrentItem(0);
		Button ok = (Button) babyInfoView.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String babyGender = (String)babyInfoView.getTag();
				// With no gender chosen and none stored, the stored value stays.
				if (babyGender == null)
					babyGender = mApp.config.getBaby_gender();
				mApp.config.setBaby_gender(babyGender);
				// Builds the "year-month-day" string from the three wheels; this is the format
				// that switchBabyBirthday and the wheel setup parse.
				String babyBirthday = year.getAdapter().getItem(year.getCurrentItem())+"-"+month.getAdapter().getItem(month.getCurrentItem())+"-"+day.getAdapter().getItem(day.getCurrentItem());
				mApp.config.setBaby_birthday(babyBirthday);
				// Saves the updated gender and birthday through the config DAO, then refreshes the
				// drawer's image and age label.
				mApp.getDaoSession().getConfigDao().update(mApp.config);
				mBabyimg.setImageResource(babyGender.equals("男") ? R.drawable.ic_boy_selected
						: R.drawable.ic_girl_selected);
				mBabyBirthday.setText(switchBabyBirthday(babyBirthday));
				popupWindow.dismiss();
			}
			
		});
	}
	/**
	 * Returns the index of the last element whose string form equals value, or 0 when none
	 * matches.
	 */
	private int getIndex(int[] years,String value){
		int index = 0;
		for(int i=0;i<years.length;i++){
			if(String.valueOf(years[i]).equals(value))
			index=i;
		}
		return index;
	}
	private String switchBabyBirthday(String birthday) {
		String content;
		if (!birthday.equals("")) {
			String[] array = birthday.split("-");
			// interval[0] holds whole years and interval[1] total months. For example, ["2","27"]
			// gives 2 years plus 27 - 24 = 3 months. An empty birthday shows the set-age prompt
			// instead.
			String[] interval = Utils.getDateInterval(Integer.valueOf(array[0]), Integer.valueOf(array[1]),
					Integer.valueOf(array[2]));
			String year = interval[0].concat("岁");
			String month = String.valueOf(Integer.valueOf(interval[1]) - Integer.valueOf(interval[0]) * 12)
					.concat("个月");
			content = year + month;
		} else {
			content = "设置宝宝年龄";
		}
		return content;
	}

	//切换场景时更新选中场景的样式
	@Override
	protected void updateSelectedSceneStyle() {
		// Scene ids 1 and 2 repaint the recommend and favorite buttons. Any other scene repaints
		// list rows only after some row has been clicked, because makeIndictor reads
		// mClickedItemView.
		Scene scene = KidSongApp.getInstance().getScene();
		if(scene.getId() == 1||scene.getId()== 2){//1,2 更新RecommendActionbar与FavoriteActionbar
			this.recommend_favorite_selector(scene.getId().intValue());
		}else{//更新Sidebarlistview
			if(mClickedItemView!=null){
			clearItemIndictor();
			makeIndictor();
			}
		}
	}

}
