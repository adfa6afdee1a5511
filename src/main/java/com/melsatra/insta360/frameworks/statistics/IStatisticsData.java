package com.melsatra.insta360.frameworks.statistics;

/**
 * Payload of a statistics record; serialized to JSON with its getters.
 */
public interface IStatisticsData {
}
