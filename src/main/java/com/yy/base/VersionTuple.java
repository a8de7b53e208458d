/*
 * Version number of six int fields compared in order from major to tweak; the first field that
 * differs decides the result.
 */
package com.yy.base;

/**
 * 按字段依次比较的版本号
 */
public class VersionTuple implements Comparable<VersionTuple> {
    public int major;
    public int minor;
    public int patch;
    public int build;
    public int revision;
    public int tweak;

    @Override
    public int compareTo(VersionTuple o) {
        return compareFields(o);
    }

    public int compareFields(VersionTuple other) {
        // A null other gives -2, outside the -1..1 range of every other result.
        if (other == null) return -2;

        // E.g. 1.2.9 against 1.3.0 stops at minor: 2 - 3 is -1, so the result is -1.
        if (major != other.major) return signOf(major - other.major);
        if (minor != other.minor) return signOf(minor - other.minor);
        if (patch != other.patch) return signOf(patch - other.patch);
        if (build != other.build) return signOf(build - other.build);
        if (revision != other.revision) return signOf(revision - other.revision);
        if (tweak != other.tweak) return signOf(tweak - other.tweak);
        return 0;
    }

    private int signOf(int value) {
        return value == 0 ? 0 : (value > 0 ? 1 : -1);
    }
}
