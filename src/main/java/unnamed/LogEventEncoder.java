/*
 * Describes the three fields of a log event count to an encoder, through one shared INSTANCE and
 * one FieldInfo per field. The static block builds each FieldInfo once, with its name and a tag
 * property numbered 1, 2 and 3 in field order.
 */
package unnamed;

import java.io.IOException;

/** Encoder declaring the fields of a {@link LogEventCount}. */
public final class LogEventEncoder implements ValueEncoder {

  public static final LogEventEncoder INSTANCE = new LogEventEncoder();

  public static final FieldInfo LOG_EVENT_KEY_DESCRIPTOR;

  public static final FieldInfo EVENT_COUNT_DESCRIPTOR;

  public static final FieldInfo INFERENCE_DURATION_STATS_DESCRIPTOR;

  static {
    // Each descriptor is made the same way: name a builder, set the number on a fresh tag builder,
    // attach the built tag as a property, then build.
    FieldInfo.Builder logEventKeyBuilder = FieldInfo.builder("logEventKey");
    LogEventTagBuilder logEventKeyTag = new LogEventTagBuilder();
    logEventKeyTag.tag(1);
    LOG_EVENT_KEY_DESCRIPTOR = logEventKeyBuilder.withProperty(logEventKeyTag.build()).build();

    FieldInfo.Builder eventCountBuilder = FieldInfo.builder("eventCount");
    LogEventTagBuilder eventCountTag = new LogEventTagBuilder();
    eventCountTag.tag(2);
    EVENT_COUNT_DESCRIPTOR = eventCountBuilder.withProperty(eventCountTag.build()).build();

    FieldInfo.Builder inferenceDurationStatsBuilder = FieldInfo.builder("inferenceDurationStats");
    LogEventTagBuilder inferenceDurationStatsTag = new LogEventTagBuilder();
    inferenceDurationStatsTag.tag(3);
    INFERENCE_DURATION_STATS_DESCRIPTOR =
        inferenceDurationStatsBuilder.withProperty(inferenceDurationStatsTag.build()).build();
  }

  @Override
  public final void encode(Object logData, Object dataEncoder)
      throws IOException {
    // Casts fail with ClassCastException unless the arguments are a LogEventCount and an
    // EncoderContext.
    LogEventCount logRequest = (LogEventCount) logData;
    EncoderContext encoder = (EncoderContext) dataEncoder;

    throw null;
  }
}
