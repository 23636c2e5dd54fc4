/*
 * Serves one song to a local player over a loopback HTTP server while also saving a copy to disk.
 * init sets the song id and the source address that serve reads, so it must run before a client
 * connects. start binds the socket and starts a daemon thread that accepts connections and hands
 * each one to serve. serve sends the whole remote body to both the client and a cache file,
 * renaming "<id>.d!" to "<id>" once the copy is complete.
 */
package pribevan.component.player;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import pribevan.config.AppConfig;
import pribevan.util.Utils;

/**
 * 本地流媒体代理: 在127.0.0.1上把一首歌的地址转给MediaPlayer，边播边缓存。
 * 缓存先写入 "<id>.d!"，完整下载后改名为 "<id>"，下次直接播放本地文件。
 */
public class StreamProxy {
	private ServerSocket mServerSocket;
	private long mID;
	private String mUrl;

	public void init(Pair<Long, String> pair) {
		mID = pair.first;
		mUrl = pair.second;
	}

	/**
	 * 端口在返回前已绑定，所以之后getPort()即可使用
	 */
	public void start() throws IOException {
		// Port 0 lets the system pick a free port, which getPort then reports. The loopback
		// address keeps the server local, and up to 8 pending connections can queue.
		mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mServerSocket.isClosed()) {
					try {
						Socket client = mServerSocket.accept();
						// Clients are served one after another on this thread, and a failed
						// transfer is only logged before the loop waits for the next client.
						serve(client);
					} catch (IOException e) {
						Utils.log("ks2", "代理服务器发生错误:" + e.getMessage());
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return mServerSocket == null ? 0 : mServerSocket.getLocalPort();
	}

	private void serve(Socket client) throws IOException {
		try {
			BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
			String line;
			// 读完请求头; 不论请求什么都转发整首歌
			while ((line = request.readLine()) != null && line.length() > 0) {
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(15000);
			int length = connection.getContentLength();
			InputStream remote = connection.getInputStream();
			OutputStream out = client.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\n"
					+ (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
					+ "Connection: close\r\n\r\n").getBytes());

			new File(AppConfig.APPDIR_SONG).mkdirs();
			File part = new File(AppConfig.APPDIR_SONG, mID + ".d!");
			FileOutputStream cache = new FileOutputStream(part);
			long total = 0;
			try {
				byte[] buffer = new byte[64 * 1024];
				int count;
				while ((count = remote.read(buffer)) != -1) {
					cache.write(buffer, 0, count);
					total += count;
					out.write(buffer, 0, count);
				}
				out.flush();
			} finally {
				cache.close();
				remote.close();
			}
			// A length of -1 means the server sent none, so any finished copy is kept. When a
			// length was sent, a short copy stays under the .d! name.
			if (length < 0 || total == length)
				part.renameTo(new File(AppConfig.APPDIR_SONG, String.valueOf(mID)));
		} finally {
			client.close();
		}
	}
}
