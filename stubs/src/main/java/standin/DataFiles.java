// Stand-in for the game's resource manager: JSON files read from the classpath.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class DataFiles {
    private DataFiles() {
    }

    /** The classpath paths of the mod's data files under data/<namespace>/<folder>/. */
    public static List<String> list(String folder) {
        List<String> found = new ArrayList<>();
        try {
            // Only the mod's class folder is searched, so data from the game, other mods or jars
            // never appears, unlike the game's resource manager, which lists across every loaded
            // pack.
            Path data = ModLoader.classRoot().resolve("data");
            if (Files.isDirectory(data)) {
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                        Path dir = namespace.resolve(folder);
                        if (Files.isDirectory(dir)) {
                            try (Stream<Path> files = Files.list(dir)) {
                                files.filter(path -> path.toString().endsWith(".json")).sorted()
                                        .forEach(path -> found.add(ModLoader.classRoot().relativize(path).toString().replace('\\', '/')));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list data/*/" + folder, e);
        }
        return found;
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
