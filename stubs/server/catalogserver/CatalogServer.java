// Stand-in for the catalog web server that the app reads, which can't be had here: a small HTTP
// server on this machine, listening at the address of the app's main_url string, that answers
// get_group.php, get_catalogs.php[?idgroup=N] and get_cat.php?idcat=N from stubs/server/catalogs.txt
// and serves the covers and pages of stubs/server/images. Run from the project's root:
//   mvn -q test-compile exec:java -Dexec.mainClass=catalogserver.CatalogServer -Dexec.classpathScope=test
package catalogserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogServer {
    static final File DIR = new File("stubs/server");

    /** Starts the server at mainUrl, for example "http://localhost:8765/catalogs/". */
    public static HttpServer start(final String mainUrl) throws IOException {
        final List<String[]> groups = new ArrayList<>();
        final List<String[]> catalogs = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DIR, "catalogs.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("group")) groups.add(f);
            else if (f[0].equals("catalog")) catalogs.add(f);
        }
        URL url = new URL(mainUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        final String base = url.getPath();
        server.createContext(base, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(base.length());
            String query = exchange.getRequestURI().getQuery();
            String param = query != null && query.contains("=") ? query.substring(query.indexOf('=') + 1) : null;
            List<String> records = new ArrayList<>();
            if (name.equals("get_group.php")) {
                for (String[] g : groups) records.add(g[1] + "|" + g[2]);
                send(exchange, 200, String.join("~", records).getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("get_catalogs.php")) {
                for (String[] c : catalogs)
                    if (param == null || c[2].equals(param)) records.add(c[1] + "|" + c[3] + "|" + mainUrl + "images/" + c[4]);
                send(exchange, 200, String.join("~", records).getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("get_cat.php")) {
                for (String[] c : catalogs)
                    if (c[1].equals(param)) for (String page : c[5].split(";")) records.add(mainUrl + "images/" + page);
                send(exchange, 200, String.join(";", records).getBytes(StandardCharsets.UTF_8));
            } else if (name.startsWith("images/") && new File(DIR, name).isFile()) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, Files.readAllBytes(new File(DIR, name).toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        String strings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"main_url\">([^<]*)<").matcher(strings);
        if (!m.find()) throw new IllegalStateException("no main_url in strings.xml");
        start(m.group(1));
        System.out.println("Catalog server listening at " + m.group(1));
    }
}
