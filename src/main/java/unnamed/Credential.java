/*
 * Holds a name and a value. equals needs both credentials' names and values to be non-null and
 * equal, matchesName passes the other name first to NameMatcher, and getValueHash passes the value
 * to HashUtil.
 */
package unnamed;

public final class Credential {

    private final String name;

    private String value;


    public Credential(String name, String value) {

        this.name = name;

        this.value = value;

    }


    public final String getName() {

        return name;

    }


    public final String getValue() {

        return value;

    }


    public final int getValueHash() {

        return HashUtil.hash(value);

    }


    public final boolean matchesName(String other) {

        // A null on either side never matches, so NameMatcher only sees non-null names.
        if (name == null || other == null) {

            return false;

        } else {

            return NameMatcher.matches(other, name);

        }

    }


    @Override
    public final boolean equals(Object obj) {

        if (!(obj instanceof Credential)) {

            return false;

        } else {

            Credential other = (Credential) obj;


            // A null name or value on either side makes the two unequal.
            return other.name != null && other.name.equals(name) && other.value != null && other.value.equals(value);

        }

    }

}
