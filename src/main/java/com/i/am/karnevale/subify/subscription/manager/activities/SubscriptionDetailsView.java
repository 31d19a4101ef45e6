/*
 * Shows one subscription that arrives as JSON in the launching intent, and lets the user switch
 * into an editing mode and save changes to it. onCreate runs setUpSystemBars first, which reads
 * the extras, parses the subscription and picks theme colours, then initializeViews, which binds
 * views and builds the dropdown adapters and listeners, then populateFieldsWithSubscriptionData,
 * which copies the stored subscription into the views and the SELECTED_* and flag fields. The
 * dropdown listeners and the date picker change only those fields, and the save path reads them
 * back into a new Subscriptions object. Saving compares the Gson JSON of the new object with the
 * current one, and writes to the database and shared preferences only when the two differ.
 */
package com.i.am.karnevale.subify.subscription.manager.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.i.am.karnevale.subify.subscription.manager.MainActivity;
import com.i.am.karnevale.subify.subscription.manager.R;
import com.i.am.karnevale.subify.subscription.manager.databases.MyDatabaseHelper;
import com.i.am.karnevale.subify.subscription.manager.helper.MyHelper;
import com.i.am.karnevale.subify.subscription.manager.models.Services;
import com.i.am.karnevale.subify.subscription.manager.models.Subscriptions;
import com.i.am.karnevale.subify.subscription.manager.settings.SettingActivity;
import com.i.am.karnevale.subify.subscription.manager.themeChanger.ThemeChangerHelper;
import com.i.am.karnevale.subify.subscription.manager.unity.UnityAdsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SubscriptionDetailsView extends AppCompatActivity {

    private Toolbar mToolbar;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    MaterialCardView mcvDetailsHeader, mcvServiceBackground;
    private AppBarLayout mAppBarLayout;
    TextInputLayout
            tilDaysBefore,
            tilRecurringPayment,
            tilPaymentCycle,
            tilCustomCycleDays,
            tilCustomCyclePeriod,
            tilNextPaymentDate,
            tilReminder,
            tilSubscriptionServiceName,
            tilCurrency,
            tilRenewal,
            tilSubscriptionAmount,
            tilPaymentMethod,
            tilSubscriptionEmail,
            tilDescription;

    TextView
            tvSubscriptionPrice,
            tvSubscriptionServiceTitle,
            tvPaymentCycle,
            tvDaysLeft,
            tvNextPaymentDate;
    AutoCompleteTextView
            actvCategory,
            actvPeriod,
            actvReminder,
            actvPaymentMethod,
            actvRenewal,
            actvCycle,
            actvCurrency,
            actvRecurringPayment;

    /**
     * Set in onCreateOptionsMenu. The delayed icon changes use getItem(0) as the lock toggle, so
     * they rely on the menu existing and on that item staying first.
     */
    Menu mMenu;
    ThemeChangerHelper themeChangerHelper;
    LinearLayout bigDummy;
    CoordinatorLayout coordinatorLayoutRootContainer;
    Chip chipCategory;
    FloatingActionButton fabAction;
    /**
     * Assigned in setUpSystemBars. A successful save writes an updated flag and the saved
     * subscription's JSON into it.
     */
    SharedPreferences defaultSharedPreferences;

    ImageView ivServiceIcon;
    MyDatabaseHelper myDatabaseHelper;
    /**
     * The last saved state of the subscription. It feeds every populate call and is the reference
     * that edits are compared against in verifySubscriptionDetailsWereUpdated. It is replaced only
     * after a save that found changes.
     */
    Subscriptions mSubscriptionDetails;
    /**
     * Intent extras, kept so that each populate call can read KEY_IS_DEFAULT_SERVICE again.
     */
    Bundle mExtras;

    /**
     * Replaced in populateFieldsWithSubscriptionData with the symbol for the stored currency, so
     * the default shown here is only used before that first call.
     */
    String currencySymbol = "$";
    /**
     * Each SELECTED_* value is a position in one of the dropdown lists.
     * populateFieldsWithSubscriptionData loads them from the subscription's stored enums, item
     * clicks overwrite them, and the save path writes them back as the new enums. For example,
     * picking the sixth cycle entry, Custom, sets SELECTED_PAYMENT_CYCLE to 5. The initial values
     * here are overwritten in onCreate before anything reads them.
     */
    int SELECTED_CATEGORY_POSITION = 1,
            SELECTED_RECURRING_PAYMENT_TYPE = 868,
            SELECTED_REMINDER_POSITION = 1,
            SELECTED_CURRENCY_POSITION = 4,
            SELECTED_PAYMENT_CYCLE = 1,
            SELECTED_PAYMENT_METHOD = 2,
            SELECTED_CUSTOM_PAYMENT_PERIOD = 0,
            SELECTED_RENEWAL_TYPE = 0;
    /**
     * Epoch milliseconds of the next payment. It is loaded from the subscription, changed only by
     * the date picker's positive button, and saved as is.
     */
    long NEXT_PAYMENT_DATE_IN_MILLIS = 868;
    /**
     * Holds a colour resource id, not a colour value. setUpSystemBars swaps it per theme before
     * initializeViews resolves it for the dropdown popups, so that call order must stay.
     */
    int POPUP_BACKGROUND_COLOR = R.color.colorWhiteForeground;
    /**
     * IS_EDITING_MODE follows the lock toggle and is set at the end of toggleEditingMode. The
     * other flags are loaded from the subscription and then changed by the recurring, cycle and
     * reminder listeners until the next save.
     */
    boolean
            IS_SERVICE_A_DEFAULT_SERVICE = false,
            IS_EDITING_MODE = false,
            isCustomPaymentCycleEnabled = false,
            isRecurringPayment = false,
            isReminderEnabled,
            isSubscriptionActive,
            isCustomServiceColorEnabled,
            isCustomReminderDateEnabled;
    /**
     * Copied from the subscription and written back unchanged, because this screen has no control
     * for the colour.
     */
    String customServiceHexColor;

    /**
     * One instance both parses the intent JSON and serialises objects for the change check. Since
     * both sides of that check go through the same configuration, equal field values give equal
     * strings.
     */
    Gson gson = new Gson().newBuilder().setPrettyPrinting().create();
    Services mService = null;
    /**
     * Filled once in initializeViews. A list's index is the number stored as the matching enum, so
     * the order of the add calls fixes what each stored value means.
     */
    List<String> spinnerRenewalArray = new ArrayList<>(),
            spinnerRecurringPaymentArray = new ArrayList<>(),
            spinnerCurrenciesArray = new ArrayList<>(),
            spinnerCycleArray = new ArrayList<>(),
            spinnerPaymentMethodArray = new ArrayList<>(),
            spinnerReminderArray = new ArrayList<>(),
            spinnerPaymentPeriodArray = new ArrayList<>();
    /**
     * Only the currency adapter stays attached at all times. The others are attached in editing
     * mode and detached otherwise, so the lists open only while editing.
     * populateFieldsWithSubscriptionData still calls getItem on them to show labels while they are
     * detached.
     */
    ArrayAdapter<String>
            adapterRenewal,
            adapterRecurringPayment,
            adapterCurrencies,
            adapterCycle,
            adapterPaymentMethod,
            adapterReminder,
            adapterPaymentPeriod;

    /**
     * Amount filter. It builds the text as it would read after the edit and checks it against the
     * pattern. A match returns null, which accepts the edit. A failed insertion returns an empty
     * string, which drops the typed characters. A failed deletion, where source is empty, returns
     * the removed text, which puts it back. For example, deleting the leading 1 from "105.5" would
     * leave "05.5", which fails the pattern, so the 1 is restored.
     */
    InputFilter mInputFilter = new InputFilter() {
        // Counts the whole integer part, including the leading digit, so at most 10 digits can
        // come before the point.
        final int maxDigitsBeforeDecimalPoint = 10;
        final int maxDigitsAfterDecimalPoint = 2;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder(dest);
            builder.replace(dstart, dend, source.subSequence(start, end).toString());
            // The optional integer part must start with 1-9 and may have up to 9 more digits, and
            // the optional fraction is a point plus up to 2 digits. So "12.3" and ".5" pass,
            // "12.345" fails, and a leading 0 is refused. An empty string also passes, which lets
            // the field be cleared.
            if (!builder.toString().matches("(([1-9])([0-9]{0,"+(maxDigitsBeforeDecimalPoint-1)+"})?)?(\\.[0-9]{0,"+maxDigitsAfterDecimalPoint+"})?")) {
                if(source.length() == 0)
                    return dest.subSequence(dstart, dend);
                return "";
            }
            return null;
        }

    };

    /**
     * Date-only format in the default locale and time zone. It formats the next-payment field and
     * is also the format getDaysLeft parses, so formatting to it and parsing back drops the time
     * of day.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
    /**
     * Short formats for the header's next-payment text. The format without a year is used for the
     * shorter cycles and the one with a year for the longer and custom cycles.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat
            sdfNextPaymentWithoutYear = new SimpleDateFormat("MMM dd", Locale.getDefault()),
            sdfNextPaymentWithYear = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

    /**
     * The order of steps matters: setUpSystemBars sets mSubscriptionDetails, mExtras and the popup
     * colour, which the next two calls read. toggleEditingMode(false) also calls
     * populateFieldsWithSubscriptionData, so the fields are filled twice here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply the chosen theme before the layout is inflated
        themeChangerHelper = new ThemeChangerHelper(this);
        themeChangerHelper.setTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_details_view);

        UnityAdsManager.initializeAds(SubscriptionDetailsView.this);

        setUpSystemBars();
        initializeViews();
        populateFieldsWithSubscriptionData();
        toggleEditingMode(false);
    }

    /**
     * Switches the form between read and edit. Read mode sets every free-text field to TYPE_NULL
     * so nothing can be typed, detaches the dropdown adapters so taps open no list, and refills
     * all views from mSubscriptionDetails, which throws away unsaved edits. Edit mode restores
     * real input types and attaches the adapters.
     */
    private void toggleEditingMode(boolean isEditingEnabled) {
        if(isEditingEnabled) {
            tilSubscriptionEmail.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            tilDescription.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            tilCustomCycleDays.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            tilDaysBefore.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            // The date field stays non-typable even while editing, and its value comes only from
            // the picker.
            tilNextPaymentDate.getEditText().setInputType(InputType.TYPE_NULL);
            tilDaysBefore.getEditText().setTransformationMethod(null);
            tilCustomCycleDays.getEditText().setTransformationMethod(null);
            // Stops the keyboard appearing when the date field gains focus, since the picker
            // replaces it.
            tilNextPaymentDate.getEditText().setShowSoftInputOnFocus(false);

            // Fill all AutoTextView with data and set click listeners on editText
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
            actvRecurringPayment.setAdapter(adapterRecurringPayment);
            actvCycle.setAdapter(adapterCycle);
            actvPeriod.setAdapter(adapterPaymentPeriod);
            actvPaymentMethod.setAdapter(adapterPaymentMethod);
            actvReminder.setAdapter(adapterReminder);
            actvRenewal.setAdapter(adapterRenewal);

            // Display service name, currency and amount
            tilSubscriptionServiceName.setVisibility(View.VISIBLE);
            tilCurrency.setVisibility(View.VISIBLE);
            tilSubscriptionAmount.setVisibility(View.VISIBLE);
        } else {
            tilSubscriptionEmail.getEditText().setInputType(InputType.TYPE_NULL);
            tilDescription.getEditText().setInputType(InputType.TYPE_NULL);
            tilCustomCycleDays.getEditText().setInputType(InputType.TYPE_NULL);
            tilDaysBefore.getEditText().setInputType(InputType.TYPE_NULL);
            tilNextPaymentDate.getEditText().setInputType(InputType.TYPE_NULL);
            // Removing the listeners is what stops the picker opening in read mode, because the
            // field stays focusable.
            tilNextPaymentDate.getEditText().setOnFocusChangeListener(null);
            tilNextPaymentDate.getEditText().setOnClickListener(null);
            actvRecurringPayment.setAdapter(null);
            actvCycle.setAdapter(null);
            actvPeriod.setAdapter(null);
            actvPaymentMethod.setAdapter(null);
            actvReminder.setAdapter(null);
            actvRenewal.setAdapter(null);

            // Hide service name, currency and amount
            tilSubscriptionServiceName.setVisibility(View.GONE);
            tilCurrency.setVisibility(View.GONE);
            tilSubscriptionAmount.setVisibility(View.GONE);

            // Resets every view to the saved values, both after a save and when editing is turned
            // off without saving.
            populateFieldsWithSubscriptionData();
        }
        // Set last, so code run from within this method still sees the previous mode.
        this.IS_EDITING_MODE = isEditingEnabled;
    }

    /**
     * Copies mSubscriptionDetails into the header, the form fields and the SELECTED_* and flag
     * fields, then derives the next-payment text and days left. Each stored enum is used as an
     * index into a helper list or an adapter, so an enum outside that list's range makes get or
     * getItem throw. Color.parseColor also throws for a hex string it cannot read.
     */
    private void populateFieldsWithSubscriptionData() {
        // The assignment inside the condition both stores the flag and picks the branch. Default
        // services take their title, icon and colour from the embedded service JSON.
        if((this.IS_SERVICE_A_DEFAULT_SERVICE = mExtras.getBoolean("KEY_IS_DEFAULT_SERVICE")))//Default Service
        {
            this.mService = gson.fromJson(mSubscriptionDetails.getServiceJSON(), Services.class);
            tvSubscriptionServiceTitle.setText(this.mService.getServiceTitle() + "");
            ivServiceIcon.setImageResource(this.mService.getIconID());
            String colorHexCodeAsString = this.mService.getServiceColorHexString();
            mcvServiceBackground.setCardBackgroundColor(Color.parseColor(colorHexCodeAsString));
        }
        else //Custom Service
        {
            // Custom services use a generic icon. It is tinted with a contrast colour worked out
            // from the custom background, so it stays visible on that colour.
            String contrastColor = MyHelper.getContrastColor(mSubscriptionDetails.getServiceCustomHexColor());
            tvSubscriptionServiceTitle.setText(mSubscriptionDetails.getSubscriptionName() + "");
            mcvServiceBackground.setCardBackgroundColor(Color.parseColor(mSubscriptionDetails.getServiceCustomHexColor()));
            ivServiceIcon.setImageResource(R.drawable.ic_ticket_outline);
            ivServiceIcon.setColorFilter(Color.parseColor(contrastColor));
        }
        mCollapsingToolbarLayout.setTitle(mSubscriptionDetails.getSubscriptionName() + "");

        this.isRecurringPayment = mSubscriptionDetails.isRecurringPaymentEnabled();
        this.isCustomReminderDateEnabled = mSubscriptionDetails.isCustomReminderDateSetAndEnabled();
        // Copying every stored value into the working fields means that a save made without
        // touching any control rebuilds an identical object, which the JSON check then reports as
        // unchanged.
        this.SELECTED_PAYMENT_CYCLE = mSubscriptionDetails.getPaymentCycleEnum();
        this.SELECTED_PAYMENT_METHOD = mSubscriptionDetails.getPaymentMethodEnum();
        this.SELECTED_CATEGORY_POSITION = mSubscriptionDetails.getSubscriptionCategoryEnum();
        this.SELECTED_CURRENCY_POSITION = mSubscriptionDetails.getSubscriptionCurrencyEnum();
        this.SELECTED_RECURRING_PAYMENT_TYPE = mSubscriptionDetails.getRecurringPaymentEnum();
        this.SELECTED_CUSTOM_PAYMENT_PERIOD = mSubscriptionDetails.getCustomPaymentPeriodEnum();
        this.SELECTED_RENEWAL_TYPE = mSubscriptionDetails.getRenewalEnum();
        this.SELECTED_REMINDER_POSITION = mSubscriptionDetails.getReminderEnum();
        this.NEXT_PAYMENT_DATE_IN_MILLIS = mSubscriptionDetails.getNextPaymentDate();
        this.isRecurringPayment = mSubscriptionDetails.isRecurringPaymentEnabled();
        this.isReminderEnabled = mSubscriptionDetails.isReminderEnabled();
        this.isSubscriptionActive = mSubscriptionDetails.isSubscriptionActive();
        this.isCustomServiceColorEnabled = mSubscriptionDetails.isCustomServiceColorEnabled();
        this.customServiceHexColor = mSubscriptionDetails.getServiceCustomHexColor();

        chipCategory.setText("" + MyHelper.getCategoriesList().get(mSubscriptionDetails.getSubscriptionCategoryEnum()));
        tvPaymentCycle.setText(MyHelper.getPaymentCycleList().get(mSubscriptionDetails.getPaymentCycleEnum()) + "");
        this.currencySymbol = MyHelper.getCurrencySymbol(mSubscriptionDetails.getSubscriptionCurrencyEnum());
        // The amount is shown exactly as stored, with the symbol put in front and no number
        // formatting.
        tvSubscriptionPrice.setText( this.currencySymbol + mSubscriptionDetails.getSubscriptionAmount());
        tilSubscriptionEmail.getEditText().setText(mSubscriptionDetails.getSubscriptionEmail() + "");
        tilDescription.getEditText().setText(mSubscriptionDetails.getSubscriptionDescription() + "");
        tilNextPaymentDate.getEditText().setText(simpleDateFormat.format(mSubscriptionDetails.getNextPaymentDate()) + "");
        tilDaysBefore.getEditText().setText( mSubscriptionDetails.getCustomReminderNumberOfDaysBefore() + "");
        tilSubscriptionServiceName.getEditText().setText(mSubscriptionDetails.getSubscriptionName() + "" );
        tilSubscriptionAmount.getEditText().setText(mSubscriptionDetails.getSubscriptionAmount() + "");
        tilSubscriptionAmount.setPrefixText(this.currencySymbol + "");
        // Passing false sets the text without running the filter, so no suggestion popup opens
        // while the form is being filled.
        actvPaymentMethod.setText(adapterPaymentMethod.getItem(mSubscriptionDetails.getPaymentMethodEnum()), false);
        actvRecurringPayment.setText(adapterRecurringPayment.getItem(mSubscriptionDetails.getRecurringPaymentEnum()), false);
        actvCurrency.setText(adapterCurrencies.getItem(mSubscriptionDetails.getSubscriptionCurrencyEnum()), false);
        actvRenewal.setText(adapterRenewal.getItem(mSubscriptionDetails.getRenewalEnum()), false);

        /** DATE AND CYCLE LOGIC */
        if(this.isRecurringPayment) {
            tilNextPaymentDate.setVisibility(View.VISIBLE);
            tilPaymentCycle.setVisibility(View.VISIBLE);
            tilRenewal.setVisibility(View.VISIBLE);
            String nextPaymentDateStr = "";
            actvCycle.setText(adapterCycle.getItem(mSubscriptionDetails.getPaymentCycleEnum()), false);


            // today holds the current time, and nextPayment becomes the date shown as the next
            // payment. For fixed cycles, nextPayment starts at the stored next payment date and
            // moves forward one cycle. A monthly subscription stored for 10 Jan shows Feb 10.
            // Weekly, monthly and quarterly dates are shown without the year; half-yearly and
            // yearly dates include it.
            Calendar today = Calendar.getInstance();
            Calendar nextPayment = Calendar.getInstance();

            if(mSubscriptionDetails.getPaymentCycleEnum() != 5) {
                nextPayment.setTimeInMillis(mSubscriptionDetails.getNextPaymentDate());

                int paymentCycle = mSubscriptionDetails.getPaymentCycleEnum();
                Log.d("myAppDa", "populateFieldsWithSubscriptionData: DATE BEFORE " + simpleDateFormat.format(nextPayment.getTimeInMillis()));

                if(paymentCycle == 0) { //weekly
                    nextPayment.add(Calendar.WEEK_OF_YEAR, 1);
                    nextPaymentDateStr = sdfNextPaymentWithoutYear.format(nextPayment.getTimeInMillis());

                }
                else if(paymentCycle == 1) //Monthly
                {
                    nextPayment.add(Calendar.MONTH, 1);
                    nextPaymentDateStr = sdfNextPaymentWithoutYear.format(nextPayment.getTimeInMillis());
                }
                else if(paymentCycle == 2) //quarterly
                {
                    nextPayment.add(Calendar.MONTH, 3);
                    nextPaymentDateStr = sdfNextPaymentWithoutYear.format(nextPayment.getTimeInMillis());
                }
                else if(paymentCycle == 3) //Half Yearly
                {
                    nextPayment.add(Calendar.MONTH, 6);
                    nextPaymentDateStr = sdfNextPaymentWithYear.format(nextPayment.getTimeInMillis());
                }
                else if(paymentCycle == 4) //Yearly
                {
                    nextPayment.add(Calendar.YEAR, 1);
                    nextPaymentDateStr = sdfNextPaymentWithYear.format(nextPayment.getTimeInMillis());
                }
                Log.d("myAppDa", "populateFieldsWithSubscriptionData: DATE AFTER " + simpleDateFormat.format(nextPayment.getTimeInMillis()));
                tvNextPaymentDate.setText(nextPaymentDateStr + "");

                // Both ends go through the date-only format, so the time of day drops out. Today
                // at 14:00 and a next payment 7 days ahead both become midnight, and the result is
                // 7.
                long daysLeft = getDaysLeft(simpleDateFormat.format(today.getTimeInMillis()), simpleDateFormat.format(nextPayment.getTimeInMillis()));
                Log.d("myAppDa", "populateFieldsWithSubscriptionData: Days left "  + daysLeft);
                tvDaysLeft.setText (daysLeft + "");
            }
            else if(mSubscriptionDetails.getPaymentCycleEnum() == 5) //Custom Cycle
            {
                // In this branch nextPayment is not set to the stored date, so it starts from the
                // current time and moves forward by the stored frequency. If the period enum is
                // neither 0 nor 1, nextPayment stays at now and the shown date is empty.
                int totalValue = mSubscriptionDetails.getPaymentFrequency(); //Days or Week
                if(mSubscriptionDetails.getCustomPaymentPeriodEnum() == 0) //Days
                {
                    nextPayment.add(Calendar.DAY_OF_YEAR,totalValue);
                    nextPaymentDateStr = sdfNextPaymentWithYear.format(nextPayment.getTimeInMillis());
                }
                else if(mSubscriptionDetails.getCustomPaymentPeriodEnum() == 1) //Weeks
                {
                    nextPayment.add(Calendar.WEEK_OF_YEAR,totalValue);
                    nextPaymentDateStr = sdfNextPaymentWithYear.format(nextPayment.getTimeInMillis());
                }
                // Worked case: a custom cycle of 2 in weeks moves nextPayment 14 days past now, so
                // after both dates are cut to midnight the days left show 14.
                String startDay = simpleDateFormat.format(today.getTimeInMillis());
                String endDay = simpleDateFormat.format(nextPayment.getTimeInMillis());

                tvNextPaymentDate.setText(nextPaymentDateStr + "");
                tvDaysLeft.setText(getDaysLeft(startDay, endDay) + "");
            }

        } else {
            tilNextPaymentDate.setVisibility(View.GONE);
            tilPaymentCycle.setVisibility(View.GONE);
            tilRenewal.setVisibility(View.GONE);

            // Cleared so the field is empty if the user later switches to a recurring payment
            // while editing.
            tilNextPaymentDate.getEditText().setText("");
            tvPaymentCycle.setText(R.string.str_pay_once);
            tvDaysLeft.setText(R.string.str_lifetime);
            tvNextPaymentDate.setText(R.string.str_none);
        }


        // Reminder enum 5 is the Never entry in the reminder list, and it is shown even though the
        // reminder is disabled. In every other disabled case this method leaves the reminder text
        // as it was.
        if(mSubscriptionDetails.isReminderEnabled() || mSubscriptionDetails.getReminderEnum() == 5)
        {
            actvReminder.setText(adapterReminder.getItem(mSubscriptionDetails.getReminderEnum()), false);
        }

        if(mSubscriptionDetails.isCustomReminderDateSetAndEnabled())
            tilDaysBefore.setVisibility(View.VISIBLE);
        else
        {
            tilDaysBefore.setVisibility(View.GONE);
            // An empty days-before field makes a later save fall back to the default of 30 in
            // verifySubscriptionDetailsWereUpdated.
            tilDaysBefore.getEditText().setText("");
        }


        // Shows the period and count fields only for the custom cycle. The period dropdown keeps
        // its default Days label for the other cycles.
        if(mSubscriptionDetails.getPaymentCycleEnum() ==  5) //Custom Cycle
        {
            tilCustomCyclePeriod.setVisibility(View.VISIBLE);//Days or Weeks
            tilCustomCycleDays.setVisibility(View.VISIBLE);//e.g 6
            isCustomPaymentCycleEnabled = true;
            actvPeriod.setText(adapterPaymentPeriod.getItem(mSubscriptionDetails.getCustomPaymentPeriodEnum()), false);
            tilCustomCycleDays.getEditText().setText(mSubscriptionDetails.getPaymentFrequency() + "");
        }
        else //Normal Weekly, Monthly, Quarterly or Yearly Cycle
        {
            tilCustomCyclePeriod.setVisibility(View.GONE);
            tilCustomCycleDays.setVisibility(View.GONE);
            isCustomPaymentCycleEnabled = false;
        }


    }

    /**
     * Binds views and sets up each dropdown the same way: TYPE_NULL so nothing can be typed, no
     * long click so no text-selection menu, and the keyboard hidden on focus. Then its adapter is
     * built, and an item listener copies the picked position into the matching SELECTED_* field.
     * It must run after setUpSystemBars, because the popup backgrounds resolve
     * POPUP_BACKGROUND_COLOR here.
     */
    private void initializeViews() {
        myDatabaseHelper = new MyDatabaseHelper(this);

        tvSubscriptionPrice = findViewById(R.id.tvSubscriptionPrice);
        tvSubscriptionServiceTitle = findViewById(R.id.tvSubscriptionServiceTitle);
        tvPaymentCycle = findViewById(R.id.tvPaymentCycle);
        tvDaysLeft = findViewById(R.id.tvDaysLeft);
        tvNextPaymentDate = findViewById(R.id.tvNextPaymentDate);
        chipCategory = findViewById(R.id.chipServiceCategory);

        tilSubscriptionEmail = findViewById(R.id.tilEmail);
        tilDescription = findViewById(R.id.tilDescription);
        tilRecurringPayment = findViewById(R.id.tilOneTimePayment);
        tilNextPaymentDate = findViewById(R.id.tilNextPaymentDate);
        tilPaymentMethod = findViewById(R.id.tilPaymentMethod);
        tilPaymentCycle = findViewById(R.id.tilPaymentCycle);
        tilReminder = findViewById(R.id.tilRemindMe);
        tilCustomCycleDays = findViewById(R.id.tilCustomCycleAmount);
        tilCustomCyclePeriod = findViewById(R.id.tilCustomDaysOrWeeks);
        tilSubscriptionServiceName = findViewById(R.id.tilSubscriptionServiceName);
        tilCurrency = findViewById(R.id.tilCurrency);
        tilRenewal = findViewById(R.id.tilAutoRenew);
        tilSubscriptionAmount = findViewById(R.id.tilSubscriptionAmount);

        actvCategory = findViewById(R.id.autoCompleteCategory);
        actvRecurringPayment = findViewById(R.id.autoCompleteRecurringPayment);
        actvCurrency = findViewById(R.id.autoCompleteCurrency);
        actvCycle = findViewById(R.id.autoCompleteCycle);
        actvRenewal = findViewById(R.id.autoCompleteAutoRenew);
        actvPaymentMethod = findViewById(R.id.autoCompletePaymentMethod);
        actvReminder = findViewById(R.id.autoCompleteRemindMe);
        actvPeriod = findViewById(R.id.autoCompleteDaysOrWeeks);

        tilDaysBefore = findViewById(R.id.tilReminderMeDaysBefore);

        bigDummy = findViewById(R.id.dummyLayout);
        coordinatorLayoutRootContainer = findViewById(R.id.coRoot);

        ivServiceIcon = findViewById(R.id.ivIcon);
        mcvServiceBackground = findViewById(R.id.mcvContainer);

        fabAction = findViewById(R.id.fabAction);

        // The FAB is the only trigger for saving edits.
        fabAction.setOnClickListener(v -> verifySubscriptionDetailsWereUpdated());

         /* HIDE THESE FIELDS AT THE START */
        tilSubscriptionServiceName.setVisibility(View.GONE);
        tilCurrency.setVisibility(View.GONE);
        tilSubscriptionAmount.setVisibility(View.GONE);

        // A zero duration hides the FAB at once. It grows back only after editing is turned on
        // from the menu.
        fabAction.animate().scaleX(0).scaleY(0).setDuration(0).start();

        // The filter runs on every keystroke, so the amount text always matches the amount
        // pattern.
        tilSubscriptionAmount.getEditText().setFilters(new InputFilter[] { mInputFilter });

       /* *********** Setting up Dropdown menus **************/
        //Payment Method Drop Down Menu
        Objects.requireNonNull(tilPaymentMethod.getEditText()).setInputType(InputType.TYPE_NULL);
        tilPaymentMethod.setLongClickable(false);
        tilPaymentMethod.getEditText().setLongClickable(false);
        tilPaymentMethod.getEditText().setEnabled(true);
        tilPaymentMethod.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus)
                MyHelper.hideKeyboard(this);
        });

        spinnerPaymentMethodArray.add(getString(R.string.str_cash));
        spinnerPaymentMethodArray.add(getString(R.string.str_cheque));
        spinnerPaymentMethodArray.add(getString(R.string.str_credit_card));
        adapterPaymentMethod = new ArrayAdapter<>(this, R.layout.spinner_list_item, spinnerPaymentMethodArray);
        adapterPaymentMethod.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // ContextCompat.getColor turns the theme-chosen resource id into the actual colour for the
        // popup.
        actvPaymentMethod.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, POPUP_BACKGROUND_COLOR)));
        actvPaymentMethod.setOnItemClickListener((parent, view, position, id) -> this.SELECTED_PAYMENT_METHOD = position);

        //Currency Drop Down Menu
        Objects.requireNonNull(tilCurrency.getEditText()).setInputType(InputType.TYPE_NULL);
        tilCurrency.setLongClickable(false);
        tilCurrency.getEditText().setLongClickable(false);
        tilCurrency.getEditText().setEnabled(true);
        tilCurrency.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus)
                MyHelper.hideKeyboard(this);
        });

        // The position in this list is saved as the currency enum, and it is also the key for the
        // prefix symbols in the listener below, so the two must stay in the same order.
        spinnerCurrenciesArray.add("GBP - Pound Sterling");
        spinnerCurrenciesArray.add("JPY - Japanese Yen");
        spinnerCurrenciesArray.add("CNY - Chinese Yuan");
        spinnerCurrenciesArray.add("EUR - Euro");
        spinnerCurrenciesArray.add("USD - Dollar");
        spinnerCurrenciesArray.add("NOK - Norwegian Kroner");
        spinnerCurrenciesArray.add("CHF - Swiss Franc");
        spinnerCurrenciesArray.add("KRW - South Korean Wan");
        adapterCurrencies = new ArrayAdapter<>(this, R.layout.spinner_list_item, spinnerCurrenciesArray);
        adapterCurrencies.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Attached once and never detached, unlike the other dropdowns. The currency field is
        // hidden outside editing mode, so it cannot be used there.
        actvCurrency.setAdapter(adapterCurrencies);
        actvCurrency.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, POPUP_BACKGROUND_COLOR)));
        // Only an initial label. populateFieldsWithSubscriptionData replaces it with the stored
        // currency.
        actvCurrency.setText(adapterCurrencies.getItem(4), false); //US DOLLAR as default


        // Only the amount prefix changes here. The header price and currencySymbol follow the new
        // currency after a save, when populateFieldsWithSubscriptionData runs again.
        actvCurrency.setOnItemClickListener((parent, view, position, id) -> {
            SELECTED_CURRENCY_POSITION = position;
            if (position == 0) {
                tilSubscriptionAmount.setPrefixText("\u00A3");
            }
            else if (position == 1 || position == 2) {
                tilSubscriptionAmount.setPrefixText("\u00A5");
            }
            else if (position == 3) {
                tilSubscriptionAmount.setPrefixText("\u20ac");
            }
            else if (position == 4) {
                tilSubscriptionAmount.setPrefixText("$");
            }
            else if (position == 5) {
                tilSubscriptionAmount.setPrefixText("Kr");
            }
            else if (position == 6) {
                tilSubscriptionAmount.setPrefixText("Fr");
            }
            else if (position == 7) {
                tilSubscriptionAmount.setPrefixText("\u20A9");
            }
            else {
                tilSubscriptionAmount.setPrefixText("$");
            }
        });

        // AUTO RENEWAL TYPE. when payment is recurring
        Objects.requireNonNull(tilRenewal.getEditText()).setInputType(InputType.TYPE_NULL);
        tilRenewal.setLongClickable(false);
        tilRenewal.getEditText().setLongClickable(false);
        tilRenewal.getEditText().setEnabled(true);
        tilRenewal.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus)
                MyHelper.hideKeyboard(this);
        });

        spinnerRenewalArray.add(getString(R.string.str_auto_renew_type));
        spinnerRenewalArray.add(getString(R.string.str_manually_renew_type));
        adapterRenewal = new ArrayAdapter<>(this, R.layout.spinner_list_item, spinnerRenewalArray);
        adapterRenewal.setDropDownViewResource(R.layout.spinner_dropdown_item);
        actvRenewal.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, POPUP_BACKGROUND_COLOR)));
        actvRenewal.setOnItemClickListener((parent, view, position, id) -> this.SELECTED_RENEWAL_TYPE = position);


        //   PAYMENT CYCLE SELECTION
        Objects.requireNonNull(tilPaymentCycle.getEditText()).setInputType(InputType.TYPE_NULL);
        tilPaymentCycle.setLongClickable(false);
        tilPaymentCycle.getEditText().setLongClickable(false);
        tilPaymentCycle.getEditText().setEnabled(true);
        tilPaymentCycle.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus)
                MyHelper.hideKeyboard(this);
        });

        // These indices are the cycle enum values that the next-payment branches in
        // populateFieldsWithSubscriptionData test for, so any reordering must be made in both
        // places.
        spinnerCycleArray.add(getString(R.string.str_weekly)); //0
        spinnerCycleArray.add(getString(R.string.str_monthly)); //1
        spinnerCycleArray.add(getString(R.string.str_quarterly)); //2
        spinnerCycleArray.add(getString(R.string.str_half_yearly)); //3
        spinnerCycleArray.add(getString(R.string.str_yearly)); //4
        spinnerCycleArray.add(getString(R.string.str_custom)); //5

        adapterCycle = new ArrayAdapter<>(this, R.layout.spinner_list_item, spinnerCycleArray);
        adapterCycle.setDropDownViewResource(R.layout.spinner_dropdown_item);
        actvCycle.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, POPUP_BACKGROUND_COLOR)));


        // Picking Custom shows the period and count fields, and any other cycle hides them. A
        // count already typed stays in the hidden field and is still read on save.
        actvCycle.setOnItemClickListener((parent, view, position, id) -> {
            this.SELECTED_PAYMENT_CYCLE = position;
            if(position == 5) {//If Custom is selected
                tilCustomCyclePeriod.setVisibility(View.VISIBLE);
                tilCustomCycleDays.setVisibility(View.VISIBLE);
                this.isCustomPaymentCycleEnabled = true;
            }
            else {
                tilCustomCyclePeriod.setVisibility(View.GONE);
                tilCustomCycleDays.setVisibility(View.GONE);
                this.isCustomPaymentCycleEnabled = false;
            }
        });


        // Recurring Payment vs One time payment
        Objects.requireNonNull(tilRecurringPayment.getEditText()).setInputType(InputType.TYPE_NULL);
        tilRecurringPayment.setLongClickable(false);
        tilRecurringPayment.getEditText().setLongClickable(false);
        tilRecurringPayment.getEditText().setEnabled(true);
        tilRecurringPayment.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus)
                MyHelper.hideKeyboard(this);
        });
        spinnerRecurringPaymentArray.add(getString(R.string.str_recurring_payment));
        spinnerRecurringPaymentArray.add(getString(R.string.str_one_time_payment));
        adapterRecurringPayment = new ArrayAdapter<>(this, R.layout.spinner_list_item, spinnerRecurringPaymentArray);
        adapterRecurringPayment.setDropDownViewResource(R.layout.spinner_dropdown_item);
        actvRecurringPayment.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, POPUP_BACKGROUND_COLOR)));
        // Position 0 is a recurring payment. Any other position hides the date, cycle and renewal
        // fields, though their values are still saved.
        actvRecurringPayment.setOnItemClickListener((parent, view, position, id) -> {
            SELECTED_RECURRING_PAYMENT_TYPE = position;
            if (position == 0) //Recurring Payment
            {
                isRecurringPayment = true;
                tilNextPaymentDate.setVisibility(View.VISIBLE);
                tilPaymentCycle.setVisibility(View.VISIBLE);
                tilRenewal.setVisibility(View.VISIBLE);

            }
            else
            {
                isRecurringPayment = false;
                tilNextPaymentDate.setVisibility(View.GONE);
                tilPaymentCycle.setVisibility(View.GONE);
                tilRenewal.setVisibility(View.GONE);
            }
        });


        // Setting up Payment Period. DAYS or WEEK
        Objects.requireNonNull(tilCustomCyclePeriod.getEditText()).setInputType(InputType.TYPE_NULL);
        tilCustomCyclePeriod.setLongClickable(false);
        tilCustomCyclePeriod.getEditText().setLongClickable(false);
        tilCustomCyclePeriod.getEditText().setEnabled(true);
        tilCustomCyclePeriod.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                MyHelper.hideKeyboard(this);
        });

        spinnerPaymentPeriodArray.add(getString(R.string.str_days));
        spinnerPaymentPeriodArray.add(getString(R.string.str_weeks));
        adapterPaymentPeriod = new ArrayAdapter<>(this, R.layout.spinner_list_item, spinnerPaymentPeriodArray);
        adapterPaymentPeriod.setDropDownViewResource(R.layout.spinner_dropdown_item);
        actvPeriod.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, POPUP_BACKGROUND_COLOR)));
        // Only a starting label. populateFieldsWithSubscriptionData overwrites it when the stored
        // cycle is custom.
        actvPeriod.setText(adapterPaymentPeriod.getItem(0), false); // selects 'Days' by default
        actvPeriod.setOnItemClickListener((parent, view, position, id) -> {
            SELECTED_CUSTOM_PAYMENT_PERIOD = position;
        });


        // Reminder Drop Down Menu values
        Objects.requireNonNull(tilReminder.getEditText()).setInputType(InputType.TYPE_NULL);
        tilReminder.setLongClickable(false);
        tilReminder.getEditText().setLongClickable(false);
        tilReminder.getEditText().setEnabled(true);
        tilReminder.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus)
                MyHelper.hideKeyboard(this);
        });

        // Order fixes the reminder enum: index 5 is Never and index 6 is Custom, and both the
        // listener below and the save path depend on that.
        spinnerReminderArray.add(getString(R.string.str_same_day));
        spinnerReminderArray.add(getString(R.string.str_1_day_before));
        spinnerReminderArray.add(getString(R.string.str_3_days_before));
        spinnerReminderArray.add(getString(R.string.str_5_days_before));
        spinnerReminderArray.add(getString(R.string.str_1_week_before));
        spinnerReminderArray.add(getString(R.string.str_never));
        spinnerReminderArray.add(getString(R.string.str_custom));
        adapterReminder = new ArrayAdapter<>(this, R.layout.spinner_list_item, spinnerReminderArray);
        adapterReminder.setDropDownViewResource(R.layout.spinner_dropdown_item);
        actvReminder.setDropDownBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, POPUP_BACKGROUND_COLOR)));
        actvReminder.setOnItemClickListener((parent, view, position, id) -> {
            this.SELECTED_REMINDER_POSITION = position;
            this.isReminderEnabled = position != 5; // 5 means 'NEVER' was selected
            if (position == 6) { //if 'Custom' was selected, then display 'Days Before' field
                tilDaysBefore.setVisibility(View.VISIBLE);
                isCustomReminderDateEnabled = true;
            }
            else {
                tilDaysBefore.setVisibility(View.GONE);
                isCustomReminderDateEnabled = false;
            }
        });
    }

    /**
     * Reads the form, validates the two custom number fields, and builds a complete new
     * Subscriptions object. If its JSON matches the current one, it only reports that nothing
     * changed. Otherwise it replaces mSubscriptionDetails, refreshes the views, updates the
     * database row and writes to shared preferences. Either way it then hides the FAB, shows the
     * lock icon and leaves editing mode.
     */
    private void verifySubscriptionDetailsWereUpdated() {
        String SUBSCRIPTION_SERVICE_NAME = tilSubscriptionServiceName.getEditText().getText().toString().trim();
        String EMAIL = tilSubscriptionEmail.getEditText().getText().toString().trim();
        String PRICE = tilSubscriptionAmount.getEditText().getText().toString().trim();
        String DESCRIPTION = tilDescription.getEditText().getText().toString().trim();
        // The category is taken from the stored subscription, and no control on this screen
        // changes SELECTED_CATEGORY_POSITION, so both stay as loaded.
        String SERVICE_CATEGORY = mSubscriptionDetails.getSubscriptionCategory();
        String CURRENCY = actvCurrency.getText().toString();
        String PAYMENT_METHOD = actvPaymentMethod.getText().toString();
        String PAYMENT_CYCLE = actvCycle.getText().toString();
        boolean isError = false;

        // The count is required only when the custom cycle is selected and its field is visible.
        // Otherwise an empty field gives 30 and digits are parsed. For example, Weekly with an
        // empty count saves 30, and Custom with "6" saves 6.
        int paymentFrequency = 30;
        if(SELECTED_PAYMENT_CYCLE == 5 && tilCustomCycleDays.getVisibility() == View.VISIBLE && tilCustomCycleDays.getEditText().getText().toString().trim().isEmpty()) {
            tilCustomCycleDays.setError(getString(R.string.err_payment_frequency));
            isError = true;
            paymentFrequency = 30;
        } else {
            paymentFrequency = (tilCustomCycleDays.getEditText().getText().toString().trim().isEmpty()) ? 30 : Integer.parseInt(tilCustomCycleDays.getEditText().getText().toString().trim()) ;
        }

        // The same rule as the payment frequency, for the custom reminder: required only for
        // reminder position 6 while its field is visible, and 30 when left empty elsewhere.
        int daysBefore = 30;
        if(SELECTED_REMINDER_POSITION == 6 && tilDaysBefore.getVisibility() == View.VISIBLE && tilDaysBefore.getEditText().getText().toString().trim().isEmpty()) {
            tilDaysBefore.setError(getString(R.string.err_set_number_of_days));
            isError = true;
            daysBefore = 30;
        } else {
            if(!tilDaysBefore.getEditText().getText().toString().trim().isEmpty())
                daysBefore = Integer.parseInt(tilDaysBefore.getEditText().getText().toString().trim());
        }

        // On an error the method returns before anything is saved, so editing mode and the error
        // messages stay on screen.
        if (isError) return;
        // Currency and payment labels are saved as the dropdown text, while their positions go
        // into the enum setters below.
        Subscriptions subscriptionNewData = new Subscriptions(mSubscriptionDetails.getServiceID(),
                mSubscriptionDetails.getServiceJSON(),
                mSubscriptionDetails.getSubscriptionID(),
                SUBSCRIPTION_SERVICE_NAME,
                CURRENCY,
                PRICE);
        subscriptionNewData.setSubscriptionActive(mSubscriptionDetails.isSubscriptionActive());
        subscriptionNewData.setServiceFromDefaultServiceList(mSubscriptionDetails.isServiceFromDefaultServiceList());
        subscriptionNewData.setSubscriptionEmail(EMAIL);
        subscriptionNewData.setSubscriptionDescription(DESCRIPTION);
        subscriptionNewData.setSubscriptionCategory(SERVICE_CATEGORY);
        subscriptionNewData.setPaymentMethod(PAYMENT_METHOD);
        subscriptionNewData.setPaymentCycle(PAYMENT_CYCLE);
        subscriptionNewData.setPaymentFrequency(paymentFrequency);
        subscriptionNewData.setCustomReminderNumberOfDaysBefore(daysBefore);
        subscriptionNewData.setCustomServiceColorEnabled(this.isCustomServiceColorEnabled);
        subscriptionNewData.setServiceCustomHexColor(this.customServiceHexColor);
        subscriptionNewData.setCustomReminderDateSetAndEnabled(isCustomReminderDateEnabled);
        subscriptionNewData.setPaymentCycleEnum(SELECTED_PAYMENT_CYCLE);
        subscriptionNewData.setPaymentMethodEnum(SELECTED_PAYMENT_METHOD);
        subscriptionNewData.setSubscriptionCategoryEnum(SELECTED_CATEGORY_POSITION);
        subscriptionNewData.setSubscriptionCurrencyEnum(SELECTED_CURRENCY_POSITION);
        subscriptionNewData.setRecurringPaymentEnum(SELECTED_RECURRING_PAYMENT_TYPE);
        subscriptionNewData.setCustomPaymentPeriodEnum(SELECTED_CUSTOM_PAYMENT_PERIOD);
        subscriptionNewData.setRenewalEnum(SELECTED_RENEWAL_TYPE);
        subscriptionNewData.setRecurringPaymentEnabled(isRecurringPayment);
        subscriptionNewData.setReminderEnabled(isReminderEnabled);
        subscriptionNewData.setReminderEnum(SELECTED_REMINDER_POSITION);
        // Either the loaded date or the one chosen in the picker during this editing session.
        subscriptionNewData.setNextPaymentDate(NEXT_PAYMENT_DATE_IN_MILLIS);
        subscriptionNewData.setFirstPaymentDate(mSubscriptionDetails.getFirstPaymentDate());
        subscriptionNewData.setDateCreated(mSubscriptionDetails.getDateCreated());
        // Timestamps and notification ids are copied unchanged, so an untouched form serialises to
        // the same JSON as the original.
        subscriptionNewData.setDateModified(mSubscriptionDetails.getDateModified());
        subscriptionNewData.setNotificationRequestCode(mSubscriptionDetails.getNotificationRequestCode());
        subscriptionNewData.setNotificationID(mSubscriptionDetails.getNotificationID());

        // A string comparison of two full serialisations, so any field that differs at all, such
        // as an amount retyped as "9.90" instead of "9.9", counts as a change.
        if(gson.toJson(subscriptionNewData).equals(gson.toJson(mSubscriptionDetails)))
        {
            // Moving focus to the title takes it off any form field before the mode changes, and
            // the FAB stops taking clicks.
            tvSubscriptionServiceTitle.setFocusableInTouchMode(true);
            tvSubscriptionServiceTitle.requestFocus();
            fabAction.setClickable(false);
            Snackbar snackbar = Snackbar.make(coordinatorLayoutRootContainer, R.string.str_no_changes_were_made, Snackbar.LENGTH_SHORT);
            snackbar.setAction(R.string.str_okay, v -> {});
            snackbar.show();
        }
        else
        {
            // Replaced before the refresh, so the views, and the later toggleEditingMode(false),
            // show the saved values.
            mSubscriptionDetails = subscriptionNewData;

            populateFieldsWithSubscriptionData();
            Snackbar snackbar = Snackbar.make(coordinatorLayoutRootContainer, R.string.str_subscription_data_updated, Snackbar.LENGTH_SHORT);
            snackbar.setAction(R.string.str_okay, v -> {});
            snackbar.show();
            // The database row is found by the subscription id copied from the original.
            myDatabaseHelper.updateSubscription(subscriptionNewData, subscriptionNewData.getSubscriptionID());

            // apply() writes in the background, so the keys may not be on disk yet when this
            // method returns.
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putBoolean("KEY_SUBSCRIPTION_UPDATED", true);
            editor.putString("KEY_UPDATED_SUBSCRIPTION_JSON", gson.toJson(subscriptionNewData));
            editor.apply();
        }
        MyHelper.hideKeyboard(this);
        Handler handler = new Handler(Looper.getMainLooper());
        // Two handlers with different delays: the FAB shrinks after 200 ms and the lock icon
        // changes after 150 ms. mMenu must exist by then.
        handler.postDelayed(() -> fabAction.animate().scaleX(0).scaleY(0).setDuration(300).start(), 200);
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> mMenu.getItem(0).setIcon(ContextCompat.getDrawable(SubscriptionDetailsView.this, R.drawable.ic_outline_lock)), 150);

        toggleEditingMode(false);
    }

    /**
     * Besides the bars, this reads the intent extras, parses the subscription and loads the
     * default preferences. Everything that populateFieldsWithSubscriptionData and initializeViews
     * need comes from here, which is why it runs first in onCreate.
     */
    private void setUpSystemBars() {
        mExtras = getIntent().getExtras();
        Intent intent = getIntent();
        mSubscriptionDetails = gson.fromJson(intent.getStringExtra("KEY_VIEW_THIS_SUBSCRIPTION_SENT_AS_JSON"), Subscriptions.class);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SubscriptionDetailsView.this);

        mcvDetailsHeader = findViewById(R.id.mcvHeaderDetails);
        String transitionName = mExtras.getString("KEY_CARD_VIEW_TRANSITION_ID");//To make the transition between different activities seems smooth using the SAME transition name

        mcvDetailsHeader.setTransitionName(transitionName);
        Window window = getWindow();
        mToolbar = findViewById(R.id.toolbar);
        mAppBarLayout = findViewById(R.id.app_bar);
        mCollapsingToolbarLayout = findViewById(R.id.myCollapsingToolbar);
        setSupportActionBar(mToolbar);
        View decorView = window.getDecorView();

        // Dark, all icons and system colors
        if (themeChangerHelper.getWhichTheme() == ThemeChangerHelper.THEME_DARK) {
            MyHelper.clearLightStatusBar(SubscriptionDetailsView.this);
            window.setStatusBarColor(ContextCompat.getColor(SubscriptionDetailsView.this, R.color.colorBlueBackground));
            POPUP_BACKGROUND_COLOR = R.color.colorDarkPopUp;
        } else { //light
            MyHelper.setLightStatusBar(decorView, SubscriptionDetailsView.this);
            window.setStatusBarColor(ContextCompat.getColor(SubscriptionDetailsView.this, R.color.colorWhiteBackground));
            POPUP_BACKGROUND_COLOR = R.color.colorLightPopUp;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // Setting icon tint on hamburger menu to back arrow transition
            AnimatedVectorDrawable mBackArrowAnimator = (AnimatedVectorDrawable) ContextCompat.getDrawable(SubscriptionDetailsView.this, R.drawable.avd_hamburger_menu_to_back_arrow);

            if (mBackArrowAnimator != null) {
                if(themeChangerHelper.getWhichTheme() == ThemeChangerHelper.THEME_DARK)
                    mBackArrowAnimator.setColorFilter(Color.parseColor("#C5C5C5"), PorterDuff.Mode.SRC_ATOP);
                else
                    mBackArrowAnimator.setColorFilter(Color.parseColor("#303030"), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(mBackArrowAnimator);
                mBackArrowAnimator.start();
            }
        }

        // Set subscription title to toolbar
        mCollapsingToolbarLayout.setTitle(mSubscriptionDetails.getSubscriptionName() + "");
        mCollapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        mCollapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
    }

    // Gives the difference between two dates
    public long getDaysLeft(String currentDateTime, String enteredDate) {
        try {
            Date currentDate = simpleDateFormat.parse(currentDateTime);
            Date targetDate = simpleDateFormat.parse(enteredDate);
            long diffInMillies = targetDate.getTime() - currentDate.getTime();
            // Rounded, so a 23- or 25-hour day across a clock change counts as one day.
            return Math.round((double) diffInMillies / TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu. This adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_subscriptions_details, menu);
        // Kept so that the edit toggle and the save path can swap the lock icon later.
        mMenu = menu;
        return true;
    }

    /**
     * Builds a Material date picker that allows only today and later days. The picker reports the
     * chosen day as UTC midnight, so the day is read in UTC and then moved into a local calendar
     * that keeps the current time of day. NEXT_PAYMENT_DATE_IN_MILLIS changes only through the
     * positive button.
     */
    private void showDatePickerDialog() {
        final SimpleDateFormat mDateFormatWithoutTime = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        // A UTC formatter shows the day that was actually picked. In a zone behind UTC, that
        // midnight falls on the previous local evening, and a local formatter would show the day
        // before.
        mDateFormatWithoutTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(R.string.str_select_a_date_caps);

        CalendarConstraints.Builder constraintBuilderRange = new CalendarConstraints.Builder();
        constraintBuilderRange.setValidator(DateValidatorPointForward.now());
        builder.setCalendarConstraints(constraintBuilderRange.build());

        MaterialDatePicker<Long> materialDatePicker = builder.build();
        materialDatePicker.addOnPositiveButtonClickListener(
                new MaterialPickerOnPositiveButtonClickListener<Long>() {
                    @Override
                    public void onPositiveButtonClick(Long selection) {
                        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        utc.setTimeInMillis(selection);
                        String formattedDate = mDateFormatWithoutTime.format(utc.getTime());
                        tilNextPaymentDate.getEditText().setText(formattedDate);
                        actvCycle.setText(adapterCycle.getItem(SELECTED_PAYMENT_CYCLE), false);

                        // Copying year, month and day from the UTC calendar onto a local one gives
                        // the chosen calendar day at the current local time of day.
                        Calendar currentTime = Calendar.getInstance();
                        currentTime.set(Calendar.YEAR, utc.get(Calendar.YEAR));
                        currentTime.set(Calendar.MONTH, utc.get(Calendar.MONTH));
                        currentTime.set(Calendar.DAY_OF_MONTH, utc.get(Calendar.DAY_OF_MONTH));
                        NEXT_PAYMENT_DATE_IN_MILLIS = currentTime.getTimeInMillis();
                    }
                });
        // Each way of closing the picker clears focus, so that the next tap gives focus again and
        // the focus listener reopens the picker.
        materialDatePicker.addOnCancelListener(dialog -> tilNextPaymentDate.clearFocus());
        materialDatePicker.addOnDismissListener(dialog -> tilNextPaymentDate.clearFocus());
        materialDatePicker.addOnNegativeButtonClickListener(v -> {
            tilNextPaymentDate.clearFocus();
        });
        materialDatePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
    }

    /**
     * The home arrow acts as back. The edit item toggles editing: turning it off hides and
     * disables the FAB and calls toggleEditingMode(false), which discards unsaved edits. Turning
     * it on enables the FAB and shows the open-lock icon.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_menu_toggle_editing) {
            if (IS_EDITING_MODE) {
                tvSubscriptionServiceTitle.setFocusableInTouchMode(true);
                tvSubscriptionServiceTitle.requestFocus();
                fabAction.setClickable(false);
                Snackbar snackbar = Snackbar.make(coordinatorLayoutRootContainer, R.string.str_editing_mode_off, Snackbar.LENGTH_SHORT);
                snackbar.setAction(R.string.str_okay, v -> {});
                snackbar.show();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    fabAction.animate().scaleX(0).scaleY(0).setDuration(300).start();
                }, 200);
                MyHelper.hideKeyboard(this);
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> mMenu.getItem(0).setIcon(ContextCompat.getDrawable(SubscriptionDetailsView.this, R.drawable.ic_outline_lock)), 150);

                toggleEditingMode(false);
            } else {
                fabAction.setClickable(true);
                Snackbar snackbar = Snackbar.make(coordinatorLayoutRootContainer, R.string.str_editing_mode_on, Snackbar.LENGTH_SHORT);
                snackbar.setAction(R.string.str_okay, v -> {});
                // The FAB grows back 500 ms after the snackbar is dismissed, not when it first
                // appears.
                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar sb) {
                    }
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> fabAction.animate().scaleX(1).scaleY(1).setDuration(300).start(), 500);
                    }

                });
                snackbar.show();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> mMenu.getItem(0).setIcon(ContextCompat.getDrawable(SubscriptionDetailsView.this, R.drawable.ic_outline_lock_open)), 150);

                toggleEditingMode(true);
            }
            return true;
        }
        if(id == R.id.action_menu_settings) {
            startActivity(new Intent(SubscriptionDetailsView.this, SettingActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes with a fade, then may show an interstitial when MainActivity.mCounter is 0 or 3 and
     * the user is not premium. A counter of 3 or more inside that branch is reset to 1. For
     * example, 3 shows the ad and becomes 1, while 0 shows the ad and stays 0.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        if(MainActivity.mCounter == 0 || MainActivity.mCounter == 3) {
            if(!MainActivity.isPremium)
                UnityAdsManager.showInterstitialAd(SubscriptionDetailsView.this);
            if(MainActivity.mCounter >= 3)
                MainActivity.mCounter = 1;
        }
    }
}
