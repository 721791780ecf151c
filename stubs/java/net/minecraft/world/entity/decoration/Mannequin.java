// Stand-in for the game's mannequin; the real game is not served here.
// A player-shaped figure wearing a named profile.
package net.minecraft.world.entity.decoration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

public class Mannequin extends LivingEntity {
    private String profileName;

    public Mannequin(EntityType<Mannequin> type, Level level) {
        super(type, level);
    }

    /** Reads the profile (the skin's player name) from saved data. */
    public void load(ValueInput input) {
        input.getString("profile").ifPresentOrElse(
                name -> profileName = name,
                () -> input.problemReporter().report("missing profile"));
    }

    @Override
    protected Component defaultName() {
        return profileName != null ? Component.literal(profileName) : super.defaultName();
    }
}
