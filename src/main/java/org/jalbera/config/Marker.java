/*
 * Declares an empty final class with no members or behavior.
 */
package org.jalbera.config;

public final class Marker {

}
