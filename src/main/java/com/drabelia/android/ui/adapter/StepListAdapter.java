/*
 * Shows a job's steps in list order, working out each row's state from its own completed_at and
 * its neighbours'. The first incomplete step after the completed ones is active and clickable, the
 * most recent completed step can be clicked and long-clicked, older completed steps are dimmed and
 * inert, and later steps are inert. A map button on rows with a location opens a bottom sheet that
 * hands the step to one of three navigation apps. The button's click stores the row index in a
 * field, and the sheet's options read it back. updateData replaces the list contents in place.
 */
package com.drabelia.android.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.drabelia.android.R;
import com.drabelia.android.model.Step;
import com.drabelia.android.util.ApiAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class StepListAdapter extends BaseAdapter {
    private static final String TAG = "vwork.StepListAdapter";
    /**
     * The list given to the constructor is kept, not copied, so updateData clears and refills the
     * caller's own list.
     */
    private final ArrayList<Step> items;
    private float dpScale;
    private boolean canUncomplete;
    /**
     * Shown in place of the long-press hint when uncompleting is not allowed; it is set only
     * through setCanUncomplete.
     */
    private String canUncompleteReason;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Written by a row's map button and read by the bottom-sheet options; the sheet acts on the
     * step it names when an option is tapped.
     */
    private int mapButtonSelectedIndex;
    private AppCompatActivity context;

    public StepListAdapter(AppCompatActivity context, ArrayList<Step> items, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, boolean canUncomplete) {
        this.context = context;
        this.items = items;
        this.dpScale = context.getResources().getDisplayMetrics().density;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.canUncomplete = canUncomplete;
    }

    public StepListAdapter(AppCompatActivity context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, boolean canUncomplete) {
        this(context, new ArrayList<Step>(), clickListener, longClickListener, canUncomplete);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Step getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the step's server id rather than its position, so ids follow the steps when the
        // list is refilled.
        return items.get(i).remote_id;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;
        if (rowView == null) {
            final LayoutInflater layoutInflater = context.getLayoutInflater();
            rowView = layoutInflater.inflate(R.layout.step_row, viewGroup, false);
        }

        final Step s = getItem(i);
        TextView stepNameText = rowView.findViewById(R.id.step_row_step_name);
        TextView stepAddressText = rowView.findViewById(R.id.step_row_step_address);
        TextView statusText = rowView.findViewById(R.id.step_row_status);
        ImageView statusImage = rowView.findViewById(R.id.step_row_image);
        final ImageButton stepMapButton = rowView.findViewById(R.id.step_row_map_button);
        // The tag holds this binding's position, so the button's click reads the position of the
        // row it is currently showing, not one from before recycling.
        stepMapButton.setTag(i);
        final CardView cv = rowView.findViewById(R.id.step_background);
        TextView stepHazardsStatusText = rowView.findViewById(R.id.step_row_hazard_status);

        // && binds tighter than ||: a step counts as mappable if it has coordinates or a non-empty
        // formatted address.
        Boolean hasMapLocation = s.hasLocation() || s.formatted_address != null && !s.formatted_address.isEmpty();
        if (hasMapLocation) {
            stepMapButton.setOnClickListener(clickedView -> {
                mapButtonSelectedIndex = (int) stepMapButton.getTag();
                showMapOptions();
            });
        }
        stepMapButton.setVisibility(hasMapLocation ? View.VISIBLE : View.INVISIBLE);

        // The position also goes in the row's tag, because the shared clickListener and
        // longClickListener get only the view when a row is tapped.
        rowView.setTag(i);

        // Empty for incomplete steps; otherwise a relative span such as five minutes ago, computed
        // against the current time and placed into job_completed_at_prefix.
        final String completedAtPrefix =
                s.completed_at == null ? "" :
                        context.getString(R.string.job_completed_at_prefix,
                                DateUtils.getRelativeTimeSpanString(
                                        context,
                                        s.completed_at.getTime(),
                                        true));

        // Every branch sets alpha, colour, icon, clickability and both listeners, because a
        // recycled row may still carry another state's settings. isLastCompleteStep must come
        // before isComplete, since every last-complete step is also complete.
        if (isActiveStep(i)) {
            ApiAdapterFactory.getApiAdapter().setAlpha(cv, 1);
            cv.setCardBackgroundColor(context.getResources().getColor(R.color.colorSecondary));
            statusImage.setVisibility(View.INVISIBLE);
            rowView.setClickable(true);
            rowView.setLongClickable(false);
            rowView.setOnClickListener(clickListener);
            rowView.setOnLongClickListener(null);
            statusText.setText(R.string.step_status_touch_to_complete);
            stepMapButton.setColorFilter(ContextCompat.getColor(context, R.color.grey_300));
        } else if (isLastCompleteStep(i)) {
            ApiAdapterFactory.getApiAdapter().setAlpha(cv, 1);
            cv.setCardBackgroundColor(context.getResources().getColor(R.color.grey_300));
            statusImage.setImageResource(R.drawable.ic_done_white_24dp);
            statusImage.setVisibility(View.VISIBLE);
            rowView.setClickable(true);
            rowView.setLongClickable(true);
            rowView.setOnClickListener(clickListener);
            // Only this state gets the long-click listener, so only the most recent completed step
            // offers long-press handling.
            rowView.setOnLongClickListener(longClickListener);
            // When canUncomplete is false, the reason set by setCanUncomplete replaces the
            // long-press hint.
            String uncompleteHint =
                    canUncomplete ?
                            this.context.getString(R.string.step_row_long_press) :
                            canUncompleteReason;
            // Produces "<completed prefix>. <hint>".
            statusText.setText(String.format(
                    "%s. %s",
                    completedAtPrefix,
                    uncompleteHint
            ));
            stepMapButton.setColorFilter(ContextCompat.getColor(context, R.color.colorSecondary));
        } else if (isComplete(i)) {
            // Older completed steps are drawn at half opacity and take no touches.
            ApiAdapterFactory.getApiAdapter().setAlpha(cv, 0.5f);
            cv.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            statusImage.setVisibility(View.VISIBLE);
            statusImage.setImageResource(R.drawable.ic_done_white_24dp);
            rowView.setClickable(false);
            rowView.setLongClickable(false);
            rowView.setOnClickListener(null);
            rowView.setOnLongClickListener(null);
            statusText.setText(completedAtPrefix);
            stepMapButton.setColorFilter(ContextCompat.getColor(context, R.color.colorSecondary));
        } else {
            // Steps after the active one are slightly faded, have no status and cannot be clicked.
            ApiAdapterFactory.getApiAdapter().setAlpha(cv, 0.9f);
            cv.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            statusImage.setVisibility(View.INVISIBLE);
            rowView.setClickable(false);
            rowView.setLongClickable(false);
            rowView.setOnClickListener(null);
            rowView.setOnLongClickListener(null);
            statusText.setText("");
            stepMapButton.setColorFilter(ContextCompat.getColor(context, R.color.colorSecondary));
        }

        // The hazards label appears only on the first step of each run of consecutive steps with
        // hazardsConfirmation, so a run of three shows it once.
        if (isFirstStepWithHazardsConfirmation(i)) {
            stepHazardsStatusText.setVisibility(View.VISIBLE);
        } else {
            stepHazardsStatusText.setVisibility(View.GONE);
        }

        // 8dp of padding on each side, converted to pixels, so density 3 gives 24.
        cv.setPadding((int) (8 * dpScale), (int) (8 * dpScale), (int) (8 * dpScale), (int) (8 * dpScale));

        // order is zero-based, so order 0 is shown as "1. name".
        stepNameText.setText(String.format("%d. %s", s.order + 1, s.name));
        String address = s.formatted_address;
        // A literal "null" string is treated the same as a missing address and shows nothing.
        if (address == null || address.equals("null")) {
            stepAddressText.setText("");
        } else {
            stepAddressText.setText(address);
        }
        rowView.invalidate();

        return rowView;
    }

    public boolean isComplete(int i) {
        return getItem(i).completed_at != null;

    }

    public boolean isFirstStepWithHazardsConfirmation(int i) {
        if (getItem(i).hazardsConfirmation) {
            return (i == 0 || !getItem(i - 1).hazardsConfirmation);
        }
        return false;
    }

    /**
     * The active step is incomplete and is either the first step, or the last step after a
     * completed one, or sits after a completed step and before an incomplete one. For done, done,
     * open, open, index 2 is active. The earlier returns keep i - 1 and i + 1 in range: for the
     * last index the final line is reached only when the previous step is incomplete, and that
     * short-circuits before i + 1.
     */
    public boolean isActiveStep(int i) {
        if (isComplete(i)) return false;
        if (i == 0) return true;
        if (i == getCount() - 1 && i > 0 && isComplete(i - 1)) return true;
        return isComplete(i - 1) && !isComplete(i + 1);
    }

    /**
     * The last complete step is a completed step whose next step is incomplete, or which is the
     * final step. For done, done, open, index 1 qualifies. The single-step case is checked first,
     * because the i == 0 test reads i + 1.
     */
    public boolean isLastCompleteStep(int i) {
        if (!isComplete(i)) return false;
        if (i == 0 && getCount() == 1) return true;
        if (i == 0 && !isComplete(i + 1)) return true;
        if (i == getCount() - 1) return true;
        return !isComplete(i + 1);
    }

    /**
     * Clears and copies, then notifies, so the list view rebinds every row from the new contents.
     */
    public void updateData(Collection<Step> data) {
        items.clear();
        for (Step step : data) {
            items.add(step);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the values; visible rows show them after the next rebind, for example after
     * updateData.
     */
    public void setCanUncomplete(boolean canUncomplete, String reason) {
        this.canUncomplete = canUncomplete;
        this.canUncompleteReason = reason;
    }

    private void showMapOptions() {
        // A new sheet is built on every map-button tap, with listeners that read
        // mapButtonSelectedIndex when an option is tapped.
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View bottomSheetView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_layout, null, false);

        dialog.setContentView(bottomSheetView);

        TextView option1 = bottomSheetView.findViewById(R.id.option1);
        TextView option2 = bottomSheetView.findViewById(R.id.option2);
        TextView option3 = bottomSheetView.findViewById(R.id.option3);
        TextView cancelButton = bottomSheetView.findViewById(R.id.cancel_button);

        option1.setOnClickListener(v -> {
            Step step = getItem(mapButtonSelectedIndex);

            // Locale.US keeps a dot as the decimal separator, and %f gives six decimals, so
            // -36.85, 174.76 becomes "-36.850000,174.760000". Without coordinates the string is
            // empty and the geo URI relies on the q address alone.
            String latlng = step.hasLocation() ? String.format(Locale.US, "%f,%f", step.getLatLng().latitude, step.getLatLng().longitude) : "";
            Uri gmmIntentUri = Uri.parse(String.format("geo:%s?q=%s", latlng, Uri.encode(step.formatted_address == null ? "" : step.formatted_address)));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limits the intent to the Google Maps app; resolveActivity is checked first, so a
            // missing app shows a toast instead of throwing.
            mapIntent.setPackage("com.google.android.apps.maps");
            // Attempt to start an activity that can handle the Intent
            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(mapIntent);
            } else {
                Toast.makeText(context, "Google maps app unavailable", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        });

        option2.setOnClickListener(v -> {
            Step step = getItem(mapButtonSelectedIndex);

            String latlng = step.hasLocation() ? String.format(Locale.US, "%f,%f", step.getLatLng().latitude, step.getLatLng().longitude) : "";
            try {
                // Passes only the coordinates through ll; a missing app surfaces as
                // ActivityNotFoundException, which is caught and turned into a toast.
                Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://waze.com/ul?ll=%s&z=10", latlng)));
                context.startActivity(wazeIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Waze maps app unavailable", Toast.LENGTH_LONG).show();
            }

            dialog.dismiss();
        });

        option3.setOnClickListener(v -> {
            Step step = getItem(mapButtonSelectedIndex);

            String longitude = step.longitude != null ? step.longitude.toString() : "";
            String latitude = step.latitude != null ? step.latitude.toString() : "";
            String url = "com.sygic.aura://coordinate|" + longitude + "|" + latitude + "|drive";

            try {
                Intent sygicIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(sygicIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Sygic maps app unavailable", Toast.LENGTH_LONG).show();
            }

            dialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }
}
