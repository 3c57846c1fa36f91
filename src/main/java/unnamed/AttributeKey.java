/*
 * Immutable key that pairs a non-blank name with an Attribute type. Two keys are equal only when
 * both name and type are equal, and the hash mixes both so equal keys hash alike.
 */
package unnamed;

public final class AttributeKey {
    public final String name;
    public final Attribute type;

    public AttributeKey(String name, Attribute type) {
        this.name = name;
        this.type = type;
        if (TextChecks.isBlank(name)) {
            ArgumentErrors.fail("Name can't be blank");
            // If the failure helper ever returns, throw null still ends construction with a
            // NullPointerException, so a key with a blank name is never handed back.
            throw null;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AttributeKey)) return false;
        AttributeKey that = (AttributeKey) other;
        return this.name.equals(that.name) && this.type.equals(that.type);
    }

    @Override
    public final int hashCode() {
        return this.type.hashCode() + (this.name.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "AttributeKey: ".concat(this.name);
    }
}
