// Stand-in for net.minecraft.world.inventory.ResultSlot: a crafting grid's output; taking it fires the crafted event and uses up the grid.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ResultSlot {
    private final Player player;
    private final List<ItemStack> craftSlots;

    /** Over a 3x3 grid of stacks, row by row. */
    public ResultSlot(Player player, List<ItemStack> craftSlots) {
        this.player = player;
        this.craftSlots = craftSlots;
    }

    /** The matching recipe's result, or empty. */
    public ItemStack getItem() {
        CraftingInput input = CraftingInput.of(3, 3, craftSlots);
        ServerLevel level = (ServerLevel) player.level();
        return level.getServer().getRecipeManager().getRecipeFor(input, level)
                .map(recipe -> recipe.assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY);
    }

    public void onTake(Player player, ItemStack stack) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack));
        craftSlots.stream().filter(ingredient -> !ingredient.isEmpty()).forEach(ingredient -> ingredient.shrink(1));
    }
}
