package com.alvaza.models;

/**
 * The board a CustomDrawObject draws on (see CustomDrawObject.draw). The engine hands its own
 * kind of board; the drawing object only passes it on.
 */
public abstract class CanvasObject {
}
