// Stand-in for net.minecraft.world.item.crafting.ShapedRecipe: a pattern of keyed items and its result, read from a recipe file.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe {
    private final List<String> pattern = new ArrayList<>();
    private final Map<Character, Item> key = new HashMap<>();
    private final ItemStack result;

    public ShapedRecipe(JsonObject json) {
        json.getAsJsonArray("pattern").forEach(row -> pattern.add(row.getAsString()));
        // Each key reads one "item" id only, while vanilla also accepts a tag or a list of choices
        // there.
        json.getAsJsonObject("key").entrySet().forEach(entry -> key.put(entry.getKey().charAt(0),
                item(entry.getValue().getAsJsonObject().get("item").getAsString())));
        JsonObject out = json.getAsJsonObject("result");
        result = new ItemStack(item(out.get("id").getAsString()), out.has("count") ? out.get("count").getAsInt() : 1);
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    /** The pattern lies somewhere in the grid and every other cell is empty. */
    public boolean matches(CraftingInput input, Level level) {
        // Only the pattern as written is tried, whereas vanilla also accepts its left-right
        // mirror.
        int width = pattern.get(0).length();
        for (int dx = 0; dx + width <= input.width(); dx++) {
            for (int dy = 0; dy + pattern.size() <= input.height(); dy++) {
                if (matchesAt(input, dx, dy, width)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingInput input, int dx, int dy, int width) {
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                boolean inside = x >= dx && x < dx + width && y >= dy && y < dy + pattern.size();
                Item wanted = inside ? key.get(pattern.get(y - dy).charAt(x - dx)) : null;
                ItemStack stack = input.getItem(x, y);
                if (wanted == null ? !stack.isEmpty() : !stack.is(wanted)) {
                    return false;
                }
            }
        }
        return true;
    }

    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }
}
