/*
 * Applies a title, background, icon and up-arrow setting to the platform action bar of an activity
 * or of a fragment's activity, then asks that activity to rebuild its options menu. The public
 * overloads accept resource or string titles, and the three-argument forms leave the up arrow off.
 * The fragment versions first enable the fragment's options menu and then follow the activity
 * path.
 */
package it.performer.Utilities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import it.performer.smartnetcard.R;

public class SMActionBarHandler {

    /**
     * Resolves the title resource and leaves the up arrow off.
     */
    public static void bar(Activity activity, int titleId, int backgroundId) {
        ActivityHandler.handleBar(activity, activity.getString(titleId), backgroundId, false);
    }

    public static void bar(Activity activity, int titleId, int backgroundId, boolean upEnabled) {
        ActivityHandler.handleBar(activity, activity.getString(titleId), backgroundId, upEnabled);
    }

    public static void bar(Activity activity, String title, int backgroundId) {
        ActivityHandler.handleBar(activity, title, backgroundId, false);
    }

    public static void bar(Activity activity, String title, int backgroundId, boolean upEnabled) {
        ActivityHandler.handleBar(activity, title, backgroundId, upEnabled);
    }

    public static void bar(FragmentActivity activity, String title, int backgroundId, boolean upEnabled) {
        ActivityHandler.handleBar(activity, title, backgroundId, upEnabled);
    }

    public static void bar(Fragment fragment, String title, int backgroundId, boolean upEnabled) {
        FragmentHandler.handleBar(fragment, title, backgroundId, upEnabled);
    }

    public static void bar(android.support.v4.app.Fragment fragment, String title, int backgroundId, boolean upEnabled) {
        FragmentHandler.handleBar(fragment, title, backgroundId, upEnabled);
    }

    private static final class ActivityHandler {
        public static void handleBar(Activity activity, String title, int backgroundId, boolean upEnabled) {
            handleActionBar(activity, activity.getActionBar(), title, backgroundId, upEnabled);
            // Rebuilds the options menu after the bar changes.
            activity.invalidateOptionsMenu();
        }

        /**
         * FragmentActivity is an Activity, so this overload does the same work. It is chosen when
         * the argument's static type is FragmentActivity, such as a support fragment's activity.
         */
        public static void handleBar(FragmentActivity activity, String title, int backgroundId, boolean upEnabled) {
            handleActionBar(activity, activity.getActionBar(), title, backgroundId, upEnabled);
            activity.invalidateOptionsMenu();
        }

        private static void handleActionBar(Context context, ActionBar actionBar, String title, int backgroundId, boolean upEnabled) {
            // Without an action bar nothing here changes, but the caller still invalidates the
            // menu.
            if (actionBar != null) {
                actionBar.setTitle(title);
                actionBar.setDisplayHomeAsUpEnabled(upEnabled);
                actionBar.setHomeButtonEnabled(upEnabled);
                actionBar.setBackgroundDrawable(ContextCompat.getDrawable(context, backgroundId));
                // With the up arrow on, a transparent icon leaves only the arrow; otherwise the
                // launcher icon is shown.
                if (upEnabled) {
                    actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(context,android.R.color.transparent)));
                } else {
                    actionBar.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_launcher));
                }
            }
        }
    }

    private static final class FragmentHandler {
        public static void handleBar(Fragment fragment, String title, int backgroundId, boolean upEnabled) {
            // Lets the fragment add its own items when the activity rebuilds the menu.
            fragment.setHasOptionsMenu(true);
            ActivityHandler.handleBar(fragment.getActivity(), title, backgroundId, upEnabled);
        }

        public static void handleBar(android.support.v4.app.Fragment fragment, String title, int backgroundId, boolean upEnabled) {
            fragment.setHasOptionsMenu(true);
            ActivityHandler.handleBar(fragment.getActivity(), title, backgroundId, upEnabled);
        }
    }
}
