/*
 * Binds the shared TicketsModel list to RecyclerView rows of three kinds chosen by each model's
 * type: tickets (0), feed entries (1) and adverts (2). getItemViewType returns the model's type,
 * and onCreateViewHolder inflates a layout for that type; feed and advert rows both use
 * ViewHolderFeed, with different layouts. onBindViewHolder then casts the holder by the same type.
 * Ticket taps open TipsActivity with the ticket's title and id and bump
 * TicketsActivity.SHOW_INTERSTITIAL, while advert taps open the advert URL, carrying the advert id
 * and app id, in a browser.
 */
package solsarex.love.cooking.suretips.goodtip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class TicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The same list object the activity fills; getItemCount and binding read it live.
     */
    private List<TicketsModel> ticketsModelList;
    private Context context;
    /**
     * Must equal TicketsActivity's codes, since row types come from models built there.
     */
    private final int TICKET_ITEM = 0;
    private final int FEED_ITEM = 1;
    private final int AD_ITEM = 2;


    public TicketsAdapter(List<TicketsModel> ticketsModelList, Context context) {
        this.ticketsModelList = ticketsModelList;
        this.context = context;
    }

    // Returns the view type of the item at position for the purposes of view recycling.
    @Override
    public int getItemViewType(int position) {
        // Logs the type on every call.
        Log.i(TicketsActivity.TAG, String.valueOf(ticketsModelList.get(position).getType()));
        return ticketsModelList.get(position).getType();
    }

    // Create new views (invoked by the layout manager)
    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A type other than these three falls through to return null.
        switch (viewType) {
            case TICKET_ITEM:
                // create a new view
                View ticket_view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ticket_list_item, parent, false);

                return new ViewHolderTicket(ticket_view);
            case FEED_ITEM:
                View feed_view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feed_list_item, parent, false);

                return new ViewHolderFeed(feed_view);
            case AD_ITEM:
                View ad_view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.giant_boost_ads_list, parent, false);

                // Advert rows reuse ViewHolderFeed, which looks up its views by id in whichever
                // layout it is given.
                return new ViewHolderFeed(ad_view);
        }
        return null;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The holder casts below rely on getType here matching the view type returned for the same
        // position.
        final TicketsModel ticketsModel = ticketsModelList.get(position);

        if(ticketsModel.getType() == TICKET_ITEM){
            ViewHolderTicket viewHolderTicket = (ViewHolderTicket) holder;
            viewHolderTicket.title.setText(ticketsModel.getTitle());
            viewHolderTicket.date.setText(ticketsModel.getDate());

            viewHolderTicket.ticket_sport_type.setText(ticketsModel.getSport_type());

            // The else branch resets visibility because a recycled holder may have been hidden for
            // an earlier ticket with no description.
            if(ticketsModel.getDescription().equals("")){
                viewHolderTicket.ticket_description.setVisibility(View.GONE);
            }else{
                viewHolderTicket.ticket_description.setVisibility(View.VISIBLE);
                viewHolderTicket.ticket_description.setText(ticketsModel.getDescription());
            }

            // Set on every bind, replacing the listener left by the holder's previous row and
            // capturing this row's model.
            viewHolderTicket.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TicketsActivity.SHOW_INTERSTITIAL++;

                    Intent myIntent = new Intent(context, TipsActivity.class);

                    myIntent.putExtra("title", ticketsModel.getTitle());
                    myIntent.putExtra("id", ticketsModel.getId());
                    context.startActivity(myIntent);
                }
            });
        }else if(ticketsModel.getType() == FEED_ITEM){
            final ViewHolderFeed viewHolderFeed = (ViewHolderFeed) holder;

            // Feed rows set no click listener; feed and advert rows have different view types, so
            // a feed holder never carries an advert's listener.
            viewHolderFeed.created_at_text_view.setText(ticketsModel.getCreated_at());
            viewHolderFeed.title_text_view.setText(ticketsModel.getTitle());
            viewHolderFeed.description_text_view.setText(ticketsModel.getDescription());
        }else if(ticketsModel.getType() == AD_ITEM){
            final ViewHolderFeed viewHolderFeed = (ViewHolderFeed) holder;

            viewHolderFeed.created_at_text_view.setText(ticketsModel.getCreated_at());
            viewHolderFeed.title_text_view.setText(ticketsModel.getTitle());
            viewHolderFeed.description_text_view.setText(ticketsModel.getDescription());

            // The model's image field is appended to the image base URL. Picasso cancels any
            // earlier load into the same ImageView, so a recycled advert row does not end up with
            // the previous advert's image.
            Picasso
                    .with(context)
                    .load(TicketsActivity.GIANT_BOOST_ADS_IMAGE_URL+ticketsModel.getImage())
                    .into(viewHolderFeed.image_image_view);

            viewHolderFeed.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent openBrowser = new Intent(Intent.ACTION_VIEW);
                    // For id 7 and app id "abc" this opens
                    // GIANT_BOOST_ADS_SHOW_URL?id=7&appId=abc.
                    openBrowser.setData(Uri.parse(TicketsActivity.GIANT_BOOST_ADS_SHOW_URL+"?id="+ticketsModel.getId()+"&appId="+TicketsActivity.APP_ID));
                    context.startActivity(openBrowser);

                }
            });
        }
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return ticketsModelList.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolderTicket extends RecyclerView.ViewHolder{
        public CardView card_view;
        public TextView title,date,ticket_sport_type,ticket_description;

        public ViewHolderTicket(View view) {
            super(view);
            card_view = view.findViewById(R.id.card_view);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            ticket_sport_type = view.findViewById(R.id.ticket_sport_type);
            ticket_description = view.findViewById(R.id.ticket_description);
        }
    }

    /**
     * Holder for both the feed and the advert layouts; a view missing from the given layout leaves
     * its field null.
     */
    public class ViewHolderFeed extends RecyclerView.ViewHolder{

        public CardView card_view;
        public TextView created_at_text_view,title_text_view,description_text_view;
        public ImageView image_image_view;
        public ViewHolderFeed(View view) {
            super(view);
            card_view = view.findViewById(R.id.card_view);
            created_at_text_view = view.findViewById(R.id.created_at_text_view);
            title_text_view = view.findViewById(R.id.title_text_view);
            description_text_view = view.findViewById(R.id.description_text_view);
            image_image_view = view.findViewById(R.id.image_image_view);

        }
    }
}
