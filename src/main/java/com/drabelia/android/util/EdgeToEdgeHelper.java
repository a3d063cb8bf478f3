package com.drabelia.android.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.drabelia.android.R;

/**
 * Edge-to-edge helper that handles system bar and keyboard insets
 * consistently across screens.
 */
public class EdgeToEdgeHelper {

    /**
     * Sets up edge-to-edge for any activity with standard color handling.
     *
     * @param activity The activity to configure
     */
    public static void setupEdgeToEdge(Activity activity) {
        // Uses the app's colorPrimaryDark for the status bar.
        setupEdgeToEdge(activity, ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * Sets up edge-to-edge with a custom status bar color.
     *
     * @param activity The activity to configure
     * @param statusBarColor The color for the status bar (ignored on API 36+)
     */
    public static void setupEdgeToEdge(Activity activity, int statusBarColor) {
        Window window = activity.getWindow();

        // Branch order matters: 36+ is tested before the exact 35 check, and both before the 30+
        // range.
        if (Build.VERSION.SDK_INT >= 36) {
            // Android 16+ (API 36) - All bars are transparent
            WindowCompat.setDecorFitsSystemWindows(window, false);
            // From API 36 a status bar color is not applied, so statusBarColor is ignored.
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            
            // Light content icons on both bars
            WindowInsetsControllerCompat controller = 
                    WindowCompat.getInsetsController(window, window.getDecorView());
            if (controller != null) {
                controller.setAppearanceLightStatusBars(false);
                controller.setAppearanceLightNavigationBars(false);
            }
        } else if (Build.VERSION.SDK_INT == 35) {
            // Android 15 (API 35) - Keep decorFitsSystemWindows = true
            WindowCompat.setDecorFitsSystemWindows(window, true);
            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 30) {
            // Android 11-14 (API 30-34) - Full edge-to-edge with transparent navigation bar
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(Color.TRANSPARENT);
            
            WindowInsetsControllerCompat controller = 
                    WindowCompat.getInsetsController(window, window.getDecorView());
            if (controller != null) {
                // Light content icons on both bars
                controller.setAppearanceLightStatusBars(false);
                controller.setAppearanceLightNavigationBars(false);
            }
        } else {
            // Android < 11 (API < 30) - Keep traditional mode
            WindowCompat.setDecorFitsSystemWindows(window, true);
        }
    }

    /**
     * Special setup for activities with DrawerLayout. Both bars are made transparent.
     *
     * @param activity The activity to configure
     */
    public static void setupEdgeToEdgeWithDrawerLayout(Activity activity) {
        Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= 36) {
            // Android 16+ (API 36) - All bars are transparent
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            
            // Light content icons on both bars
            WindowInsetsControllerCompat controller =
                    WindowCompat.getInsetsController(window, window.getDecorView());
            if (controller != null) {
                controller.setAppearanceLightStatusBars(false);
                controller.setAppearanceLightNavigationBars(false);
            }
        } else if (Build.VERSION.SDK_INT == 35) {
            // Android 15 (API 35) - decorFitsSystemWindows stays true
            WindowCompat.setDecorFitsSystemWindows(window, true);

            // For drawer-based layouts, both bars are transparent
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 30) {
            // Android 11-14 (API 30-34) - Full edge-to-edge with transparent bars
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            
            WindowInsetsControllerCompat controller =
                    WindowCompat.getInsetsController(window, window.getDecorView());
            if (controller != null) {
                controller.setAppearanceLightStatusBars(false);
                controller.setAppearanceLightNavigationBars(false);
            }
        } else {
            // Android < 11 (API < 30) - Keep traditional mode
            WindowCompat.setDecorFitsSystemWindows(window, true);
        }
    }

    /**
     * Check if the current system supports edge-to-edge properly.
     *
     * @return true if the device supports edge-to-edge, false otherwise
     */
    public static boolean isEdgeToEdgeSupported() {
        // Matches the lowest API where the setup methods turn off decorFitsSystemWindows.
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * Tints the status bar area with a color while preserving the status bar inset.
     * 
     * The view receives a colored background that fills the area including where the
     * status bar is, then top padding is applied so content appears below the status bar.
     *
     * @param statusBarArea The AppBarLayout, toolbar, or header view
     * @param activity The activity (used to get the color)
     */
    public static void tintStatusBarArea(View statusBarArea, Activity activity) {
        if (statusBarArea == null) return;

        int color = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
        boolean isAppBar = statusBarArea instanceof AppBarLayout;

        statusBarArea.setBackgroundColor(color);

        ViewCompat.setOnApplyWindowInsetsListener(statusBarArea, (v, insets) -> {
            androidx.core.graphics.Insets statusBarInsets = insets.getInsets(
                    WindowInsetsCompat.Type.statusBars()
            );

            // Top padding is set to the inset, not added to it, so repeated dispatches do not add
            // up; any top padding from the layout is replaced.
            v.setPadding(v.getPaddingLeft(), statusBarInsets.top,
                    v.getPaddingRight(), v.getPaddingBottom());

            // Insets are returned unconsumed so child views still receive them.
            return insets;
        });

        // Trigger insets immediately
        requestApplyInsetsWhenAttached(statusBarArea);
    }

    /**
     * Applies bottom padding (navigation bar) to a scroll container or list.
     *
     * @param scrollView     The root scroll container (NestedScrollView, ScrollView or RecyclerView)
     * @param includeIme     Whether to account for keyboard (use true for screens with text inputs)
     * @param extraSpacingDp Additional spacing added to the bottom padding
     */
    public static void applyBottomInsets(View scrollView, boolean includeIme, int extraSpacingDp) {
        if (scrollView == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(scrollView, (v, insets) -> {
            int types = WindowInsetsCompat.Type.navigationBars();
            if (includeIme) {
                // With the keyboard included, the larger of the navigation bar and keyboard insets
                // sets the bottom padding.
                types |= WindowInsetsCompat.Type.ime();
            }

            androidx.core.graphics.Insets systemInsets = insets.getInsets(types);
            // Added straight to the pixel inset without conversion.
            int bottomPadding = systemInsets.bottom + extraSpacingDp;

            // Replaces the bottom padding on each dispatch rather than adding to it.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                    v.getPaddingRight(), bottomPadding);
            if (v instanceof RecyclerView) {
                ((RecyclerView) v).setClipToPadding(false); // So items scroll fully under the nav bar
            }
            return insets;
        });

        // Trigger insets immediately
        requestApplyInsetsWhenAttached(scrollView);
    }

    /**
     * Applies the navigation bar inset as bottom padding to a view.
     */
    public static void applySystemBarInsets(View view) {
        if (view == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            androidx.core.graphics.Insets systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.navigationBars()
            );

            // Only bottom padding is changed
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                    v.getPaddingRight(), systemBars.bottom);

            return insets;
        });

        // Trigger insets immediately
        requestApplyInsetsWhenAttached(view);
    }

    /**
     * Applies status bar inset as top padding and navigation bar inset as bottom padding.
     * Used for toolbars that need to be below the status bar.
     *
     * @param view The view to adjust (typically a Toolbar or header)
     */
    public static void applyStatusBarInsets(View view) {
        if (view == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            androidx.core.graphics.Insets bottomInsets = insets.getInsets(
                    WindowInsetsCompat.Type.navigationBars()
            );
            
            androidx.core.graphics.Insets statusBarInsets = insets.getInsets(
                    WindowInsetsCompat.Type.statusBars()
            );

            // Both values replace the view's existing top and bottom padding.
            v.setPadding(
                v.getPaddingLeft(),
                statusBarInsets.top,           // Status bar at top
                v.getPaddingRight(),
                bottomInsets.bottom            // Nav bar at bottom
            );

            return insets;
        });

        // Trigger insets immediately
        requestApplyInsetsWhenAttached(view);
    }

    /**
     * Applies bottom system inset as margin to a FAB (Floating Action Button)
     * so it stays above the navigation bar.
     *
     * @param fab The FAB to adjust
     * @param extraSpacingDp Additional spacing above the navigation bar
     */
    public static void applyBottomInsetToFab(View fab, int extraSpacingDp) {
        if (fab == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(fab, (v, insets) -> {
            androidx.core.graphics.Insets systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.navigationBars()
            );

            // Apply bottom inset as margin to the FAB
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Views whose layout params carry no margins are left unchanged.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                // Account for navigation bar height plus any extra spacing
                int totalBottomMargin = systemBars.bottom + extraSpacingDp;
                marginParams.bottomMargin = totalBottomMargin;
                v.setLayoutParams(marginParams);
            }

            return insets;
        });

        // Trigger insets immediately
        requestApplyInsetsWhenAttached(fab);
    }

    /**
     * Helper to ensure insets are applied when view is attached to window.
     *
     * @param view The view to ensure gets insets
     */
    private static void requestApplyInsetsWhenAttached(View view) {
        // requestApplyInsets on a detached view is not delivered, so the request waits for
        // attachment.
        if (view.isAttachedToWindow()) {
            view.requestApplyInsets();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.requestApplyInsets();
                    // Removed after the first attach, so the request is made once.
                    v.removeOnAttachStateChangeListener(this);
                }
                
                @Override
                public void onViewDetachedFromWindow(View v) {
                    // No-op
                }
            });
        }
    }
}
