// Stand-in for net.minecraft.network.syncher.EntityDataSerializers: the serializers of synced entity values.
package net.minecraft.network.syncher;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Each serializer here only copies a value and has no network encoding, unlike Minecraft's
 * serializers.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = value -> value;
    public static final EntityDataSerializer<Boolean> BOOLEAN = value -> value;
    public static final EntityDataSerializer<Float> FLOAT = value -> value;
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = ItemStack::copy;
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = value -> value;
    public static final EntityDataSerializer<Optional<BlockState>> OPTIONAL_BLOCK_STATE = value -> value;
    public static final EntityDataSerializer<Optional<Component>> OPTIONAL_COMPONENT = value -> value;

    private EntityDataSerializers() {
    }
}
