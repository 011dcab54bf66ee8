// Stand-in for the service's web server (getservice.php), which can't be had here.
// To a POST of /app/getservice.php it answers the list of services of a data file, one service a line:
// libellé, prix and lien of the details, separated by tabs. Run alone: java stubs/ServeurServices.java <port> <fichier>
// The app keeps its URL; its JVM reaches this server through http.proxyHost/http.proxyPort.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ServeurServices {

    public static HttpServer demarrer(int port, final Path fichier) throws IOException {
        HttpServer serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serveur.createContext("/app/getservice.php", echange -> {
            StringBuilder services = new StringBuilder();
            for (String ligne : Files.readAllLines(fichier, StandardCharsets.UTF_8)) {
                String[] champs = ligne.split("\t");
                if (champs.length < 3) {
                    continue;
                }
                services.append(services.length() == 0 ? "" : ",")
                        .append("{\"Libelleservice\":").append(texte(champs[0]))
                        .append(",\"Prixservice\":").append(texte(champs[1]))
                        .append(",\"Details\":").append(texte(champs[2])).append('}');
            }
            String reponse = services.length() == 0 ? "{\"success\":0}" : "{\"success\":1,\"service\":[" + services + "]}";
            byte[] octets = reponse.getBytes(StandardCharsets.UTF_8);
            echange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            echange.sendResponseHeaders(200, octets.length);
            try (OutputStream corps = echange.getResponseBody()) {
                corps.write(octets);
            }
        });
        serveur.start();
        return serveur;
    }

    static String texte(String valeur) {
        return "\"" + valeur.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        demarrer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("getservice.php sur 127.0.0.1:" + args[0] + ", services de " + args[1]);
    }
}
