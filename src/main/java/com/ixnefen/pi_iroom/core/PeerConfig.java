package com.ixnefen.pi_iroom.core;

import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.consumer.PrimaryConsumerFactory;
import com.ixnefen.libp31.consumer.SecondaryConsumerFactory;
import com.ixnefen.libp31.producer.FrameProducerFactory;

/**
 * Configs used to create and initialize a peer.
 *
 * <p>Holds the activity rotation, the transcoder config, the preview callback and the factories for
 * {@link PrimaryConsumerFactory primary consumers}, {@link SecondaryConsumerFactory secondary
 * consumers} and {@link FrameProducerFactory frame producers}; use the builder to construct one.
 *
 */
abstract class PeerConfig {
    /**
     * Always returns a fresh PushConfigValue builder, so builders are never shared.
     */
    public static Builder builder() {
        return new PushConfigValue.PushConfigBuilder();
    }

    /**
     * The activity rotation is an int passed through as given; this class assigns no meaning to
     * its values.
     */
    public abstract int activityRotation();

    public abstract TranscoderCallbacks.PreviewCallback previewCallback();

    public abstract TranscoderConfigV2 transcoderConfig();

    public abstract FrameProducerFactory frameProducerFactory();

    public abstract PrimaryConsumerFactory primaryConsumerFactory();

    public abstract SecondaryConsumerFactory secondaryConsumerFactory();

    /**
     * Builder class for {@link PeerConfig}.
     */
    abstract static class Builder {
        public abstract Builder setActivityRotation(int activityRotation);

        public abstract Builder setPreviewCallback(TranscoderCallbacks.PreviewCallback previewCallback);

        public abstract Builder setConfig(TranscoderConfigV2 config);

        public abstract Builder setPrimaryConsumerFactory(
                PrimaryConsumerFactory primaryConsumerFactory);

        public abstract Builder setSecondaryConsumerFactory(
                SecondaryConsumerFactory secondaryConsumerFactory);

        public abstract Builder setFrameProducerFactory(FrameProducerFactory frameProducerFactory);

        public abstract PeerConfig build();
    }
}
