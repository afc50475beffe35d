// Stand-in for Forge's SimpleChannel (net.minecraftforge.network.SimpleChannel): not the real class.
// The connection is a loopback: a sent message is encoded into a buffer, decoded from it, then handed to its consumer.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class SimpleChannel {
    private final boolean versionAccepted;
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    SimpleChannel(boolean versionAccepted) {
        this.versionAccepted = versionAccepted;
    }

    /**
     * The id and direction are ignored here; Forge uses the id as the wire discriminator and the
     * direction to restrict the sending side.
     */
    public <T> MessageBuilder<T> messageBuilder(Class<T> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type);
    }

    @SuppressWarnings("unchecked")
    public void send(Object message, PacketDistributor.PacketTarget target) {
        MessageBuilder<Object> registration = (MessageBuilder<Object>) messages.get(message.getClass());
        boolean toServer = target.direction() == NetworkDirection.PLAY_TO_SERVER;
        // A player whose client is not in this process receives nothing.
        if (!versionAccepted || registration == null || !toServer && target.player().client() == null) {
            return;
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registration.encoder.accept(message, buffer);
        Object decoded = registration.decoder.apply(buffer);
        registration.consumer.accept(decoded, new CustomPayloadEvent.Context(toServer ? Minecraft.getInstance().gameMode.serverPlayer() : null));
    }

    public static final class MessageBuilder<T> {
        private final SimpleChannel channel;
        private final Class<T> type;
        private BiConsumer<T, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, T> decoder;
        private BiConsumer<T, CustomPayloadEvent.Context> consumer;

        private MessageBuilder(SimpleChannel channel, Class<T> type) {
            this.channel = channel;
            this.type = type;
        }

        public MessageBuilder<T> encoder(BiConsumer<T, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<T> decoder(Function<FriendlyByteBuf, T> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * Runs the consumer at once on the sending thread, whereas Forge queues it on the
         * receiver's main thread.
         */
        public MessageBuilder<T> consumerMainThread(BiConsumer<T, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            channel.messages.put(type, this);
        }
    }
}
