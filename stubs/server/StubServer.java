// Stand-in for the app's servers (vendor.example, content.example, studio.example and img.youtube.com
// for thumbnails), which cannot be reached here: one HTTP server on 127.0.0.1 that the JVM's proxy
// setting points those URLs at. It serves stubs/server/data/<host>/<path> and answers the
// registration endpoint by "qid" from its users data (stubs/server/data/users.json).
package server;

import com.lanralia.kirikparty.SecretMF;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
    static final File DATA = new File("stubs/server/data");
    /** The app tokens that qid 11 stored. */
    public static final List<String> tokens = new ArrayList<>();
    private static HttpServer server;

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        if (exchange.getRequestMethod().equals("POST")) {
            body = register(new String(readAll(exchange.getRequestBody()), "UTF-8")).getBytes("UTF-8");
        } else {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
            File file = new File(DATA, host + exchange.getRequestURI().getPath());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "not found".getBytes();
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /**
     * qid 11 stores the app token; 3 gives the email's verification status; 1 signs in with email
     * and pass; 5 gives the orders of that email and pass.
     */
    static String register(String json) {
        try {
            JSONObject query = new JSONObject(json);
            String qid = query.optString("qid");
            if (qid.equals("11")) {
                String token = query.optString("apptoken").trim();
                if (token.isEmpty()) {
                    return "tokenfailure";
                }
                synchronized (tokens) {
                    tokens.add(token);
                }
                return "tokensuccess";
            }
            JSONObject user = findUser(query.optString("email"));
            if (user == null) {
                return "No account for that email";
            }
            if (qid.equals("3")) {
                return user.getBoolean("verified") ? "vstatus1"
                        : "vstatus0" + SecretMF.bytesToHex(new SecretMF().encrypt(user.getString("code")));
            }
            if (!user.getString("pass").equals(query.optString("pass"))) {
                return "Wrong email or password";
            }
            if (qid.equals("1")) {
                return new JSONObject().put("name", user.getString("name")).toString();
            }
            if (qid.equals("5")) {
                return new JSONObject().put("orders", user.getJSONArray("orders")).toString();
            }
            return "Unknown query";
        } catch (Exception e) {
            return "Bad query";
        }
    }

    static JSONObject findUser(String email) throws Exception {
        JSONArray users = new JSONArray(new String(Files.readAllBytes(new File(DATA, "users.json").toPath()), "UTF-8"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
