package com.cytatra.martin.binarywatchface;

import com.cytatra.martin.android.wearable.binarywatchface.R;

/**
 * Attribute sets read by the custom preferences. ColorPreference reads index 0 color choices,
 * 1 widget layout and 2 columns.
 */
final class Styleable {
    static final int[] ColorPreference = R.styleable.ColorPreference;
}
