// Stand-in for net.minecraft.world.level.block.state.properties.IntegerProperty: a block state property over an int range.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        List<Integer> range = new ArrayList<>();
        // The real class throws if min is negative or max not above min.
        for (int value = min; value <= max; value++) {
            range.add(value);
        }
        this.values = List.copyOf(range);
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public List<Integer> getPossibleValues() {
        return values;
    }
}
