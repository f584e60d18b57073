package ccc71.drawables;

import ccc71.ui.HueDrawables;

/**
 * The hue-shifted drawables of {@link HueDrawables}, under the name the widgets use.
 */
public class HueDrawableUtils extends HueDrawables {
}
