// Stand-in for net.neoforged.fml.config.IConfigSpec: a config that can take values read from a file.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    /** Sets each value whose dotted path the map holds; the others keep their defaults. */
    void load(Map<String, String> values);
}
