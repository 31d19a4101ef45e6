/*
 * Runs the main screen of a subscription tracker: it lists stored subscriptions grouped by
 * service, opens their details, deletes several at once through a contextual action bar, and sells
 * one in-app product through Play Billing. onCreate wires theme, billing, bars, drawer, views and
 * the list in that order, because later steps read fields the earlier ones set. Other screens
 * report inserts and edits through default SharedPreferences flags, which onResume applies to the
 * adapter and then clears. The static isPremium flag, set only after a purchase is acknowledged,
 * decides whether onCreate shows a banner ad.
 */
package com.i.am.karnevale.subify.subscription.manager;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.i.am.karnevale.subify.subscription.manager.activities.CreateSubscription;
import com.i.am.karnevale.subify.subscription.manager.activities.SubscriptionDetailsView;
import com.i.am.karnevale.subify.subscription.manager.adapters.SubscriptionsAccountPickerAdapter;
import com.i.am.karnevale.subify.subscription.manager.adapters.SubscriptionsListAdapter;
import com.i.am.karnevale.subify.subscription.manager.databases.MyDatabaseHelper;
import com.i.am.karnevale.subify.subscription.manager.helper.MyHelper;
import com.i.am.karnevale.subify.subscription.manager.models.Services;
import com.i.am.karnevale.subify.subscription.manager.models.Subscriptions;
import com.i.am.karnevale.subify.subscription.manager.settings.SettingActivity;
import com.i.am.karnevale.subify.subscription.manager.themeChanger.ThemeChangerHelper;
import com.i.am.karnevale.subify.subscription.manager.unity.UnityAdsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own drawer listener, action mode callback and purchase listener, so menu taps,
 * multi-select and billing results all arrive at this one instance.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ActionMode.Callback, PurchasesUpdatedListener {


    /**
     * Product IDs added each time loadAllSKUs runs; only the SkuDetailsParams builder reads it.
     */
    private final List<String> skuList = new ArrayList<>();
    LinearLayout bannerAdContainer;
    NavigationView navigationView;
    CoordinatorLayout coordinatorLayoutRootContainer;
    ImageView ivEmptyIcon;
    DrawerLayout drawer;
    SharedPreferences defaultSharedPreferences;
    /**
     * Pretty-printing makes every toJson call, including the delete warning text, emit multi-line
     * JSON.
     */
    Gson gson = new Gson().newBuilder().setPrettyPrinting().create();
    MyDatabaseHelper myDatabaseHelper;
    MyHelper myHelper;
    List<ProductDetails> productDetailsList = new ArrayList<>();
    SplashScreen splashScreen;
    List<Subscriptions> mSubscriptionsList, multipleSubscriptionsForThisServiceList;
    List<Services> mServicesList;
    RecyclerView rvRecycler;
    SubscriptionsListAdapter subscriptionsListAdapter;
    MaterialCardView mcvExpenseHeader;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    TextView tvEmptyTitle, tvEmptyMessage;
    ExtendedFloatingActionButton fabAction;
    /**
     * True while the contextual action bar is open; item clicks then toggle selection instead of
     * opening details.
     */
    private boolean isMultiSelect = false;
    RelativeLayout rlEmptyView;
    ActionBarDrawerToggle toggle;
    private BillingClient billingClient;
    BillingResult billingResult;
    private Toolbar mToolbar;
    /**
     * Holds the status bar color from before action mode so onActionModeFinished can restore it.
     */
    private int statusBarColor;
    private AppBarLayout mAppBarLayout;
    private ActionMode actionMode;
    /**
     * Adapter position of the last opened row; onResume writes an updated subscription back at
     * this index.
     */
    private int lastRecyclerClickedPosition = 0;
    /**
     * Set when a default-service row is clicked, to the service ID whose ungrouped entries were
     * collected.
     */
    private String lastClickedServiceID = "";
    ThemeChangerHelper themeChangerHelper;
    /**
     * Starts at -1 and rises by one on every list item click, in either selection mode.
     */
    public static int mCounter = -1;
    /**
     * Static, so it lives for the process and starts false after each restart until an
     * acknowledgement sets it.
     */
    public static boolean isPremium = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);

        // Saved before the toolbar and status bar are repainted, so the finish callback can
        // restore the theme color.
        statusBarColor = getWindow().getStatusBarColor();

        if (themeChangerHelper.getWhichTheme() == ThemeChangerHelper.THEME_DARK) {
            mToolbar.setBackgroundColor(Color.parseColor("#212121"));
            getWindow().setStatusBarColor(Color.parseColor("#212121"));
        } else {
            mToolbar.setBackgroundColor(Color.parseColor("#FDFDFD"));
            getWindow().setStatusBarColor(Color.parseColor("#FDFDFD"));
        }

        mCollapsingToolbarLayout.setTitle(" ");
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);

        // The toolbar is also restored to the saved status bar color, since both were painted with
        // the same fixed color on start.
        getWindow().setStatusBarColor(statusBarColor);
        mToolbar.setBackgroundColor(statusBarColor);
        mCollapsingToolbarLayout.setTitle(getString(R.string.str_main_activity_app_title));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Another screen sets this flag and stores the new subscription as JSON; the flag is
        // cleared below once handled.
        if (defaultSharedPreferences.getBoolean("KEY_NEW_SUBSCRIPTION_INSERTED", false)) {
            Subscriptions subscription = gson.fromJson(
                    defaultSharedPreferences.getString(
                            "KEY_NEWLY_INSERTED_SUBSCRIPTION_JSON", "ADD_DEFAULT_SUBSCRIPTION_MODEL_HERE_TO_AVOID_CRASH")
                    , Subscriptions.class);

            if (subscription != null) {

                // Collects the service ID of every row now listed, to tell a new service from
                // another account of one already shown.
                List<String> allServiceIDStrings = new ArrayList<>();

                for (Subscriptions subscriptions : mSubscriptionsList)
                    allServiceIDStrings.add(subscriptions.getServiceID());

                // A new service ID gets its own row at the end; a known one keeps the single
                // grouped row and only a snackbar reports the addition.
                if (!allServiceIDStrings.contains(subscription.getServiceID()))
                    subscriptionsListAdapter.addItem(mSubscriptionsList.size(), subscription);
                else {
                    // The service title comes from the JSON stored inside the subscription, not
                    // from the list row.
                    Services mService = gson.fromJson(subscription.getServiceJSON(), Services.class);

                    Snackbar snackbar = Snackbar.make(coordinatorLayoutRootContainer, "Subscription added to service " + mService.getServiceTitle(), Snackbar.LENGTH_SHORT);
                    snackbar.setAction(R.string.str_okay, view -> {
                    });
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            new Handler(Looper.getMainLooper())
                                    .postDelayed(() -> fabAction.animate()
                                            .scaleX(1f)
                                            .scaleY(1f)
                                            .setDuration(300)
                                            .start(), 500);
                        }

                        @Override
                        public void onShown(Snackbar snackbar) {

                        }
                    });
                    snackbar.setAnchorView(fabAction);

                    // Showing is delayed by 1250 ms, so the snackbar appears after the screen has
                    // come back into view.
                    new Handler(Looper.getMainLooper()).postDelayed(snackbar::show, 1250);
                }
            }

            // Clearing the flag stops the same insert from being applied again on the next resume.
            MyHelper.resetInsertNewSubscriptionIntoList(this);
        }

        if (defaultSharedPreferences.getBoolean("KEY_SUBSCRIPTION_UPDATED", false)) {
            Subscriptions subscription = gson.fromJson(
                    defaultSharedPreferences.getString(
                            "KEY_UPDATED_SUBSCRIPTION_JSON", "ADD_DEFAULT_SUBSCRIPTION_MODEL_HERE_TO_AVOID_CRASH")
                    , Subscriptions.class);

            // Replaces the row at the last clicked position, the row that opened the details
            // screen that made the edit.
            if (subscription != null)
                subscriptionsListAdapter.updateItem(lastRecyclerClickedPosition, subscription);

            // Clears the update flag so the edit is applied once.
            MyHelper.resetUpdateSubscription(this);
        }

        // Runs after both possible list changes so the empty view matches the final item count.
        checkEmptyState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The splash screen is installed first, before theme setup and super.onCreate.
        splashScreen = SplashScreen.installSplashScreen(this);

        // The stored theme is applied before super.onCreate and setContentView, so inflated views
        // use it.
        themeChangerHelper = new ThemeChangerHelper(this);
        themeChangerHelper.setTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        UnityAdsManager.initializeAds(this);

        // Billing connects asynchronously; products are available only after its setup callback
        // reports OK.
        initializeBilling();
        // Must run before setUpNavigationDrawer, which builds its toggle from mToolbar, and before
        // onResume, which reads defaultSharedPreferences set here.
        setUpSystemBars();
        setUpNavigationDrawer();
        // Creates the database helper and finds rvRecycler and the empty-state views that the list
        // setup and checkEmptyState use.
        initializeViews();
        // Clears flags left from an earlier session, because the list below is reloaded from the
        // database anyway.
        MyHelper.resetInsertNewSubscriptionIntoList(this);
        MyHelper.resetUpdateSubscription(this);

        setUpSubscriptionsRecycler();
        checkEmptyState();
        // isPremium is read only here, so a purchase made during this session does not remove a
        // banner already shown.
        if (!isPremium)
            UnityAdsManager.showBannerAd(bannerAdContainer, this, rvRecycler);

        // Zero-duration animations hide the empty-state views and push the FAB 500 px down, ready
        // for the delayed reveal below.
        ivEmptyIcon.animate().scaleX(0f).scaleY(0f).setDuration(0).start();
        tvEmptyTitle.animate().alpha(0f).setDuration(0).start();
        tvEmptyMessage.animate().alpha(0f).setDuration(0).start();
        fabAction.animate().translationY(500f).setDuration(0).start();

        // Both branches reveal the same views after 500 ms; they differ only in FAB delay, 2000 ms
        // after an empty list's text versus at once when rows exist.
        if (subscriptionsListAdapter.getItemCount() <= 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ivEmptyIcon.animate().scaleX(1f).scaleY(1f).setDuration(1000).start();
                tvEmptyTitle.animate().alpha(1f).setDuration(1000).setStartDelay(1200).start();
                tvEmptyMessage.animate().alpha(1f).setDuration(1000).setStartDelay(1500).start();
                fabAction.animate().translationY(0f).setDuration(700).setStartDelay(2000).start();
            }, 500);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ivEmptyIcon.animate().scaleX(1f).scaleY(1f).setDuration(1000).start();
                tvEmptyTitle.animate().alpha(1f).setDuration(1000).setStartDelay(1200).start();
                tvEmptyMessage.animate().alpha(1f).setDuration(1000).setStartDelay(1500).start();
                fabAction.animate().translationY(0f).setDuration(700).setStartDelay(0).start();
            }, 500);
        }


    }

    /**
     * Loads grouped rows from the database, attaches the adapter, and installs the click and
     * long-click handlers that switch between opening and selecting.
     */
    private void setUpSubscriptionsRecycler() {
        //First Group Together All Items With The Same Subscription ID

        mSubscriptionsList = myDatabaseHelper.getGroupedListOfAllSubscriptions();
        subscriptionsListAdapter = new SubscriptionsListAdapter(mSubscriptionsList, this);
        rvRecycler.setLayoutManager(new LinearLayoutManager(this));
        rvRecycler.setAdapter(subscriptionsListAdapter);


        // A click either toggles selection while in multi-select, or opens the subscription, via
        // an account picker when its service has several entries.
        subscriptionsListAdapter.setOnItemClickListener((currentSubscriptionModelItemAtThisIndex, position, view) -> {
            mCounter++;
            // Ungrouped rows are read fresh on each click, so accounts added since the list loaded
            // are included.
            List<Subscriptions> listOfAllSubscriptionsWithUnGroupedData = myDatabaseHelper.getListOfAllSubscriptions();

            // Selection count drives the title: 1 uses the singular string, 0 and 2 or more the
            // plural, and reaching 0 closes action mode.
            if (isMultiSelect) {
                subscriptionsListAdapter.toggleSelected(position);

                if (actionMode != null) {
                    if (subscriptionsListAdapter.getSelectedCount() == 1)
                        actionMode.setTitle(subscriptionsListAdapter.getSelectedCount() + " " + getString(R.string.str_action_mode_item_selected_singular));
                    else
                        actionMode.setTitle(subscriptionsListAdapter.getSelectedCount() + " " + getString(R.string.str_action_mode_item_selected_plural));

                    // finish() leads to onDestroyActionMode, which clears selection and resets
                    // isMultiSelect.
                    if (subscriptionsListAdapter.getSelectedCount() == 0)
                        actionMode.finish();
                }
            } else {
                // Remembered so an edit made on the details screen can be written back to this row
                // in onResume.
                lastRecyclerClickedPosition = position;

                multipleSubscriptionsForThisServiceList = new ArrayList<>();
                mServicesList = new ArrayList<>();

                //check for service ID, then check if service has multiple subscriptions, then show bottomSheet with account picker
                //if service does not have multiple subscriptions, just open that specific SUb
                if (currentSubscriptionModelItemAtThisIndex.isServiceFromDefaultServiceList()) {
                    // Only default-list services are grouped; custom ones always open directly in
                    // the else branch.
                    lastClickedServiceID = currentSubscriptionModelItemAtThisIndex.getServiceID();
                    for (Subscriptions subscription : listOfAllSubscriptionsWithUnGroupedData)
                        if (subscription.isServiceFromDefaultServiceList() && subscription.getServiceID().equals(currentSubscriptionModelItemAtThisIndex.getServiceID())) {
                            multipleSubscriptionsForThisServiceList.add(subscription);
                            mServicesList.add(gson.fromJson(subscription.getServiceJSON(), Services.class));
                        }

                    // Three stored entries with this service ID give three parsed services, so the
                    // picker sheet opens; with one entry the details screen opens directly.
                    if (mServicesList.size() > 1)
                        showBottomSheetSelectWhichSubscriptionAccountPicker(multipleSubscriptionsForThisServiceList, mServicesList);
                    else {
                        Intent intent = new Intent(MainActivity.this, SubscriptionDetailsView.class);
                        intent.putExtra("KEY_IS_DEFAULT_SERVICE", currentSubscriptionModelItemAtThisIndex.isServiceFromDefaultServiceList());
                        intent.putExtra("KEY_VIEW_THIS_SUBSCRIPTION_SENT_AS_JSON", gson.toJson(currentSubscriptionModelItemAtThisIndex));
                        // The row's transition name is passed along so the details screen can
                        // match the shared-element card transition.
                        intent.putExtra("KEY_CARD_VIEW_TRANSITION_ID", ViewCompat.getTransitionName(view));
                        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                                MainActivity.this,
                                Pair.create(view, ViewCompat.getTransitionName(view))
                        );
                        startActivity(intent, activityOptions.toBundle());
                    }
                } else {
                    // Custom services skip the shared-element transition and use a cross-fade
                    // instead.
                    Intent intent = new Intent(MainActivity.this, SubscriptionDetailsView.class);
                    intent.putExtra("KEY_VIEW_THIS_SUBSCRIPTION_SENT_AS_JSON", gson.toJson(currentSubscriptionModelItemAtThisIndex));
                    intent.putExtra("KEY_IS_DEFAULT_SERVICE", currentSubscriptionModelItemAtThisIndex.isServiceFromDefaultServiceList());
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });


        // A long press enters multi-select: it opens the action bar when needed and marks the
        // pressed row.
        subscriptionsListAdapter.setOnItemLongClickListener((view, position) -> {
            // Any earlier selection is cleared first, so after this handler the pressed row is the
            // only one selected.
            subscriptionsListAdapter.clearSelected();
            isMultiSelect = true;

            if (actionMode != null) {
                subscriptionsListAdapter.toggleSelected(position);

                if (subscriptionsListAdapter.getSelectedCount() == 0)
                    actionMode.finish();
            } else {
                showContextualActionBar();
                subscriptionsListAdapter.toggleSelected(position);
            }

            // Runs on both paths; it relies on actionMode having been set by
            // showContextualActionBar when it was null.
            if (subscriptionsListAdapter.getSelectedCount() == 1)
                actionMode.setTitle(subscriptionsListAdapter.getSelectedCount() + " " + getString(R.string.str_action_mode_item_selected_singular));
            else
                actionMode.setTitle(subscriptionsListAdapter.getSelectedCount() + " " + getString(R.string.str_action_mode_item_selected_plural));
        });
    }


    /**
     * Creates the database and helper objects and binds the views that setUpSubscriptionsRecycler
     * and checkEmptyState depend on.
     */
    private void initializeViews() {
        myDatabaseHelper = new MyDatabaseHelper(this);
        myHelper = new MyHelper(this);

        fabAction = findViewById(R.id.fab);
        rvRecycler = findViewById(R.id.rvRecycler);
        coordinatorLayoutRootContainer = findViewById(R.id.coordinatorRootContainer);

        mcvExpenseHeader = findViewById(R.id.mcvExpenseHeader);
        // The expense header card is hidden on every start; nothing else here makes it visible.
        mcvExpenseHeader.setVisibility(View.GONE);

        bannerAdContainer = findViewById(R.id.linearLayoutAdContainer);

        tvEmptyMessage = findViewById(R.id.tvEmptyMessage);
        tvEmptyTitle = findViewById(R.id.tvEmptyTitle);
        ivEmptyIcon = findViewById(R.id.ivEmptyState);

        tvEmptyTitle.setText(R.string.empty_title);
        tvEmptyMessage.setText(R.string.empty_message);


        rlEmptyView = findViewById(R.id.rlEmptyView);


        // The FAB opens the create screen with a shared-element transition keyed by
        // "transition_action_fab", which the target layout must use as well.
        fabAction.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, CreateSubscription.class);

            ActivityOptions options =
                    ActivityOptions.makeSceneTransitionAnimation(this, fabAction, "transition_action_fab");

            startActivity(intent, options.toBundle());
        });
    }

    /**
     * Shows a bottom sheet listing every account of one service; picking one opens its details
     * screen.
     */
    public void showBottomSheetSelectWhichSubscriptionAccountPicker(List<Subscriptions> multipleSubscriptionsForThisServiceList, List<Services> mServiceList) {
        View view = View.inflate(this, R.layout.bottom_sheet_select_subscription_account, null);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.bottomsheet_dialog_style);
        bottomSheetDialog.setContentView(view);

        SubscriptionsAccountPickerAdapter subscriptionsAccountPickerAdapter = new SubscriptionsAccountPickerAdapter(this, multipleSubscriptionsForThisServiceList);

        RecyclerView mRecyclerView = bottomSheetDialog.findViewById(R.id.rvRecycler);
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setAdapter(subscriptionsAccountPickerAdapter);
        }

        // The picked entry is sent as JSON with its default-service flag, the same extras used for
        // direct opening.
        subscriptionsAccountPickerAdapter.setOnItemClickListener((subscription, position) -> {
            Intent intent = new Intent(MainActivity.this, SubscriptionDetailsView.class);
            intent.putExtra("KEY_VIEW_THIS_SUBSCRIPTION_SENT_AS_JSON", gson.toJson(subscription));
            intent.putExtra("KEY_IS_DEFAULT_SERVICE", subscription.isServiceFromDefaultServiceList());
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            // The sheet is closed 1200 ms after the details screen starts; isShowing skips
            // dismissal if the user already closed it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
            }, 1200);
        });

        bottomSheetDialog.show();
    }


    /**
     * Loads default preferences, installs the toolbar as action bar, colors the status bar by
     * theme, and links FAB size to app bar scrolling.
     */
    private void setUpSystemBars() {
        // Set here, not in initializeViews, so it exists before onResume reads the insert and
        // update flags.
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Window window = getWindow();

        mToolbar = findViewById(R.id.toolbar);
        mAppBarLayout = findViewById(R.id.app_bar);
        mCollapsingToolbarLayout = findViewById(R.id.toolbar_layout);

        setSupportActionBar(mToolbar);

        View decor = window.getDecorView();

        // Dark theme clears light status bar icons; light theme sets them so icons stay readable
        // on the light bar color.
        if (themeChangerHelper.getWhichTheme() == ThemeChangerHelper.THEME_DARK) {
            MyHelper.clearLightStatusBar(this);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlueBackground));
        } else {
            MyHelper.setLightStatusBar(decor, this);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhiteBackground));
        }


        // The FAB is extended only when the app bar is fully expanded: with a 300 px range, offset
        // 0 extends, while -150 and -300 shrink.
        mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange())
                fabAction.shrink();
            else if (verticalOffset == 0)
                fabAction.extend();
            else
                fabAction.shrink();
        });

        mCollapsingToolbarLayout.setTitle(getString(R.string.str_main_activity_app_title));
        mCollapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        mCollapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
    }


    /**
     * Binds the drawer to the toolbar's navigation button and colors the drawer by theme; it needs
     * mToolbar from setUpSystemBars.
     */
    private void setUpNavigationDrawer() {
        drawer = findViewById(R.id.drawer_layout);
        // syncState below sets the toolbar icon to match whether the drawer is open.
        toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        if (themeChangerHelper.getWhichTheme() == ThemeChangerHelper.THEME_DARK) {
            navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlueBackground));
        } else {
            navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhiteBackground));
        }

    }

    /**
     * Starting action mode calls onCreateActionMode and onActionModeStarted on this activity.
     */
    private void showContextualActionBar() {
        isMultiSelect = true;
        if (actionMode == null)
            actionMode = startActionMode(MainActivity.this);
    }

    /**
     * Shows the empty view when the adapter holds no rows, otherwise hides it and shows the list.
     */
    public void checkEmptyState() {

        // The empty branch leaves the recycler's visibility as it is; only the empty view is
        // changed.
        if (subscriptionsListAdapter.getItemCount() <= 0) {
            rlEmptyView.setVisibility(View.VISIBLE);
        } else {
            rlEmptyView.setVisibility(View.GONE);
            rvRecycler.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Handles drawer items; every item also closes the drawer at the end, even when a branch
     * already closed it.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_page_1)
            drawer.closeDrawer(GravityCompat.START, true);
        else if (id == R.id.nav_write_review || id == R.id.nav_leave_rating) {
            String appPackageName = getPackageName();
            // The store app link is tried first; if no app handles it, the web listing for the
            // same package opens.
            try {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            drawer.closeDrawer(GravityCompat.START, false);
        } else if (id == R.id.nav_Support_Development) {
            drawer.closeDrawer(GravityCompat.START);
            // Starts buying the first loaded product; nothing happens if products have not
            // finished loading.
            purchaseItemAtPosition(0);
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (id == R.id.nav_Exit) {
            // Exit goes through the normal back handling rather than finishing the activity
            // directly.
            onBackPressed();
        }

        drawer.closeDrawer(GravityCompat.START);

        return true;
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        mode.getMenuInflater().inflate(R.menu.menu_actionmode_delete, menu);
        mode.setTitle(R.string.str_select_items);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    /**
     * Delete collects selected rows, warns when a service has several stored accounts, and deletes
     * only after the user confirms.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu_delete:
                ArrayList<Integer> selectedItems = subscriptionsListAdapter.getSelectedItems();

                // Sorting then reversing gives descending positions, so [1, 4] becomes [4, 1];
                // this is the order deleteSelectedItems receives.
                Collections.sort(selectedItems);
                Collections.reverse(selectedItems);

                List<String> multiAccountSelectedServices = new ArrayList<>();
                // Positions index into mSubscriptionsList, the grouped list the adapter shows, so
                // they match the rows the user selected.
                for (int i = 0; i < selectedItems.size(); i++) {
                    Subscriptions mSubscription = mSubscriptionsList.get(selectedItems.get(i));

                    if (mSubscription.isServiceFromDefaultServiceList()) {
                        Services mService = gson.fromJson(mSubscription.getServiceJSON(), Services.class);

                        // More than one database row for the service ID means the grouped row
                        // stands for several accounts, and its title goes into the warning.
                        int numberOfOccurrencesOfServiceID = myDatabaseHelper.getNumberOfOccurrences(mService.getServiceID());
                        if (numberOfOccurrencesOfServiceID > 1) {
                            multiAccountSelectedServices.add(mService.getServiceTitle());
                        }
                    }
                }

                String messageToDisplay;
                String nonMultiAccountServicesMessageBody = getString(R.string.str_delete_non_multi_account_services_message_body);

                // Warning titles are joined as JSON; with pretty printing, a list holding "Music"
                // and "Video" becomes bracketed, quoted names on separate lines.
                if (multiAccountSelectedServices.size() > 0) {
                    messageToDisplay = getString(R.string.str_delete_multi_account_service_part_a) + gson.toJson(multiAccountSelectedServices) + getString(R.string.str_delete_multi_account_service_part_b);
                } else {
                    messageToDisplay = nonMultiAccountServicesMessageBody;
                }

                // Removes the square brackets from the JSON, leaving the quoted names between the
                // two message parts.
                messageToDisplay = messageToDisplay.replaceAll("[\\[\\]]", "");
                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialog_Custom_Style)
                        .setTitle(R.string.str_confirm_delete)
                        .setMessage(messageToDisplay)
                        .setPositiveButton(R.string.str_yes, (dialog, which) -> {
                            // Deletes while the selection still exists; finishing action mode
                            // afterwards clears it in onDestroyActionMode.
                            subscriptionsListAdapter.deleteSelectedItems(selectedItems);
                            Snackbar snackbar = Snackbar.make(coordinatorLayoutRootContainer, R.string.str_subscription_items_deleted, Snackbar.LENGTH_SHORT);
                            snackbar.setAction(R.string.str_okay, view -> {
                            });
                            snackbar.addCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    new Handler(Looper.getMainLooper())
                                            .postDelayed(() -> fabAction.animate()
                                                    .scaleX(1f)
                                                    .scaleY(1f)
                                                    .setDuration(300)
                                                    .start(), 500);
                                }

                                @Override
                                public void onShown(Snackbar snackbar) {

                                }
                            });
                            snackbar.setAnchorView(fabAction);
                            snackbar.show();
                            checkEmptyState();
                            // Confirm, cancel, dismiss and back-cancel each finish action mode, so
                            // the bar closes however the dialog ends.
                            mode.finish();
                        })
                        .setNeutralButton(R.string.str_cancel, (dialog, which) -> mode.finish())
                        .setOnDismissListener(dialog -> mode.finish())
                        .setOnCancelListener(dialog -> mode.finish());

                alertDialog.show();

                return true;
            default:
                return false;
        }
    }

    /**
     * Runs whenever action mode ends; it resets selection state so the next long press starts a
     * new mode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        isMultiSelect = false;
        // Clearing selection here means the adapter holds no stale marks after delete, cancel or
        // deselecting to zero.
        subscriptionsListAdapter.clearSelected();
        findViewById(R.id.action_mode_bar).setVisibility(View.INVISIBLE);
        // A null actionMode lets showContextualActionBar start a fresh mode next time.
        actionMode = null;
    }

    // Button initialize when clicking overflow button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return true;
    }


    //respond to menu item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_menu_settings) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the billing client with this activity as purchase listener, then connects; product
     * details load only after setup reports OK.
     */
    private void initializeBilling() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // The connection result arrives asynchronously, so the product list may still be empty
        // when the drawer's support item is tapped.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadAllSKUs();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    /**
     * Launches Play's purchase flow for the first loaded product; the result is delivered to
     * onPurchasesUpdated.
     */
    public void purchaseItemAtPosition(int position) {

        // Returns without a purchase until the async product query has filled the list.
        if (productDetailsList == null || productDetailsList.isEmpty()) return;

        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsList.get(0))
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();

        // This result only reports whether the flow launched; the purchase outcome comes through
        // the listener.
        billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
    }


    /**
     * Only an OK response with a non-null list is processed; cancellations and errors are dropped
     * here.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Acknowledges a new purchase; isPremium is set only by a successful acknowledgement, not for
     * purchases already acknowledged.
     */
    private void handlePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // Acknowledgement runs asynchronously, and premium is granted only when its result
            // code is OK.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    updateUserPurchaseInfo();
                }
            });
        }
    }

    /**
     * Sets only the in-memory static flag; nothing here stores it, so it is false again after the
     * process restarts.
     */
    private void updateUserPurchaseInfo() {
        isPremium = true;
    }

    /**
     * Queries details for the single in-app product once the client is ready and stores them for
     * purchaseItemAtPosition.
     */
    private void loadAllSKUs() {
        if (billingClient.isReady()) {
            skuList.add("00_support_development_basic");

            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            // This query, not the SkuDetailsParams above it, is the one sent to the billing
            // client.
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("00_support_development_basic")
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build()))
                            .build();

            // The callback's list parameter shadows the field, which is why the field is reached
            // through this.
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, productDetailsList) -> {
                        // Clearing then adding replaces the cached products in place, so the final
                        // list holds only the latest query result.
                        this.productDetailsList.clear();
                        this.productDetailsList.addAll(productDetailsList);
                    });

        }
    }
}
