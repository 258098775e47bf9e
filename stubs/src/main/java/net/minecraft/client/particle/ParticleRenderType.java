// Stand-in for net.minecraft.client.particle.ParticleRenderType: how a group of particles is drawn (sheet, opacity).
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new Named("PARTICLE_SHEET_TRANSLUCENT");

    String name();

    record Named(String name) implements ParticleRenderType {
    }
}
