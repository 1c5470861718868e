/*
 * Immutable version value that sorts, compares and prints by major, minor and patch, and can be
 * parsed from dotted text. Equality, hashing and ordering all ignore the description. toString
 * omits a zero patch, so a parsed "1.2.0" prints as "1.2".
 */
package com.dradelio.libglyph.model;

/**
 * @see com.dradelio.libglyph.comm.packet.SystemInformationResponsePacket.Version
 */
public class Version implements Comparable<Version> {

    private final int major;
    private final int minor;
    private final int patch;
    private final String description;

    public Version(int major, int minor, int patch, String description) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.description = (description != null) ? description : "";
    }

    public Version(final int major, final int minor, final String description) {
        this(major, minor, 0, description);
    }

    /**
     * Gets the minor version number.
     *
     * @return The minor version number.
     */
    public int getMinor() {
        return this.minor;
    }

    /**
     * Gets the major version number.
     *
     * @return The major version number.
     */
    public int getMajor() {
        return this.major;
    }

    /**
     * Gets the patch version number.
     *
     * @return The patch version number.
     */
    public int getPatch() {
        return this.patch;
    }

    /**
     * Gets a human-readable description of this version.
     *
     * @return The human-readable description of this version.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Examples: (1, 10, 0) gives "1.10" and (1, 10, 3) gives "1.10.3"; parse reads either form
     * back to the same numbers.
     */
    @Override
    public String toString() {
        if (patch != 0) {
            return String.format("%d.%d.%d", major, minor, patch);
        } else {
            return String.format("%d.%d", major, minor);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a Version.
        if (o == null || getClass() != o.getClass()) return false;

        Version version = (Version) o;

        if (major != version.major) return false;
        if (minor != version.minor) return false;
        if (patch != version.patch) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // For (1, 2, 3): 31 * 2 + 1 + 3 = 66. Equal versions share all three fields, so they
        // always hash alike.
        int result = minor;
        result = 31 * result + major + patch;
        return result;
    }

    @Override
    public int compareTo(Version rhs) {
        // Major decides first, then minor, then patch; only the sign of the difference matters,
        // e.g. 1.10 against 1.9 gives 10 - 9 = 1.
        if (major != rhs.major) {
            return major - rhs.major;
        } else if (minor != rhs.minor) {
            return minor - rhs.minor;
        } else {
            return patch - rhs.patch;
        }
    }

    public static Version parse(String version) {
        final String[] parts = version.split("\\.");
        final Version result;
        if (parts.length >= 2) {
            final int major = Integer.parseInt(parts[0]);
            final int minor = Integer.parseInt(parts[1]);
            if (parts.length >= 3) {
                final int patch = Integer.parseInt(parts[2]);
                result = new Version(major, minor, patch, "");
            } else {
                result = new Version(major, minor, 0, "");
            }
        } else {
            result = null;
        }
        return result;
    }

}
