// Stand-in for FML's environment: which dist this JVM is (a dedicated server unless set).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Mutable and defaulting to a dedicated server in this stub; Forge's is final and set by the
     * loader.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
