/*
 * Serializable PositiveIntSource whose values all come from the shared DELEGATE source.
 */
package util.random;

import java.io.Serializable;

/**
 *	A PositiveIntSource which is Serializable
 */
public final class SerializableRandomSource
	extends PositiveIntSource
		implements Serializable {

	@Override
	public final int nextPositiveInt() {
		return PositiveIntSource.DELEGATE.nextPositiveInt();
	}

}
