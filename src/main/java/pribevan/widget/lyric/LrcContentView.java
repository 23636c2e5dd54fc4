/*
 * Vertical column of TextViews for a parsed LRC file. It holds one header row for each present
 * title, artist, album and getBySomeBody value, then two blank spacer rows, then one row per timed
 * lyric line sorted by time. loadLyric builds the rows, while start, pause, resume and reset drive
 * a 100 ms polling loop. On each tick, LyricTimerHandler compares the elapsed play time with the
 * time points, highlights the current line and scrolls the enclosing LrcView, whose colours and
 * scroll threshold it reads.
 */
package pribevan.widget.lyric;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TimerTask;

/**
 * show lyric text
 * 
 */
class LrcContentView extends LinearLayout {
	/**
	 * Holds the view weakly so pending messages do not keep it alive; once the view is gone, the
	 * tick simply ends.
	 */
	static class LyricTimerHandler extends Handler {
		private final WeakReference<LrcContentView> contentView;
		public LyricTimerHandler(LrcContentView v){
			contentView=new WeakReference<LrcContentView>(v);
		}
		
		@Override
		public void handleMessage(Message msg) {
			LrcContentView view = contentView.get();
			if (view == null)
				return;
			long now = System.currentTimeMillis();
			long time = now - view.startTime;// 当前已播放的时间

			switch (msg.what) {
			case MSG_GO_NEXT_LINE: // 行数更新
				boolean l_flag = false;
				if (view.timePoints != null) {
					// Walks from the last line back, resetting each row's colour. The first row
					// whose time point is at or before the elapsed time minus the offset becomes
					// current, and l_flag stops earlier rows from also matching. Example: with
					// points 0, 11500 and 20000, zero offset and 12000 ms elapsed, row 2 fails and
					// row 1 is highlighted.
					for (int i = view.timePoints.length - 1; i >= 0; i--) {
						TextView lrcPanel = (TextView) view.getChildAt(view.startLine + i);
						lrcPanel.setTextColor(view.container.text_color); // 其余行用常规颜色
						if (time - view.lrcInfo.getOffset() >= (Long) view.timePoints[i] && !l_flag) {
							if (i > view.currentLineIndex) {
								// Once the current line has reached scrollAtLineNumber - 1, which
								// is 2 by default, each advance scrolls by one row height, taken
								// as the gap between the tops of the first two children.
								if (view.currentLineIndex >= view.container.scrollAtLineNumber - 1) {
									view.container.smoothScrollBy(
											0,
											view.getChildAt(1).getTop()
													- view.getChildAt(0).getTop());
								}
								view.currentLineIndex = i;
							}
							lrcPanel.setTextColor(view.container.current_text_color); // 当前行使用高亮颜色
							l_flag = true;
						}
					}
					// 间隔消息时间
					if(view.timePoints.length >0 && time - view.lrcInfo.getOffset() < (Long) view.timePoints[view.timePoints.length - 1]){
						// Re-posted only while the last time point is still ahead, so polling
						// stops after the final line is reached.
						view.lyricTimerHandler.postDelayed(view.task, CHECK_TIMER_INTERVAL);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}

		
		
		public static final int MSG_GO_NEXT_LINE = 1;
	}

	 public static final int CHECK_TIMER_INTERVAL=100;//clock
    
	Object[] timePoints; // 时间轴，其节点与歌词内容相对应，如[00:11.50]对应一个节点11500

	long startTime = 0; // 开始播放的时间点：纠同步辅助
	long pauseTime = 0; // 歌词暂停显示的时间点：纠同步辅助

	/**
	 * Index into timePoints of the highlighted line; it is -1 before any line is reached.
	 */
	int currentLineIndex;
	int startLine; // 起始行，用于显示歌词标题等信息

	LyricTimerHandler lyricTimerHandler;

	LrcView container;
	LrcInfo lrcInfo; 

	public LrcContentView(Context context, LrcView m) {
		super(context);
		
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		container = m;

		lyricTimerHandler = new LyricTimerHandler(this);
		
	}

	

	/**
	 * 载入歌词文件，并分析、封装成LrcInfo对象
	 */
	public boolean loadLyric(String lrcfile) {
		try {
			pause();
			reset();
			removeAllViews();
			// State is cleared before parsing, so a failure leaves timePoints null and the method
			// returns false.
			currentLineIndex = -1;
			startLine = 0;
			timePoints = null;

			LrcParser p = new LrcParser();
			lrcInfo = p.parse(lrcfile);

			LinearLayout.LayoutParams row_param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			row_param.gravity = Gravity.CENTER_HORIZONTAL;

			// 歌词前的信息
			if (lrcInfo.getTitle() != null) {
				TextView txt = new TextView(getContext());;
				txt.setTextColor(container.text_color);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				txt.setText(lrcInfo.getTitle());
				txt.getPaint().setFakeBoldText(true);
				txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

				this.addView(txt, row_param);
				startLine++;
			}
			if (lrcInfo.getArtist() != null) {
				TextView txt = new TextView(getContext());;
				txt.setTextColor(container.text_color);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				txt.setText(lrcInfo.getArtist());

				this.addView(txt, row_param);
				startLine++;
			}
			if (lrcInfo.getAlbum() != null) {
				TextView txt = new TextView(getContext());;
				txt.setTextColor(container.text_color);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				txt.setText(lrcInfo.getAlbum());

				this.addView(txt, row_param);
				startLine++;
			}
			if (lrcInfo.getBySomeBody() != null) {
				TextView txt = new TextView(getContext());;
				txt.setTextColor(container.text_color);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				txt.setText(lrcInfo.getBySomeBody());

				this.addView(txt, row_param);
				startLine++;
			}

			// 上部空行
			TextView txt = new TextView(getContext());;
			this.addView(txt);
			txt = new TextView(getContext());;
			this.addView(txt);
			startLine += 2;

			// 再设歌词内容
			timePoints = lrcInfo.getInfos().keySet().toArray();
			Arrays.sort(timePoints, new Comparator<Object>() {
				@Override
				public final int compare(Object o1, Object o2) {
					return ((Long) o1).intValue() - ((Long) o2).intValue();
				}
			});
			for (int i = 0; i < timePoints.length; i++) {
				txt = new TextView(getContext());;
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				txt.setText(lrcInfo.getInfos().get(timePoints[i]));

				this.addView(txt, row_param);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timePoints != null && timePoints.length != 0;
	}

	/**
	 * Used only as a Runnable on the handler. Each run sends MSG_GO_NEXT_LINE, and the handling of
	 * that message posts this task again, which forms the tick loop.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message message = new Message();
			message.what = LyricTimerHandler.MSG_GO_NEXT_LINE;
			lyricTimerHandler.sendMessage(message);
		}
	};

	public void start() {
		startTime = System.currentTimeMillis();
		lyricTimerHandler.postDelayed(task, CHECK_TIMER_INTERVAL);
	}

	public void pause() {
		pauseTime = System.currentTimeMillis();
		lyricTimerHandler.removeCallbacks(task);
	}

	public void resume() {
		// Shifts the start forward by the paused span so elapsed time continues: a start at 1000,
		// a pause at 5000 and a resume at 9000 give a start of 5000 and 4000 ms elapsed.
		startTime = System.currentTimeMillis() - (pauseTime - startTime); // 纠同步辅助
		lyricTimerHandler.postDelayed(task, CHECK_TIMER_INTERVAL);
	}

	public void reset() {
		startTime = 0;
		pauseTime = 0;
		currentLineIndex = -1;
		lyricTimerHandler.removeCallbacks(task); // 恢复AutoScroll补正变量
		// Recolouring and scrolling to the top are posted to run later on the handler's looper,
		// not inside this call.
		lyricTimerHandler.post(new Runnable() {
			public void run() {
				for (int i = startLine; i < getChildCount(); i++)// 设置lrc所有行为未播放
				{
					TextView lrcPanel = (TextView) getChildAt(i);
					lrcPanel.setTextColor(container.text_color);
				}
				container.scrollTo(0, 0);
			}
		});
	} 
}
