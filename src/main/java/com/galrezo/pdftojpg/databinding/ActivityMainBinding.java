/*
 * Binding for activity_main: the native ad card, its shimmer and the ad placeholder.
 */
package com.galrezo.pdftojpg.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.galrezo.pdftojpg.R;

/**
 * Looks each view up once, in the constructor; a field is null if the root has no view with that
 * id.
 */
public class ActivityMainBinding extends ViewDataBinding {
    public final CardView cardNative;
    public final FrameLayout shimmerLayout;
    public final FrameLayout flPlaceHolder;

    public ActivityMainBinding(View root) {
        super(root);
        cardNative = root.findViewById(R.id.cardNative);
        shimmerLayout = root.findViewById(R.id.shimmerLayout);
        flPlaceHolder = root.findViewById(R.id.flPlaceHolder);
    }

    /**
     * Creates a new binding on each call; nothing is cached on the root view.
     */
    public static ActivityMainBinding bind(View root) {
        return new ActivityMainBinding(root);
    }
}
