/*
 * Stand-in for the two outside map-image servers that the map screen downloads its layers from
 * (the traffic servlet and event GIFs of the regional maps, and the Ile-de-France layer GIFs).
 * No machine here reaches them, so this small HTTP server on the loopback address takes their
 * place: it sets the JVM's standard http.proxyHost / http.proxyPort to itself, so every URL in the
 * app stays as written. Each layer is drawn from the map name that the request gives.
 */
package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MapImageServer {

	public static final int WIDTH = 64;
	public static final int HEIGHT = 48;

	private static final String TRAFFIC_HOST = "www.bison-fute.gouv.fr";
	private static final String IDF_HOST = "www.webguideauto.com";
	private static final String SERVLET_PATH = "/asteccli/servlet/clientleger";
	private static final Pattern EVENT_PATH = Pattern.compile("/astec_acai/publication/cnir/calque_navigation/([\\w.-]+)\\.gif");
	private static final Pattern IDF_PATH = Pattern.compile("/images/sytadin/([\\w.-]+)\\.gif");
	private static final Pattern RASTER = Pattern.compile("(?:^|&)raster=([^&]+)");

	private final HttpServer mServer;
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	private final Set<String> mWithdrawn = Collections.synchronizedSet(new HashSet<String>());

	private MapImageServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
	}

	/**
	 * Starts the server on a free loopback port and points the JVM's http proxy at it.
	 */
	public static MapImageServer start() throws IOException {
		MapImageServer server = new MapImageServer();
		server.mServer.start();
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", "" + server.mServer.getAddress().getPort());
		return server;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		mServer.stop(0);
	}

	/**
	 * The absolute URLs received so far, in order.
	 */
	public List<String> getRequests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	/**
	 * Takes a map off the server, as when a file is renamed there: its requests then answer 404.
	 */
	public void withdraw(String mapName) {
		mWithdrawn.add(mapName);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		mRequests.add("http://" + host + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
		String path = uri.getPath();
		String name = null;
		String format = "gif";
		Matcher matcher;
		if (TRAFFIC_HOST.equals(host) && SERVLET_PATH.equals(path) && uri.getRawQuery() != null
				&& (matcher = RASTER.matcher(uri.getRawQuery())).find()) {
			name = matcher.group(1);
			format = "png";
		} else if (TRAFFIC_HOST.equals(host) && (matcher = EVENT_PATH.matcher(path)).matches()) {
			name = matcher.group(1);
		} else if (IDF_HOST.equals(host) && (matcher = IDF_PATH.matcher(path)).matches()) {
			name = matcher.group(1);
		}
		if (!"GET".equals(exchange.getRequestMethod()) || name == null || mWithdrawn.contains(name)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = draw(name, format);
		exchange.getResponseHeaders().set("Content-Type", "image/" + format);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * A transparent layer with a polyline of road segments whose course and colour come from the
	 * map name, so each map gets its own image.
	 */
	static byte[] draw(String name, String format) throws IOException {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		int hash = name.hashCode();
		graphics.setColor(new Color(Color.HSBtoRGB((hash & 0xff) / 255f, 0.9f, 0.9f)));
		graphics.setStroke(new BasicStroke(3));
		int x = 0;
		int y = Math.floorMod(hash, HEIGHT);
		for (int step = 1; step <= 4; step++) {
			int nextX = step * WIDTH / 4;
			int nextY = Math.floorMod(hash >> (step * 5), HEIGHT);
			graphics.drawLine(x, y, nextX, nextY);
			x = nextX;
			y = nextY;
		}
		graphics.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, format, bytes);
		return bytes.toByteArray();
	}
}
