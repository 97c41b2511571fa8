package util.random;

import platform.PlatformSupport;

/**
 *	A source for int values
 */
public abstract class PositiveIntSource {

	/**
	 *	A PositiveIntSource which is Serializable
	 */
	public static final SerializableRandomSource SERIALIZABLE = new SerializableRandomSource();

	/**
	 * Assigned after SERIALIZABLE is built, which is fine because SERIALIZABLE reads DELEGATE only
	 * when it is called.
	 */
	public static final PositiveIntSource DELEGATE = PlatformSupport.INSTANCE.defaultSource();

	/**
	 *	Gets the next int
	 *
	 *	@return the next int
	 */
	public abstract int nextPositiveInt();

}
