/*
 * Declares an empty package-private class with no members.
 */
package app.telemetry.wire;

class Placeholder {}
