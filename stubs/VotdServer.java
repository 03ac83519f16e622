// Stand-in for the Bible Gateway verse-of-the-day service (https://www.biblegateway.com/votd/get/),
// which can't be reached here. Run with `java stubs/VotdServer.java KEYSTORE DATA` (stubs/with-votd
// does that): it answers GET /votd/get/?format=json&version=CODE on https://127.0.0.1:443 with
// {"votd":{"display_ref","text","permalink"}} for the day's verse of that version, picked by the date
// from DATA (lines of version code, reference and text, tab-separated); an unknown version gets 404.
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VotdServer {

  static final char[] PASSWORD = "changeit".toCharArray();

  public static void main(String[] args) throws Exception {
    Map<String, List<String[]>> verses = new HashMap<>();
    for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)) {
      String[] fields = line.split("\t");
      if (fields.length == 3 && !line.startsWith("#")) {
        verses.computeIfAbsent(fields[0], code -> new ArrayList<>()).add(fields);
      }
    }
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(args[0])) {
      keys.load(in, PASSWORD);
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, PASSWORD);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keyManagers.getKeyManagers(), null, null);

    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/votd/get/", exchange -> {
      Map<String, String> query = new HashMap<>();
      String rawQuery = exchange.getRequestURI().getRawQuery();
      for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
        String[] nameValue = pair.split("=", 2);
        query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
      }
      List<String[]> ofVersion = verses.get(query.get("version"));
      byte[] body;
      if (ofVersion == null || !"json".equals(query.get("format"))) {
        body = "Not found".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(404, body.length);
      } else {
        // The verse is the day of year modulo the version's line count, so day 40 with 7 lines
        // gives index 5, the sixth line. Versions with different line counts can therefore show
        // different passages on the same day, unlike the real service, which gives one passage per
        // day in every version.
        String[] verse = ofVersion.get(LocalDate.now().getDayOfYear() % ofVersion.size());
        String permalink = "https://www.biblegateway.com/passage/?search=" + verse[1] + "&amp;version=" + verse[0];
        body = ("{\"votd\":{\"display_ref\":" + quote(verse[1]) + ",\"text\":" + quote(verse[2])
            + ",\"permalink\":" + quote(permalink) + "}}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
      }
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    System.out.println("verse stand-in listening on https://127.0.0.1:443");
  }

  static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
