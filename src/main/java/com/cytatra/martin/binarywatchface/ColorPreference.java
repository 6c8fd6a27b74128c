/*
 * Stores one color as an int and lets the user pick it from a fixed palette shown as a grid in a
 * dialog. Each constructor sets defaults and then calls readAttributes, which lets XML attributes
 * override the cell layout, the column count and the palette strings, each parsed into a color
 * int. A click adds a ColorDialogFragment under a tag built from the preference key. After
 * re-creation, onAttachedToActivity finds that fragment by the tag and gives this preference back
 * to it. A pick goes through setColor, which asks the change listener, persists the int and
 * triggers a rebind that repaints the swatch.
 */
package com.cytatra.martin.binarywatchface;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytatra.martin.android.wearable.binarywatchface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Color pick preference. When clicked, will open a dialog with available colors. The preference
 * will be changed when a new color is picked.
 */
public class ColorPreference extends Preference {

    /**
     * Layout used both for this preference's widget and for each dialog cell; it needs a view with
     * id color_view for a swatch to be painted.
     */
    private int widgetLayout;
    /**
     * Grid column count for the dialog, 5 unless the numColumns attribute overrides it.
     */
    private int columns;

    /**
     * Stays empty when the resolved choices resource id is not positive.
     */
    private int[] colors = new int[0];
    /**
     * Starts at 0 and changes only through setColor.
     */
    private int selectedColor;

    private View colorView;

    public ColorPreference(Context context) {
        super(context);
        selectedColor = 0;
        widgetLayout = R.layout.dash_grid_item_color;
        columns = 5;
        readAttributes(null, 0);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = 0;
        widgetLayout = R.layout.dash_grid_item_color;
        columns = 5;
        readAttributes(attrs, 0);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectedColor = 0;
        widgetLayout = R.layout.dash_grid_item_color;
        columns = 5;
        readAttributes(attrs, defStyle);
    }

    /**
     * Runs last in every constructor, so the field values set just before it are the fallbacks for
     * each attribute.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.ColorPreference,
                defStyle, defStyle);
        try {
            widgetLayout = a.getResourceId(R.styleable.ColorPreference_itemLayout,
                    widgetLayout);

            columns = a.getInteger(R.styleable.ColorPreference_numColumns, columns);

            int colorChoicesId = a.getResourceId(R.styleable.ColorPreference_colorChoices,
                    R.array.default_color_choice_values);
            if (colorChoicesId > 0) {
                String[] colorChoices = a.getResources().getStringArray(colorChoicesId);
                colors = new int[colorChoices.length];
                for (int i = 0; i < colorChoices.length; i++) {
                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, so every palette entry must be a valid color string such as
                    // "#RRGGBB".
                    colors[i] = Color.parseColor(colorChoices[i]);
                }
            }
        } finally {
            // Recycling in finally returns the TypedArray even if parsing throws.
            a.recycle();
        }
        // Runs after the try so that an overridden itemLayout is the one installed as the widget.
        setWidgetLayoutResource(widgetLayout);
    }

    /**
     * An ImageView gets an oval GradientDrawable with this fill and a thin darker border; its
     * current drawable is reused if it already is a GradientDrawable. A TextView only takes the
     * color as its text color, and any other view is left unchanged.
     */
    private static void applyColorToView(View colorView, int color) {
        if (colorView instanceof ImageView) {
            ImageView circle = (ImageView) colorView;
            Resources res = circle.getContext().getResources();
            Drawable imageDrawable = circle.getDrawable();
            GradientDrawable circleDrawable;
            if (imageDrawable != null && imageDrawable instanceof GradientDrawable) {
                circleDrawable = (GradientDrawable) imageDrawable;
            } else {
                circleDrawable = new GradientDrawable();
                circleDrawable.setShape(GradientDrawable.OVAL);
            }

            // The stroke is a darker shade of the fill color.
            final int opacity = 192;
            // Each channel is scaled by 192/256. For example, red 200 becomes 200*192/256 = 150.
            // Alpha is not carried over, so the border is opaque even when the fill is
            // translucent.
            int argb = Color.rgb(
                    Color.red(color) * opacity / 256,
                    Color.green(color) * opacity / 256,
                    Color.blue(color) * opacity / 256);
            circleDrawable.setColor(color);
            float strokeWidth = 1f;
            // The 1 dp width is converted to pixels and then truncated to an int.
            circleDrawable.setStroke(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            strokeWidth, res.getDisplayMetrics()),
                    argb);

            circle.setImageDrawable(circleDrawable);
        } else if (colorView instanceof TextView) {
            ((TextView) colorView).setTextColor(color);
        }
    }

    /**
     * Preferences need distinct keys so the lookup in onAttachedToActivity finds the right dialog.
     */
    public String getFragmentTag() {
        return "color_" + getKey();
    }

    public void setColor(int color) {
        // If the listener rejects the value, nothing is stored or redrawn.
        if (callChangeListener(color)) {
            selectedColor = color;
            persistInt(color);
            notifyChanged();
        }
    }

    public int getColor() {
        return selectedColor;
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        // The cast requires the context to be an Activity. The fragment's preference field is not
        // saved with it, so a dialog that survived re-creation is linked back here.
        ColorDialogFragment dialogFragment = (ColorDialogFragment) ((Activity) getContext())
                .getFragmentManager().findFragmentByTag(getFragmentTag());
        if (dialogFragment != null) {
            dialogFragment.setPreference(this);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        colorView = view.findViewById(R.id.color_view);
        applyColorToView(colorView, selectedColor);
    }

    @Override
    protected void onClick() {
        super.onClick();
        // Each click adds a new fragment, and commit only schedules the transaction, so the dialog
        // shows after it runs.
        ColorDialogFragment dialogFragment = ColorDialogFragment.newInstance();
        dialogFragment.setPreference(this);
        ((Activity) getContext()).getFragmentManager().beginTransaction()
                .add(dialogFragment, getFragmentTag()).commit();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing XML default reads as 0.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        int color;
        if (restoreValue) {
            color = getPersistedInt(0);
        } else {
            color = ((Integer) defaultValue);
        }
        // Going through setColor means the change listener is consulted and the value is persisted
        // on first load too.
        setColor(color);
    }

    /**
     * Fragment for selecting a color.
     */
    public static class ColorDialogFragment extends DialogFragment {

        /**
         * Created in onCreateDialog; refreshAdapter binds only once both this and the adapter
         * exist.
         */
        private GridView gridView;
        private ColorAdapter adapter;
        /**
         * Set only through setPreference. onCreateDialog reads its columns, so it must be set
         * before the dialog is created.
         */
        private ColorPreference preference;

        private class ColorAdapter extends BaseAdapter {
            private List<Integer> colors;
            private int selectedColor;

            /**
             * Copies preference.colors, so it may only be built after preference is set, which
             * refreshAdapter checks first.
             */
            private ColorAdapter() {
                colors = new ArrayList<>();
                for (int color : preference.colors) {
                    colors.add(color);
                }
            }

            public void setSelectedColor(int selectedColor) {
                this.selectedColor = selectedColor;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return colors.size();
            }

            @Override
            public Integer getItem(int position) {
                return colors.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The color int doubles as the row id, so equal palette colors share an id.
                return colors.get(position);
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(getActivity())
                            .inflate(preference.widgetLayout, parent, false);
                }

                int color = getItem(position);
                applyColorToView(view.findViewById(R.id.color_view), color);
                // The background is reset on every call, so a recycled cell that was highlighted
                // is cleared.
                int background = Color.TRANSPARENT;
                if (color == selectedColor) {
                    background = 0x6633B5E5;
                }
                view.setBackgroundColor(background);

                return view;
            }
        }

        public static ColorDialogFragment newInstance() {
            return new ColorDialogFragment();
        }

        /**
         * Called from setPreference, both onAttach overloads and onCreateDialog, so whichever
         * comes last completes the binding. The adapter is created only once the fragment is
         * added.
         */
        private void refreshAdapter() {
            if (preference == null) {
                return;
            }
            if (isAdded() && adapter == null) {
                adapter = new ColorAdapter();
            }
            if (adapter != null && gridView != null) {
                adapter.setSelectedColor(preference.getColor());
                gridView.setAdapter(adapter);
            }
        }

        public void setPreference(ColorPreference preference) {
            this.preference = preference;
            refreshAdapter();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            refreshAdapter();
        }

        @TargetApi(23)
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            refreshAdapter();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null parent is fine here because the view is handed to the AlertDialog through
            // setView.
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dash_dialog_colors, null);

            gridView = layout.findViewById(R.id.color_grid);
            gridView.setNumColumns(preference.columns);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int color = adapter.getItem(position);
                    // The dialog is dismissed even if the change listener refuses the color.
                    preference.setColor(color);
                    dismiss();
                }
            });
            // Binds now that gridView exists, in case the preference arrived earlier.
            refreshAdapter();

            return new AlertDialog.Builder(getActivity()).setView(layout).create();
        }
    }
}
