// Stand-in for net.minecraft.world.item.crafting.RecipeManager: the shaped crafting recipes read from data/<ns>/recipe/.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.world.level.Level;
import standin.DataFiles;

public class RecipeManager {
    private final List<ShapedRecipe> recipes = new ArrayList<>();

    public RecipeManager() {
        for (String path : DataFiles.list("recipe")) {
            JsonObject json = DataFiles.readJson(path);
            // Only crafting_shaped files are kept, so shapeless and other recipe types that
            // vanilla loads never match here.
            if ("minecraft:crafting_shaped".equals(json.get("type").getAsString())) {
                recipes.add(new ShapedRecipe(json));
            }
        }
    }

    /** The first shaped recipe the grid matches. */
    public Optional<ShapedRecipe> getRecipeFor(CraftingInput input, Level level) {
        return recipes.stream().filter(recipe -> recipe.matches(input, level)).findFirst();
    }
}
