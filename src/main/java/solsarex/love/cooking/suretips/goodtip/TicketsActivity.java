/*
 * Shows a swipe-to-refresh list of tickets fetched as a JSON array, followed by one advert row
 * that rotates through adverts fetched from a second endpoint. onCreate sets up the per-install
 * id, the banner ad, the list, its adapter and one Volley queue, then posts the first getTickets
 * call. Each successful ticket response leads to giantBoostAdverts, which appends an advert row
 * and starts a timer that swaps that row every 45 seconds. ticketsModels is shared by reference
 * with the adapter, and RECYCLER_READY, set by layout and scroll callbacks, decides whether the
 * timer may swap. onDestroy cancels the timer and stops the queue.
 */
package solsarex.love.cooking.suretips.goodtip;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketsActivity extends AppCompatActivity{

    /**
     * Log tag that TicketsAdapter also uses, through TicketsActivity.TAG.
     */
    public static final String TAG = "Message";
    public static final String TICKETS_URL = "http://tips.example/public/api_tickets?app=megamidweekjackpots_old";
    public static String TICKETS_TIPS_URL  = "http://tips.example/public/api_ticket_tips?id=";
    public static String ITEM_IMAGE  = "http://tips.example/public/uploads/items_images/";
    public static String ITEM_IMAGE_THUMBNAIL  = "http://tips.example/public/uploads/items_images/128/";

    private RecyclerView recycler_view;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager recycler_layout_manager;
    private SwipeRefreshLayout swipe_refresh_layout;
    private Snackbar snackbar;
    static SharedPreferences sharedPreference;
    static SharedPreferences.Editor editor;
    /**
     * Set in onCreate from GeneralFunctions and read by giantBoostAdverts and by TicketsAdapter's
     * advert click, so it is null until the first onCreate has run.
     */
    public static String APP_ID;
    /**
     * Row type codes; TicketsAdapter declares the same three values and dispatches on them, so the
     * two sets must stay equal.
     */
    private final int TICKET_ITEM = 0;
    private final int FEED_ITEM = 1;
    private final int AD_ITEM = 2;
    /**
     * True after each global layout and false after each scroll; the advert timer swaps the advert
     * only while it is true.
     */
    private Boolean RECYCLER_READY = false;
    /**
     * Counts ticket taps; TicketsAdapter increments it each time a ticket card is clicked.
     */
    public static int SHOW_INTERSTITIAL;
    private InterstitialAd mInterstitialAd;
    static String ADMOB_ADS_ID = " ";
    static String ADMOB_ADS_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    static String ADMOB_ADS_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

    /**
     * The adapter holds this same list object, so rows added, cleared or replaced here must be
     * followed by an adapter notification on the main thread.
     */
    private List<TicketsModel> ticketsModels = new ArrayList<>();
    public static final String GIANT_BOOST_ADS_URL = "http://ads.example/public/adverts";
    public static final String GIANT_BOOST_ADS_SHOW_URL = "http://ads.example/public/go_ad";
    public static final String GIANT_BOOST_ADS_IMAGE_URL = "http://ads.example/public/uploads/items_images/128/";

    /**
     * Advert rotation period in milliseconds: 45000 ms is one swap every 45 seconds.
     */
    int GIANT_BOOST_ADVERTS_TIME = 45000;
    /**
     * Reset to 5 on each successful advert response.
     */
    int LOAD_GIANT_BOOST_ADVERTS_RETRY_TIME = 5;
    /**
     * Advert rotation timer, replaced on each successful advert load and cancelled in onDestroy.
     */
    private Timer timer;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);

        View view = findViewById(android.R.id.content);

        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreference.edit();
        APP_ID = GeneralFunctions.CreateGetAppId(sharedPreference, editor);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(TAG, "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i(TAG, "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClosed()
            {
                Log.i(TAG, "onAdClosed");
            }
        });

        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);

        recycler_layout_manager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(recycler_layout_manager);

        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);

        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Log.i(TAG, String.valueOf(dy));

                // Scrolling marks the list not ready, and the next global layout pass sets it
                // ready again, so the advert is swapped only between scrolls.
                RECYCLER_READY = false;
            }
        });

        recycler_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i(TAG,"+");
                RECYCLER_READY = true;
            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list first stops the reload from appending tickets after the old
                // ones. It also removes the advert row, so the running timer's last-row check
                // skips swaps until the next advert load appends a row.
                if(!ticketsModels.isEmpty()){
                    ticketsModels.clear();
                    adapter.notifyDataSetChanged();
                }
                getTickets();
            }
        });

        // One snackbar serves both the empty-list and the connection-error messages. The empty
        // case switches its duration to short, and the error path sets only text and action, so it
        // then shows with whatever duration was set last.
        snackbar = Snackbar.make(view, "Connection Error!", Snackbar.LENGTH_INDEFINITE).setAction("Action", null);

        // specify an adapter
        adapter = new TicketsAdapter(ticketsModels, this);
        recycler_view.setAdapter(adapter);

        // One request queue serves every load of this screen, and stops with it.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        // Posting defers the first load and the spinner until the message queue runs the runnable,
        // after onCreate has returned.
        swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                getTickets();
                swipe_refresh_layout.setRefreshing(true);
            }
        });
    }

    /**
     * Fetches the tickets JSON array, appends one ticket row per element and then requests
     * adverts; on a network error it shows the snackbar with a Retry action that repeats this
     * call.
     */
    private void getTickets(){

        StringRequest stringRequest = new StringRequest(Request.Method.GET, TICKETS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i(TAG, "TicketsActivity getTickets onResponse: "+response);

                        // The spinner stops on any response before parsing, so it also stops when
                        // parsing fails.
                        swipe_refresh_layout.setRefreshing(false);

                        try{
                            JSONArray jsonArray = new JSONArray(response);

                            // An empty array only shows a short message; the code still falls
                            // through to the advert request below.
                            if(jsonArray.length() == 0){
                                snackbar.setText("No tickes at this hour!");
                                snackbar.setDuration(Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            }else{
                                for(int i = 0; i<jsonArray.length(); i++){

                                    // getString throws JSONException for a missing key, which ends
                                    // the loop; rows already added stay and the advert request
                                    // still runs.
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String date = "";

                                    // "d" holds seconds since the epoch as text, and an empty
                                    // string leaves the date empty. Because the format uses GMT-4,
                                    // a time less than four hours after midnight UTC is shown with
                                    // the previous day, and the month name follows the device's
                                    // default locale.
                                    if(!jsonObject.getString("d").equals("")){
                                        //* 1000 is to convert seconds to milliseconds
                                        long timestamp = Long.parseLong(jsonObject.getString("d")) * 1000;
                                        Date match_date = new Date(timestamp);
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM");
                                        sdf.setTimeZone(TimeZone.getTimeZone("GMT-4"));
                                        date = sdf.format(match_date);
                                    }

                                    String created_at = "";

                                    // Same conversion as above, applied to "ca" to produce the
                                    // created-at text.
                                    if(!jsonObject.getString("ca").equals("")){
                                        //* 1000 is to convert seconds to milliseconds
                                        long timestamp = Long.parseLong(jsonObject.getString("ca")) * 1000;
                                        Date match_date = new Date(timestamp);
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM");
                                        sdf.setTimeZone(TimeZone.getTimeZone("GMT-4"));
                                        created_at = sdf.format(match_date);
                                    }

                                    // Arguments follow TicketsModel's constructor order (type, id,
                                    // title, sport_type, description, image, created_at, action,
                                    // date). For ticket rows the adapter shows only title, date,
                                    // sport type and description, and passes id on tap.
                                    TicketsModel ticket = new TicketsModel(TICKET_ITEM, jsonObject.getString("id"), jsonObject.getString("t"), jsonObject.getString("st"), jsonObject.getString("de"),"", jsonObject.getString("ig"), created_at, date);
                                    ticketsModels.add(ticket);

                                    // Each row is announced at its new last index, e.g. index 2
                                    // after the third add.
                                    adapter.notifyItemInserted(ticketsModels.size() - 1);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        // Reached after both branches and after a caught JSONException, so every
                        // successful HTTP response leads to one advert request.
                        giantBoostAdverts();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.i(TAG, "TicketsActivity getTickets VolleyError: "+error);

                        swipe_refresh_layout.setRefreshing(false);

                        snackbar.setText("Connection Error!");
                        // Replaces the placeholder action set at creation with a Retry that
                        // reposts getTickets and shows the spinner again; rows already in the list
                        // stay.
                        snackbar.setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                swipe_refresh_layout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getTickets();
                                        swipe_refresh_layout.setRefreshing(true);
                                    }
                                });

                            }
                        });
                        snackbar.show();
                    }
                });

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }
    /**
     * Requests up to 10 adverts tagged with APP_ID, appends the first as the last row, then starts
     * a timer that cycles that row through all returned adverts.
     */
    private void giantBoostAdverts(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, GIANT_BOOST_ADS_URL+"?limit=10&appId="+APP_ID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i(TAG, "TicketsActivity giantBoostAdverts onResponse: "+response);

                        LOAD_GIANT_BOOST_ADVERTS_RETRY_TIME = 5;

                        try{
                            final JSONArray jsonArray = new JSONArray(response);

                            // An empty array makes getJSONObject(0) throw JSONException, so no
                            // advert row is added, no new timer starts and any earlier timer keeps
                            // running.
                            TicketsModel ad = new TicketsModel(AD_ITEM,jsonArray.getJSONObject(0).getString("id"), jsonArray.getJSONObject(0).getString("title"), "", jsonArray.getJSONObject(0).getString("description"), jsonArray.getJSONObject(0).getString("image"), "", jsonArray.getJSONObject(0).getString("action"), "");
                            ticketsModels.add(ad);

                            adapter.notifyDataSetChanged();

                            // One rotation at a time: the previous load's timer stops here.
                            if(timer != null){
                                timer.cancel();
                            }
                            timer = new Timer();

                            // Rotates the advert shown in the last row of the list
                            timer.scheduleAtFixedRate(new TimerTask() {
                                // Position in jsonArray of the next advert to show. The timer
                                // starts with no delay, so its first run shows advert 0 again and
                                // advert 1 follows 45 s later; with three adverts, the fourth run
                                // wraps back to 0.
                                int index = 0;

                                @Override
                                public void run() {

                                    if(index >= jsonArray.length()){
                                        index = 0;
                                    }

                                    // While the list is not ready, index is not advanced, so the
                                    // same advert is tried again on the next tick.
                                    if(RECYCLER_READY){
                                        try {
                                            final TicketsModel ad = new TicketsModel(AD_ITEM,jsonArray.getJSONObject(index).getString("id"), jsonArray.getJSONObject(index).getString("title"), "", jsonArray.getJSONObject(index).getString("description"), jsonArray.getJSONObject(index).getString("image"), "", jsonArray.getJSONObject(index).getString("action"), "");
                                            // The timer runs on its own thread; the list and its adapter belong to the main one.
                                            // A refresh empties the list, so the last row is replaced only while it is an advert.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(!ticketsModels.isEmpty() && ticketsModels.get(ticketsModels.size() - 1).getType() == AD_ITEM){
                                                        ticketsModels.set(ticketsModels.size() - 1, ad);
                                                        adapter.notifyItemChanged(ticketsModels.size() - 1);
                                                    }
                                                }
                                            });
                                            index++;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 0, GIANT_BOOST_ADVERTS_TIME);

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.i(TAG, String.valueOf(error));

                    }
                });

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops it from posting swaps to this finished activity, and stopping
        // the queue halts its dispatch threads.
        super.onDestroy();
        if(timer != null){
            timer.cancel();
        }
        requestQueue.stop();
    }
}
