// Stand-in for Minecraft's EntityType: how an entity is made and sized.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER =
        Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");

    private final float width, height;
    private final String id;

    private EntityType(Builder<T> b, String id) {
        this.width = b.width;
        this.height = b.height;
        this.id = id;
    }

    public float width() { return width; }
    public float height() { return height; }

    @Override public String toString() { return id; }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Entities here are made by their constructors; the factory and category are not kept. */
    public static class Builder<T extends Entity> {
        private float width = 0.6F, height = 1.8F;

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>();
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** clientTrackingRange: no client tracks entities here */
        public Builder<T> m_20702_(int range) { return this; }

        /** updateInterval: no client is updated here */
        public Builder<T> m_20717_(int interval) { return this; }

        /** build */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(this, id); }
    }
}
