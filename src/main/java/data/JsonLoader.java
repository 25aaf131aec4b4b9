package data;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JsonLoader {

    // GETs the url and parses the body as a JSON object; throws when the host
    // can't be reached or the body is not a JSON object
    public static JSONObject fetchJson(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The whole body is read before parsing and decoded as UTF-8, whatever charset the
            // response declares.
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        } finally {
            // Runs even when reading or parsing throws.
            connection.disconnect();
        }
    }
}
