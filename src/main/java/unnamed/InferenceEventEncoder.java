/*
 * Describes the three fields of an inference event to an encoder, through one shared INSTANCE and
 * one FieldInfo per field. The static block builds each FieldInfo once, with its name and a tag
 * property numbered 1, 2 and 3 in field order.
 */
package unnamed;

import java.io.IOException;

/** Encoder declaring the fields of an {@link InferenceEvent}. */
public final class InferenceEventEncoder implements ValueEncoder {

  public static final InferenceEventEncoder INSTANCE = new InferenceEventEncoder();

  public static final FieldInfo INFERENCE_COMMON_LOG_EVENT_DESCRIPTOR;

  public static final FieldInfo OPTIONS_DESCRIPTOR;

  public static final FieldInfo IMAGE_INFO_DESCRIPTOR;

  static {
    // Every descriptor takes the same steps: name a builder, set the number on a fresh tag
    // builder, attach the built tag as a property, then build.
    FieldInfo.Builder inferenceCommonLogEventBuilder = FieldInfo.builder("inferenceCommonLogEvent");
    InferenceTagBuilder inferenceCommonLogEventTag = new InferenceTagBuilder();
    inferenceCommonLogEventTag.tag(1);
    INFERENCE_COMMON_LOG_EVENT_DESCRIPTOR =
        inferenceCommonLogEventBuilder.withProperty(inferenceCommonLogEventTag.build()).build();

    FieldInfo.Builder optionsBuilder = FieldInfo.builder("options");
    InferenceTagBuilder optionsTag = new InferenceTagBuilder();
    optionsTag.tag(2);
    OPTIONS_DESCRIPTOR = optionsBuilder.withProperty(optionsTag.build()).build();

    FieldInfo.Builder imageInfoBuilder = FieldInfo.builder("imageInfo");
    InferenceTagBuilder imageInfoTag = new InferenceTagBuilder();
    imageInfoTag.tag(3);
    IMAGE_INFO_DESCRIPTOR = imageInfoBuilder.withProperty(imageInfoTag.build()).build();
  }

  @Override
  public final void encode(Object inference, Object inferenceEncoder)
      throws IOException {
    // Casts fail with ClassCastException unless the arguments are an InferenceEvent and an
    // EncoderContext.
    InferenceEvent inferenceFormat = (InferenceEvent) inference;

    EncoderContext encoder = (EncoderContext) inferenceEncoder;

    throw null;
  }
}
