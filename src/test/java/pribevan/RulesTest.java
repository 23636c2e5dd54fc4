/*
 * Checks three things playback uses, none of which need Android: the PlayList cursor, the lyric
 * parser and UnicodeReader's choice of charset. Each test builds its input in memory or in a
 * temporary file and asserts on the parsed result directly.
 */
package pribevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.BufferedReader;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

import pribevan.component.player.PlayList;
import pribevan.database.Song;
import pribevan.widget.lyric.LrcInfo;
import pribevan.widget.lyric.LrcParser;
import pribevan.widget.unicode.UnicodeReader;

/** Rules that playback rests on: the play list's cursor and lyric files. */
public class RulesTest {

    @Test
    public void playListWrapsAndFindsSongsByServerId() {
        // Three songs with server ids 301, 302 and 1000 are loaded. Calling previous() from the
        // first song is expected to wrap to the last one, at index 2.
        PlayList list = new PlayList();
        ArrayList<Song> songs = new ArrayList<Song>();
        for (long id : new long[] {301, 302, 1000})
            songs.add(new Song(null, id, "s" + id, "", "", "", 0, 0, ""));
        list.init(songs);
        list.previous();
        assertEquals(1000L, list.getCurrentSong().getServer_id().longValue());
        // From the last song, the next song wraps back to index 0, which is server id 301.
        assertEquals(301L, list.getNextSong().getServer_id().longValue());
        assertEquals(2, list.getInddexByServerID(1000));
        // A server id that is not in the list gives -1.
        assertEquals(-1, list.getInddexByServerID(5));
        // Removing the middle song leaves two songs, and the cursor is expected at index 0 rather
        // than staying at 2.
        list.removeSong(302);
        assertEquals(2, list.getSongList().size());
        assertEquals(0, list.getIndex());
    }

    @Test
    public void lyricsKeepTagsOffsetAndEveryStampOfALine() throws Exception {
        File lrc = File.createTempFile("song", ".lrc");
        // Stamps are read as minutes:seconds.fraction in milliseconds. [00:01.50] is 1500.
        // [01:02.05] is 62*1000+50 = 62050, so two fraction digits are hundredths. [00:07.5] is
        // 7500, so one digit is tenths. [00:12] is 12000.
        byte[] text = ("[ti:小星星]\n[ar:儿歌]\n[offset:+500]\n[00:01.50][01:02.05]一闪一闪亮晶晶\n"
                + "[00:07.5]满天都是小星星\n[00:12]\nnot a lyric line\n").getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(lrc)) {
            out.write(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}); // a byte-order mark
            out.write(text);
        }
        // The title tag still matches, even though the file opens with a byte-order mark before
        // the first tag.
        LrcInfo info = new LrcParser().parse(lrc.getPath());
        assertEquals("小星星", info.getTitle());
        assertEquals("儿歌", info.getArtist());
        assertNull(info.getAlbum());
        // The offset tag is kept as 500, but the map keys below are the raw stamps, not shifted by
        // it.
        assertEquals(500, info.getOffset());
        assertEquals("一闪一闪亮晶晶", info.getInfos().get(1500L));
        // A line carrying two stamps is stored under each of them.
        assertEquals("一闪一闪亮晶晶", info.getInfos().get(62050L));
        assertEquals("满天都是小星星", info.getInfos().get(7500L));
        // A stamped line with no text maps to an empty string. The untagged text line is dropped,
        // which leaves four entries.
        assertEquals("", info.getInfos().get(12000L));
        assertEquals(4, info.getInfos().size());
    }

    @Test
    public void readerHonoursTheByteOrderMarkElseTheGivenEncoding() throws Exception {
        File file = File.createTempFile("text", ".txt");
        // FE FF is the UTF-16 big-endian mark, so the two bytes after it are read as one char even
        // though UTF-8 is given.
        Files.write(file.toPath(), new byte[] {(byte) 0xFE, (byte) 0xFF, 0x4E, 0x2D});
        try (BufferedReader reader = new BufferedReader(new UnicodeReader(new FileInputStream(file), "UTF-8"))) {
            assertEquals("中", reader.readLine());
        }
        // Without a mark, the given charset is used, here GBK.
        Files.write(file.toPath(), "中".getBytes("GBK"));
        try (BufferedReader reader = new BufferedReader(new UnicodeReader(new FileInputStream(file), "GBK"))) {
            assertEquals("中", reader.readLine());
        }
    }
}
