/*
 * Hosts the app's main screen, a swipeable pager of three panels with a title strip, plus an
 * options menu. The nested PagerAdapter builds a sensor, details or demos panel for page 0, 1 or 2
 * and supplies their upper-cased titles. The pager is kept in a static field so that showPage can
 * switch pages from other classes; it is null until onCreate assigns it. The menu opens the store
 * listing of an ad-free app, the rating page for this app, or a dialog with device details and a
 * website button.
 */
package com.elvotra.droidsense;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

import util.Device;

/**
 * Main GUI and Navigation
 */
public class PanelAdapter extends FragmentActivity {

    /**
     * Supplies the three panel fragments; a new one is created in each onCreate, bound to the
     * support fragment manager.
     */
    private PagerAdapter mAdapter;
    /**
     * Static so showPage can reach it without an activity reference; it holds the view of the most
     * recently created activity.
     */
    public static ViewPager mViewPager;
    /**
     * Page count returned by getCount; getItem and getPageTitle handle exactly positions 0 to 2 to
     * match.
     */
    private static final int NUM_PAGES = 3;

    /**
     * Turns the pager to a page from inside a fragment transaction. Posted, because the pager's
     * adapter runs transactions of the same fragment manager, which may not be entered twice.
     */
    public static void showPage(final int page) {
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // true animates the scroll to the new page.
                mViewPager.setCurrentItem(page, true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel_adapter);

        // Must be the support fragment manager, since the panels are support-library fragments.
        mAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);

        PagerTabStrip pts = (PagerTabStrip) findViewById(R.id.pager_title_strip);
        // Sets the colour of the underline that marks the current tab.
        pts.setTabIndicatorColorResource(R.color.DarkerGrey);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.panel_adapter, menu);
        // Returning true makes the menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Asks before leaving the app for the store; only the OK button opens the listing,
            // Cancel just dismisses the dialog.
            case R.id.action_adfree:
                final AlertDialog.Builder purchaseDialog;
                purchaseDialog = new AlertDialog.Builder(this);
                purchaseDialog
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(getResources().getString(R.string.header_privacy))
                        .setMessage(getResources().getString(R.string.body_privacy))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // market: links open the Play Store app; if no app can handle
                                    // them, startActivity throws ActivityNotFoundException and the
                                    // catch opens a web page in a browser instead.
                                    Uri adUri = Uri.parse("market://details?id=com.elvotra.droidsenseadfree");
                                    Intent adFreePlay = new Intent(Intent.ACTION_VIEW, adUri);
                                    startActivity(adFreePlay);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });
                AlertDialog pDialog = purchaseDialog.create();
                pDialog.show();
                // true marks the item as handled, so the superclass is not asked.
                return true;

            case R.id.action_rate:
                // Built from this app's own package name, so the link points at whatever package
                // the app is installed as.
                Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
                Intent rateInPlay = new Intent(Intent.ACTION_VIEW, uri);
                // Without a store app the web listing for the same package is opened instead.
                try {
                    startActivity(rateInPlay);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getBaseContext().getPackageName())));
                }
                return true;

            case R.id.action_elvotra:

                // Values come from the util.Device singleton and are joined into the message as
                // they are; through string concatenation a null value would appear as the text
                // "null".
                Device device = Device.getInstance();
                // Get info from device utility class
                String mModel = device.getModel();
                String mProduct = device.getProduct();
                String mOSVersion = device.getOSVersion();
                String mOSVersionIncremental = device.getOSVersionIncremental();
                String mSDKVersion = device.getSDKVersion();

                // The message lists model, product, OS version, incremental build and SDK on
                // separate lines, followed by an invitation to visit the website.
                AlertDialog dialog = new AlertDialog.Builder(PanelAdapter.this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(getResources().getString(R.string.app_info_body))
                        .setMessage("Model: " + mModel + "\nProduct: " + mProduct +
                                "\nOS Version: " + mOSVersion + "\nOS Increment: " + mOSVersionIncremental +
                                "\nSDK: " + mSDKVersion +
                                "\n\nLike this app? Have a suggestion?\n" +
                                "Want to see what else we're up to? Drop by the website: \n" +
                                "www.sensorapps.example")

                        .setPositiveButton(getString(R.string.www), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the website in whatever app handles web links.
                                try {
                                    Uri elvotra = Uri.parse("http://sensorapps.example");
                                    Intent jacWWW = new Intent(Intent.ACTION_VIEW, elvotra);
                                    startActivity(jacWWW);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(
                                            new Intent(Intent.ACTION_VIEW, Uri.parse("http://sensorapps.example")));
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelled, no feedback
                            }
                        })
                        .create();
                dialog.show();
                return true;

            default:
                // Any other item goes to the activity's default handling.
                return super.onOptionsItemSelected(item);
        }
    }


    // Adapter to create panels
    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter keeps only nearby panels alive and saves the state of the
         * others, calling getItem again when a page is rebuilt, so getItem must return a new
         * fragment each time.
         */
        public PagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Upper-cases with the default locale, so the case rules of the user's language apply.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3).toUpperCase(l);
            }
            // Reached only for positions outside 0 to 2, which getCount keeps the pager from
            // asking for.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh panel is made on each call; it stays null for any position beyond the three
            // cases.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new SensorPanel();
                    break;
                case 1:
                    fragment = new DetailsPanel();
                    break;
                case 2:
                    fragment = new DemosPanel();
                    break;
            }
            return fragment;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Report the activity start to analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }
}
