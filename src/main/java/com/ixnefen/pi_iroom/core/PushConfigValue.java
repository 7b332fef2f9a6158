/*
 * Immutable value holding the six settings a push peer needs. These are the activity rotation, the
 * preview callback, the transcoder config, and the frame producer, primary consumer and secondary
 * consumer factories. Instances come only from PushConfigBuilder.build(), because the constructor
 * is private. The builder rejects null in each object setter and refuses to build until every
 * property is set, so every field of a built value is non-null. equals and hashCode work on
 * content through the PeerConfig accessors, and toString prints each property by name.
 */
package com.ixnefen.pi_iroom.core;

import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.consumer.PrimaryConsumerFactory;
import com.ixnefen.libp31.consumer.SecondaryConsumerFactory;
import com.ixnefen.libp31.producer.FrameProducerFactory;

final class PushConfigValue extends PeerConfig {
    private final int activityRotation;
    private final TranscoderCallbacks.PreviewCallback previewCallback;
    private final TranscoderConfigV2 transcoderConfig;
    private final FrameProducerFactory frameProducerFactory;
    private final PrimaryConsumerFactory primaryConsumerFactory;
    private final SecondaryConsumerFactory secondaryConsumerFactory;

    /**
     * Called only from build(), after it has checked that every argument is present.
     */
    private PushConfigValue(int activityRotation, TranscoderCallbacks.PreviewCallback previewCallback,
                            TranscoderConfigV2 transcoderConfig, FrameProducerFactory frameProducerFactory,
                            PrimaryConsumerFactory primaryConsumerFactory,
                            SecondaryConsumerFactory secondaryConsumerFactory) {
        this.activityRotation = activityRotation;
        this.previewCallback = previewCallback;
        this.transcoderConfig = transcoderConfig;
        this.frameProducerFactory = frameProducerFactory;
        this.primaryConsumerFactory = primaryConsumerFactory;
        this.secondaryConsumerFactory = secondaryConsumerFactory;
    }

    @Override
    public int activityRotation() {
        return activityRotation;
    }

    @Override
    public TranscoderCallbacks.PreviewCallback previewCallback() {
        return previewCallback;
    }

    @Override
    public TranscoderConfigV2 transcoderConfig() {
        return transcoderConfig;
    }

    @Override
    public FrameProducerFactory frameProducerFactory() {
        return frameProducerFactory;
    }

    @Override
    public PrimaryConsumerFactory primaryConsumerFactory() {
        return primaryConsumerFactory;
    }

    @Override
    public SecondaryConsumerFactory secondaryConsumerFactory() {
        return secondaryConsumerFactory;
    }

    @Override
    public String toString() {
        return "PushConfig{activityRotation=" + activityRotation
                + ", previewCallback=" + previewCallback
                + ", transcoderConfig=" + transcoderConfig
                + ", frameProducerFactory=" + frameProducerFactory
                + ", primaryConsumerFactory=" + primaryConsumerFactory
                + ", secondaryConsumerFactory=" + secondaryConsumerFactory
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        // The identity check returns early before any property comparison.
        if (o == this) {
            return true;
        } else if (o instanceof PeerConfig) {
            PeerConfig that = (PeerConfig) o;
            return activityRotation == that.activityRotation()
                    && previewCallback.equals(that.previewCallback())
                    && transcoderConfig.equals(that.transcoderConfig())
                    && frameProducerFactory.equals(that.frameProducerFactory())
                    && primaryConsumerFactory.equals(that.primaryConsumerFactory())
                    && secondaryConsumerFactory.equals(that.secondaryConsumerFactory());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the properties in the same order equals compares them, multiplying then XORing at
        // each step. Example: with activityRotation 90, 1 * 1000003 = 1000003, then 1000003 ^ 90 =
        // 999961. Later products simply wrap on int overflow.
        int h = 1;
        h *= 1000003;
        h ^= activityRotation;
        h *= 1000003;
        h ^= previewCallback.hashCode();
        h *= 1000003;
        h ^= transcoderConfig.hashCode();
        h *= 1000003;
        h ^= frameProducerFactory.hashCode();
        h *= 1000003;
        h ^= primaryConsumerFactory.hashCode();
        h *= 1000003;
        h ^= secondaryConsumerFactory.hashCode();
        return h;
    }

    /**
     * Mutable builder whose fields stay null until set, which is how build() finds what is
     * missing. Setters return the builder so calls can be chained.
     */
    static final class PushConfigBuilder extends PeerConfig.Builder {
        /**
         * Boxed Integer rather than int, so an unset rotation is null and can be told apart from a
         * rotation of 0.
         */
        private Integer activityRotationValue;
        private TranscoderCallbacks.PreviewCallback previewCallbackValue;
        private TranscoderConfigV2 transcoderConfigValue;
        private FrameProducerFactory frameProducerFactoryValue;
        private PrimaryConsumerFactory primaryConsumerFactoryValue;
        private SecondaryConsumerFactory secondaryConsumerFactoryValue;


        @Override
        public PeerConfig.Builder setActivityRotation(int activityRotation) {
            // No null check is needed because an int argument can't be null; autoboxing stores it.
            this.activityRotationValue = activityRotation;
            return this;
        }

        @Override
        public PeerConfig.Builder setPreviewCallback(TranscoderCallbacks.PreviewCallback previewCallback) {
            // Fails at the setter with the property name in the message, so a null never reaches
            // build(). The other object setters below follow the same rule.
            if (previewCallback == null) {
                throw new NullPointerException("Null previewCallback");
            } else {
                this.previewCallbackValue = previewCallback;
                return this;
            }
        }

        @Override
        public PeerConfig.Builder setConfig(TranscoderConfigV2 transcoderConfig) {
            if (transcoderConfig == null) {
                throw new NullPointerException("Null transcoderConfig");
            } else {
                this.transcoderConfigValue = transcoderConfig;
                return this;
            }
        }

        @Override
        public PeerConfig.Builder setFrameProducerFactory(FrameProducerFactory frameProducerFactory) {
            if (frameProducerFactory == null) {
                throw new NullPointerException("Null frameProducerFactory");
            } else {
                this.frameProducerFactoryValue = frameProducerFactory;
                return this;
            }
        }

        @Override
        public PeerConfig.Builder setPrimaryConsumerFactory(PrimaryConsumerFactory primaryConsumerFactory) {
            if (primaryConsumerFactory == null) {
                throw new NullPointerException("Null primaryConsumerFactory");
            } else {
                this.primaryConsumerFactoryValue = primaryConsumerFactory;
                return this;
            }
        }

        @Override
        public PeerConfig.Builder setSecondaryConsumerFactory(SecondaryConsumerFactory secondaryConsumerFactory) {
            if (secondaryConsumerFactory == null) {
                throw new NullPointerException("Null secondaryConsumerFactory");
            } else {
                this.secondaryConsumerFactoryValue = secondaryConsumerFactory;
                return this;
            }
        }

        @Override
        public PeerConfig build() {
            // Collects the name of every unset property, each with a leading space, so one
            // exception reports all of them. Example: with only previewCallback and
            // transcoderConfig unset, the message is "Missing required properties: previewCallback
            // transcoderConfig".
            String missing = "";
            if (this.activityRotationValue == null) {
                missing = missing + " activityRotation";
            }
            if (this.previewCallbackValue == null) {
                missing = missing + " previewCallback";
            }
            if (this.transcoderConfigValue == null) {
                missing = missing + " transcoderConfig";
            }
            if (this.frameProducerFactoryValue == null) {
                missing = missing + " frameProducerFactory";
            }
            if (this.primaryConsumerFactoryValue == null) {
                missing = missing + " primaryConsumerFactory";
            }
            if (this.secondaryConsumerFactoryValue == null) {
                missing = missing + " secondaryConsumerFactory";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            } else {
                // activityRotationValue is unboxed here; it is non-null because the checks above
                // found nothing missing.
                return new PushConfigValue(
                        this.activityRotationValue,
                        this.previewCallbackValue,
                        this.transcoderConfigValue,
                        this.frameProducerFactoryValue,
                        this.primaryConsumerFactoryValue,
                        this.secondaryConsumerFactoryValue);
            }
        }
    }

}
