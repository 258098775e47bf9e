// Stand-in for net.neoforged.neoforge.client.model.data.ModelData: extra data a block hands its model; here only the empty set.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
