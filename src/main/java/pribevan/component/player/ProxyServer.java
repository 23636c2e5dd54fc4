/*
 * Runs a local HTTP server on a background thread. It streams the song in KidSongApp.mPlayPair to
 * each connecting client and writes the same bytes to a cache file. start launches the thread and
 * returns at once, and the socket binds inside that thread, so getPort reports 0 until it does.
 * The one thread handles each connection to completion before the next accept.
 */
package pribevan.component.player;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import pribevan.KidSongApp;
import pribevan.config.AppConfig;
import pribevan.util.Utils;

public class ProxyServer {
	public ServerSocket ss;

	public boolean start() {

		// Relays the remote stream of the current song to each local client
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream mFileOutputStream = null;
				InputStream mRemoteInputStream = null;
				OutputStream mOutputStream = null;

				try {
					// Port 0 lets the system choose a free port, which getPort then reads.
					ss = new ServerSocket(0);
				}
				catch (IOException e) {
					e.printStackTrace();
					Utils.log("ks2", "代理服务器发生错误");
					return;
				}

				while (true) {
					Socket s = null;
					try {
						s = ss.accept();

						BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(s.getInputStream()));
						// Only whether a request line exists is checked. Its path and headers are
						// not parsed, so every request gets the current song.
						if (mBufferedReader.readLine() == null)
							continue;

						// mPlayPair.first is the song id that names the cache file, and second is
						// the remote URL.
						long id = KidSongApp.getInstance().mPlayPair.first.longValue();
						File mFile = new File(AppConfig.APPDIR_SONG, String.valueOf(id) + ".d!");
						if (!mFile.exists()) {
							new File(AppConfig.APPDIR_SONG).mkdirs();
							mFile.createNewFile();
						}

						// An existing cache file is truncated and rewritten from the start.
						mFileOutputStream = new FileOutputStream(mFile);

						URL mUrl = new URL(KidSongApp.getInstance().mPlayPair.second);
						HttpURLConnection mUrlConnection = (HttpURLConnection) mUrl.openConnection();
						// A connection that takes longer than 15000 ms fails with an IOException,
						// which ends only this client's request.
						mUrlConnection.setConnectTimeout(15000);

						mRemoteInputStream = mUrlConnection.getInputStream();
						mOutputStream = s.getOutputStream();
						// Copies in chunks of up to 1 MiB (1024 * 1024 bytes).
						byte[] buf = new byte[1024 * 1024];
						int i = 0;
						StringBuilder sb = new StringBuilder();
						sb.append("HTTP/1.1 200 OK\r\n");
						sb.append("Content-Type: audio/mpeg\r\n");
						sb.append("Accept-Ranges: bytes\r\n");
						// Passes the remote length through, and leaves it out when
						// HttpURLConnection reports -1 for an unknown length.
						if (mUrlConnection.getContentLength() >= 0)
							sb.append("Content-Length: " + mUrlConnection.getContentLength() + "\r\n");
						sb.append("Content-Disposition: inline; filename=" + "new" + ".mp3\r\n");
						sb.append("\r\n");
						byte[] bytes = sb.toString().getBytes();
						mOutputStream.write(bytes);
						mOutputStream.flush();
						
						// Each chunk goes to the client and is flushed before the same bytes are
						// appended to the cache file.
						while ((i = mRemoteInputStream.read(buf)) != -1) {
							mOutputStream.write(buf, 0, i);
							mOutputStream.flush();
							mFileOutputStream.write(buf, 0, i);
						}
						
						mFileOutputStream.close();
						mRemoteInputStream.close();
						mOutputStream.close();
						s.close();
					}
					catch (IOException e) {
						e.printStackTrace();
						Utils.log("ks2", "代理服务器发生错误");
						
						// An error on one connection leaves the loop serving the next; only a
						// failed accept ends it.
						if (s == null)
							break;
					}
					finally {
						// This also runs after the continue above, so an empty request still has
						// its socket closed.
						try {
							if (mFileOutputStream != null)
								mFileOutputStream.close();
							if (mRemoteInputStream != null)
								mRemoteInputStream.close();
							if (mOutputStream != null)
								mOutputStream.close();
							if (s != null)
								s.close();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				try {
					ss.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		return false;
	}

	public int getPort() {
		int port = 0;

		if (ss != null)
			port = ss.getLocalPort();

		return port;
	}
}
