// Stand-in for net.minecraft.client.particle.ParticleEngine: particle providers by type, and the live particles it ticks.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import standin.DataFiles;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        this.particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        this.providers.put(type, provider);
    }

    // The sprites are those the particle's assets/<ns>/particles/<id>.json lists; none listed = one blank placeholder.
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        this.providers.put(type, registration.create(new MutableSpriteSet(BuiltInRegistries.PARTICLE_TYPE.getKey(type))));
    }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) this.providers.get(options.getType());
        Particle particle = provider == null ? null : provider.createParticle(options, this.level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null && particle.isAlive()) {
            this.particles.add(particle);
        }
        return particle;
    }

    /**
     * No cap on live particles here; the game drops the oldest past 16384 per render type.
     */
    public void tick() {
        for (Particle particle : new ArrayList<>(this.particles)) {
            particle.tick();
        }
        this.particles.removeIf(particle -> !particle.isAlive());
    }

    public List<Particle> getParticles() {
        return this.particles;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    static class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        MutableSpriteSet(ResourceLocation id) {
            JsonObject json = id == null ? null : DataFiles.readJson("assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json");
            if (json != null && json.has("textures")) {
                for (JsonElement texture : json.getAsJsonArray("textures")) {
                    this.sprites.add(new TextureAtlasSprite(ResourceLocation.parse(texture.getAsString())));
                }
            }
            if (this.sprites.isEmpty()) {
                this.sprites.add(new TextureAtlasSprite(ResourceLocation.withDefaultNamespace("missingno")));
            }
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // Clamped to the last frame with lifetime at least 1, where the game divides as is;
            // e.g. 4 frames, age 25, lifetime 20: 25*3/20 = 3, the last frame.
            return this.sprites.get(Math.min(this.sprites.size() - 1, age * (this.sprites.size() - 1) / Math.max(1, lifetime)));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return this.sprites.get(random.nextInt(this.sprites.size()));
        }
    }
}
