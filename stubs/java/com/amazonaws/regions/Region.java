package com.amazonaws.regions;

/** Stand-in (AWS SDK): a region by name. */
public final class Region {
    private final String name;

    private Region(String name) {
        this.name = name;
    }

    public static Region getRegion(String name) {
        return new Region(name);
    }

    public String getName() {
        return name;
    }
}
