package app.telemetry.wire;

/**
 * Pair of tagged values.  A container for two values.
 *
 */
public class BinaryPair extends TaggedValue {

    /**
	 * First element of the pair.
	 */
	public final TaggedValue first;

	/**
	 * Second element of the pair.
	 */
	public final TaggedValue second;

    /**
     * Creates a pair.
     *
	 * @param kind Type of the container.
     * @param alpha Leading value.
     * @param beta Trailing element.
     */
	public BinaryPair(final byte kind, final TaggedValue alpha, final TaggedValue beta) {
        // The kind byte goes to TaggedValue as given; neither element is checked for null.
        super(kind);
        this.first = alpha;
        this.second = beta;
    }

}
