// Stand-in for net.minecraft.world.phys.shapes.VoxelShape: a block-local shape kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The largest coordinate of the shape along an axis; +infinity when empty. */
    public double max(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB box : boxes) {
            max = Math.max(max, axis.choose(box.maxX, box.maxY, box.maxZ));
        }
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : max;
    }

    /** Drops boxes that lie wholly inside another box. */
    public VoxelShape optimize() {
        List<AABB> kept = new java.util.ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB box = boxes.get(i);
            boolean inside = false;
            for (int j = 0; j < boxes.size() && !inside; j++) {
                AABB other = boxes.get(j);
                inside = j != i && (!box.equals(other) || j < i) && other.minX <= box.minX && other.minY <= box.minY
                        && other.minZ <= box.minZ && other.maxX >= box.maxX && other.maxY >= box.maxY && other.maxZ >= box.maxZ;
            }
            if (!inside) {
                kept.add(box);
            }
        }
        return new VoxelShape(kept);
    }
}
