/*
 * A packet layer: each packet is described by a PacketRegistration of id, payload class, direction
 * and handler, and payloads are then sent to the server or to a given player. PacketContext only
 * holds a player and menu pair.
 */
package art.arcane.pepsied.common.platform;

import java.util.Objects;

public interface NetworkBridge {

    void registerPacket(PacketRegistration<?> registration);

    void sendToServer(Object message);

    void sendToPlayer(Object player, Object message);

    record PacketContext(Object player, Object menu) {
    }

    enum PacketDirection {
        CLIENT_TO_SERVER,
        SERVER_TO_CLIENT
    }

    record PacketRegistration<T>(
        String id,
        Class<T> payloadType,
        PacketDirection direction,
        PacketHandler<T> handler
    ) {
        /**
         * The id is trimmed before the blank check, so "  " is rejected and " foo " is stored as
         * "foo". A null in any component throws NullPointerException.
         */
        public PacketRegistration {
            id = Objects.requireNonNull(id, "id").trim();
            payloadType = Objects.requireNonNull(payloadType, "payloadType");
            direction = Objects.requireNonNull(direction, "direction");
            handler = Objects.requireNonNull(handler, "handler");
            if (id.isEmpty()) {
                throw new IllegalArgumentException("Packet id cannot be blank");
            }
        }
    }

    @FunctionalInterface
    interface PacketHandler<T> {
        /**
         * The handler receives the menu and payload, not the player.
         */
        void handle(Object menu, T payload);
    }
}
