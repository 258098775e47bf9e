// Stand-in for net.neoforged.neoforge.common.DeferredSpawnEggItem: a spawn egg whose entity type is resolved late.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Extends Item, not SpawnEggItem as NeoForge's class does, so the two colors tint nothing here.
 */
public class DeferredSpawnEggItem extends net.minecraft.world.item.Item {
    private final java.util.function.Supplier<? extends net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.Mob>> type;
    private final int primaryColor;
    private final int secondaryColor;

    public DeferredSpawnEggItem(java.util.function.Supplier<? extends net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.Mob>> type,
                                int primaryColor, int secondaryColor, net.minecraft.world.item.Item.Properties properties) {
        super(properties);
        this.type = type;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
    }

    /** Spawns the mob in the clicked block when it has no collision, else beside the clicked face. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Unlike the game's spawn egg, clicking a spawner does not set its mob, and no place game
        // event is sent.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos clicked = context.getClickedPos();
        BlockPos pos = level.getBlockState(clicked).getCollisionShape(level, clicked).isEmpty()
                ? clicked : clicked.relative(context.getClickedFace());
        Mob mob = type.get().create(level);
        if (mob == null) {
            return InteractionResult.FAIL;
        }
        ItemStack stack = context.getItemInHand();
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            mob.setCustomName(stack.getHoverName());
        }
        level.addFreshEntity(mob);
        if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
