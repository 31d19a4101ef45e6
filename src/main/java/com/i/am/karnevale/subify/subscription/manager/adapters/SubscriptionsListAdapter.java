/*
 * Shows all subscriptions as colored cards with multi-selection and deletion. Rows for a known
 * service take their icon, title and color from the Gson-parsed service JSON. Rows with the
 * sentinel "NO_SERVICE_WAS_SELECTED_FROM_SERVICES_LIST" use the subscription's own name, its
 * custom hex color and a ticket icon turned 45 degrees. listOfSelectedItems holds selected
 * positions: toggleSelected and clearSelected edit it, and onBindViewHolder shows it as the
 * activated state. deleteSelectedItems removes subscriptions from the database, cancels their
 * alarms and drops them from the list. A tap reports the subscription and its card to the click
 * listener, and a long press reports the position to the long-click listener.
 */
package com.i.am.karnevale.subify.subscription.manager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.i.am.karnevale.subify.subscription.manager.R;
import com.i.am.karnevale.subify.subscription.manager.databases.MyDatabaseHelper;
import com.i.am.karnevale.subify.subscription.manager.helper.MyHelper;
import com.i.am.karnevale.subify.subscription.manager.models.Services;
import com.i.am.karnevale.subify.subscription.manager.models.Subscriptions;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsListAdapter extends RecyclerView.Adapter<SubscriptionsListAdapter.MyViewHolder> {

    /**
     * The caller's own list object. addItem, updateItem and deleteSelectedItems change it in
     * place, so the caller sees those edits.
     */
    private final List<Subscriptions> subscriptionsList;
    Context mContext;
    Services mService;
    Gson gson = new Gson().newBuilder().setPrettyPrinting().create();
    MyDatabaseHelper myDatabaseHelper;
    /**
     * Holds adapter positions, not subscription IDs.
     */
    ArrayList<Integer> listOfSelectedItems;
    private onItemLongClickListener mLongClickListener;


    public SubscriptionsListAdapter(List<Subscriptions> subscriptionsList, Context myContext) {
        this.subscriptionsList = subscriptionsList;
        this.mContext = myContext;
        myDatabaseHelper = new MyDatabaseHelper(mContext);
        listOfSelectedItems = new ArrayList<>();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_all_subscriptions, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Subscriptions mSubscription = subscriptionsList.get(position);
        String textColor;
        if (mSubscription != null) {
            // The shared-element transition name comes from the service ID, so service ID "3"
            // gives "CARD3". Rows with the same service ID get the same name.
            ViewCompat.setTransitionName(holder.mcvRoot, "CARD" + mSubscription.getServiceID());
            if (!mSubscription.getServiceJSON().equals("NO_SERVICE_WAS_SELECTED_FROM_SERVICES_LIST")) {
                mService = gson.fromJson(mSubscription.getServiceJSON(), Services.class);
                holder.ivAppIcon.setImageResource(MyHelper.serviceIcons[Integer.parseInt(mService.getServiceID())]);
                holder.tvApplicationTitle.setText(mService.getServiceTitle() + "");
                holder.mcvRoot.setCardBackgroundColor(Color.parseColor(mService.getServiceColorHexString()));
                // Resets the rotation because the custom-color branch below turns the icon 45
                // degrees. A recycled holder could otherwise keep that tilt.
                holder.ivAppIcon.setRotation(0);
                textColor = getContrastColor(mService.getServiceColorHexString());
                holder.tvApplicationTitle.setTextColor(Color.parseColor(textColor));
                holder.tvSubscriptionPrice.setTextColor(Color.parseColor(textColor));
                holder.ivAppIcon.setColorFilter(Color.parseColor(textColor));
            } else {
                // The custom color must be a string Color.parseColor accepts and must be fully
                // opaque, or the contrast check throws.
                textColor = getContrastColor(mSubscription.getServiceCustomHexColor());
                holder.mcvRoot.setCardBackgroundColor(Color.parseColor(mSubscription.getServiceCustomHexColor()));
                holder.tvApplicationTitle.setText(mSubscription.getSubscriptionName() + "");
                holder.tvApplicationTitle.setTextColor(Color.parseColor(textColor));
                holder.tvSubscriptionPrice.setTextColor(Color.parseColor(textColor));
                holder.ivAppIcon.setImageResource(R.drawable.ic_ticket_outline);
                holder.ivAppIcon.setColorFilter(Color.parseColor(textColor));
                holder.ivAppIcon.setRotation(45);
            }
            String symbol = MyHelper.getCurrencySymbol(mSubscription.getSubscriptionCurrencyEnum());
            holder.tvSubscriptionPrice.setText(symbol + mSubscription.getSubscriptionAmount());
        }
        // Applied after the content, whatever the branch, so a row's selection highlight follows
        // listOfSelectedItems on every rebind.
        holder.itemView.setActivated(listOfSelectedItems.contains(position));
        holder.itemView.setTag("item:" + position);

    }

    @Override
    public int getItemCount() {
        return subscriptionsList.size();
    }

    /**
     * Picks whichever of white or black has the higher contrast ratio against the background, with
     * ties going to black. For "#000080", white scores about 16.0 and black about 1.31, so the
     * result is "#FFFFFF".
     */
    public String getContrastColor(String backgroundColor) {
        double contrastWithWhite;
        double contrastWithBlack;
        contrastWithWhite = ColorUtils.calculateContrast(Color.WHITE, Color.parseColor(backgroundColor));
        contrastWithBlack = ColorUtils.calculateContrast(Color.BLACK, Color.parseColor(backgroundColor));
        if (contrastWithWhite > contrastWithBlack) {
            return "#FFFFFF";
        } else {
            return "#000000";
        }
    }

    /**
     * Position must be from 0 to size inclusive, or List.add throws IndexOutOfBoundsException. The
     * notify call animates only the new row.
     */
    public void addItem(int position, Subscriptions mSubscription) {
        subscriptionsList.add(position, mSubscription);
        notifyItemInserted(position);
    }

    /**
     * Position must be below size; only that row is rebound.
     */
    public void updateItem(int position, Subscriptions mSubscription) {
        subscriptionsList.set(position, mSubscription);
        notifyItemChanged(position);
    }

    public void toggleSelected(int position) {
        if (!listOfSelectedItems.contains(position)) {
            listOfSelectedItems.add(position);
        } else {
            // The Integer cast makes Java choose List.remove(Object), which drops the matching
            // value. Without it, remove(int) would drop whatever entry sits at that index.
            listOfSelectedItems.remove((Integer) position);
        }
        notifyItemChanged(position);
    }

    /**
     * Notifies each selected row before clearing. The rebinds run later, after the list is empty,
     * so each of those rows rebinds as not activated.
     */
    public void clearSelected() {
        for (int i = 0; i < listOfSelectedItems.size(); i++) {
            int selected = listOfSelectedItems.get(i);
            notifyItemChanged(selected);
        }
        listOfSelectedItems.clear();
    }

    public int getSelectedCount() {
        return listOfSelectedItems.size();
    }

    /**
     * Returns the live list rather than a copy, so a caller that edits it changes the selection
     * directly.
     */
    public ArrayList<Integer> getSelectedItems() {
        return listOfSelectedItems;
    }

    public void deleteSelectedItems(ArrayList<Integer> array) {

        // Each position in array is looked up in subscriptionsList as it stands at that step,
        // since every pass removes one entry.
        for (int i = 0; i < array.size(); i++) {
            int selectedIndex = array.get(i);
            Subscriptions subscription = subscriptionsList.get(selectedIndex);
            // For services from the default list, every stored subscription with that service ID
            // is deleted, not only this one, and so are their alarms and reminder rows.
            if (subscription.isServiceFromDefaultServiceList()) {
                // The full subscription list is loaded from the database again for each selected
                // item that belongs to a default service.
                for (Subscriptions account : myDatabaseHelper.getListOfAllSubscriptions())
                    if (account.getServiceID().equals(subscription.getServiceID())) {
                        MyHelper.cancelNotificationAlarm(mContext, account);
                        myDatabaseHelper.deleteNotificationAlarm(account.getNotificationID());
                    }
                myDatabaseHelper.deleteALLSubscriptionsWithSelectedServiceID(subscription.getServiceID());
            }
            // The selected subscription's own row, alarm and reminder are deleted in every case,
            // including when the service-wide delete above already ran.
            myDatabaseHelper.deleteSubscription(subscription.getSubscriptionID());
            MyHelper.cancelNotificationAlarm(mContext, subscription);
            myDatabaseHelper.deleteNotificationAlarm(subscription.getNotificationID());
            subscriptionsList.remove(selectedIndex);
            // The list is updated before the notify call, which RecyclerView needs in order to
            // animate the removal against the new size.
            notifyItemRemoved(selectedIndex);
        }
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(onItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    private onItemClickListener listener;

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView tvApplicationTitle;
        ImageView ivAppIcon;
        TextView tvSubscriptionPrice;
        MaterialCardView mcvRoot;

        MyViewHolder(View view) {
            super(view);
            tvApplicationTitle = view.findViewById(R.id.tvApplicationTitle);
            tvSubscriptionPrice = view.findViewById(R.id.tvSubscriptionPrice);
            ivAppIcon = view.findViewById(R.id.ivAppIcon);
            mcvRoot = view.findViewById(R.id.mcvRoot);


            mcvRoot.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(subscriptionsList.get(position), position, mcvRoot);
                }
            });
            // Long presses go to onLongClick below, which this holder implements.
            mcvRoot.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClick(view, getAdapterPosition());
            }
            return true;
        }
    }

    public interface onItemClickListener {
        /**
         * The tapped card is passed along; onBindViewHolder gave it the "CARD" plus service ID
         * transition name.
         */
        void onItemClick(Subscriptions subscriptions, int position, MaterialCardView card);
    }

    public interface onItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

}
