// Stand-in for Forge's PacketDistributor (net.minecraftforge.network.PacketDistributor): not the real class.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static final Server SERVER = new Server();
    public static final Player PLAYER = new Player();

    private PacketDistributor() {
    }

    // Where a packet goes: to the server (sender: the server player of the client that sends), or to a player's client.
    public record PacketTarget(NetworkDirection direction, ServerPlayer player) {
    }

    public static final class Server {
        public PacketTarget noArg() {
            return new PacketTarget(NetworkDirection.PLAY_TO_SERVER, null);
        }
    }

    public static final class Player {
        public PacketTarget with(ServerPlayer player) {
            return new PacketTarget(NetworkDirection.PLAY_TO_CLIENT, player);
        }
    }
}
