package ccc71.drawables;

import ccc71.ui.IconDrawables;

/**
 * The drawable helpers of {@link IconDrawables}, under the name the widgets use.
 */
public class DrawableUtils extends IconDrawables {
}
