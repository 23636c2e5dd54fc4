/*
 * Reads an LRC file line by line through a UnicodeReader that falls back to UTF-8, and fills one
 * LrcInfo. A line that is wholly a ti, ar, al, by or offset tag sets that field. Otherwise, each
 * time tag in the line's leading run maps to the text after the last tag.
 */
package pribevan.widget.lyric;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pribevan.widget.unicode.UnicodeReader;

/**
 * 解析LRC歌词文件: [ti:] [ar:] [al:] [by:] [offset:] 标签，以及一个或多个 [mm:ss.xx] 时间标签加歌词的行
 */
public class LrcParser {
	private static final Pattern TAG = Pattern.compile("^\\[(ti|ar|al|by|offset):(.*)\\]$");
	/**
	 * Matches minutes and seconds, with an optional fraction after either '.' or ':'.
	 */
	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	public LrcInfo parse(String lrcfile) throws IOException {
		LrcInfo info = new LrcInfo();
		BufferedReader reader = new BufferedReader(new UnicodeReader(new FileInputStream(lrcfile), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null)
				parseLine(info, line.trim());
		} finally {
			reader.close();
		}
		return info;
	}

	private void parseLine(LrcInfo info, String line) {
		Matcher tag = TAG.matcher(line);
		if (tag.matches()) {
			String value = tag.group(2).trim();
			String name = tag.group(1);
			if (name.equals("ti"))
				info.setTitle(value);
			else if (name.equals("ar"))
				info.setArtist(value);
			else if (name.equals("al"))
				info.setAlbum(value);
			else if (name.equals("by"))
				info.setBySomeBody(value);
			else
				info.setOffset(Long.parseLong(value.replace("+", "")));
			return;
		}
		// 一行可以有多个时间标签，歌词在最后一个标签之后
		Matcher time = TIME.matcher(line);
		int end = 0;
		ArrayList<Long> points = new ArrayList<Long>();
		// Only tags that start exactly where the previous one ended count. A time tag later in the
		// lyric stays part of the text, and a line that does not begin with a tag adds nothing.
		while (time.find() && time.start() == end) {
			long ms = (Long.parseLong(time.group(1)) * 60 + Long.parseLong(time.group(2))) * 1000;
			String fraction = time.group(3);
			if (fraction != null)
				ms += Long.parseLong((fraction + "00").substring(0, 3));
			points.add(ms);
			end = time.end();
		}
		for (Long point : points)
			info.getInfos().put(point, line.substring(end).trim());
	}
}
