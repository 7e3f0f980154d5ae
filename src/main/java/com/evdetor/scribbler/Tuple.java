/*
 * An immutable holder for two values of any types, with public final fields.
 */
package com.evdetor.scribbler;

/** A plain pair of values. */
public class Tuple<A, B> {
	public final A first;
	public final B second;

	public Tuple(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
