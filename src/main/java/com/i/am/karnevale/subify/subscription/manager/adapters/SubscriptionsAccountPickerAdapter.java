/*
 * Binds subscriptions into selectable account cards. A subscription whose service JSON is not the
 * sentinel "NO_SERVICE_WAS_SELECTED_FROM_SERVICES_LIST" is parsed with Gson into a Services
 * object. That object supplies the icon, the service title and the card color, and the
 * subscription supplies its own name and price. Each row's activated state mirrors whether its
 * position is in selectedList, and the row is tagged "item:<position>". A card tap reports the
 * subscription at the holder's current position to the listener set via setOnItemClickListener.
 */
package com.i.am.karnevale.subify.subscription.manager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.i.am.karnevale.subify.subscription.manager.R;
import com.i.am.karnevale.subify.subscription.manager.databases.MyDatabaseHelper;
import com.i.am.karnevale.subify.subscription.manager.helper.MyHelper;
import com.i.am.karnevale.subify.subscription.manager.models.Services;
import com.i.am.karnevale.subify.subscription.manager.models.Subscriptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubscriptionsAccountPickerAdapter extends RecyclerView.Adapter<SubscriptionsAccountPickerAdapter.ViewHolder> {

    private List<Subscriptions> subscriptionsList;
    Context myContext;
    SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
    Date dateToday;
    Date dateStart;
    Date dateEnd;
    Calendar calToday;
    Calendar calStart;
    Calendar calEnd;
    private int selectedPos = RecyclerView.NO_POSITION;
    SharedPreferences myPrefs;
    /**
     * One shared field that each parsing bind overwrites. It holds the most recently parsed
     * service, not the service of any particular row.
     */
    Services mService;

    /**
     * Adapter positions stored as Integer objects; onBindViewHolder turns membership into the
     * row's activated state.
     */
    private ArrayList<Integer> selectedList;

    boolean didIRunThisTask = false;

    Gson gson = new Gson().newBuilder().setPrettyPrinting().create();

    private MyDatabaseHelper myDatabaseHelper;

    private ItemLongClickListener mLongClickListener;

    public SubscriptionsAccountPickerAdapter(Context context, List<Subscriptions> subscriptionsList) {
        this.subscriptionsList = subscriptionsList;
        this.myContext = context;
        selectedList = new ArrayList<>();
        myDatabaseHelper = new MyDatabaseHelper(myContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context rather than the parent's context.
        View itemView = LayoutInflater.from(myContext).inflate(R.layout.row_subscriptions_account_picker_single_selection, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Subscriptions mSubscription = subscriptionsList.get(position);

        // A null entry gets no content set; only the activation and tag below are applied to its
        // row.
        if (mSubscription != null) {
            // Rows with the sentinel have no service JSON to parse, so their icon, titles and card
            // color are not set in this step.
            if (!mSubscription.getServiceJSON().equals("NO_SERVICE_WAS_SELECTED_FROM_SERVICES_LIST")) {
                mService = gson.fromJson(mSubscription.getServiceJSON(), Services.class);
                // As in the other service rows, the parsed service ID must be a numeric, in-range
                // index into MyHelper.serviceIcons.
                holder.ivAppIcon.setImageResource(MyHelper.serviceIcons[Integer.parseInt(mService.getServiceID())]);
                holder.tvApplicationTitle.setText(mService.getServiceTitle() + "");
                holder.tvSubscriptionTitle.setText(mSubscription.getSubscriptionName() + "");
                holder.mcvRoot.setCardBackgroundColor(Color.parseColor(mService.getServiceColorHexString()));
            }

            // The currency symbol and amount are joined with no separator: a symbol "$" and an
            // amount of 9.99 display as "$9.99".
            holder.tvSubscriptionPrice.setText(MyHelper.getCurrencySymbol(mSubscription.getSubscriptionCurrencyEnum()) + mSubscription.getSubscriptionAmount());
        }

        // Activated rows can be styled differently by the row layout's state-aware drawables.
        holder.itemView.setActivated(selectedList.contains(position));
        // Tag text such as "item:4" identifies the row's position at bind time.
        holder.itemView.setTag("item:" + position);

    }

    @Override
    public int getItemCount() {
        return subscriptionsList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    private OnItemClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvApplicationTitle, tvSubscriptionTitle, tvSubscriptionPrice;
        ImageView ivAppIcon;
        MaterialCardView mcvRoot;

        ViewHolder(View view) {
            super(view);
            tvApplicationTitle = view.findViewById(R.id.tvApplicationTitle);
            tvSubscriptionTitle = view.findViewById(R.id.tvSubscriptionTitle);
            tvSubscriptionPrice = view.findViewById(R.id.tvSubscriptionPrice);
            ivAppIcon = view.findViewById(R.id.ivAppIcon);
            mcvRoot = view.findViewById(R.id.mcvRoot);

            mcvRoot.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // Skips taps while the position is NO_POSITION, which happens during removal or
                // before a pending data change is laid out.
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(subscriptionsList.get(position), position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Subscriptions subscriptions, int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
