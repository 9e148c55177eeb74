/*
 * Stand-in for the ad server that ServerAd reads: at any path but /ads/banner<n>.png and /ads/landing<n> it answers the
 * slide list (XML: <slideshow><slide game_id link src timestamp/>...</slideshow>), and at
 * /ads/banner<n>.png a plain solid-colour PNG placeholder, at /ads/landing<n> a placeholder page (the slide's link). The slides' URLs name the host the
 * request came to.
 */
package com.jalrorel.game.tg.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class AdServer {
	/// the placeholder banners' colours, one slide each
	private static final int[] COLOURS = {0x2e7d32, 0x1565c0};
	private static final int BANNER_HEIGHT = 40;

	private final HttpServer server;

	private AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/// starts the stand-in on 127.0.0.1:port (0 picks a free port)
	public static AdServer start(int port) throws IOException {
		return new AdServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		String query = String.valueOf(ex.getRequestURI().getQuery());
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		byte[] out = null;
		String type;
		if (path.startsWith("/ads/banner") && path.endsWith(".png")) {
			int n = Integer.parseInt(path.substring(11, path.length() - 4));
			if (n >= 0 && n < COLOURS.length) out = png(bannerWidth(query), COLOURS[n]);
			type = "image/png";
		} else if (path.startsWith("/ads/landing")) {
			out = ("<html><body><p>stand-in ad page " + path.substring(12) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=UTF-8";
		} else {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			sb.append("<slideshow width=\"").append(bannerWidth(query)).append("\" height=\"").append(BANNER_HEIGHT).append("\">\n");
			for (int i = 0; i < COLOURS.length; i++) {
				sb.append("  <slide game_id=\"").append(i + 1).append("\" link=\"").append(host).append("/ads/landing").append(i + 1)
						.append("\" src=\"").append(host).append("/ads/banner").append(i).append(".png?").append(query.replace("&", "&amp;"))
						.append("\" timestamp=\"1\"/>\n");
			}
			out = sb.append("</slideshow>\n").toString().getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (out != null) os.write(out);
		}
	}

	/// three quarters of the width=<screen width> the request names, 240 without one
	private static int bannerWidth(String query) {
		for (String kv : query.split("&")) {
			if (kv.startsWith("width=")) {
				try {
					return Math.max(Integer.parseInt(kv.substring(6)) * 3 / 4, 16);
				} catch (NumberFormatException e) {
				}
			}
		}
		return 240;
	}

	private static byte[] png(int width, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(width, BANNER_HEIGHT, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < BANNER_HEIGHT; y++) {
			for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		return bytes.toByteArray();
	}
}
