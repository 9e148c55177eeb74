/*
 * Stand-in for the game's online server (accounts, awards, global records, question catalog),
 * speaking the wire format written at the top of com.jalrorel.game.tg.Ugc. Data live in memory
 * only; the catalog holds placeholder packages. Paths as in /text/properties:
 * /ugc/register, /ugc/auth, /ugc/awards, /ugc/api, /ugc/profile, /scores/send, /scores/get,
 * /forum, /more (the last ones plain web pages for the browser).
 */
package com.jalrorel.game.tg.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GameServer {
	/// credits of a new account, and the price of a paid package or a random set of a theme (the
	/// one price the game names, PRICE_FOR_QC in the shipped settings)
	public static final int START_CREDITS = 20;
	public static final int PRICE = 15;

	static class User {
		String login, password, email, phone, awards = "0000000";
		int id, credits = START_CREDITS;
		final Set<Integer> bought = new HashSet<>();
	}

	static class Question {
		int id;
		String text, set;
		int theme;
		int[] answers;
		final List<Integer> votes = new ArrayList<>();
	}

	static class Pack {
		int id, theme, price;
		long created;
		String name;
		final List<Question> questions = new ArrayList<>();
		final Map<String, Integer> votes = new HashMap<>();

		int rating() {
			int sum = 0;
			for (int v : votes.values()) sum += v;
			return votes.isEmpty() ? 0 : Math.round((float) sum / votes.size());
		}
	}

	static class Score {
		int id, score;
		String table, name;
		long time;
	}

	private final HttpServer server;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Score> scores = new ArrayList<>();
	private final Map<Integer, String> themes = new LinkedHashMap<>();
	private final List<Pack> packs = new ArrayList<>();
	private final List<Question> uploads = new ArrayList<>();
	private final Random random = new Random();
	private int nextId = 1;

	private GameServer(int port) throws IOException {
		// the shipped DEFAULTTHEMES: online questions all use the game's map 1 (Europe)
		themes.put(1, "Cities");
		themes.put(2, "Countries");
		themes.put(3, "Rivers and lakes");
		themes.put(4, "Mountains");
		themes.put(5, "Islands");
		themes.put(6, "Sights");
		// placeholder packages: id, theme, price, name, then place name, latitude, longitude x 7
		addPack(1001, 1, 0, "European capitals", "Paris", 48.9, 2.4, "Berlin", 52.5, 13.4, "Madrid", 40.4, -3.7, "Rome", 41.9, 12.5, "Vienna", 48.2, 16.4, "Warsaw", 52.2, 21.0, "Lisbon", 38.7, -9.1);
		addPack(1002, 1, PRICE, "Big cities of Europe", "Hamburg", 53.6, 10.0, "Milan", 45.5, 9.2, "Barcelona", 41.4, 2.2, "Munich", 48.1, 11.6, "Istanbul", 41.0, 29.0, "Lyon", 45.8, 4.8, "Manchester", 53.5, -2.2);
		addPack(1003, 4, PRICE, "Mountains of Europe", "Mont Blanc", 45.8, 6.9, "Elbrus", 43.4, 42.4, "Etna", 37.8, 15.0, "Olympus", 40.1, 22.4, "the Matterhorn", 46.0, 7.7, "Vesuvius", 40.8, 14.4, "Triglav", 46.4, 13.8);
		addPack(1004, 5, 0, "Islands of Europe", "Iceland", 64.9, -18.6, "Sicily", 37.6, 14.0, "Crete", 35.2, 24.9, "Sardinia", 40.1, 9.0, "Corsica", 42.0, 9.0, "Malta", 35.9, 14.4, "Mallorca", 39.6, 2.9);
		addPack(1005, 6, PRICE, "Sights of Europe", "the Eiffel Tower", 48.9, 2.3, "the Colosseum", 41.9, 12.5, "the Acropolis", 38.0, 23.7, "Big Ben", 51.5, -0.1, "the Sagrada Familia", 41.4, 2.2, "the Brandenburg Gate", 52.5, 13.4, "Red Square", 55.8, 37.6);
		addPack(1006, 2, 0, "Countries of Europe", "Norway", 61.0, 8.5, "Poland", 52.1, 19.4, "Italy", 42.8, 12.8, "Spain", 40.2, -3.6, "Ukraine", 49.0, 31.4, "Greece", 39.1, 22.0, "Ireland", 53.2, -8.0);
		addPack(1007, 3, 0, "Rivers and lakes of Europe", "the Danube delta", 45.2, 29.6, "Lake Geneva", 46.4, 6.5, "the Loire mouth", 47.3, -2.2, "Lake Ladoga", 60.8, 31.5, "the Elbe mouth", 53.9, 8.9, "the Po delta", 45.0, 12.4, "Lake Balaton", 46.8, 17.7);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/// starts the stand-in on 127.0.0.1:port (0 picks a free port)
	public static GameServer start(int port) throws IOException {
		return new GameServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void addPack(int id, int theme, int price, String name, Object... places) {
		Pack p = new Pack();
		p.id = id;
		p.theme = theme;
		p.price = price;
		p.name = name;
		p.created = id;
		for (int i = 0; i < places.length; i += 3) {
			Question q = new Question();
			q.id = id * 10 + i / 3;
			q.text = "Where is " + places[i] + "?";
			q.set = name;
			q.theme = theme;
			// the game's 14400 x 14400 range for online questions, on its map 1: longitude -25..45,
			// latitude 72..33 (the shipped map's box), taken linearly
			q.answers = new int[] {(int) (((Double) places[i + 2] + 25) * 14400 / 70), (int) ((72 - (Double) places[i + 1]) * 14400 / 39)};
			p.questions.add(q);
		}
		packs.add(p);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		parse(body.toString(StandardCharsets.ISO_8859_1), p);
		String path = ex.getRequestURI().getPath();
		String answer, type = "text/plain; charset=UTF-8";
		synchronized (this) {
			if (path.equals("/ugc/register")) answer = register(p);
			else if (path.equals("/ugc/auth")) answer = auth(p);
			else if (path.equals("/ugc/awards")) answer = awards(p);
			else if (path.equals("/ugc/api")) answer = api(p);
			else if (path.equals("/scores/send")) answer = sendScore(p);
			else if (path.equals("/scores/get") && "text".equals(p.get("format"))) answer = scoreLines(p);
			else if (path.equals("/scores/get") || path.equals("/ugc/profile") || path.startsWith("/forum") || path.equals("/more")) {
				answer = page(path, p);
				type = "text/html; charset=UTF-8";
			} else answer = null;
		}
		byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/// a text field as it may travel in a line: no tabs or line breaks
	private static String clean(String s) {
		return s == null ? "" : s.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
	}

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (RuntimeException e) {
			return def;
		}
	}

	private User user(Map<String, String> p) {
		User u = users.get(p.get("login"));
		return u != null && u.password.equals(p.get("password")) ? u : null;
	}

	private String register(Map<String, String> p) {
		String login = clean(p.get("login")).trim(), password = p.get("password");
		if (login.isEmpty() || password == null || password.isEmpty() || users.containsKey(login)) return "5\n";
		User u = new User();
		u.login = login;
		u.password = password;
		u.email = clean(p.get("email"));
		u.phone = clean(p.get("phone"));
		u.id = nextId++;
		users.put(login, u);
		return "0\n";
	}

	private static String or(String a, String b) {
		StringBuilder sb = new StringBuilder(a);
		for (int i = 0; i < sb.length() && b != null && i < b.length(); i++) {
			if (b.charAt(i) == '1') sb.setCharAt(i, '1');
		}
		return sb.toString();
	}

	private String auth(Map<String, String> p) {
		User u = user(p);
		if (u == null) return "3\n";
		if (num(p, "awards_mode", 0) == 1) u.awards = or(u.awards, p.get("awards"));
		return "0\n" + u.id + "\t" + u.credits + "\t" + u.awards + "\n";
	}

	private String awards(Map<String, String> p) {
		User u = user(p);
		if (u == null) return "3\n";
		u.awards = or(u.awards, p.get("awards"));
		return "0\n" + u.awards + "\n";
	}

	private String sendScore(Map<String, String> p) {
		String table = p.get("table"), name = clean(p.get("name"));
		int score = num(p, "score", -1);
		if (table == null || name.isEmpty() || score <= 0) return "6\n";
		if (p.containsKey("login") && user(p) == null) return "3\n";
		Score s = new Score();
		s.id = nextId++;
		s.table = table;
		s.name = name;
		s.score = score;
		s.time = System.currentTimeMillis();
		scores.add(s);
		long day = 24L * 3600 * 1000;
		return "0\n" + s.id + "\t" + position(s, 0) + "\t" + position(s, s.time - 30 * day) + "\t" + position(s, s.time - 7 * day) + "\n";
	}

	/// 1 + the scores of the table since a time that beat the given one
	private int position(Score s, long since) {
		int pos = 1;
		for (Score o : scores) {
			if (o.table.equals(s.table) && o.time >= since && o.score > s.score) pos++;
		}
		return pos;
	}

	/// the table's scores, best first
	private List<Score> table(String table) {
		List<Score> t = new ArrayList<>();
		for (Score s : scores) if (s.table.equals(table)) t.add(s);
		t.sort((a, b) -> b.score - a.score);
		return t;
	}

	/// the table's best ten, then the named player's best if below them
	private String scoreLines(Map<String, String> p) {
		List<Score> t = table(p.get("table"));
		String name = p.get("name");
		StringBuilder sb = new StringBuilder("0\n");
		boolean shown = false;
		for (int i = 0; i < t.size(); i++) {
			Score s = t.get(i);
			boolean mine = s.name.equals(name);
			if (i < 10 || (mine && !shown)) {
				sb.append(i + 1).append('\t').append(s.name).append('\t').append(s.score).append('\t').append(mine ? "*" : "-").append('\n');
				shown |= mine;
			}
		}
		return sb.toString();
	}

	private String page(String path, Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<html><body>");
		if (path.equals("/scores/get")) {
			List<Score> t = table(p.get("table"));
			int id = num(p, "id", -1);
			sb.append("<table>");
			for (int i = 0; i < t.size(); i++) {
				Score s = t.get(i);
				String b = s.id == id ? "b" : "span";
				sb.append("<tr><td>").append(i + 1).append("</td><td><").append(b).append('>').append(esc(s.name)).append("</").append(b).append("></td><td>").append(s.score).append("</td></tr>");
			}
			sb.append("</table>");
		} else if (path.equals("/ugc/profile")) {
			User u = users.get(p.get("login"));
			if (u != null) sb.append("<p>").append(esc(u.login)).append(": ").append(u.credits).append(" credits, awards ").append(u.awards).append("</p>");
		} else {
			sb.append("<p>stand-in page ").append(esc(path)).append("</p>");
		}
		return sb.append("</body></html>").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String api(Map<String, String> p) {
		String act = String.valueOf(p.get("act"));
		if (act.equals("themes")) {
			StringBuilder sb = new StringBuilder("0\n");
			for (Map.Entry<Integer, String> t : themes.entrySet()) sb.append(t.getKey()).append('\t').append(t.getValue()).append('\n');
			return sb.toString();
		}
		User u = user(p);
		if (u == null) return "3\n";
		switch (act) {
			case "list": return list(u, p);
			case "download": return download(u, p);
			case "upload": return upload(u, p);
			case "vote": return vote(p);
			case "rate": return rate(u, p);
			default: return "6\n";
		}
	}

	private static String field(String name, Pack k, Question q, User u) {
		switch (name) {
			case "name": return q != null ? clean(q.text) : clean(k.name);
			case "pid": return k != null ? "" + k.id : "-1";
			case "id": return q != null ? "" + q.id : "" + k.id;
			case "is_purchased": return k != null && (k.price == 0 || u.bought.contains(k.id)) ? "1" : "0";
			case "rating": return k != null ? "" + k.rating() : "0";
			case "sid": return "" + (k != null ? k.theme : q.theme);
			case "sname": return q != null ? clean(q.set) : clean(k.name);
			default: return "";
		}
	}

	private static String fields(String select, Pack k, Question q, User u) {
		StringBuilder sb = new StringBuilder();
		for (String f : String.valueOf(select).split(";")) {
			if (sb.length() > 0) sb.append('\t');
			sb.append(field(f, k, q, u));
		}
		return sb.toString();
	}

	private String list(User u, Map<String, String> p) {
		int theme = num(p, "theme", -1), offset = num(p, "offset", 0), count = num(p, "count", 50);
		List<Pack> l = new ArrayList<>();
		for (Pack k : packs) if (theme == -1 || k.theme == theme) l.add(k);
		if ("rating".equals(p.get("sort"))) l.sort((a, b) -> b.rating() - a.rating());
		else l.sort((a, b) -> Long.compare(b.created, a.created));
		StringBuilder sb = new StringBuilder("0\n");
		for (int i = Math.max(offset, 0); i < l.size() && i < offset + count; i++) sb.append(fields(p.get("select"), l.get(i), null, u)).append('\n');
		return sb.toString();
	}

	private static String hex(int[] answers) {
		StringBuilder sb = new StringBuilder();
		for (int a : answers) sb.append(String.format("%08x", a));
		return sb.toString();
	}

	private String download(User u, Map<String, String> p) {
		int id = num(p, "id", -1), theme = num(p, "theme", -1), count = num(p, "count", 7);
		boolean rnd = "1".equals(p.get("random"));
		List<Question> qs = new ArrayList<>();
		Pack pack = null;
		int price = 0;
		if (id >= 0) {
			for (Pack k : packs) if (k.id == id) pack = k;
			if (pack == null) return "1\n";
			qs.addAll(pack.questions);
			if (pack.price > 0 && !u.bought.contains(id)) price = pack.price;
		} else if (rnd) {
			for (Pack k : packs) if (theme == -1 || k.theme == theme) qs.addAll(k.questions);
			Collections.shuffle(qs, random);
			price = PRICE;
		} else {
			// the free questions to vote on: the newest uploads, then the free packages'
			for (int i = uploads.size() - 1; i >= 0; i--) qs.add(uploads.get(i));
			for (Pack k : packs) if (k.price == 0) qs.addAll(k.questions);
		}
		if (qs.size() < count) return "1\n";
		if (u.credits < price) return "4\n";
		u.credits -= price;
		if (pack != null && price > 0) u.bought.add(id);
		StringBuilder sb = new StringBuilder("0\n" + u.credits + "\t" + price + "\n");
		for (int i = 0; i < count; i++) sb.append(fields(p.get("select"), null, qs.get(i), u)).append('\t').append(hex(qs.get(i).answers)).append('\n');
		return sb.toString();
	}

	private String upload(User u, Map<String, String> p) {
		String text = clean(p.get("name")).trim(), hex = String.valueOf(p.get("answers"));
		if (text.isEmpty() || hex.isEmpty() || hex.length() % 8 != 0) return "6\n";
		Question q = new Question();
		q.id = nextId++;
		q.text = text;
		q.set = u.login;
		q.theme = num(p, "theme", -1);
		q.answers = new int[hex.length() / 8];
		try {
			for (int i = 0; i < q.answers.length; i++) q.answers[i] = (int) Long.parseLong(hex.substring(8 * i, 8 * i + 8), 16);
		} catch (NumberFormatException e) {
			return "6\n";
		}
		uploads.add(q);
		return "0\n";
	}

	private String vote(Map<String, String> p) {
		for (String mark : String.valueOf(p.get("marks")).split(";")) {
			String[] kv = mark.split(":");
			if (kv.length != 2) return "6\n";
			try {
				int qid = Integer.parseInt(kv[0]), v = Integer.parseInt(kv[1]);
				for (Question q : uploads) if (q.id == qid) q.votes.add(v);
				for (Pack k : packs) for (Question q : k.questions) if (q.id == qid) q.votes.add(v);
			} catch (NumberFormatException e) {
				return "6\n";
			}
		}
		return "0\n";
	}

	private String rate(User u, Map<String, String> p) {
		int id = num(p, "id", -1), v = num(p, "vote", 0);
		if (v < 1 || v > 5) return "6\n";
		// a random set (id -1) has no package to rate
		for (Pack k : packs) if (k.id == id) k.votes.put(u.login, v);
		return "0\n";
	}
}
