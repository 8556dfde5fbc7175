package com.brinorix.highlight.business;

/**
 * Used to convert a bit position to a bit value.<br>
 * A bit position is actually the position of a bit as a power of 2 (1 for 2^0,
 * 2 for 2^1, 4 for 2^2, ...).<br>
 * A bit value is an integer which has only one bit set to 1 at the appropriated
 * position (1 for 2^0, 2 for 2^1, 4 for 2^2, ...).
 * 
 *
 */
public interface BitFlag {
	/**
	 * @return the [2^bit position] integer value according to the set instance
	 */
	public int getFlagValue();
}
