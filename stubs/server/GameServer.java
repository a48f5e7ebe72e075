/*
 * Stand-in for the game's servers (they can't be had here), run on 127.0.0.1. HTTP: GET answers
 * with a file of its folders (data/ first, then the built files in target/server); when the path
 * names no file, the nearest file above it answers (ddz/<channel>/... gives the channel's
 * connect config). PUT stores the body at that path in target/server. The version-check socket
 * answers each request from data/version.properties. Ports: data/server.properties.
 *
 * Version check, both ways a frame of [int length][body]:
 *   request body: UTF channel id, int apk version code, int library version, int resource version
 *   reply body:   int notice (-1: maintenance notice, else 0), then for the apk, the library and
 *                 the resources: short result (90 must update, 89 recommended, 0 none),
 *                 int newest version, UTF download address
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {

	public static final short MUST = 90;
	public static final short RECOMMEND = 89;

	private final File mData;
	private final File mStore;
	private HttpServer mHttp;
	private ServerSocket mVersionSocket;
	/** "GET /path" and "PUT /path" of each HTTP request, and "CHECK channel apk lib res". */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public GameServer(File data, File store) {
		mData = data;
		mStore = store;
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(new File("stubs/server/data"), new File("target/server"));
		server.start();
		System.out.println("game-server stand-in on 127.0.0.1, " + server.props("server.properties"));
	}

	public Properties props(String name) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(new File(mData, name));
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	public void start() throws IOException {
		Properties ports = props("server.properties");
		InetAddress local = InetAddress.getLoopbackAddress();
		mHttp = HttpServer.create(new InetSocketAddress(local, Integer.parseInt(ports.getProperty("http.port"))), 16);
		mHttp.createContext("/", this::http);
		mHttp.start();
		mVersionSocket = new ServerSocket(Integer.parseInt(ports.getProperty("version.port")), 16, local);
		Thread t = new Thread(this::acceptVersionChecks, "version-check");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		mHttp.stop(0);
		mVersionSocket.close();
	}

	private void http(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(ex.getRequestMethod() + " " + path);
		try {
			if (ex.getRequestMethod().equals("PUT")) {
				File target = new File(mStore, path);
				target.getParentFile().mkdirs();
				Files.write(target.toPath(), ex.getRequestBody().readAllBytes());
				ex.sendResponseHeaders(200, -1);
				return;
			}
			File file = find(path);
			if (file == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.sendResponseHeaders(200, file.length());
			OutputStream out = ex.getResponseBody();
			Files.copy(file.toPath(), out);
			out.close();
		} finally {
			ex.close();
		}
	}

	/** The file at path in data/ or the store, else the nearest file above it. */
	private File find(String path) {
		for (String p = path; p.length() > 1; p = p.substring(0, p.lastIndexOf('/'))) {
			for (File root : new File[] { mData, mStore }) {
				File f = new File(root, p);
				if (f.isFile()) {
					return f;
				}
			}
		}
		return null;
	}

	private void acceptVersionChecks() {
		while (!mVersionSocket.isClosed()) {
			try (Socket s = mVersionSocket.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				in.readInt();
				String channel = in.readUTF();
				int[] have = { in.readInt(), in.readInt(), in.readInt() };
				requests.add("CHECK " + channel + " " + have[0] + " " + have[1] + " " + have[2]);
				byte[] reply = versionReply(have);
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(reply.length);
				out.write(reply);
				out.flush();
			} catch (IOException e) {
				// a closed socket ends the loop; a broken request is dropped
			}
		}
	}

	private byte[] versionReply(int[] have) throws IOException {
		Properties v = props("version.properties");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeInt(Integer.parseInt(v.getProperty("notice", "0")));
		String[] parts = { "apk", "lib", "res" };
		for (int i = 0; i < parts.length; i++) {
			int newest = Integer.parseInt(v.getProperty(parts[i] + ".newest"));
			int min = Integer.parseInt(v.getProperty(parts[i] + ".min"));
			out.writeShort(have[i] < min ? MUST : have[i] < newest ? RECOMMEND : 0);
			out.writeInt(newest);
			out.writeUTF(v.getProperty(parts[i] + ".url", ""));
		}
		return body.toByteArray();
	}
}
