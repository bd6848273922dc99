/*
 * Shows a two-tab screen, recommended apps and third-party apps, where each installed app has a
 * checkbox that stores a per-package readingmode flag in the splendid content provider. onCreate
 * creates both TabInfo pages. MyPagerAdapter inflates each page's list when the pager asks for it,
 * and when paging settles updateCurrentTab rebuilds the visible tab's ApplicationsAdapter and
 * pauses the other tab. A rebuild lists installed packages, keeps those the tab's AppFilter
 * accepts, marks the ones the provider flags with readingmode = 1, and sorts them. Row clicks pass
 * through TabInfo to onItemClick, which saves the toggled flag and keeps related rows and packages
 * in step.
 */
package com.teltario.splendid.mode;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFrameLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.splendid.R;
import com.teltario.splendid.ReadingModeEnabler;
import com.teltario.splendid.util.AppParser;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements AppClickListener so each TabInfo can hand row clicks back here along with itself,
 * giving the handler that tab's adapter and its browser pseudo row.
 */
public class ReadingModeAppFragment extends Fragment implements AppClickListener {
    private final static String TAG = "ReadingModeAppFragment";
    private LayoutInflater mInflater;
    private ViewGroup mContentContainer;
    private View mRootView;
    /**
     * Set in onStart from the action bar's custom view; onResume and onItemClick rely on it, so
     * onStart must run before either.
     */
    private View mActionBarItem;
    private Activity mActivity;
    private ViewPager mViewPager;
    /**
     * Read from the switch's tag in onStart and copied into the current tab by updateCurrentTab,
     * where getView uses it to enable or disable rows.
     */
    private ReadingModeEnabler mReadingModeEnabler;
    private Switch mSwitch;

    /**
     * True only between onResume and onPause; updateCurrentTab builds and resumes a tab only while
     * this is set.
     */
    private boolean mActivityResumed;
    /**
     * The list index of each tab is also its pager position, and MyPagerAdapter reads this list
     * directly.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    /**
     * Packages that take the same readingmode flag as the settings row whenever that row is
     * toggled.
     */
    List<String> mFollowAppList;

    /**
     * The tab whose adapter is left resumed; updateCurrentTab pauses every other tab.
     */
    TabInfo mCurTab = null;
    private static final String KEY_DEFAULT_LIST_TYPE = "defaultListType";
    /**
     * Filter value of the tab selected when the view is first created; onCreate replaces the
     * initial -1 with the saved value or 0.
     */
    private int mDefaultListType = -1;

    public ReadingModeAppFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFollowAppList = AppParser.getFollowSettingsAppList(mActivity, R.xml.readingmode_app_list);
        if (savedInstanceState != null) {
            // The -1 default marks a missing key, and a missing key falls back to 0, the recommend
            // tab.
            int tmp = savedInstanceState.getInt(KEY_DEFAULT_LIST_TYPE, -1);
            if (tmp != -1) {
                mDefaultListType = tmp;
            } else {
                mDefaultListType = 0;
            }
        } else {
            mDefaultListType = 0;
        }

        // ApplicationsAdapter.rebuild maps filter 0 to RECOMMEND_APP_FILTER and 1 to
        // THIRD_PARTY_FILTER, and the order of these adds fixes the pager positions: 0 is
        // recommend, 1 is third-party.
        TabInfo recommend_tab = new TabInfo(mActivity,
                mActivity.getString(R.string.reading_mode_recommend), 0,
                this, savedInstanceState);
        mTabs.add(recommend_tab);

        TabInfo third_party_tab = new TabInfo(mActivity,
                mActivity.getString(R.string.filter_apps_third_party), 1,
                this, savedInstanceState);
        mTabs.add(third_party_tab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        View rootView = mInflater
                .inflate(R.layout.manage_applications_content, container, false);
        mContentContainer = container;
        mRootView = rootView;

        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The same adapter is also the page-change listener, so a settled swipe calls
        // updateCurrentTab.
        MyPagerAdapter adapter = new MyPagerAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(adapter);
        // Tint the tab strip's indicator
        PagerTabStrip tabIndicator = (PagerTabStrip) rootView.findViewById(R.id.tabs);
        tabIndicator.setTabIndicatorColorResource(android.R.color.holo_blue_light);

        // The cast assumes inflate attached layout params from a PreferenceFrameLayout parent,
        // which holds because this branch runs only when the container is one.
        if (container instanceof PreferenceFrameLayout) {
            ((PreferenceFrameLayout.LayoutParams) rootView.getLayoutParams()).removeBorders = true;
        }

        // Only a fresh creation selects the default tab; after a restore the pager's own state
        // decides the page. With mDefaultListType at 0, index 0 is selected.
        if (savedInstanceState == null) {
            for (int i = 0; i < mTabs.size(); i++) {
                TabInfo tab = mTabs.get(i);
                if (tab.mFilter == mDefaultListType) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hosting activity must have set an action bar custom view holding a switch whose tag
        // is the ReadingModeEnabler.
        mActionBarItem = mActivity.getActionBar().getCustomView();
        mSwitch = (Switch) mActionBarItem.findViewById(R.id.switchWidget);
        mReadingModeEnabler = (ReadingModeEnabler) mSwitch.getTag();
        mReadingModeEnabler.addControlView(mViewPager);
   }

    @Override
    public void onResume() {
        super.onResume();
        mActivityResumed = true;
        // In multi-pane layouts the switch stays visible. In single pane with headers hidden it is
        // hidden and the action bar title becomes the edit string.
        if (mActivity instanceof PreferenceActivity) {
            PreferenceActivity pa = (PreferenceActivity) mActivity;
            if (pa.onIsMultiPane()) {
                mSwitch.setVisibility(View.VISIBLE);
            } else {
                if (pa.onIsHidingHeaders()) {
                    mSwitch.setVisibility(View.GONE);
                    mActivity.getActionBar().setTitle(R.string.edit);
                }
            }
        }
        // mActivityResumed is now true, so this builds the current tab and rebuilds its list if
        // its adapter was paused.
        updateCurrentTab(mViewPager.getCurrentItem());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves nothing while the value is still the unset marker, and onCreate then falls back to
        // 0.
        if (mDefaultListType != -1) {
            outState.putInt(KEY_DEFAULT_LIST_TYPE, mDefaultListType);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivityResumed = false;
        // Clears each adapter's resumed flag so the next onResume triggers a fresh rebuild that
        // picks up provider changes made meanwhile.
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // TabInfo.build returns its cached root on later calls, so the root must leave its old
        // parent before the pager can add it again.
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(TabInfo tab, AdapterView<?> parent, View view, int position, long id) {
        AppEntry entry = (AppEntry) parent.getItemAtPosition(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        // The Smart reader pseudo row ignores clicks while disabled, which happens while the
        // browser row is checked.
        if (entry.packagename.equals("com.teltario.browser.reading.mode")) {
            AppEntry readingEntry = tab.mApplications.getBrowserReadingEntry();
            if (!readingEntry.isEnable) {
                return;
            }
        }

        // The new flag is taken from the checkbox before it flips. An unchecked box gives isCheck
        // true and then a checked box.
        entry.isCheck = !(holder.checkbox.isChecked());
        holder.checkbox.setChecked(!(holder.checkbox.isChecked()));
        // Writes the flag at once; the list itself is not rebuilt, so the row views are updated by
        // hand here.
        updateData(entry);

        // Checking the browser forces the Smart reader row checked and disables it. Unchecking the
        // browser enables that row again but leaves it checked, so the user must clear it
        // separately.
        if (entry.packagename.equals("com.teltario.browser")) {
            ViewHolder readingHolder = tab.mApplications.getBrowserReadingHolder();
            AppEntry readingEntry = tab.mApplications.getBrowserReadingEntry();
            // Either may be null: the entry exists only if the browser passed this tab's filter,
            // and the holder only while that row's view is bound to it.
            if (readingEntry != null) {
                if (entry.isCheck == true) {
                    if (readingEntry.isCheck != true) {
                        readingEntry.isCheck = true;
                        updateData(readingEntry);
                    }
                }
                // Matches the rule rebuild applies through processBrowserReadingModeEntry, so the
                // in-memory entry agrees with the next rebuild.
                readingEntry.isEnable = !entry.isCheck;
            }
            if (readingHolder != null) {
                if (entry.isCheck == true) {
                    readingHolder.checkbox.setChecked(true);
                }
                readingHolder.checkbox.setEnabled(!entry.isCheck);
                // The tags mirror isEnable the same way getView sets them.
                readingHolder.checkbox.setTag(!entry.isCheck);
                readingHolder.name.setEnabled(!entry.isCheck);
                readingHolder.name.setTag(!entry.isCheck);
            }
        }

        // The settings row spreads its flag to every follow-list package, then starts the watcher
        // service. The service extra comes from the enabler's state, not from this row's flag.
        if (entry.packagename.equals("com.android.settings")) {
            for (String appName : mFollowAppList) {
                processFollowSettingsApps(appName, entry.isCheck);
            }
            Intent service_intent = new Intent();
            service_intent.setClassName("com.teltario.splendid", "com.teltario.splendid.TaskWatcherService5Level");
            service_intent.putExtra("asus.splendid.quicksetting.intent.extra.READER_MODE",
                    mReadingModeEnabler.isEnable() ? 1 : 0);
            mActivity.startService(service_intent);
        }

    }

    /**
     * Upserts one package's readingmode flag: inserts a row with the package name when none
     * matches, or else updates the first match. A null cursor writes nothing.
     */
    private void processFollowSettingsApps(String packagename, boolean isEnable) {
        Uri SPLENDID_CONTENT_URI = Uri
                .parse("content://com.teltario.splendid/splendid");
        ContentResolver cr = getActivity().getContentResolver();
        ContentValues cv = new ContentValues();

        cv.put("readingmode", isEnable ? 1 : 0);

        Cursor c = cr.query(SPLENDID_CONTENT_URI, null, "packagename=?",
                new String[]{packagename}, null);

        if (c != null) {
            try {
                if (c.getCount() == 0) {
                    cv.put("packagename", packagename);
                    cr.insert(SPLENDID_CONTENT_URI, cv);
                } else {
                    c.moveToFirst();
                    // Takes the first column of the first match as the row id appended to the URI
                    // for the update.
                    int idx = c.getInt(0);
                    Uri uri = ContentUris.withAppendedId(SPLENDID_CONTENT_URI,
                            idx);
                    cr.update(uri, cv, null, null);
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Same upsert as processFollowSettingsApps, with the flag taken from entry.isCheck and the key
     * from entry.packagename, which for the pseudo row is its own name.
     */
    private void updateData(AppEntry entry) {
        Uri SPLENDID_CONTENT_URI = Uri
                .parse("content://com.teltario.splendid/splendid");
        ContentResolver cr = getActivity().getContentResolver();
        ContentValues cv = new ContentValues();
        if (entry.isCheck) {
            cv.put("readingmode", 1);
        } else {
            cv.put("readingmode", 0);
        }

        Cursor c = cr.query(SPLENDID_CONTENT_URI, null, "packagename=?",
                new String[]{entry.packagename}, null);

        if (c != null) {
            try {
                if (c.getCount() == 0) {
                    cv.put("packagename", entry.packagename);
                    cr.insert(SPLENDID_CONTENT_URI, cv);
                } else {
                    c.moveToFirst();
                    int idx = c.getInt(0);
                    Uri uri = ContentUris.withAppendedId(SPLENDID_CONTENT_URI, idx);
                    cr.update(uri, cv, null, null);
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * The position indexes mTabs directly, so it must be 0 or 1. The enabler is copied in first so
     * getView sees it during the rebuild.
     */
    public void updateCurrentTab(int position) {
        TabInfo tab = mTabs.get(position);
        mCurTab = tab;
        mCurTab.mReadingModeEnabler = mReadingModeEnabler;

        // build returns the cached root once the tab has one, and resume rebuilds only if the
        // adapter was paused. So repeated calls on the same tab do not reload the list.
        if (mActivityResumed) {
            mCurTab.build(mInflater, mContentContainer, mRootView);
            mCurTab.resume();
        } else {
            mCurTab.pause();
        }

        // Leaves only the current tab resumed, so returning to the other tab later rebuilds its
        // list from the provider.
        for (int i = 0; i < mTabs.size(); i++) {
            TabInfo t = mTabs.get(i);
            if (t != mCurTab) {
                t.pause();
            }
        }
    }

    /**
     * One pager page: its label, its filter value, and a list view and adapter created on the
     * first build and reused after that.
     */
    public static class TabInfo implements AdapterView.OnItemClickListener {
        private LayoutInflater mInflater;
        private View mRootView;
        private View mLoadingContainer;
        private View mListContainer;
        private ListView mListView;

        public final CharSequence mLabel;
        /**
         * 0 for recommend or 1 for third-party; passed to ApplicationsAdapter as its filter mode.
         */
        public final int mFilter;
        public final AppClickListener mClickListener;
        public final Context mContext;
        /**
         * Stays null until build finds the list container; until then resume and pause do nothing.
         */
        public ApplicationsAdapter mApplications;
        /**
         * Assigned by updateCurrentTab, and may be null before then; getView skips enabling rows
         * while it is null.
         */
        public ReadingModeEnabler mReadingModeEnabler;

        public TabInfo(Context context, CharSequence label,
                int listType, AppClickListener clickListener, Bundle savedInstanceState) {
            mContext = context;
            mLabel = label;
            mFilter = listType;
            mClickListener = clickListener;
        }

        public View build(LayoutInflater inflater, ViewGroup contentParent,
                View contentChild) {
            // Later calls return the same view, which detachView and MyPagerAdapter move between
            // parents.
            if (mRootView != null) {
                return mRootView;
            }
            mInflater = inflater;
            mRootView = inflater
                    .inflate(R.layout.manage_applications_apps, null);
            mLoadingContainer = mRootView.findViewById(R.id.loading_container);
            // The loading view stays shown until ApplicationsAdapter.rebuild swaps it for the
            // list.
            mLoadingContainer.setVisibility(View.VISIBLE);
            mListContainer = mRootView.findViewById(R.id.list_container);
            if (mListContainer != null) {
                // Resolves the framework id named empty at runtime; if no view carries it, the
                // list gets no empty view.
                int id = Resources.getSystem().getIdentifier("empty", "id",
                        "android");
                Log.d(TAG, String.valueOf(id));
                View emptyView = mListContainer.findViewById(id);
                ListView lv = (ListView) mListContainer
                        .findViewById(android.R.id.list);
                if (emptyView != null) {
                    lv.setEmptyView(emptyView);
                }
                lv.setOnItemClickListener(this);
                lv.setSaveEnabled(true);
                lv.setItemsCanFocus(true);
                lv.setTextFilterEnabled(true);
                mListView = lv;
                // Only created here, after both containers are found, which rebuild depends on
                // when it toggles their visibility.
                mApplications = new ApplicationsAdapter(mContext, this,mFilter);
                mListView.setAdapter(mApplications);
            }
            return mRootView;
        }

        public void detachView() {
            if (mRootView != null) {
                ViewGroup group = (ViewGroup) mRootView.getParent();
                if (group != null) {
                    group.removeView(mRootView);
                }
            }
        }

        public void resume() {
            if (mApplications != null) {
                mApplications.resume();
            }
        }

        public void pause() {
            if (mApplications != null) {
                mApplications.pause();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Adds this tab to the callback so the handler can reach this tab's adapter.
            mClickListener.onItemClick(this, parent, view, position, id);
        }
    }

    /**
     * Model for one list row, built from an ApplicationInfo. normal is true for enabled, installed
     * apps and sorts them first; isCheck is the stored flag; isEnable is false only for the pseudo
     * row while the browser is checked.
     */
    public static class AppEntry {
        String label;
        Drawable icon;
        boolean isCheck;
        boolean normal;
        String packagename;
        boolean isEnable;

        AppEntry(Context context, ApplicationInfo info) {
            PackageManager pm = context.getPackageManager();
            File sourceFile = new File(info.sourceDir);
            // When the APK file is gone, the package name stands in for the label and a fixed
            // drawable for the icon.
            boolean isApkFileExist = sourceFile.exists();
            normal = info.enabled;
            normal = normal && (info.flags & ApplicationInfo.FLAG_INSTALLED) != 0;

            if (label == null) {
                if (isApkFileExist) {
                    CharSequence appLabel = info.loadLabel(pm);
                    // Falls back to the package name if loadLabel yields null.
                    label = appLabel != null ? appLabel.toString() : info.packageName;
                } else {
                    label = info.packageName;
                }
            }
            if (icon == null) {
                if (isApkFileExist) {
                    icon = info.loadIcon(pm);
                } else {
                    icon = context.getResources().getDrawable(
                            R.drawable.sym_app_on_sd_unavailable_icon);
                }
            }

            if (packagename == null) {
                packagename = info.packageName;
            }
            // Rows are toggleable by default; processBrowserReadingModeEntry overrides this for
            // the pseudo row.
            isEnable = true;
        }
    }

    /**
     * rebuild calls init before any filterApp call, on every rebuild.
     */
    public interface AppFilter {
        void init(Context context);
        boolean filterApp(ApplicationInfo info);
    }

    /**
     * Index 0 of the parsed XML array is the recommended list and index 1 a second list; packages
     * in either are left out of this tab. Any other package is accepted if it is an updated system
     * app or not a system app at all.
     */
    public static final AppFilter THIRD_PARTY_FILTER = new AppFilter() {
        private List<String> mList;
        private List<String> noList;

        public void init(Context context) {
            Object[] listArray = AppParser.getAppList(context,
                    R.xml.readingmode_app_list);
            mList = (List<String>) listArray[0];
            noList = (List<String>) listArray[1];
        }

        public boolean filterApp(ApplicationInfo info) {
            if ((noList != null && noList.size() != 0)
                    && noList.contains(info.packageName)) {
                // Each match is removed, so a list name matches once per init; init reloads the
                // lists on every rebuild.
                noList.remove(info.packageName);
            } else if ((mList != null && mList.size() != 0)
                    && mList.contains(info.packageName)) {
                mList.remove(info.packageName);
            } else if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                return true;
            } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * Accepts exactly the installed packages named in list 0 of the parsed XML, removing each one
     * as it matches.
     */
    public static final AppFilter RECOMMEND_APP_FILTER = new AppFilter() {
        private List<String> mList;

        public void init(Context context) {
            Object[] listArray = AppParser.getAppList(context,
                    R.xml.readingmode_app_list);
            mList = (List<String>) listArray[0];
        }

        public boolean filterApp(ApplicationInfo info) {
            if ((mList != null && mList.size() != 0)
                    && mList.contains(info.packageName)) {
                mList.remove(info.packageName);
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Enabled, installed apps come before the rest, then rows sort by label under the default
     * locale's Collator. For example, a disabled app labelled A sorts after an enabled app
     * labelled Z.
     */
    public static final Comparator<AppEntry> ALPHA_COMPARATOR = new Comparator<AppEntry>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppEntry object1, AppEntry object2) {
            final boolean normal1 = object1.normal;
            final boolean normal2 = object2.normal;
            if (normal1 != normal2) {
                return normal1 ? -1 : 1;
            }
            return sCollator.compare(object1.label, object2.label);
        }
    };

    /**
     * Backs one tab's list and rebuilds it on the calling thread each time it is resumed from the
     * paused state.
     */
    public static class ApplicationsAdapter extends BaseAdapter {
        private final TabInfo mTab;
        private ArrayList<AppEntry> mApplicationEntries = new ArrayList<AppEntry>();
        private final LayoutInflater mInflater;
        private Context mContext;

        private final int mFilterMode;
        /**
         * Makes resume rebuild once per pause and resume cycle rather than on every call.
         */
        private boolean mResumed;

        /**
         * The tab's Smart reader pseudo row, handed to onItemClick through getBrowserReadingEntry.
         */
        private AppEntry mBrowserReadingEntry;
        /**
         * The holder currently showing the pseudo row; getView updates it as views are recycled.
         */
        private ViewHolder mBrowserReadingHolder;

        public ApplicationsAdapter(Context context, TabInfo tab, int filterMode) {
            mInflater = LayoutInflater.from(context);
            mTab = tab;
            mFilterMode = filterMode;
            mContext = context;
        }

        public void resume() {
            if (!mResumed) {
                mResumed = true;
                rebuild();
            }
        }

        /**
         * Only clears the flag; the list keeps its entries until the next rebuild.
         */
        public void pause() {
            if (mResumed) {
                mResumed = false;
            }
        }

        /**
         * Runs on the calling thread and replaces every entry. mFilterMode must be 0 or 1, because
         * any other value leaves filter null.
         */
        public void rebuild() {
            // Clears the old entries first, so every entry seen after this call comes from this
            // rebuild.
            mApplicationEntries.clear();
            AppFilter filter = null;
            switch (mFilterMode) {
                case 0:
                    filter = RECOMMEND_APP_FILTER;
                    break;
                case 1:
                    filter = THIRD_PARTY_FILTER;
                    break;
            }
            Context context = mContext;

            // Reloads the filter's lists, which filterApp shrinks as it matches, so each rebuild
            // starts from the full lists.
            filter.init(context);
            List<ApplicationInfo> allApps = null;
            PackageManager pm = context.getPackageManager();
            ArrayList<String> pkgList = new ArrayList<String>();

            Uri SPLENDID_CONTENT_URI = Uri
                    .parse("content://com.teltario.splendid/splendid");

            ContentResolver cr = mContext.getContentResolver();

            // Collects column 1 of every row flagged readingmode = 1 as a package name; a null
            // cursor leaves every row unchecked.
            Cursor cursor = cr.query(SPLENDID_CONTENT_URI, null,
                    "readingmode = 1", null, null);

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        pkgList.add(cursor.getString(1));
                    }
                } finally {
                    cursor.close();
                }
            }
            allApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (int i = 0; i < allApps.size(); i++) {
                ApplicationInfo info = allApps.get(i);
                if (filter.filterApp(info)) {
                    AppEntry entry = new AppEntry(context, info);
                    // A row is checked when its package appears among the flagged names.
                    if (pkgList.contains(info.packageName)) {
                        entry.isCheck = true;
                    }
                    mApplicationEntries.add(entry);

                    // The pseudo row is added just after the browser's row, and the browser's
                    // check state is passed so the pseudo row starts disabled when the browser is
                    // checked.
                    if (info.packageName.equalsIgnoreCase("com.teltario.browser")) {
                        processBrowserReadingModeEntry(pkgList, mApplicationEntries, info,
                                entry.isCheck);
                    }
                }
            }
            Collections.sort(mApplicationEntries, ALPHA_COMPARATOR);
            notifyDataSetChanged();
            // Safe only because build created this adapter after finding both containers.
            mTab.mListContainer.setVisibility(View.VISIBLE);
            mTab.mLoadingContainer.setVisibility(View.GONE);
        }

        @Override
        public int getCount() {
            return mApplicationEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return mApplicationEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public AppEntry getBrowserReadingEntry() {
            return mBrowserReadingEntry;
        }

        public ViewHolder getBrowserReadingHolder() {
            return mBrowserReadingHolder;
        }

        /**
         * Adds a second row for the browser under its own package name, so its flag is stored and
         * toggled apart from the browser's flag.
         */
        private void processBrowserReadingModeEntry(ArrayList<String> pkgList,
                List<AppEntry> appList, ApplicationInfo info, boolean isEnable) {
            AppEntry entry = new AppEntry(mContext, info);
            entry.packagename = "com.teltario.browser.reading.mode";
            entry.label = entry.label + "(Smart reader)";
            // Toggleable only while the browser row is unchecked, matching the rule in
            // onItemClick.
            entry.isEnable = !isEnable;
            if (pkgList != null && pkgList.size() != 0) {
                if (pkgList.contains("com.teltario.browser.reading.mode")) {
                    // Removing the name touches only rebuild's local list, which is discarded
                    // after the loop.
                    pkgList.remove("com.teltario.browser.reading.mode");
                    entry.isCheck = true;
                }
            }
            // Kept for onItemClick, which checks and updates this entry when the browser row
            // changes.
            mBrowserReadingEntry = entry;
            appList.add(entry);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Reuses a recycled row view and its holder when one is offered, and inflates a new
            // one otherwise.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.application_row, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.application_icon);
                holder.name = (TextView) convertView
                        .findViewById(R.id.application_name);
                holder.checkbox = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppEntry info = mApplicationEntries.get(position);

            holder.icon.setImageDrawable(info.icon);
            holder.name.setText(info.label);

            holder.checkbox.setChecked(info.isCheck);
            // The tags record isEnable so the views carry each row's own enable state.
            holder.checkbox.setTag(info.isEnable);
            holder.name.setTag(info.isEnable);

            // With the enabler off, every row is disabled whatever its isEnable; with it on, each
            // row follows its own isEnable, so only a pseudo row blocked by the browser stays
            // disabled.
            if (mTab.mReadingModeEnabler != null) {
                parent.setEnabled(mTab.mReadingModeEnabler.isEnable());
                holder.name.setEnabled(mTab.mReadingModeEnabler.isEnable() ? info.isEnable: false);
                holder.checkbox.setEnabled(mTab.mReadingModeEnabler.isEnable() ? info.isEnable: false);
            }

            // Keeps the holder bound to the pseudo row so onItemClick can update it directly, and
            // forgets it once its view is reused for another row.
            if (info.packagename.equals("com.teltario.browser.reading.mode")) {
                mBrowserReadingHolder = holder;
            } else if (holder == mBrowserReadingHolder) {
                mBrowserReadingHolder = null;
            }

            return convertView;
        }
    }

    /**
     * Caches a row's child views in the row's tag so getView and onItemClick avoid repeated
     * lookups.
     */
    public static class ViewHolder {
        CheckBox checkbox;
        ImageView icon;
        TextView name;
    }

    /**
     * Serves one page per TabInfo and, as the page-change listener, refreshes the current tab only
     * after scrolling stops.
     */
    class MyPagerAdapter extends PagerAdapter implements
            ViewPager.OnPageChangeListener {
        /**
         * Last selected page, applied once scrolling goes idle.
         */
        int mCurPos = 0;

        public MyPagerAdapter() {
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabInfo tab = mTabs.get(position);
            // build returns the tab's cached root, so paging back reuses the same view;
            // destroyItem removed it from the pager first.
            View root = tab.build(mInflater, mContentContainer, mRootView);
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).mLabel;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Rebuilding only when idle keeps list reloads out of the swipe animation.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                updateCurrentTab(mCurPos);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only records the position; onPageScrollStateChanged applies it.
            mCurPos = position;
        }
    }
}
