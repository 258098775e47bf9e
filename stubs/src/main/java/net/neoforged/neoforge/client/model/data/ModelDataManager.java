// Stand-in for net.neoforged.neoforge.client.model.data.ModelDataManager: the model data of a level's block entities, by position.
package net.neoforged.neoforge.client.model.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class ModelDataManager {
    private final Map<Long, ModelData> modelData = new HashMap<>();

    public ModelData getAt(BlockPos pos) {
        return this.modelData.get(pos.asLong());
    }

    public void setAt(BlockPos pos, ModelData data) {
        this.modelData.put(pos.asLong(), data);
    }
}
