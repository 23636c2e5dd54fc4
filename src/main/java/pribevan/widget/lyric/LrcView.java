/*
 * Scrolling lyric panel that shows either an LrcContentView with timed, highlighted lines or a
 * plain TextView holding the raw file text or a no-lyric notice. The status field tracks EMPTY,
 * LOADED, STARTED and PAUSED. load and showNonLrc move to LOADED, start goes from LOADED to
 * STARTED, pause and resume toggle between STARTED and PAUSED, and reset returns any non-empty
 * status to LOADED. Calls that do not fit the current status are ignored, and single taps go to
 * onClickListener unless touchThrough is set.
 */
package pribevan.widget.lyric;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;

import telvolia.kids_song.R;

import pribevan.widget.unicode.UnicodeReader;

/**
 * 音频播放时，竖向滚动显示的LRC歌词视图。
 * 
 */
public class LrcView extends ScrollView {
	static final int STATUS_EMPTY = 0; // 空
	static final int STATUS_LOADED = 1; // 歌词文件装载好了
	static final int STATUS_STARTED = 2; // 正在播放
	static final int STATUS_PAUSED = 3; // 暂停中（已播放但被暂停）

	int scrollAtLineNumber = 3; // 当前行超过该行数后开始滚动
	public int text_color = 0xFF000000; // 非播放行的文字颜色
	public int current_text_color = 0xFFFF0000; // 当前播放行的文字颜色

	int status = STATUS_EMPTY;
	public boolean touchThrough = false; // 触屏穿透

	TextView plainTxt;
	LrcContentView contentView;

	GestureDetector gesturedetector;

	public LrcView(Context context) {
		super(context);
		intialize();
	}

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		intialize();
	}

	/**
	 * Builds both child views and the gesture detector but attaches neither child; load or
	 * showNonLrc adds one of them later.
	 */
	void intialize() {
		this.removeAllViews();
		this.scrollTo(0, 0);

		// 初始化一个显示歌词文件原文的TextView
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		plainTxt = new TextView(getContext());;
		plainTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		plainTxt.setPadding(16, 16, 16, 16);
		plainTxt.setTextColor(text_color);
		plainTxt.setLayoutParams(lp);

		// 初始化歌词内容视图
		contentView = new LrcContentView(getContext(), this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setGravity(Gravity.CENTER_HORIZONTAL);
		contentView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentView.setPadding(16, 16, 16, 16);

		gesturedetector = new GestureDetector(getContext(),
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						if (onClickListener != null)
							onClickListener.onClick();
						return true;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
	}

	public void showNonLrc() {
		reset();
		status = STATUS_LOADED;
		removeAllViews();
		plainTxt.setText(getResources().getString(R.string.no_lrc));
		addView(plainTxt);
	}

	public void clear() {
		// The old content view's timer is stopped before it is dropped.
		reset();
		intialize();
		status = STATUS_EMPTY;
	}

	public void load(String lrcfile) {
		reset();
		boolean isloadLrc = contentView.loadLyric(lrcfile);
		status = STATUS_LOADED;
		removeAllViews();
		// A parse failure, or a file with no timed lines, falls back to showing the raw file text
		// under the no_lrc_effect notice.
		if (!isloadLrc) {
			BufferedReader br;
			try {
				contentView.pause();
				contentView.reset();

				// The file is read again line by line through UnicodeReader, given the platform
				// default charset name, and each line is appended after a newline.
				br = new BufferedReader(new UnicodeReader(
						new FileInputStream(new File(lrcfile)), Charset
								.defaultCharset().name()));
				String tmp = getResources().getString(R.string.no_lrc_effect);
				String line;
				while ((line = br.readLine()) != null)
					tmp += "\n" + line;
				br.close();

				plainTxt.setText(tmp);

				addView(plainTxt);
				return;
			} catch (Exception e) {
				// On a read error the no-lyric notice is shown.
				e.printStackTrace();
				showNonLrc();
			}
		} else {
			addView(contentView);
		}
	}

	/**
	 * Acts only after a load; a second call is ignored because the status is then STARTED.
	 */
	public void start() {
		if (status == STATUS_LOADED) {
			status = STATUS_STARTED;
			contentView.start();
		}
	}

	public void pause() {
		if (status == STATUS_STARTED) {
			status = STATUS_PAUSED;
			contentView.pause();
		}
	}

	public void resume() {
		if (status == STATUS_PAUSED) {
			status = STATUS_STARTED;
			contentView.resume();
		}
	}

	/**
	 * Stops the content view's tick and clears highlighting; an empty view stays EMPTY, so start
	 * still needs a load first.
	 */
	public void reset() {
		contentView.pause();
		contentView.reset();
		if (status != STATUS_EMPTY)
			status = STATUS_LOADED;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false without the detector or ScrollView handling leaves the touch unconsumed,
		// so it passes back to the parent.
		if (touchThrough)
			return false;
		// The detector acts only on single taps; scrolling is still handled by ScrollView below.
		gesturedetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	public OnCLickListener onClickListener;

	public interface OnCLickListener {
		void onClick();
	}
}
