/*
 * Stand-in for the app's video site, which can't be had here. Every answer is computed from the
 * catalog file beside it: json.php (the menu), index.php and list.php?c=ID (pages linking to
 * sin.php?a=ID), sin.php?a=ID (a video's page), v.php?ID (the video's URL as text); else 404.
 * Run: java stubs/site/Site.java [port] [catalog]
 */
package site;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Site {

	// 每行: 类型, 编号, 名称, 视频文件, 所属子分类, 所属分类
	private final List<String[]> rows = new ArrayList<String[]>();
	private String base;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
				args.length > 1 ? args[1] : "stubs/site/catalog.txt");
		System.out.println("site on http://127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port, String catalog) throws IOException {
		final Site site = new Site();
		String main = null, sub = null;
		for (String line : Files.readAllLines(Paths.get(catalog), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\\|");
			if (f[0].equals("C")) {
				main = f[1];
			} else if (f[0].equals("S")) {
				sub = f[1];
			}
			site.rows.add(new String[] { f[0], f[1], f[2], f.length > 3 ? f[3] : null, sub, main });
		}
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		site.base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String body = site.answer(exchange.getRequestURI().getPath(), query == null ? "" : query);
			byte[] bytes = (body == null ? "404 Not Found" : body).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	private String answer(String path, String query) {
		String[] row;
		switch (path) {
		case "/json.php":
			List<String> menus = new ArrayList<String>();
			for (String[] c : rows) {
				if (c[0].equals("C")) {
					List<String> subs = new ArrayList<String>();
					for (String[] s : rows) {
						if (s[0].equals("S") && s[5].equals(c[1])) {
							subs.add(String.format("{\"subname\":\"%s\",\"id\":\"%s\",\"url\":\"%s\"}", s[2], s[1], listUrl(s[1])));
						}
					}
					menus.add(String.format("{\"mainid\":\"%s\",\"mainname\":\"%s\",\"url\":\"%s\",\"submenu\":[%s]}", c[1], c[2],
							listUrl(c[1]), String.join(",", subs)));
				}
			}
			return "[" + String.join(",", menus) + "]";
		case "/index.php":
			return page("首页", null);
		case "/list.php":
			row = find("CS", param(query, "c"));
			return row == null ? null : page(row[2], row[1]);
		case "/sin.php":
			row = find("V", param(query, "a"));
			return row == null ? null : "<h1>" + row[2] + "</h1><video src=\"" + base + "/" + row[3] + "\" controls></video>";
		case "/v.php":
			row = find("V", query);
			return row == null ? null : base + "/" + row[3];
		}
		return null;
	}

	// 列出分类 (为空时全部) 中的视频
	private String page(String title, String group) {
		StringBuilder html = new StringBuilder("<h1>" + title + "</h1>");
		for (String[] v : rows) {
			if (v[0].equals("V") && (group == null || group.equals(v[4]) || group.equals(v[5]))) {
				html.append("<p><a href=\"").append(base).append("/sin.php?a=").append(v[1]).append("\">").append(v[2])
						.append("</a></p>");
			}
		}
		return html.toString();
	}

	private String listUrl(String id) {
		return base + "/list.php?c=" + id;
	}

	private String[] find(String types, String id) {
		for (String[] row : rows) {
			if (types.contains(row[0]) && row[1].equals(id)) {
				return row;
			}
		}
		return null;
	}

	private static String param(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

}
