package support;

/**
 * The type of AppUtils.strings. The first commit declares that field and reads it nowhere,
 * so this type has no members.
 */
public final class Strings {

    private Strings() {
    }
}
