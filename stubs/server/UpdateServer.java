// Stand-in for the update and report server of the engine (not the real service): serves engine and library infos and files from a folder and logs reports.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * Usage: java stubs/server/UpdateServer.java PORT FOLDER LOG. FOLDER holds "engine" and "virus.lib"
 * (version on the first line); POSTed reports are appended to LOG, one a line.
 */
public class UpdateServer
{
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("update server on port " + args[0]);
	}

	/**
	 * Starts the server on the loopback address: /avl/engine, /avl/lib, /avl/files/NAME, /avl/report.
	 */
	public static HttpServer start(int port, File folder, File log) throws IOException {
		InetAddress host = InetAddress.getLoopbackAddress();
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		String filesUrl = "http://" + host.getHostAddress() + ":" + port + "/avl/files/";
		server.createContext("/avl/engine", ex -> info(ex, new File(folder, "engine"), filesUrl));
		server.createContext("/avl/lib", ex -> info(ex, new File(folder, "virus.lib"), filesUrl));
		server.createContext("/avl/files/", ex -> {
			File file = new File(folder, new File(ex.getRequestURI().getPath()).getName());
			answer(ex, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes());
		});
		server.createContext("/avl/report", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (UpdateServer.class) {
				Files.write(log.toPath(), (new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			answer(ex, 200, "ok".getBytes());
		});
		server.start();
		return server;
	}

	/** Answers is_new=1 when the asked version is the file's, else where and what the file is. */
	static void info(HttpExchange ex, File file, String filesUrl) throws IOException {
		if (!file.isFile()) {
			answer(ex, 404, "not found".getBytes());
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String version = new String(data, StandardCharsets.UTF_8).split("\r?\n", 2)[0].trim();
		String asked = null;
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("version=")) {
				asked = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
			}
		}
		String text;
		if (version.equals(asked)) {
			text = "is_new=1";
		} else {
			String md5;
			try {
				md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
			} catch (Exception e) {
				throw new IOException(e);
			}
			text = "url=" + filesUrl + file.getName() + "&sign=" + md5 + "&size=" + data.length + "&extra=" + md5
					+ "&version=" + encode(version);
		}
		answer(ex, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}

	static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
