package me.jessyan.autosize.unit;

/** Stand-in (AndroidAutoSize): the secondary units. */
public enum Subunits {
    NONE, PT, IN, MM
}
