package com.baidu.platformsdk.protocol;

public class MutablePair<F, S> {

	/**
	 * The first element of this {@code Pair}.
	 */
	public F first;

	/**
	 * The second element of this {@code Pair}.
	 */
	public S second;

	/**
	 * Constructs a new {@code Pair} with the given values.
	 * 
	 * @param first
	 *            the first element
	 * @param second
	 *            the second element
	 */
	public MutablePair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Compares this {@code Pair} to another object. If the object is a {@code Pair}, this function
	 * will perform the comparison using the pair elements' implementation of {@code equals}. If not,
	 * this pair is not equal to the object.
	 * 
	 * @param o
	 *            the object to compare this pair with.
	 * @return {@code true} if the elements of the pair are equal to those of this pair; {@code false}
	 *         otherwise.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof MutablePair)) {
			return false;
		}
		final MutablePair<?, ?> p;
		try {
			p = (MutablePair<?, ?>) o;
		} catch (final ClassCastException e) {
			return false;
		}
		return ((first == null ? p.first == null : first.equals(p.first)) && (second == null ? p.second == null : second.equals(p.second)));
	}

	/**
	 * Returns an integer hash code for this {@code Pair}. There are no guarantees about the hash code
	 * other than equal {@code Pair} objects will return the same value.
	 * 
	 * @return this {@code Pair}'s hash.
	 */
	@Override
	public int hashCode() {
		return (17 * 31 + (first == null ? 0 : first.hashCode())) * 31 + (second == null ? 0 : second.hashCode());
	}

	/**
	 * Constructs a new {@code Pair} parameterized with the type of {@code first} and {@code second},
	 * and with the values of {@code first} and {@code second}.
	 * 
	 * @param first
	 *            the first element to assign to the pair.
	 * @param second
	 *            the second element to assign to the pair.
	 * @return a {@code Pair} containing the provided elements.
	 */
	public static <A, B> MutablePair<A, B> of(final A first, final B second) {
		return new MutablePair<A, B>(first, second);
	}
}
