package net.steamcrafted.materialiconlib;

/**
 * Stand-in for MaterialDrawableBuilder of net.steamcrafted:materialiconlib, which is not served.
 * The app uses only its IconValue names, here the ones it sets on a MaterialIconView.
 */
public class MaterialDrawableBuilder {

    public enum IconValue {
        SHUFFLE,
        REPEAT,
        REPEAT_ONCE,
        REPEAT_OFF,
        PHONE_ROTATE_LANDSCAPE,
        PHONE_ROTATE_PORTRAIT,
        SCREEN_ROTATION
    }
}
