// Stand-in for Forge's CustomPayloadEvent (net.minecraftforge.event.network.CustomPayloadEvent): not the real class, only its Context.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    public static final class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        // The server player that sent the packet; null on the client.
        public ServerPlayer getSender() {
            return sender;
        }
    }
}
