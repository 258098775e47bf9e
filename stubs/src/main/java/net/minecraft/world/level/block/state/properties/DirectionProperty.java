// Stand-in for net.minecraft.world.level.block.state.properties.DirectionProperty: a block state property holding a facing.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class);
        this.values = values;
    }

    public static DirectionProperty create(String name, Iterable<Direction> values) {
        List<Direction> list = new java.util.ArrayList<>();
        values.forEach(list::add);
        return new DirectionProperty(name, List.copyOf(list));
    }

    @Override
    public List<Direction> getPossibleValues() {
        return values;
    }
}
