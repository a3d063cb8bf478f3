/*
 * Renders each chat message as a card placed by sender, coloured by sender type, with a preview of
 * the first linked image, and slides new messages in. Rows have two view types, the signed-in
 * user's own messages and everyone else's, each with its own layout. getView records every date
 * label and every own unsynced message row in shared collections. A RefreshRunnable, started by
 * onResume and stopped by onPause, rewrites those labels on a timer. onResume must run before
 * onPause, since only onResume creates the handler.
 */
package com.drabelia.android.ui.messaging;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.model.DisplayableChatMessage;
import com.drabelia.android.model.MessagingMessage;
import com.drabelia.android.util.PrefsHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Adapter for the chat list items.
 */

public class ChatListAdapter extends BaseAdapter {

    /**
     * View type ids; because getViewTypeCount returns 2, ListView keeps separate recycle pools for
     * own rows and others' rows.
     */
    private static final int ITEM_ME = 0;
    private static final int ITEM_OTHER = 1;

    private final Activity context;
    private final LayoutInflater inflater;
    private List<DisplayableChatMessage> items;
    /**
     * Every date label inflated so far; each label's tag holds the message it shows, or null while
     * the row shows the sending text, and the refresh loop skips null tags.
     */
    private final Set<TextView> dateViews = new HashSet<>();
    /**
     * Rows currently showing an own unsynced MessagingMessage, keyed by row view so that a
     * recycled row replaces or drops its entry.
     */
    private final Map<View, DisplayableChatMessage> unsentMessageViews = new HashMap<>();
    /**
     * Pixels per dp, used to turn the dp sizes below into pixels.
     */
    private final float density;

    private Long myId;
    private Handler refreshHandler;
    private RefreshRunnable refreshRunnable;

    public ChatListAdapter(Activity context, List<DisplayableChatMessage> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The signed-in user's id, read once and compared with sender ids to pick the row type and
        // the "From You" label.
        this.myId = new PrefsHelper(context).getUserId();
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).getSenderId() == myId) {
            // Me
            return ITEM_ME;
        } else {
            // Other
            return ITEM_OTHER;
        }
    }

    public void setItems(List<DisplayableChatMessage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void onResume() {
        // A new handler and runnable are made on each resume; the first refresh runs after 1000 ms
        // and then repeats every 2000 ms.
        refreshHandler = new Handler();
        refreshRunnable = new RefreshRunnable(refreshHandler);
        refreshHandler.postDelayed(refreshRunnable, 1000);
    }

    public void onPause() {
        // Removes the pending refresh, which stops the loop because the runnable only reposts
        // itself while it runs.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DisplayableChatMessage getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getDisplayId();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final int type = getItemViewType(i);
        // The layout is chosen on first inflation; ListView only hands back views of the same
        // type, so a reused row keeps the correct side.
        if (view == null) {
            if (items.get(i).getSenderId() == myId) {
                view = this.inflater.inflate(R.layout.chat_list_item_me, viewGroup, false);
            } else {
                view = this.inflater.inflate(R.layout.chat_list_item_other, viewGroup, false);
            }
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            // Registering the date label here puts it under the periodic refresh for as long as
            // the adapter lives.
            dateViews.add(holder.date);
        }

        final ViewHolder holder = (ViewHolder) view.getTag();
        final DisplayableChatMessage chatMessage = getItem(i);

        holder.text.setText(chatMessage.getBody());
        // The tag is set before showAsUnsent, which clears it again for unsent rows.
        holder.date.setTag(chatMessage);

        if (type == ITEM_ME) {
            // Only own MessagingMessage items that are not yet synced are tracked as unsent; every
            // other row drops any entry left from a previous use of the view.
            if (chatMessage instanceof MessagingMessage && !chatMessage.isSynced()) {
                unsentMessageViews.put(view, chatMessage);
                showAsUnsent(holder, chatMessage, true);
            } else {
                unsentMessageViews.remove(view);
                showAsUnsent(holder, chatMessage, false);
            }

        } else {
            unsentMessageViews.remove(view);
            showAsUnsent(holder, chatMessage, false);
        }

        final String senderType = items.get(i).getSenderType();
        // Matching ignores case; a null or any other sender type leaves the card colour as it was.
        if (senderType != null) {
            if (senderType.equalsIgnoreCase("User")) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.message_worker));
            } else if (senderType.equalsIgnoreCase("Customer")) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.message_customer));
            } else if (senderType.equalsIgnoreCase("Dispatcher")) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.message_dispatcher));
            } else if (senderType.equalsIgnoreCase("Alert")) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.message_alert));
            }
        }

        final URL preview = getFirstPreviewableURI(chatMessage.getBody());
        if (preview != null) {
            holder.image.setVisibility(View.VISIBLE);
            // Sizes are in dp; at density 2.0 the preview is capped at 300 px high and is at least
            // 900 px wide.
            holder.image.setMaxHeight((int) (150 * density));
            holder.image.setMinimumWidth((int) (450 * density));
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A tap opens the image URL in whichever app handles ACTION_VIEW for it.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                    openIntent.setData(Uri.parse(preview.toString()));
                    context.startActivity(openIntent);
                }
            });
            Picasso.get().load(preview.toString()).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        if (chatMessage.isNew()) {
            // Cleared first so the animation plays once per message, even when the row is drawn
            // again.
            chatMessage.setIsNew(false);
            // Own messages slide in from the right and others from the left.
            int direction = (type == ITEM_ME) ? 1 : -1;
            animateIn(view, direction == 1);
        }

        return view;
    }

    /**
     * When unsent, shows the sending text and clears the date tag so the refresh loop leaves that
     * label alone; otherwise shows sender and time and restores the tag. Text size and padding are
     * reset on every call.
     */
    private void showAsUnsent(ViewHolder holder, DisplayableChatMessage chatMessage, boolean unsent) {
        if (unsent) {
            holder.date.setText(R.string.messaging_sending);
            holder.date.setTag(null);
        } else {
            holder.date.setText(formatDateAndUser(chatMessage.getDate(), chatMessage.getSenderName(), chatMessage.getSenderType(), chatMessage.getSenderId(), context));
            holder.date.setTag(chatMessage);
        }
        holder.date.setTextSize(12);
        holder.background.setPadding((int) (8 * density), (int) (8 * density), (int) (8 * density), (int) (8 * density));
    }

    private CharSequence formatDateAndUser(Date date, String userName, String userType, long userId, Context context) {
        String user;
        // The time is formatted against the current clock, which is why the refresh loop calls
        // this again on every cycle.
        String dateString = MessagingDate.formatMessageTime(this.context, date, new Date().getTime());

        if (userId == myId) {
            // Me
            user = "From You: ";
        } else {
            // Known types give a fixed label; for example, "customer" in any case gives "From
            // Customer: " followed by the time. An unknown type gives only the time, and a null
            // type falls back to the sender's name.
            if (userType != null) {
                // Not me
                if (userType.equalsIgnoreCase("User")) {
                    user = "From Worker: ";
                } else if (userType.equalsIgnoreCase("Customer")) {
                    user = "From Customer: ";
                } else if (userType.equalsIgnoreCase("Dispatcher")) {
                    user = "From Dispatcher: ";
                } else if (userType.equalsIgnoreCase("Alert")) {
                    user = "From vWork Alert: ";
                } else {
                    user = "";
                }
            } else {
                user = userName + ": ";
            }
        }
        return user + dateString;
    }

    public URL getFirstPreviewableURI(String text) {
        // The text is split on single spaces and each word is tried as a URL. The first word whose
        // path, which excludes any query, ends in .jpg, .jpeg, .png or .gif in any case is
        // returned; for example, a word ending in /pics/a.PNG?size=2 matches.
        for (String part : TextUtils.split(text, " ")) {
            try {
                URL url = new URL(part);
                if (url.getPath().matches("(?i).*(\\.jpg|\\.png|\\.jpeg|\\.gif)$")) {
                    return url;
                }
            } catch (MalformedURLException e) {
                // not a URL, try the next word
            }
        }
        return null;
    }

    public void animateIn(final View view, boolean rightSide) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        // The slide starts one view width off to the side; a view that has not been laid out yet
        // has width 0, so then only the scale and fade show.
        float start = rightSide ? view.getWidth() : -view.getWidth();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", start, 0),
                ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1),
                ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1),
                ObjectAnimator.ofFloat(view, "alpha", 0.25f, 1)
        );
        // All four properties animate together for 400 ms with deceleration.
        set.setDuration(400).start();
    }

    private class RefreshRunnable implements Runnable {

        private final Handler handler;

        public RefreshRunnable(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rewrites every tracked date label that is still tagged with a message, so
                    // relative times stay current.
                    for (TextView v : dateViews) {
                        if (v.getTag() != null) {
                            DisplayableChatMessage item = (DisplayableChatMessage) v.getTag();
                            v.setText(formatDateAndUser(item.getDate(), item.getSenderName(), item.getSenderType(), item.getSenderId(), App.get()));
                        }
                    }

                    for (Map.Entry<View, DisplayableChatMessage> item : unsentMessageViews.entrySet()) {
                        DisplayableChatMessage chatMessage = item.getValue();
                        ChatListAdapter.ViewHolder holder = (ChatListAdapter.ViewHolder) item.getKey().getTag();

                        // Passes unsent as true only once the message date is more than 2000 ms
                        // old: a message dated at t shows its time label at t + 1500 ms and the
                        // sending text at t + 2100 ms.
                        showAsUnsent(holder, chatMessage, chatMessage.getDate().getTime() + 2000 < System.currentTimeMillis());
                    }
                }
            });
            // Reposts itself every 2000 ms until onPause removes it.
            handler.postDelayed(this, 2000);
        }
    }


    /**
     * Holds one row's views; cardView and the two error views are optional and stay null when the
     * row layout lacks them.
     */
    public class ViewHolder {
        @BindView(R.id.chat_item_text)
        TextView text;
        @BindView(R.id.chat_item_date)
        TextView date;
        @BindView(R.id.chat_item_image)
        ImageView image;
        @BindView(R.id.chat_item_background)
        ViewGroup background;
        @Nullable
        @BindView(R.id.card_view)
        CardView cardView;
        @Nullable
        @BindView(R.id.chat_item_error_icon)
        ImageView errorIcon;
        @Nullable
        @BindView(R.id.chat_item_error_text)
        TextView errorText;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);

        }
    }
}
