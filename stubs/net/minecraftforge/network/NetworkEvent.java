// Stand-in for Forge's NetworkEvent: the context a packet handler runs in.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
        /** Runs the work on the receiving side's main thread; here, at once. */
        public void enqueueWork(Runnable work) { work.run(); }
    }
}
