// Stand-in for Minecraft's BlockStateProperties: the properties this mod reads and sets.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    public static final Property<Integer> f_61390_ = new Property<>("rotation");
    public static final Property<Direction> f_61374_ = new Property<>("facing");
    public static final Property<Boolean> f_61435_ = new Property<>("hanging");
    public static final Property<Boolean> f_61446_ = new Property<>("open");
}
