// Stand-in for net.minecraft.core.Vec3i: an integer 3D vector (mutable only through subclasses).
package net.minecraft.core;

/**
 * This stub has only accessors, setters and the distance, order, hash and text methods; the game's
 * Vec3i also has offset methods and a ZERO constant.
 */
public class Vec3i implements Comparable<Vec3i> {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    protected Vec3i setX(int x) {
        this.x = x;
        return this;
    }

    protected Vec3i setY(int y) {
        this.y = y;
        return this;
    }

    protected Vec3i setZ(int z) {
        this.z = z;
        return this;
    }

    public double distSqr(Vec3i o) {
        double dx = x - o.getX();
        double dy = y - o.getY();
        double dz = z - o.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance from this block's centre to a point. */
    public double distToCenterSqr(double x, double y, double z) {
        double dx = getX() + 0.5 - x;
        double dy = getY() + 0.5 - y;
        double dz = getZ() + 0.5 - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.getX() == x && v.getY() == y && v.getZ() == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i o) {
        if (y != o.getY()) {
            return Integer.compare(y, o.getY());
        }
        return z != o.getZ() ? Integer.compare(z, o.getZ()) : Integer.compare(x, o.getX());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
