package app.telemetry.wire;

/**
 * Empty class with no members.
 */
class Placeholder {}
