/*
 * Shows services as colored card rows and reports taps on them. Each bind sets the service title,
 * fills the card from the service's hex color, picks an icon from MyHelper.serviceIcons by the
 * parsed service ID, and tints text and icon white or black, whichever contrasts more with the
 * card. Every bind also plays a 500 ms fade-in on the row. updateList swaps the backing list and
 * redraws every row, and a card tap sends the service at the holder's current position to the
 * listener set through setOnItemClickListener.
 */
package com.i.am.karnevale.subify.subscription.manager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.i.am.karnevale.subify.subscription.manager.R;
import com.i.am.karnevale.subify.subscription.manager.helper.MyHelper;
import com.i.am.karnevale.subify.subscription.manager.models.Services;

import java.util.ArrayList;
import java.util.List;

public class Services_Circle_Adapter extends RecyclerView.Adapter<Services_Circle_Adapter.MyViewHolder> {

    Context myContext;
    ArrayList<String> themeColors;
    /**
     * Kept as the reference the caller passed in; only updateList replaces it.
     */
    private List<Services> servicesList;

    private static final int FADE_DURATION = 500;

    public Services_Circle_Adapter(List<Services> servicesList, Context context) {
        this.servicesList = servicesList;
        this.myContext = context;
        themeColors = MyHelper.getCurrentThemeColors(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_services, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Services currentService = servicesList.get(position);
        holder.tvServiceName.setText(currentService.getServiceTitle() + "");
        holder.mcvContainer.setCardBackgroundColor(Color.parseColor(currentService.getServiceColorHexString()));
        // The service ID must parse as an int that is a valid index into MyHelper.serviceIcons. A
        // non-numeric ID throws NumberFormatException, and one out of range throws
        // ArrayIndexOutOfBoundsException.
        holder.ivIcon.setImageResource(MyHelper.serviceIcons[Integer.parseInt(currentService.getServiceID())]);
        String textColor = getContrastColor(currentService.getServiceColorHexString());
        holder.tvServiceName.setTextColor(Color.parseColor(textColor));
        holder.ivIcon.clearColorFilter();
        holder.ivIcon.setColorFilter(Color.parseColor(textColor));

        // Runs on every bind, so rows fade in again when scrolled back into view or rebound after
        // updateList.
        setFadeAnimation(holder.itemView);
    }

    /**
     * Returns "#FFFFFF" or "#000000" by comparing the contrast ratios of white and black against
     * the background; on a tie it returns black. For "#FFFF00" white gives about 1.07 and black
     * about 19.6, so the result is "#000000". ColorUtils.calculateContrast throws for a
     * translucent background such as "#80FF0000".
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

    public void updateList(List<Services> newList) {
        servicesList = newList;
        // Rebinds every row, which also replays the fade on all visible rows.
        notifyDataSetChanged();
    }

    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    @Override
    public int getItemCount() {
        return servicesList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Can stay null; the click handler checks for this before calling it.
     */
    private OnItemClickListener listener;

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvServiceName;
        ImageView ivIcon;
        MaterialCardView mcvContainer;

        MyViewHolder(View view) {
            super(view);
            tvServiceName = view.findViewById(R.id.tvApplicationTitle);
            ivIcon = view.findViewById(R.id.ivAppIcon);
            mcvContainer = view.findViewById(R.id.mcvRoot);

            mcvContainer.setOnClickListener(v -> {
                // The position is NO_POSITION while the row is being removed or a data change is
                // still pending layout. Such taps are ignored so a stale index never reaches
                // servicesList.get.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(servicesList.get(position), position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Services services, int position);
    }

}
