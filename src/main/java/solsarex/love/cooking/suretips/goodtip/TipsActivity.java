/*
 * Shows the tips for one ticket. onCreate reads the title and id from the launching intent, wires
 * a RecyclerView to the shared tipsModels list, and sets up banner and interstitial ads.
 * getTicketsTips fetches the tips over HTTP through one Volley queue and appends each parsed entry
 * to the list, telling the adapter as it goes, or shows a snackbar with Retry on failure. The
 * first load, the swipe gesture and Retry all call getTicketsTips, and every response or error
 * turns the refresh spinner off.
 */
package solsarex.love.cooking.suretips.goodtip;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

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
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tips Activity class
 */

public class TipsActivity extends AppCompatActivity {

    /**
     * Full-screen ad that is shown as soon as it finishes loading.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Indefinite snackbar, reused by every failed load, that gets its Retry action in the error
     * callback.
     */
    private Snackbar snackbar;
    /**
     * List to hold the tips list_items
     */
    private List<TipsModel> tipsModels = new ArrayList<>();

    /* Recycler View objects */
    private RecyclerView recycler_view;
    /**
     * Holds the same list object as tipsModels, so every change to that list must be followed by a
     * notify call.
     */
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager recycler_layout_manager;

    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        View view = findViewById(android.R.id.content);

        MobileAds.initialize(this, TicketsActivity.ADMOB_ADS_ID);

        String title = getIntent().getStringExtra("title");
        // Ticket id that is appended to the tips URL; if the extra is missing, the URL ends in the
        // text null.
        final String id = getIntent().getStringExtra("id");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);

        recycler_view = findViewById(R.id.recycler_view);
        // Row count changes do not resize the RecyclerView itself, which lets it skip relayout on
        // inserts.
        recycler_view.setHasFixedSize(true);

        recycler_layout_manager = new LinearLayoutManager(TipsActivity.this);
        recycler_view.setLayoutManager(recycler_layout_manager);

        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before reloading keeps a pull-to-refresh from appending a second copy
                // of every tip.
                if (! tipsModels.isEmpty()) {
                    tipsModels.clear();
                    adapter.notifyDataSetChanged();
                }
                getTicketsTips(id);
            }
        });
        // The placeholder action is replaced with Retry before the snackbar is first shown.
        snackbar = Snackbar.make(view, "Connection Error!", Snackbar.LENGTH_INDEFINITE).setAction("Action", null);

        /* Set Adapter to RecyclerView */
        adapter = new TipsAdapter(tipsModels, this);
        recycler_view.setAdapter(adapter);

        // One request queue serves every load of this screen, and stops with it.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest request = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(request);
        // Once the ad has loaded, showInterstitial displays it straight away.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });

        AdView adView = findViewById(R.id.adView);
        adView.loadAd(request);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.i("Message", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.i("Message", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.i("Message", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("Message", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.i("Message", "onAdClosed");
            }
        });

        // Posting defers the first load and the spinner until the layout has been attached, so the
        // spinner is drawn.
        swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                getTicketsTips(id);
                swipe_refresh_layout.setRefreshing(true);
            }
        });
    }

    /**
     * Get the tips for the given ticket number
     */
    private void getTicketsTips(final String ticket_number) {
        // The ticket number is appended as-is to the base URL, with no encoding.
        String url = TicketsActivity.TICKETS_TIPS_URL + ticket_number;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("Message", "TipsActivity getTicketsTips onResponse: " + response);
                        // The spinner stops before parsing, so it stops even when the body cannot
                        // be parsed.
                        swipe_refresh_layout.setRefreshing(false);
                        try {
                            // The body must be a JSON array of objects; anything else throws
                            // JSONException and leaves the list unchanged.
                            JSONArray list = new JSONArray(response);
                            if(list.length() != 0) {
                                for (int i = 0; i < list.length(); i++) {
                                    // Keys ta, tb and p map in that order to team_a, team_b and
                                    // prediction in TipsModel.
                                    JSONObject jsonObject = list.getJSONObject(i);

                                    /* Create TipsModel object for the Adapter */
                                    TipsModel itemModel = new TipsModel(
                                            jsonObject.getString("ta"),
                                            jsonObject.getString("tb"),
                                            jsonObject.getString("p")
                                    );
                                    tipsModels.add(itemModel);
                                    // Each row is announced at its new last index, so the first
                                    // tip of an empty list is inserted at 0, the second at 1.
                                    adapter.notifyItemInserted(tipsModels.size() - 1);
                                }
                            }
                        } catch (JSONException e) {
                            // A missing key stops the loop here; tips added before it stay on
                            // screen.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i("Message", "TipsActivity getTicketsTips VolleyError: " + volleyError);
                        swipe_refresh_layout.setRefreshing(false);
                        snackbar.setText("Connection Error!");
                        // Retry repeats the same request after a post, mirroring the first load,
                        // without clearing the list.
                        snackbar.setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                swipe_refresh_layout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getTicketsTips(ticket_number);
                                        swipe_refresh_layout.setRefreshing(true);
                                    }
                                });
                            }
                        });
                        snackbar.show();
                    }
                });

        // The request runs on Volley's worker threads, and both callbacks come back on the main
        // thread, where views can be touched.
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue stops its processing once the screen is destroyed.
        requestQueue.stop();
    }

    private void showInterstitial() {
        // show is called only after a completed load; otherwise nothing happens.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
