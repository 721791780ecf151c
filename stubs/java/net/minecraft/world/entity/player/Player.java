// Stand-in for the game's player; the real game is not served here.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>("player", 0.6f, 1.8f, (t, l) -> null);

    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }

    @Override
    public Component getName() { return Component.literal(profile.name()); }

    /**
     * Fixed at 1.62 in every pose; the game lowers it when crouching.
     */
    @Override
    public double getEyeHeight() { return 1.62; }
}
