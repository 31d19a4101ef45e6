/*
 * Collects a new subscription from a form, checks it, stores it in the database and, when a
 * reminder is wanted, schedules a repeating alarm for it. onCreate applies the theme, then
 * setUpSystemBars, which prepares the FAB, preferences and popup color, then initializeViews wires
 * the dropdowns, whose item clicks write positions into SELECTED_* fields. The date picker and the
 * service sheet set NEXT_PAYMENT_DATE_IN_MILLIS and mUserSelectedSubscriptionService.
 * validateThenSaveToDatabase reads all of this, inserts a Subscriptions record, calls
 * createReminderNotification, leaves the record's JSON in shared preferences and closes.
 */
package com.i.am.karnevale.subify.subscription.manager.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.transition.Transition;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.i.am.karnevale.subify.subscription.manager.R;
import com.i.am.karnevale.subify.subscription.manager.adapters.Services_Circle_Adapter;
import com.i.am.karnevale.subify.subscription.manager.databases.MyDatabaseHelper;
import com.i.am.karnevale.subify.subscription.manager.helper.MyHelper;
import com.i.am.karnevale.subify.subscription.manager.models.Services;
import com.i.am.karnevale.subify.subscription.manager.models.Subscriptions;
import com.i.am.karnevale.subify.subscription.manager.notifications.AlertReceiver;
import com.i.am.karnevale.subify.subscription.manager.notifications.NotificationChannels;
import com.i.am.karnevale.subify.subscription.manager.settings.SettingActivity;
import com.i.am.karnevale.subify.subscription.manager.themeChanger.ThemeChangerHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import vadiole.colorpicker.ColorModel;
import vadiole.colorpicker.ColorPickerDialog;

/**
 * Fields hold the form's state between callbacks: dropdown and sheet listeners write positions and
 * flags, and validateThenSaveToDatabase reads them when the user saves with the FAB or the save
 * menu item.
 */
public class CreateSubscription extends AppCompatActivity {
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    MyDatabaseHelper myDatabaseHelper;
    private Toolbar mToolbar;
    TextView tvServiceTitle, tvServiceMessage, tvHeader3;
    ImageView ivIcon;
    private NotificationManagerCompat notificationManager;
    /**
     * NOTIFICATION_ID and NOTIFICATION_REQUEST_CODE are refreshed from the clock at the start of
     * every save attempt. createReminderNotification reads these fields rather than the record, so
     * it has to run after validateThenSaveToDatabase has assigned them.
     */
    long NOTIFICATION_ID;
    /**
     * Flags set by the dropdown and sheet listeners and copied into the record on save.
     * isReminderEnabled starts false to match the default reminder position 5 (Never), and
     * isRecurringPayment starts true to match recurring-type position 0.
     */
    boolean isADefaultService = false, isReminderEnabled = false,
            isCustomReminderDateEnabled = false, isCustomPaymentCycleEnabled = false,
            isRecurringPayment = true, isCustomColorEnabled = false;
    /**
     * Each SELECTED_* field is a zero-based position in its dropdown list and is saved as an enum
     * on the record. The defaults are category 1, reminder 5 (Never), currency 4 (USD, matching
     * the preset text), cycle 1 (Monthly), payment method 2 and custom period 0 (days).
     * SELECTED_RECURRING_PAYMENT_TYPE starts at 868, a value no list position takes, so validation
     * can tell that no type was picked. POPUP_BACKGROUND_COLOR is a color resource id, and
     * setUpSystemBars swaps it for a theme-specific one before any dropdown reads it.
     */
    int NOTIFICATION_REQUEST_CODE, SELECTED_CATEGORY_POSITION = 1,
            SELECTED_RECURRING_PAYMENT_TYPE = 868, SELECTED_RENEWAL_TYPE = 0,
            SELECTED_REMINDER_POSITION = 5, SELECTED_CURRENCY_POSITION = 4,
            SELECTED_PAYMENT_CYCLE = 1, SELECTED_PAYMENT_METHOD = 2,
            SELECTED_CUSTOM_PAYMENT_PERIOD = 0, POPUP_BACKGROUND_COLOR = R.color.colorWhiteForeground;

    /**
     * Holds 868 until the date picker sets it. Both the required-date check and the reminder guard
     * compare against that value to mean that no date was chosen.
     */
    long NEXT_PAYMENT_DATE_IN_MILLIS = 868L;
    MaterialCardView mcvServiceInfo, mcvIconContainer;
    RelativeLayout rlServiceInfo;
    LinearLayout dummyLayout;
    TextInputLayout tilSubscriptionServiceName, tilCategory, tilCustomCycleDays,
            tilCurrency, tilCustomCyclePeriod, tilDaysBefore, tilNextPaymentDate, tilRecurringPayment,
            tilPaymentMethod, tilPaymentCycle, tilReminder, tilRenewal,
            tilSubscriptionEmail, tilSubscriptionAmount, tilDescription, tilColor;
    BottomSheetDialog bsdServices;
    FloatingActionButton fabAction;
    AutoCompleteTextView actvCategory, actvCycle, actvReminder, actvPeriod, actvRecurringPayment, actvRenewal,
            actvCurrency, actvPaymentMethod;

    ArrayAdapter<String> adapterCategories, adapterRecurringPayment, adapterRenewal, adapterCycle,
            adapterPaymentMethod, adapterReminder, adapterPaymentPeriod, adapterCurrencies;
    Services_Circle_Adapter servicesAdapter;
    ThemeChangerHelper themeChangerHelper;
    List<Services> mServicesList;
    Locale defaultLocale;
    ArrayList<String> themeColors;
    SharedPreferences defaultSharedPreferences;
    /**
     * Pretty printing makes every JSON string built here indented over several lines: the service
     * snapshot, the shared-preference hand-off, the alarm extra and the reminder row.
     */
    Gson gson = new Gson().newBuilder().setPrettyPrinting().create();
    /**
     * Saved as the record's custom color even when no color is picked. showColorPickerDialog
     * overwrites it with a six-digit hex string.
     */
    String customColorHex = "#FFAB91";
    List<String> spinnerRenewalArray = new ArrayList<>(),
            spinnerCategoriesArray = new ArrayList<>(), spinnerRecurringPaymentArray = new ArrayList<>(),
            spinnerCurrenciesArray = new ArrayList<>(), spinnerCycleArray = new ArrayList<>(),
            spinnerPaymentMethodArray = new ArrayList<>(), spinnerReminderArray = new ArrayList<>(), spinnerPaymentPeriodArray = new ArrayList<>();


    /**
     * Tests what the field would contain after the edit, not just the typed characters. The
     * pending text is spliced into a copy of the current text and matched against a pattern: at
     * most 10 integer digits with no leading zero, then an optional point with up to 2 decimals.
     */
    InputFilter mInputFilter = new InputFilter() {
        final int maxDigitsBeforeDecimalPoint = 10, maxDigitsAfterDecimalPoint = 2;

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder(dest);
            builder.replace(dstart, dend, source
                    .subSequence(start, end).toString());
            // With the field at 12.3, typing 4 gives 12.34, which matches, so returning null keeps
            // the edit. Typing 5 next gives 12.345, which fails, so the empty return drops it. A
            // leading 0 fails too, while .5 passes because the integer part is optional.
            if (!builder.toString().matches
                    ("(([1-9])([0-9]{0,"
                             + (maxDigitsBeforeDecimalPoint - 1) + "})?)?(\\.[0-9]{0,"
                             + maxDigitsAfterDecimalPoint + "})?"
                    )) {
                // A deletion has an empty source. If removing text would leave an invalid value,
                // such as deleting the 1 from 10 to leave 0, the removed span is handed back and
                // the text stays 10.
                if (source.length() == 0)
                    return dest.subSequence(dstart, dend);
                return "";
            }
            return null;
        }
    };
    /**
     * Null means the create-custom entry was picked or nothing was. Save then builds a
     * CUSTOM_SERVICE_ID and a placeholder JSON instead of the service's own id and JSON.
     */
    Services mUserSelectedSubscriptionService = null;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //INITIALIZE THE CLASS THAT GETS THE CURRENT THEME PREFERENCE FROM USER
        themeChangerHelper = new ThemeChangerHelper(CreateSubscription.this);
        themeChangerHelper.setTheme();//THEN SET THEME APPROPRIATELY
        // The theme is applied before this call and before setContentView so that the inflated
        // layout resolves the chosen theme's attributes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_subscription);

        // Order matters. setUpSystemBars looks up fabAction, picks POPUP_BACKGROUND_COLOR and
        // loads defaultSharedPreferences, and initializeViews and the save path then use them.
        // Running initializeViews first would reach a null FAB and the unthemed popup color.
        setUpSystemBars();
        initializeViews();
        // The sheet's adapter and the search filter both read mServicesList, so it is loaded
        // before the bottom sheet can be opened.
        prepareServicesList();
        // Runs once, after the shared-element entry animation. The listener removes itself, then
        // swaps the FAB icon for the animated cross-to-check drawable and starts it when the
        // drawable is Animatable.
        getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                //WITHOUT THIS, THE FAB'S ICON CROSS MARK IS NOT VISIBLE
                getWindow().getSharedElementEnterTransition().removeListener(this);
                fabAction.setImageResource(R.drawable.avd_cross_to_check);
                Drawable icon = fabAction.getDrawable();
                if (icon instanceof Animatable) {
                    ((Animatable) icon).start();
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    /**
     * Looks up the form views and wires each dropdown with its strings, an adapter, a popup
     * background from POPUP_BACKGROUND_COLOR, and an item listener that stores the chosen position
     * and shows or hides dependent fields. It also attaches the amount filter, the error-clearing
     * watchers, the date and color pickers and both save actions.
     */
    private void initializeViews() {
        themeColors = MyHelper.getCurrentThemeColors(CreateSubscription.this);

        // The database helper and notification manager created here are reused later by the save
        // and reminder code.
        myDatabaseHelper = new MyDatabaseHelper(CreateSubscription.this);
        notificationManager = NotificationManagerCompat.from(CreateSubscription.this);
        defaultLocale = Locale.getDefault();
        rlServiceInfo = findViewById(R.id.rlService);
        tvServiceMessage = findViewById(R.id.tvServiceMessage);
        tvServiceTitle = findViewById(R.id.tvServiceTitle);
        ivIcon = findViewById(R.id.ivIcon);
        mcvIconContainer = findViewById(R.id.mcvContainer);
        mcvServiceInfo = findViewById(R.id.materialCardView);
        dummyLayout = findViewById(R.id.dummyLayout);
        tilSubscriptionServiceName = findViewById(R.id.tilSubscriptionServiceName);
        tilSubscriptionAmount = findViewById(R.id.tilSubscriptionAmount);
        tilRecurringPayment = findViewById(R.id.tilOneTimePayment);
        tilNextPaymentDate = findViewById(R.id.tilNextPaymentDate);
        tilPaymentCycle = findViewById(R.id.tilPaymentCycle);
        tilPaymentMethod = findViewById(R.id.tilPaymentMethod);
        tilDaysBefore = findViewById(R.id.tilReminderMeDaysBefore);
        tilCurrency = findViewById(R.id.tilCurrency);
        tilCategory = findViewById(R.id.tilCategory);
        tilReminder = findViewById(R.id.tilRemindMe);
        tilRenewal = findViewById(R.id.tilAutoRenew);
        tilCustomCycleDays = findViewById(R.id.tilCustomCycleAmount);
        tilCustomCyclePeriod = findViewById(R.id.tilCustomDaysOrWeeks);
        tilSubscriptionEmail = findViewById(R.id.tilEmail);
        tilDescription = findViewById(R.id.tilDescription);
        tilColor = findViewById(R.id.tilColor);
        actvCategory = findViewById(R.id.autoCompleteCategory);
        actvRecurringPayment = findViewById(R.id.autoCompleteRecurringPayment);
        actvCurrency = findViewById(R.id.autoCompleteCurrency);
        actvCycle = findViewById(R.id.autoCompleteCycle);
        actvPaymentMethod = findViewById(R.id.autoCompletePaymentMethod);
        actvReminder = findViewById(R.id.autoCompleteRemindMe);
        actvPeriod = findViewById(R.id.autoCompleteDaysOrWeeks);
        actvRenewal = findViewById(R.id.autoCompleteAutoRenew);
        tvHeader3 = findViewById(R.id.tvHeader3);
        //TextInputLayout - tilDaysBefore : SHOWS THE DAYS CHOSEN WHEN SELECTING "Custom" Alerts
        //MAKES SURE THE DAYS ARE NOT HIDDEN AFTER LEAVING THE FIELD
        tilDaysBefore.getEditText().setTransformationMethod(null);
        //TextInputLayout - tilCustomCycleDays : SHOWS THE NUMBER OF DAYS OR WEEKS CHOSEN WHEN SELECTING "Custom" Payment Cycle
        //MAKES SURE THAT NUMBER IS NOT HIDDEN AFTER LEAVING THE FIELD
        tilCustomCycleDays.getEditText().setTransformationMethod(null);

        tilColor.getEditText().setText(R.string.str_select_service_color);

        // Dropdown-only field pattern, repeated for each selector below. TYPE_NULL stops typing,
        // and long clicks are off so no text-selection menu appears. The field stays enabled so it
        // can still take focus and open its list, and the keyboard is hidden whenever it gains
        // focus.
        Objects.requireNonNull(tilCategory.getEditText()).setInputType(InputType.TYPE_NULL);//DISABLES TEXT INPUT
        tilCategory.setLongClickable(false);
        tilCategory.getEditText().setLongClickable(false);
        tilCategory.getEditText().setEnabled(true);
        tilCategory.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                MyHelper.hideKeyboard(CreateSubscription.this);
        });

        // Category positions are saved as the category enum, and a default service's
        // getServiceCategoryEnum is used directly as a position in this list, so the list order
        // must match those enum values.
        spinnerCategoriesArray = MyHelper.getCategoriesList();

        adapterCategories = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, spinnerCategoriesArray);
        adapterCategories.setDropDownViewResource(R.layout.spinner_dropdown_item);

        actvCategory.setAdapter(adapterCategories);
        actvCategory.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(CreateSubscription.this,
                POPUP_BACKGROUND_COLOR)));
        // Only the position is kept here; the displayed text is read from actvCategory separately
        // at save time.
        actvCategory.setOnItemClickListener((parent, view, position, id) -> SELECTED_CATEGORY_POSITION = position);

        Objects.requireNonNull(tilRecurringPayment.getEditText()).setInputType(InputType.TYPE_NULL);//DISABLES TEXT INPUT
        tilRecurringPayment.setLongClickable(false);
        tilRecurringPayment.getEditText().setLongClickable(false);
        tilRecurringPayment.getEditText().setEnabled(true);
        tilRecurringPayment.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                MyHelper.hideKeyboard(CreateSubscription.this);
        });
        // Position 0 is recurring and 1 is one-time. The listener below and the next-payment-date
        // check both depend on this order.
        spinnerRecurringPaymentArray.add(getString(R.string.str_recurring_payment));
        spinnerRecurringPaymentArray.add(getString(R.string.str_one_time_payment));

        adapterRecurringPayment = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, spinnerRecurringPaymentArray);
        adapterRecurringPayment.setDropDownViewResource(R.layout.spinner_dropdown_item);

        actvRecurringPayment.setAdapter(adapterRecurringPayment);
        actvRecurringPayment.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(CreateSubscription.this
                , POPUP_BACKGROUND_COLOR)));
        actvRecurringPayment.setOnItemClickListener((parent, view, position, id) -> {
            SELECTED_RECURRING_PAYMENT_TYPE = position;
            // Recurring shows the date, cycle and renewal fields. One-time hides them, and
            // validation then stops requiring a date, since it demands one only for position 0.
            if (position == 0) {
                isRecurringPayment = true;
                tilNextPaymentDate.setVisibility(View.VISIBLE);
                tilPaymentCycle.setVisibility(View.VISIBLE);
                tilRenewal.setVisibility(View.VISIBLE);
            } else {
                isRecurringPayment = false;
                tilNextPaymentDate.setVisibility(View.GONE);
                tilPaymentCycle.setVisibility(View.GONE);
                tilRenewal.setVisibility(View.GONE);
            }//END IF ELSE STATEMENT
        });

        Objects.requireNonNull(tilCurrency.getEditText()).setInputType(InputType.TYPE_NULL);//DISABLES TEXT INPUT
        tilCurrency.setLongClickable(false);
        tilCurrency.getEditText().setLongClickable(false);
        tilCurrency.getEditText().setEnabled(true);
        tilCurrency.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                MyHelper.hideKeyboard(CreateSubscription.this);
        });
        //GETTING THE CURRENCY DISPLAY TEXT : POUND, DOLLARS, YEN
        spinnerCurrenciesArray.add("GBP - Pound Sterling");
        spinnerCurrenciesArray.add("JPY - Japanese Yen");//POSITION 1
        spinnerCurrenciesArray.add("CNY - Chinese Yuan");//POSITION 2
        spinnerCurrenciesArray.add("EUR - Euro");
        spinnerCurrenciesArray.add("USD - Dollar");
        spinnerCurrenciesArray.add("NOK - Norwegian Kroner");//POSITION 5
        spinnerCurrenciesArray.add("CHF - Swiss Franc");//POSITION 6
        // The order of this list is the currency enum saved on the record and must match the
        // prefix branches in the listener below. A currency added without a branch falls through
        // to the dollar sign.
        spinnerCurrenciesArray.add("KRW - South Korean Wan");

        adapterCurrencies = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, spinnerCurrenciesArray);
        adapterCurrencies.setDropDownViewResource(R.layout.spinner_dropdown_item);

        actvCurrency.setAdapter(adapterCurrencies);
        actvCurrency.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(CreateSubscription.this
                , POPUP_BACKGROUND_COLOR)));
        actvCurrency.setText(adapterCurrencies.getItem(4), false);//DEFAULT SELECTED OPTION/CHOICE/POSITION : USD - Dollar
        // Each pick stores the position and sets the amount field's prefix symbol; positions 1 and
        // 2 share the yen sign. The prefix is drawn by the layout beside the text, so it is not
        // part of the amount string read on save.
        actvCurrency.setOnItemClickListener((parent, view, position, id) -> {
            SELECTED_CURRENCY_POSITION = position;
            if (position == 0) {
                //GBP - Pound Sterling
                tilSubscriptionAmount.setPrefixText("£");
            } else if (position == 1 || position == 2) {
                //JPY,CNY - Japanese Yen,Chinese Yuan
                tilSubscriptionAmount.setPrefixText("¥");
            }//ELSE IF THERE ARE STILL MORE POSITIONS INCLUDE THEM HERE
            else if (position == 3) {
                //EUR - Euro
                tilSubscriptionAmount.setPrefixText("€");
            } else if (position == 4) {
                //USD - Dollar
                tilSubscriptionAmount.setPrefixText("$");
            } else if (position == 5) {
                //NOK - Norwegian Kroner
                tilSubscriptionAmount.setPrefixText("Kr");
            } else if (position == 6) {
                //CHF - Swiss Franc
                tilSubscriptionAmount.setPrefixText("Fr");
            } else if (position == 7) {
                //KRW - South Korean Wan
                tilSubscriptionAmount.setPrefixText("₩");
            } else
                //DEFAULT
                //IF A CURRENCY S NOT FOUND THEN IT DEFAULTS TO DOLLAR SIGN $
                tilSubscriptionAmount.setPrefixText("$");
        });

        Objects.requireNonNull(tilPaymentCycle.getEditText()).setInputType(InputType.TYPE_NULL);//DISABLES TEXT INPUT
        tilPaymentCycle.setLongClickable(false);
        tilPaymentCycle.getEditText().setLongClickable(false);
        tilPaymentCycle.getEditText().setEnabled(true);
        tilPaymentCycle.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                MyHelper.hideKeyboard(CreateSubscription.this);
        });
        // Positions 0 to 5 are Weekly, Monthly, Quarterly, Half yearly, Yearly and Custom.
        // createReminderNotification switches on the same numbers, so reordering this list changes
        // alarm intervals.
        spinnerCycleArray.add(getString(R.string.str_weekly));
        spinnerCycleArray.add(getString(R.string.str_monthly));
        spinnerCycleArray.add(getString(R.string.str_quarterly));
        spinnerCycleArray.add(getString(R.string.str_half_yearly));
        spinnerCycleArray.add(getString(R.string.str_yearly));
        spinnerCycleArray.add(getString(R.string.str_custom));

        adapterCycle = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, spinnerCycleArray);
        adapterCycle.setDropDownViewResource(R.layout.spinner_dropdown_item);

        actvCycle.setAdapter(adapterCycle);
        actvCycle.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(CreateSubscription.this
                , POPUP_BACKGROUND_COLOR)));
        actvCycle.setOnItemClickListener((parent, view, position, id) -> {
            SELECTED_PAYMENT_CYCLE = position;
            // Custom shows the count field and the days-or-weeks field, and any other cycle hides
            // them. Validation demands a count only while these fields are visible.
            if (position == 5) {//FOR CUSTOM PAYMENT CYCLE
                tilCustomCyclePeriod.setVisibility(View.VISIBLE);
                tilCustomCycleDays.setVisibility(View.VISIBLE);
                isCustomPaymentCycleEnabled = true;
            } else {//DISABLES CUSTOM CYCLE INPUT FIELDS
                tilCustomCyclePeriod.setVisibility(View.GONE);
                tilCustomCycleDays.setVisibility(View.GONE);
                isCustomPaymentCycleEnabled = false;
            }//END IF ELSE STATEMENT
        });

        Objects.requireNonNull(tilCustomCyclePeriod.getEditText()).setInputType(InputType.TYPE_NULL);//DISABLES TEXT INPUT
        tilCustomCyclePeriod.setLongClickable(false);
        tilCustomCyclePeriod.getEditText().setLongClickable(false);
        tilCustomCyclePeriod.getEditText().setEnabled(true);
        tilCustomCyclePeriod.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                MyHelper.hideKeyboard(CreateSubscription.this);
        });
        // Position 0 means days. createReminderNotification treats any other value as weeks.
        spinnerPaymentPeriodArray.add(getString(R.string.str_days));
        spinnerPaymentPeriodArray.add(getString(R.string.str_weeks));

        adapterPaymentPeriod = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, spinnerPaymentPeriodArray);
        adapterPaymentPeriod.setDropDownViewResource(R.layout.spinner_dropdown_item);

        actvPeriod.setAdapter(adapterPaymentPeriod);
        actvPeriod.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(CreateSubscription.this
                , POPUP_BACKGROUND_COLOR)));
        // Days is preselected, matching the default of 0 in SELECTED_CUSTOM_PAYMENT_PERIOD.
        actvPeriod.setText(adapterPaymentPeriod.getItem(0), false);
        actvPeriod.setOnItemClickListener((parent, view, position, id) -> SELECTED_CUSTOM_PAYMENT_PERIOD = position);

        Objects.requireNonNull(tilCustomCyclePeriod.getEditText()).setInputType(InputType.TYPE_NULL);//DISABLES TEXT INPUT
        tilCustomCyclePeriod.setLongClickable(false);
        tilCustomCyclePeriod.getEditText().setLongClickable(false);
        tilCustomCyclePeriod.getEditText().setEnabled(true);
        tilCustomCyclePeriod.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                MyHelper.hideKeyboard(CreateSubscription.this);
        });

        adapterPaymentPeriod = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, spinnerPaymentPeriodArray);
        adapterPaymentPeriod.setDropDownViewResource(R.layout.spinner_dropdown_item);

        actvPeriod.setAdapter(adapterPaymentPeriod);
        actvPeriod.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(CreateSubscription.this
                , POPUP_BACKGROUND_COLOR)));
        actvPeriod.setText(adapterPaymentPeriod.getItem(0), false);
        actvPeriod.setOnItemClickListener((parent, view, position, id) -> SELECTED_CUSTOM_PAYMENT_PERIOD = position);

        Objects.requireNonNull(tilRenewal.getEditText()).setInputType(InputType.TYPE_NULL);//DISABLES TEXT INPUT
        tilRenewal.setLongClickable(false);
        tilRenewal.getEditText().setLongClickable(false);
        tilRenewal.getEditText().setEnabled(true);
        tilRenewal.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                MyHelper.hideKeyboard(CreateSubscription.this);
        });

        // Position 0 is automatic and 1 is manual renewal. Only the position is saved, as the
        // renewal enum.
        spinnerRenewalArray.add(getString(R.string.str_auto_renew_type));
        spinnerRenewalArray.add(getString(R.string.str_manually_renew_type));

        adapterRenewal = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, spinnerRenewalArray);
        adapterRenewal.setDropDownViewResource(R.layout.spinner_dropdown_item);

        actvRenewal.setAdapter(adapterRenewal);
        actvRenewal.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(CreateSubscription.this
                , POPUP_BACKGROUND_COLOR)));
        actvRenewal.setOnItemClickListener((parent, view, position, id) -> SELECTED_RENEWAL_TYPE = position);

        Objects.requireNonNull(tilPaymentMethod.getEditText()).setInputType(InputType.TYPE_NULL);//DISABLES TEXT INPUT
        tilPaymentMethod.setLongClickable(false);
        tilPaymentMethod.getEditText().setLongClickable(false);
        tilPaymentMethod.getEditText().setEnabled(true);
        tilPaymentMethod.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                MyHelper.hideKeyboard(CreateSubscription.this);
        });

        // Cash, cheque and credit card. When the field is left empty, save falls back to the entry
        // at SELECTED_PAYMENT_METHOD, which is 2 by default.
        spinnerPaymentMethodArray.add(getString(R.string.str_cash));
        spinnerPaymentMethodArray.add(getString(R.string.str_cheque));
        spinnerPaymentMethodArray.add(getString(R.string.str_credit_card));

        adapterPaymentMethod = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, spinnerPaymentMethodArray);
        adapterPaymentMethod.setDropDownViewResource(R.layout.spinner_dropdown_item);

        actvPaymentMethod.setAdapter(adapterPaymentMethod);
        actvPaymentMethod.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(CreateSubscription.this
                , POPUP_BACKGROUND_COLOR)));
        actvPaymentMethod.setOnItemClickListener((parent, view, position, id) -> SELECTED_PAYMENT_METHOD = position);

        Objects.requireNonNull(tilReminder.getEditText()).setInputType(InputType.TYPE_NULL);//DISABLES TEXT INPUT
        tilReminder.setLongClickable(false);
        tilReminder.getEditText().setLongClickable(false);
        tilReminder.getEditText().setEnabled(true);
        tilReminder.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                MyHelper.hideKeyboard(CreateSubscription.this);
        });

        // Seven reminder choices: position 5 is Never and 6 is Custom. The position is saved as
        // the reminder enum and later passed, with the custom day count, to
        // MyHelper.getHowManyMinutesBeforeAlarm.
        spinnerReminderArray.add(getString(R.string.str_same_day));
        spinnerReminderArray.add(getString(R.string.str_1_day_before));
        spinnerReminderArray.add(getString(R.string.str_3_days_before));
        spinnerReminderArray.add(getString(R.string.str_5_days_before));
        spinnerReminderArray.add(getString(R.string.str_1_week_before));
        spinnerReminderArray.add(getString(R.string.str_never));
        spinnerReminderArray.add(getString(R.string.str_custom));

        adapterReminder = new ArrayAdapter<>(this,
                R.layout.spinner_list_item, spinnerReminderArray);
        adapterReminder.setDropDownViewResource(R.layout.spinner_dropdown_item);

        actvReminder.setAdapter(adapterReminder);
        actvReminder.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(CreateSubscription.this
                , POPUP_BACKGROUND_COLOR)));
        actvReminder.setOnItemClickListener((parent, view, position, id) -> {

            SELECTED_REMINDER_POSITION = position;
            if (position == 6) {//FOR CUSTOM REMINDER DATE PICKER
                tilDaysBefore.setVisibility(View.VISIBLE);
                isCustomReminderDateEnabled = true;
            } else {
                tilDaysBefore.setVisibility(View.GONE);
                isCustomReminderDateEnabled = false;
            }

            // Every choice except Never enables reminders, Custom included. A reminder is
            // scheduled only when this flag is true and a date was picked.
            isReminderEnabled = position != 5;
        });

        // The color field never shows the keyboard. Both focus and click open the picker; the
        // click covers taps on a field that already has focus, where no focus change fires.
        Objects.requireNonNull(tilColor.getEditText()).setShowSoftInputOnFocus(false);
        Objects.requireNonNull(tilColor.getEditText()).setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) showColorPickerDialog();
        });

        tilColor.getEditText().setOnClickListener((View view) -> showColorPickerDialog());

        // The helper text about the email's use appears only while the field has focus.
        tilSubscriptionEmail.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tilSubscriptionEmail.setHelperTextEnabled(true);
                tilSubscriptionEmail.setHelperText(getString(R.string.str_helper_text_email_used_for_subscribing));
            } else
                tilSubscriptionEmail.setHelperTextEnabled(false);
        });

        // Every edit to the amount passes through mInputFilter, so the saved amount string keeps
        // the digit and decimal limits described there.
        tilSubscriptionAmount.getEditText().setFilters(new InputFilter[]{mInputFilter});

        // These watchers clear a field's error as soon as its text changes, so an error set by
        // validation disappears on the next edit rather than on the next save.
        tilSubscriptionServiceName.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilSubscriptionServiceName.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tilSubscriptionEmail.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilSubscriptionEmail.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tilSubscriptionAmount.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilSubscriptionAmount.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This field's text changes when a list item is chosen, so picking a type clears its
        // error.
        tilRecurringPayment.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilRecurringPayment.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tilDaysBefore.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilDaysBefore.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tilCustomCycleDays.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilCustomCycleDays.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The date field works like the color field: no keyboard, the picker opens on focus or on
        // click, and any earlier required-date error is cleared as it opens.
        tilNextPaymentDate.getEditText().setShowSoftInputOnFocus(false);
        tilNextPaymentDate.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showDatePickerDialog();
                tilNextPaymentDate.setErrorEnabled(false);
            }
        });

        tilNextPaymentDate.getEditText().setOnClickListener(v -> {
            showDatePickerDialog();
            tilNextPaymentDate.setErrorEnabled(false);
        });

        // Tapping the service card opens the bottom sheet, and a pick there is what makes the
        // service name field visible.
        mcvServiceInfo.setOnClickListener(v -> showSelectSubscriptionServiceDialog());

        // The FAB and the save menu item run the same validation and save path.
        fabAction.setOnClickListener(v -> validateThenSaveToDatabase());
    }

    /**
     * Opens an RGB picker that always starts from the fixed FFAB91 color rather than the last
     * pick. On OK the alpha is masked off and the color is stored as six hex digits; for example
     * 0xFF112233 & 0xFFFFFF gives #112233. The field's end icon is tinted with it as a preview.
     */
    private void showColorPickerDialog() {
        new ColorPickerDialog.Builder()
                .setColorModel(ColorModel.RGB)
                .setColorModelSwitchEnabled(true)
                .setInitialColor(Color.parseColor("#FFAB91"))
                .setButtonOkText(android.R.string.ok)
                .setButtonCancelText(android.R.string.cancel)
                .setColorModelSwitchEnabled(true)
                .onColorSelected(colorInt -> {
                    // handle result
                    customColorHex = String.format("#%06X", (0xFFFFFF & colorInt));
                    tilColor.setEndIconTintList(ColorStateList.valueOf(Color.parseColor(customColorHex)));
                }).create().show(getSupportFragmentManager(), "color_picker");
    }

    /**
     * Reads every field and runs all checks before returning, so each invalid field shows its own
     * error in one pass. It then builds and inserts a Subscriptions record, schedules its reminder
     * when needed, hands the record to other screens through shared preferences and closes the
     * activity.
     */
    private void validateThenSaveToDatabase() {
        String NAME, SUBSCRIPTION_AMOUNT, SUBSCRIPTION_DESCRIPTION, SUBSCRIPTION_CATEGORY, SUBSCRIPTION_EMAIL, PAYMENT_CYCLE, PAYMENT_METHOD, SERVICE_CURRENCY, SERVICE_ID, SERVICE_JSON;
        // NUMBER_OF_DAYS_BEFORE stays 30 unless the custom reminder field has text.
        int PAYMENT_FREQUENCY, NUMBER_OF_DAYS_BEFORE = 30;
        boolean isServiceFromDefaultList;
        NAME = tilSubscriptionServiceName.getEditText().getText().toString().trim();
        SUBSCRIPTION_EMAIL = tilSubscriptionEmail.getEditText().getText().toString().trim();
        SUBSCRIPTION_AMOUNT = tilSubscriptionAmount.getEditText().getText().toString().trim();
        SUBSCRIPTION_DESCRIPTION = tilDescription.getEditText().getText().toString().trim();
        // Dropdown texts are saved as displayed. Currency always has its preset text, while a
        // dropdown the user never touched yields an empty string here.
        SUBSCRIPTION_CATEGORY = actvCategory.getText().toString();
        SERVICE_CURRENCY = actvCurrency.getText().toString();
        PAYMENT_METHOD = actvPaymentMethod.getText().toString();
        PAYMENT_CYCLE = actvCycle.getText().toString();

        // The int cast keeps only the low 32 bits of the clock value, so the request code can be
        // negative; the long ID keeps the full value. Both are regenerated on every attempt,
        // including attempts that fail validation.
        NOTIFICATION_REQUEST_CODE = (int) System.currentTimeMillis();
        NOTIFICATION_ID = System.currentTimeMillis();

        // This class makes the name field visible only after a pick in the service sheet, so a
        // hidden field means nothing has been picked yet. Instead of an error, the service card
        // flashes pressed for 250 ms to point the user at it.
        if (tilSubscriptionServiceName.getVisibility() == View.GONE ||
                tilSubscriptionServiceName.getVisibility() == View.INVISIBLE) {
            //THE User didn't enter anything into the NAME EDITTEXT or
            //not has not selected a service in the bottom sheet dialog
            pressRunnable.run();
            return;
        }

        boolean flagError = false;
        if (NAME.isEmpty()) {
            flagError = true;
            tilSubscriptionServiceName.setError(getString(R.string.err_empty_service_name));
        }//end If statement

        if (!SUBSCRIPTION_EMAIL.isEmpty()) {
            //here checks for a valid email format only if not Empty, but not empty is not obligatory
            if (!MyHelper.isValidEmail(SUBSCRIPTION_EMAIL)) {
                flagError = true;
                tilSubscriptionEmail.setError(getString(R.string.err_invalid_email_format));
            }//end If statement
        }//end If statement

        if (SUBSCRIPTION_AMOUNT.isEmpty()) {
            flagError = true;
            tilSubscriptionAmount.setError(getString(R.string.err_empty_subscription_price));
        }//end If statement

        //VALIDATING RECURRING TYPE
        if (SELECTED_RECURRING_PAYMENT_TYPE == 868) {
            flagError = true;
            tilRecurringPayment.setError(getString(R.string.err_empty_recurring_payment));
        }//end If statement

        // Only a recurring payment needs a date. With the one-time type the date may stay 868, and
        // the reminder guard then skips scheduling.
        if (SELECTED_RECURRING_PAYMENT_TYPE == 0 && NEXT_PAYMENT_DATE_IN_MILLIS == 868L) {
            flagError = true;
            tilNextPaymentDate.setError(getString(R.string.err_next_payment_date));
        }//end If statement


        //PAYMENT FREQUENCY
        if (SELECTED_PAYMENT_CYCLE == 5 && tilCustomCycleDays.getVisibility() == View.VISIBLE
                && tilCustomCycleDays.getEditText().getText().toString().trim().isEmpty()) {
            // A missing custom count is an error only while the Custom cycle fields are visible.
            // Otherwise an empty field gives a frequency of 30, and any text present is parsed
            // even when another cycle is chosen.
            flagError = true;
            tilCustomCycleDays.setError(getString(R.string.err_payment_frequency));
            //THE NUMBER OF DAYS ELECTED IF CUSTOM MUST BE SET BUT THE INPUT IS EMPTY HERE
            PAYMENT_FREQUENCY = 30;
        } else if (tilCustomCycleDays.getEditText().getText().toString().trim().isEmpty())
            //DEFAULTS TO 30 WHEN NO CUSTOM FREQUENCY WAS ENTERED
            PAYMENT_FREQUENCY = 30;
        else
            PAYMENT_FREQUENCY = Integer.parseInt(tilCustomCycleDays.getEditText().getText().toString().trim());
        //END IF ELSE STATEMENT to set the Payment Cycle Days

        //REMINDER - NUMBERS OF DAYS BEFORE PAYMENT DATE
        if (SELECTED_REMINDER_POSITION == 6 && tilDaysBefore.getVisibility() == View.VISIBLE
                && tilDaysBefore.getEditText().getText().toString().trim().isEmpty()) {
            // Same rule for the custom reminder: an empty field is an error only while the Custom
            // choice is visible, and a non-empty field replaces the default of 30 days whichever
            // reminder was picked.
            flagError = true;
            tilDaysBefore.setError(getString(R.string.err_set_number_of_days));
        } else if (!tilDaysBefore.getEditText().getText().toString().trim().isEmpty())
            //GETTING NUMBER OF DAYS THE USER CHOSE
            NUMBER_OF_DAYS_BEFORE = Integer.parseInt(tilDaysBefore.getEditText().getText().toString().trim());
        //END IF ELSE STATEMENT to set the number of days user wants to remind them before
        // the actual subscription payment day

        //IF NO PAYMENT METHOD WAS ELECTED ASSIGN USER DEFAULT SELECTION POSITION
        if (PAYMENT_METHOD.isEmpty())
            PAYMENT_METHOD = spinnerPaymentMethodArray.get(SELECTED_PAYMENT_METHOD);

        if (flagError)//THIS MEANS AN ERROR OCCURRED ENSURE field(s) are valid before proceeding
            return;

        if (mUserSelectedSubscriptionService == null) {
            //THE USER SELECTED A "CREATE CUSTOM SERVICE" OPTION OR
            //NO SERVICE WAS SELECTED FOR ANY OTHER REASON
            SERVICE_ID = "CUSTOM_SERVICE_ID_" + System.currentTimeMillis() + "_";
            SERVICE_JSON = "NO_SERVICE_WAS_SELECTED_FROM_SERVICES_LIST";
            isServiceFromDefaultList = false;
        } else {
            //THE USER SELECTED A SUBSCRIPTION SERVICE FROM THE LIST IN THE BOTTOM SHEET DIALOG
            SERVICE_ID = mUserSelectedSubscriptionService.getServiceID();
            // The picked service is stored in full as JSON next to its id, so the record carries
            // the service's own data.
            SERVICE_JSON = gson.toJson(mUserSelectedSubscriptionService);
            isServiceFromDefaultList = true;
        }

        // The id puts the current millisecond between a fixed prefix and a trailing underscore,
        // for example SUBSCRIPTION_ID_1700000000000_.
        String SUBSCRIPTION_ID = "SUBSCRIPTION_ID_" + System.currentTimeMillis() + "_";

        long dateCreated = System.currentTimeMillis();

        Subscriptions subscriptions = new Subscriptions(SERVICE_ID, SERVICE_JSON,
                SUBSCRIPTION_ID, NAME, SERVICE_CURRENCY, SUBSCRIPTION_AMOUNT);

        //DEFAULT VALUE SET BELOW
        subscriptions.setSubscriptionActive(true);//set here because it defaults to this

        subscriptions.setServiceFromDefaultServiceList(isServiceFromDefaultList);
        subscriptions.setSubscriptionEmail(SUBSCRIPTION_EMAIL);
        subscriptions.setSubscriptionDescription(SUBSCRIPTION_DESCRIPTION);
        subscriptions.setSubscriptionCategory(SUBSCRIPTION_CATEGORY);
        subscriptions.setPaymentCycle(PAYMENT_CYCLE);
        subscriptions.setPaymentMethod(PAYMENT_METHOD);
        subscriptions.setPaymentFrequency(PAYMENT_FREQUENCY);
        subscriptions.setCustomReminderNumberOfDaysBefore(NUMBER_OF_DAYS_BEFORE);
        subscriptions.setCustomServiceColorEnabled(isCustomColorEnabled);
        subscriptions.setServiceCustomHexColor(customColorHex);//Even if it wasn't set the default value is an FFAB91 color
        subscriptions.setCustomReminderDateSetAndEnabled(isCustomReminderDateEnabled);

        //ENUMS
        subscriptions.setPaymentCycleEnum(SELECTED_PAYMENT_CYCLE);
        // Each enum is the raw dropdown position, so these values follow the list orders set up in
        // initializeViews.
        subscriptions.setPaymentMethodEnum(SELECTED_PAYMENT_METHOD);
        subscriptions.setSubscriptionCategoryEnum(SELECTED_CATEGORY_POSITION);//Category is set here by user selection from dropdown
        subscriptions.setSubscriptionCurrencyEnum(SELECTED_CURRENCY_POSITION);
        subscriptions.setRecurringPaymentEnum(SELECTED_RECURRING_PAYMENT_TYPE);
        subscriptions.setCustomPaymentPeriodEnum(SELECTED_CUSTOM_PAYMENT_PERIOD);
        subscriptions.setRenewalEnum(SELECTED_RENEWAL_TYPE);

        subscriptions.setRecurringPaymentEnabled(isRecurringPayment);
        subscriptions.setReminderEnabled(isReminderEnabled);
        subscriptions.setReminderEnum(SELECTED_REMINDER_POSITION);

        subscriptions.setNextPaymentDate(NEXT_PAYMENT_DATE_IN_MILLIS);
        //THE FIRST PAYMENT DATE DEFAULTS TO THE NEXT PAYMENT DATE! (IF USER) ELECTED A DATE IN THE FUTURE
        subscriptions.setFirstPaymentDate(NEXT_PAYMENT_DATE_IN_MILLIS);

        // The same request code and id are reused for the alarm's PendingIntent and the reminder
        // row, which ties the record to its alarm.
        subscriptions.setNotificationRequestCode(NOTIFICATION_REQUEST_CODE);
        subscriptions.setNotificationID(NOTIFICATION_ID);

        // Creation and modification times start out equal.
        subscriptions.setDateCreated(dateCreated);
        subscriptions.setDateModified(dateCreated);

        //HERE THE NEW RECORD is inserted
        myDatabaseHelper.insertNewSubscription(subscriptions);

        // The reminder is scheduled only after the record is inserted, and only when a reminder
        // other than Never was chosen for a picked date. A one-time payment may have none.
        if (isReminderEnabled && NEXT_PAYMENT_DATE_IN_MILLIS != 868L)
            //USER ENABLED REMIND ME OPTION AUTOMATICALLY SEND THE USER NOTIFICATIONS
            createReminderNotification(subscriptions);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a screen reading them after this activity closes sees both keys. The boolean flags that
        // a new record exists.
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putBoolean("KEY_NEW_SUBSCRIPTION_INSERTED", true);
        //SENDING NEW SUBSCRIPTION TO OTHER ACTIVITIES
        editor.putString("KEY_NEWLY_INSERTED_SUBSCRIPTION_JSON", gson.toJson(subscriptions));
        editor.apply();
        // Leaves the form once the record is saved.
        onBackPressed();
    }

    /**
     * Works out when the first reminder fires and how often it repeats, registers a repeating
     * RTC_WAKEUP alarm that broadcasts to AlertReceiver, then records the reminder in the database
     * with its final fire time. It reads NOTIFICATION_ID and NOTIFICATION_REQUEST_CODE from the
     * fields, so it must follow their assignment in validateThenSaveToDatabase.
     */
    private void createReminderNotification(Subscriptions subscriptions) {
        String NOTIFICATION_MESSAGE = "Your subscription for " + subscriptions.getSubscriptionName() +
                " will be expiring soon";
        // MyHelper maps the reminder position and custom day count to minutes. The cast to long
        // before multiplying by 60000 keeps large offsets from overflowing int; for example 1440
        // minutes gives 86,400,000 ms, one day.
        int ALARM_MINUTES_BEFORE = MyHelper.getHowManyMinutesBeforeAlarm(subscriptions.getReminderEnum(),
                subscriptions.getCustomReminderNumberOfDaysBefore());
        long ALARM_MILLIS_BEFORE = (long) ALARM_MINUTES_BEFORE * 60000, ALARM_DATE_IN_MILLIS;
        //DAYS BETWEEN REPEATING ALARMS
        int ALARM_INTERVAL_IN_DAYS = 7;

        Log.d("myAppAlarm", "createReminderNotification: MINUTES BEFORE WITH MINUTES IN MILLIS " + ALARM_MINUTES_BEFORE + " - " + ALARM_MILLIS_BEFORE);

        // First payment date minus the reminder offset. The first payment date was set equal to
        // the picked next payment date.
        ALARM_DATE_IN_MILLIS = subscriptions.getFirstPaymentDate() - ALARM_MILLIS_BEFORE;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ALARM_DATE_IN_MILLIS);
        // The fire time is pinned to 10:00:00 local time on the reminder day, whatever time of day
        // was stored with the payment date.
        calendar.set(Calendar.HOUR_OF_DAY, 10);//SET TO 10 AM IN THE MORNING
        calendar.set(Calendar.MINUTE, 0);//SET TO ZERO MINUTES
        calendar.set(Calendar.SECOND, 0);//SET TO ZERO SECONDS

        // This formatter feeds only the log lines.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd:MMM:yyyy", Locale.getDefault());

        String date1 = dateFormat.format(subscriptions.getFirstPaymentDate()),
                date2 = dateFormat.format(calendar.getTimeInMillis());

        Log.d("myAppAlarm", "createReminderNotification:" + date1 + " - " + date2);


        // The interval follows the payment cycle. Only a reminder date already in the past moves,
        // and by one cycle, so a date more than one cycle in the past is still in the past after
        // this step, and AlarmManager then fires it at once. For example, a monthly payment on the
        // 15th with a 1-day reminder, saved on the 20th, moves from the 14th to the 14th of the
        // next month.
        boolean isAlarmDateInPast = calendar.before(Calendar.getInstance());
        if (isAlarmDateInPast)
            //ALARM DATE BEFORE CURRENT DATE MOVE NOTIFICATION TO FUTURE
            Log.d("myAppAl", "createReminderNotification: ALARM DATE IN PAST SET TOWARDS FUTURE");
        // Cases use the payment-cycle positions from the cycle dropdown. The repeat interval is a
        // fixed day count, while the past-date shift uses calendar months and years, so a monthly
        // reminder first moves by one calendar month and then repeats every 30 days.
        switch (subscriptions.getPaymentCycleEnum()) {
            case 0://WEEKLY
                if (isAlarmDateInPast) calendar.add(Calendar.DATE, 7);
                break;
            case 1://MONTHLY
                //1 Month = 30 days
                ALARM_INTERVAL_IN_DAYS = 30;
                if (isAlarmDateInPast) calendar.add(Calendar.MONTH, 1);
                break;
            case 2://QUARTERLY
                //1 Quarter = 90 days
                ALARM_INTERVAL_IN_DAYS = 90;
                if (isAlarmDateInPast) calendar.add(Calendar.MONTH, 3);
                break;
            case 3://HALF YEARLY
                //1 Half Year = 180 days
                ALARM_INTERVAL_IN_DAYS = 180;
                if (isAlarmDateInPast) calendar.add(Calendar.MONTH, 6);
                break;
            case 4://YEARLY
                //1 Year = 365 days
                ALARM_INTERVAL_IN_DAYS = 365;
                if (isAlarmDateInPast) calendar.add(Calendar.YEAR, 1);
                break;
            // With custom period 0 the frequency counts days; any other period counts weeks. A
            // frequency of 2 weeks moves a past date by two weeks and repeats every 14 days.
            case 5://CUSTOM
                //SET CUSTOM ALARM DAYS COUNT
                if (subscriptions.getCustomPaymentPeriodEnum() == 0) {
                    ///DAYS
                    if (isAlarmDateInPast) calendar.add(Calendar.DATE, subscriptions.getPaymentFrequency());
                    ALARM_INTERVAL_IN_DAYS = subscriptions.getPaymentFrequency();
                } else {
                    //WEEKS OR OTHER IS ASSUMED
                    if (isAlarmDateInPast) calendar.add(Calendar.WEEK_OF_YEAR, subscriptions.getPaymentFrequency());
                    ALARM_INTERVAL_IN_DAYS = subscriptions.getPaymentFrequency() * 7;
                    Log.d("myAppA", "createReminderNotification: " + ALARM_INTERVAL_IN_DAYS);
                }
                break;
        }//END SWITCH STATEMENT

        Log.d("myAppAl", "createReminderNotification: NEW ALARM DATE " + dateFormat.format(calendar.getTimeInMillis()));

        //ALARM MANAGER TO KICK OFF OUR ALERT FOR THE NOTIFICATION
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // AlertReceiver gets everything through extras: the title and message, the channel, both
        // ids, the subscription id and the record as JSON.
        Intent alarmIntent = new Intent(CreateSubscription.this, AlertReceiver.class);

        alarmIntent.putExtra("NOTIFICATION_TITLE", "Subscription Expiring Soon");
        alarmIntent.putExtra("NOTIFICATION_MESSAGE", NOTIFICATION_MESSAGE);
        alarmIntent.putExtra("SUBSCRIPTION_ID", subscriptions.getSubscriptionID());
        alarmIntent.putExtra("NOTIFICATION_CHANNEL",
                NotificationChannels.CHANNEL_1_ID);
        alarmIntent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
        alarmIntent.putExtra("REQUEST_CODE", NOTIFICATION_REQUEST_CODE);
        alarmIntent.putExtra("SUBSCRIPTION_JSON", gson.toJson(subscriptions));

        // The request code keeps this PendingIntent apart from other subscriptions' alarms.
        // UPDATE_CURRENT replaces the extras when one with the same code already exists, and
        // IMMUTABLE stops the receiver side from altering the intent.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(CreateSubscription.this,
                NOTIFICATION_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // When the system service is unavailable the alarm is skipped, but the database row below
        // is still written.
        if (alarmManager != null) {
            // INTERVAL_DAY is a long, so the product is long: 365 days is 31,536,000,000 ms, far
            // above the int range.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    ALARM_INTERVAL_IN_DAYS * AlarmManager.INTERVAL_DAY, mPendingIntent);

        }

        // Saves the reminder with its first fire time after any shift, the active status and the
        // subscription JSON, keyed by the same id and request code as the alarm.
        myDatabaseHelper.createNewExpiringOrRenewSubscriptionReminder(NOTIFICATION_ID,
                NOTIFICATION_REQUEST_CODE, "Subscription Expiring Soon",
                NOTIFICATION_MESSAGE, MyHelper.NOTIFICATION_ACTIVE, subscriptions.getSubscriptionID(),
                calendar.getTimeInMillis(), gson.toJson(subscriptions));
    }

    /**
     * Case-insensitive substring match on service titles, lower-casing in the default locale.
     * Empty text matches every title, so clearing the search restores the full list. The result
     * goes to the adapter currently held in servicesAdapter.
     */
    private void filterServices(String text) {
        List<Services> filterList = new ArrayList<>();
        for (Services services : mServicesList) {
            if (services.getServiceTitle().toLowerCase().contains(text.toLowerCase()))
                filterList.add(services);
        }
        servicesAdapter.updateList(filterList);
    }

    /**
     * Default services from MyHelper. The sheet treats the entry at position 0 with id 0 as the
     * create-custom option.
     */
    private void prepareServicesList() {
        mServicesList = MyHelper.getDefaultServicesList();
    }

    /**
     * Prepares the window and app bar and fetches the preferences and FAB that later code uses.
     * The theme decides the status bar color, the shade of its icons and the popup color that the
     * dropdowns read afterwards.
     */
    private void setUpSystemBars() {
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Window window = getWindow();
        fabAction = findViewById(R.id.fabAction);
        mToolbar = findViewById(R.id.toolbar);
        mAppBarLayout = findViewById(R.id.app_bar);
        mCollapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        setSupportActionBar(mToolbar);

        View decor = window.getDecorView();
        if (themeChangerHelper.getWhichTheme() == ThemeChangerHelper.THEME_DARK) {
            //REMOVE THE LIGHT_STATUS_BAR FLAG THAT SET BLACK TO YOUR STATUS BAR ICONS
            //THIS WAY THE ICONS ARE SET TO WHITE BY DEFAULT
            //CLEAR THE STATUS BAR ICONS COLOR
            MyHelper.clearLightStatusBar(CreateSubscription.this);
            //SET THE WINDOW BACKGROUND COLOR
            window.setStatusBarColor(ContextCompat.getColor(CreateSubscription.this, R.color.colorBlueBackground));
            POPUP_BACKGROUND_COLOR = R.color.colorDarkPopUp;//SETTING FOR ACTVS AND SPINNERS POPUP
        } else {
            MyHelper.setLightStatusBar(decor, CreateSubscription.this);//SETS ICONS TO BLACK
            window.setStatusBarColor(ContextCompat.getColor(CreateSubscription.this, R.color.colorWhiteBackground));
            POPUP_BACKGROUND_COLOR = R.color.colorLightPopUp;//SETTING FOR ACTVS AND SPINNERS POPUP
        }//end of if else statement

        // set up the animation
        mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // The FAB is full size only when the app bar is fully expanded, at offset 0. At any
            // other offset, partly or fully collapsed, it shrinks to zero.
            if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange())
                fabAction.animate().scaleX(0.0f).scaleY(0.0f).setDuration(300).start();
            else if (verticalOffset == 0)
                fabAction.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
            else
                fabAction.animate().scaleX(0.0f).scaleY(0.0f).setDuration(300).start();
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // The up arrow is an animated vector, tinted for the theme and started once, so the
            // hamburger icon morphs into the back arrow as the screen opens.
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) ContextCompat.getDrawable(CreateSubscription.this,
                    R.drawable.avd_hamburger_menu_to_back_arrow);
            if (avd != null) {
                //CHANGING THE COLOR OF THE DRAWABLE BELOW
                if (themeChangerHelper.getWhichTheme() == ThemeChangerHelper.THEME_DARK)
                    avd.setColorFilter(Color.parseColor("#C5C5C5"), PorterDuff.Mode.SRC_ATOP);
                else
                    avd.setColorFilter(Color.parseColor("#303030"), PorterDuff.Mode.SRC_ATOP);

                getSupportActionBar().setHomeAsUpIndicator(avd);
                avd.start();
            }
        }//end if

        //SETTING UP CollapsingToolbarLayout
        mCollapsingToolbarLayout.setTitle(getString(R.string.activity_new_subscription));
        mCollapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        mCollapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
    }

    /**
     * Opens a Material date picker limited to today or later. The selection arrives as UTC
     * midnight of the chosen day, so it is formatted in UTC to show that same day. Its year, month
     * and day are then copied into a local calendar that keeps the current local time of day.
     */
    private void showDatePickerDialog() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(R.string.str_select_a_date_caps);

        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
        constraintsBuilder.setValidator(DateValidatorPointForward.now());

        builder.setCalendarConstraints(constraintsBuilder.build());

        MaterialDatePicker<Long> picker = builder.build();

        picker.addOnPositiveButtonClickListener(
                selection -> {
                    //Set text on editTextDate
                    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    utc.setTimeInMillis(selection);

                    String date = sdf.format(utc.getTime());
                    tilNextPaymentDate.getEditText().setText(date);

                    // Picking a date fills the cycle text with the selected cycle, Monthly
                    // (position 1) unless another was picked, without opening the dropdown.
                    actvCycle.setText(adapterCycle.getItem(SELECTED_PAYMENT_CYCLE), false);

                    // In a zone five hours behind UTC, midnight UTC of the chosen day is 19:00 of
                    // the previous day locally. Copying the date fields instead of the raw value
                    // keeps the chosen day.
                    Calendar currentTime = Calendar.getInstance();
                    currentTime.set(Calendar.YEAR, utc.get(Calendar.YEAR));
                    currentTime.set(Calendar.MONTH, utc.get(Calendar.MONTH));
                    currentTime.set(Calendar.DAY_OF_MONTH, utc.get(Calendar.DAY_OF_MONTH));

                    NEXT_PAYMENT_DATE_IN_MILLIS = currentTime.getTimeInMillis();
                }
        );//END ON POSITIVE BUTTON CLICK ACTION
        // Focus is cleared on every way of closing the picker, so the focus listener can open it
        // again on the next tap.
        picker.addOnCancelListener(dialog -> tilNextPaymentDate.clearFocus());
        picker.addOnDismissListener(dialog -> tilNextPaymentDate.clearFocus());
        picker.addOnNegativeButtonClickListener(v -> tilNextPaymentDate.clearFocus());

        picker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");//TAG=MATERIAL DATE PICKER
    }

    /**
     * INFLATE THE MENU
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_icon_only, menu);
        return true;
    }

    /**
     * Each time the menu is prepared, the save icon is tinted light grey for the dark theme and
     * near-black otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem saveMenuItem = menu.findItem(R.id.action_menu_save);
        Drawable saveIcon = saveMenuItem.getIcon();
        saveIcon.mutate();//mutate : To make sure this drawables state isnt shared by other drawables
        //first check theme preference to determine proper icon color
        if (themeChangerHelper.getWhichTheme() == ThemeChangerHelper.THEME_DARK)
            saveIcon.setColorFilter(Color.parseColor("#C5C5C5"), PorterDuff.Mode.SRC_ATOP);
        else
            saveIcon.setColorFilter(Color.parseColor("#303030"), PorterDuff.Mode.SRC_ATOP);

        saveMenuItem.setIcon(saveIcon);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back, save runs the same path as the FAB, and settings opens
        // SettingActivity with a fade.
        int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home) {//Back button clicked
            onBackPressed();
            return true;
        } else if (menuItemId == R.id.action_menu_save) {
            validateThenSaveToDatabase();
            return true;
        } else if (menuItemId == R.id.action_menu_settings) {
            startActivity(new Intent(CreateSubscription.this, SettingActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Flashes the service card: it is pressed now, and unPressRunnable releases it 250 ms later on
     * an animation frame. This is the hint shown when saving before a service is picked.
     */
    Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            mcvServiceInfo.setPressed(true);
            mcvServiceInfo.postOnAnimationDelayed(unPressRunnable, 250);
        }
    };

    Runnable unPressRunnable = new Runnable() {
        @Override
        public void run() {
            mcvServiceInfo.setPressed(false);
        }
    };

    /*BOTTOM SHEET DIALOG TO FOR SELECTING SUBSCRIPTION SERVICE*/
    private void showSelectSubscriptionServiceDialog() {
        View bottomSheetView = View.inflate(CreateSubscription.this,
                R.layout.bottom_sheet_subscription_services, null);
        bsdServices = new BottomSheetDialog(this, R.style.bottomsheet_dialog_style);
        bsdServices.setContentView(bottomSheetView);
        // Once shown, the sheet opens half expanded. design_bottom_sheet is the Material library's
        // own frame around the sheet content.
        bsdServices.setOnShowListener(dialog -> {
            BottomSheetDialog bsdServices = (BottomSheetDialog) dialog;

            FrameLayout bottomSheet = bsdServices.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null)
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        });//End ShowListener

        TextView sheetTitle, sheetMessage;
        RecyclerView rvServices;

        //Defining and Intializing views here
        sheetTitle = bsdServices.findViewById(R.id.tvSheetTitle);
        sheetMessage = bsdServices.findViewById(R.id.tvSheetMessage);
        rvServices = bsdServices.findViewById(R.id.rvRecycler);

        TextInputLayout textInputLayoutSearch = bsdServices.findViewById(R.id.tilSearch);
        Objects.requireNonNull(
                Objects.requireNonNull
                        (textInputLayoutSearch).getEditText()).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterServices(s.toString());
            }
        });

        Objects.requireNonNull(sheetTitle).setText(R.string.str_bottom_sheet_dialog_select_services_title);
        Objects.requireNonNull(sheetMessage).setText(R.string.str_bottom_sheet_dialog_select_services_sub_title);

        servicesAdapter = new Services_Circle_Adapter(mServicesList, CreateSubscription.this);
        if (rvServices != null) {
            rvServices.setLayoutManager(new LinearLayoutManager(CreateSubscription.this));
            rvServices.setAdapter(servicesAdapter);
            servicesAdapter.setOnItemClickListener((subscriptionService, subscriptionServicePosition) -> {
                // The first entry with id 0 is the create-your-own option. The name field is
                // emptied and focused, the color field appears, the card shows a generic icon on
                // the FFAB91 color, the category text shows entry 2, and no service is kept, so
                // save takes the custom-id branch.
                if (subscriptionServicePosition == 0 && subscriptionService.getServiceID().equals("0")) {
                    tilSubscriptionServiceName.setVisibility(View.VISIBLE);
                    tilSubscriptionEmail.setVisibility(View.VISIBLE);
                    tilColor.setVisibility(View.VISIBLE);
                    Objects.requireNonNull(tilSubscriptionServiceName.getEditText()).requestFocus();
                    tilSubscriptionServiceName.getEditText().setText("");
                    tilDescription.setPlaceholderText(getString(R.string.str_place_holder_text_description_default));
                    tilSubscriptionServiceName.setPlaceholderText(getString(R.string.str_place_holder_text_service_name_default));
                    tvServiceTitle.setText(R.string.str_service_title_create);
                    tvServiceMessage.setText(R.string.str_service_message_create);
                    mcvIconContainer.setCardBackgroundColor(Color.parseColor("#FFAB91"));
                    ivIcon.setImageResource(R.drawable.ic_ticket_outline);
                    actvCategory.setText(adapterCategories.getItem(2), false);
                    isCustomColorEnabled = true;
                    isADefaultService = false;
                    mUserSelectedSubscriptionService = null;
                } else {
                    isCustomColorEnabled = false;
                    tvServiceTitle.setText(subscriptionService.getServiceTitle());
                    tvServiceMessage.setText(R.string.str_service_message_default_services);
                    tilDescription.setPlaceholderText(getString(R.string.str_place_holder_text_description_custom) + " "
                            + subscriptionService.getServiceTitle());
                    mcvIconContainer.setCardBackgroundColor(Color.parseColor(subscriptionService.getServiceColorHexString()));
                    ivIcon.setImageResource(subscriptionService.getIconID());
                    // Any other entry prefills the name with its title plus a space and moves the
                    // cursor to the end, so the user can add to it. The color field is hidden, and
                    // the category text and SELECTED_CATEGORY_POSITION both come from the
                    // service's category enum.
                    Objects.requireNonNull(tilSubscriptionServiceName.getEditText()).setText(subscriptionService.getServiceTitle() + " ");
                    Objects.requireNonNull(tilSubscriptionServiceName.getEditText()).requestFocus();
                    tilSubscriptionServiceName.getEditText().setSelection(tilSubscriptionServiceName.getEditText().length());
                    tilSubscriptionServiceName.setPlaceholderText("eg "
                            + subscriptionService.getServiceTitle() + " " + getString(R.string.str_place_holder_text_service_name_custom));
                    tilSubscriptionServiceName.setVisibility(View.VISIBLE);
                    tilSubscriptionEmail.setVisibility(View.VISIBLE);
                    tilColor.setVisibility(View.GONE);
                    actvCategory.setText(adapterCategories.getItem(subscriptionService.getServiceCategoryEnum()), false);
                    SELECTED_CATEGORY_POSITION = subscriptionService.getServiceCategoryEnum();
                    isADefaultService = true;
                    mUserSelectedSubscriptionService = subscriptionService;
                }
                // The sheet closes after either choice.
                bsdServices.dismiss();
            });
        }

        bsdServices.show();
    }
}
