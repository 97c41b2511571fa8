package util.random;

import java.util.Random;

/**
 *	A PositiveIntSource which is backed by an instance of java.util.Random
 */
public abstract class RandomBackedSource
	extends PositiveIntSource {

	public abstract Random getRandom();

	@Override
	public final int nextPositiveInt() {
		// nextInt excludes the bound, so results run from 0 to 2147418111 and are never negative.
		return getRandom().nextInt(2147418112);
	}

}
