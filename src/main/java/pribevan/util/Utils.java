/*
 * Collects small static helpers: debug logging, reading a stream into text, formatting a song
 * description, age from a birth date, bulk visibility, a pulse animation and filtering a JSONArray
 * by integer ids.
 */
package pribevan.util;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

import pribevan.database.Song;

public class Utils {

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	/**
	 * 读完整个流，按UTF-8转为字符串; 每次读取bufferSize个字节
	 */
	public static String InputStreamTOString(InputStream in, int bufferSize) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[bufferSize];
		int count;
		// Bytes are decoded only once at the end, so a UTF-8 character split across two reads
		// still comes out whole; the stream is left open for the caller.
		while ((count = in.read(data, 0, bufferSize)) != -1)
			out.write(data, 0, count);
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * 用format组成歌曲介绍: %1$s 为歌名，%2$s 为 JsonUtil.getSongDescription 的介绍
	 */
	public static String getSongDescription(Song song, String format, boolean more) {
		return String.format(format, song.getName(), JsonUtil.getSongDescription(song, more));
	}

	/**
	 * 从生日到今天的间隔: {整岁数, 总月数}
	 */
	public static String[] getDateInterval(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		// month is 1-based, hence the +1 on Calendar.MONTH; e.g. born on day 20 of month 5 and now
		// three years later on day 10 of month 5 gives 36, minus one for the day not yet reached,
		// so {"2","35"}.
		int months = (now.get(Calendar.YEAR) - year) * 12 + (now.get(Calendar.MONTH) + 1 - month);
		if (now.get(Calendar.DAY_OF_MONTH) < day)
			months--;
		// A birth date in the future yields zero instead of a negative count.
		if (months < 0)
			months = 0;
		return new String[] { String.valueOf(months / 12), String.valueOf(months) };
	}

	public static void setVisiblity(int visibility, View... views) {
		for (View v : views)
			v.setVisibility(visibility);
	}

	/**
	 * 放大再缩回的心跳动画，重复times次
	 */
	public static void startPulseAnimation(View view, int times) {
		ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		pulse.setDuration(300);
		pulse.setRepeatMode(Animation.REVERSE);
		// In REVERSE mode each repeat runs one direction, so times=2 gives 3 repeats, or 4 runs of
		// 300 ms: grow, shrink, grow, shrink.
		pulse.setRepeatCount(times * 2 - 1);
		view.startAnimation(pulse);
	}

	/**
	 * 返回去掉ids中各项后的新数组，顺序不变
	 */
	public static JSONArray removeObjectFromJsonArray(JSONArray array, ArrayList<Integer> ids) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			String item = array.getString(i);
			// Each item is parsed with Integer.valueOf, so a non-numeric item throws
			// NumberFormatException; the kept item is the original value, not its string.
			if (!ids.contains(Integer.valueOf(item)))
				result.put(array.get(i));
		}
		return result;
	}
}
