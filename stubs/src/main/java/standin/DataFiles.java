// Stand-in for the game's resource manager: JSON files read from the classpath.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class DataFiles {
    private DataFiles() {
    }

    /** The classpath paths of the data files under data/<namespace>/<folder>/. */
    public static java.util.List<String> list(String folder) {
        return ModLoader.dataFiles(folder);
    }

    public static JsonObject readJson(String path) {
        try (InputStream in = DataFiles.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
