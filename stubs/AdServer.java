/*
 * Stand-in for the appC ad server, which is not rebuilt here: a plain HTTP server on the JDK's
 * com.sun.net.httpserver that lets the SDK run on this machine. The SDK reaches it when the
 * system property sdk.server names it (for example http://127.0.0.1:8080).
 *
 * POST (the SDK's multipart form): the fields are read and one line is printed per request. The
 * answer is the data folder's file <m>.xml for act get_cpi_list and <act>.xml for any other act,
 * verbatim; with no such file, <status>200</status>, with a fresh <gid> for act get_gid.
 * GET of a .png path: a small solid PNG.
 *
 * Run: java stubs/AdServer.java <port> <data folder>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class AdServer {

	/** The fields of each POST received, in order; "path" holds the request path. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final HttpServer server;
	private final File dataDir;

	public AdServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] answer;
		String type;
		if (exchange.getRequestMethod().equals("GET") && path.endsWith(".png")) {
			System.out.println("GET " + path);
			answer = png(path);
			type = "image/png";
		} else {
			Map<String, String> fields = fields(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			fields.put("path", path);
			requests.add(fields);
			String act = fields.get("act");
			System.out.println("POST " + path + " act=" + act + " " + fields);
			File file = new File(dataDir, ("get_cpi_list".equals(act) ? fields.get("m") : act) + ".xml");
			if (file.isFile()) {
				answer = Files.readAllBytes(file.toPath());
			} else {
				String gid = "get_gid".equals(act) ? "<gid>" + UUID.randomUUID() + "</gid>" : "";
				answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><status>200</status>" + gid
						+ "</result>\n").getBytes(StandardCharsets.UTF_8);
			}
			type = "text/xml; charset=UTF-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(answer);
		}
	}

	/** The parts of a multipart/form-data body, by name. */
	static Map<String, String> fields(String contentType, byte[] body) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return fields;
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		for (String part : new String(body, StandardCharsets.UTF_8).split(java.util.regex.Pattern.quote(boundary))) {
			int name = part.indexOf("name=\"");
			int split = part.indexOf("\r\n\r\n");
			if (name < 0 || split < 0) {
				continue;
			}
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
		}
		return fields;
	}

	/** A 48 x 48 PNG of one colour, taken from the path so that images tell apart. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("ad server stand-in at " + server.url() + ", data " + args[1]);
	}
}
