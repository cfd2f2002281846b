/*
 * Measures how long named pages stay open and keeps the durations in shared preferences.
 * onPageStart2 records a start time for each name, and onPageEnd turns that time into a
 * PageRecord. saveToPreferences appends the pending records to the stored string and clears them,
 * and loadFromPreferences parses that string back into pages. The map and the list are each
 * guarded by locking on themselves.
 */
package app.telemetry.wire;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageActivityTracker {

    private final Map<String, Long> pageStarts = new HashMap<String, Long>();
    private final ArrayList<PageRecord> pageRecords = new ArrayList<PageRecord>();
    private static final String ACTIVITIES_KEY = "activities";

    public void onPageStart2(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            synchronized (pageStarts) {
                // Starting a page that is already open overwrites its start time, so only the
                // latest start counts.
                pageStarts.put(pageName, System.currentTimeMillis());
            }
        }
    }

    public void onPageEnd(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            Long startTime = null;
            synchronized (pageStarts) {
                startTime = pageStarts.remove(pageName);
            }

            if (startTime == null) {
                DebugLogger.warn("please call 'onPageStart(%s)' before onPageEnd", pageName);
            } else {
                // Elapsed milliseconds by wall clock. For example, a start at 1000 and an end at
                // 3500 records 2500.
                long elapsedMs = System.currentTimeMillis() - startTime;
                synchronized (pageRecords) {
                    pageRecords.add(new PageRecord(pageName, elapsedMs));
                }
            }
        }
    }

    // 结束最近启动的page
    public void endLongestPage() {
        // When start times are equal, the first entry met during iteration is kept. The chosen
        // page is ended outside the lock through onPageEnd, which takes the lock again.
        Map.Entry<String, Long> longestPage = null;
        synchronized (pageStarts) {
            for (Map.Entry<String, Long> entry : pageStarts.entrySet()) {
                Long t = entry.getValue();
                if (longestPage == null || longestPage.getValue() < t) {
                    longestPage = entry;
                }
            }
        }

        if (longestPage != null) {
            onPageEnd(longestPage.getKey());
        }
    }

    public void saveToPreferences(Context context) {
        SharedPreferences preferences = PreferenceStore.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // 先将之前的保存的数据读出来,然后进行合并
        if (pageRecords.size() > 0) {
            String oldActivitiesJson = preferences.getString(ACTIVITIES_KEY, "");
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(oldActivitiesJson)) {
                builder.append(oldActivitiesJson);
                builder.append(";");
            }
            synchronized (pageRecords) {
                for (PageRecord pageRecord : pageRecords) {
                    // Entries are joined by ';' after any previous text. For example, a stored
                    // ["A",10] plus a new record B of 20 ms gives ["A",10];["B",20]; and the
                    // trailing ';' is then dropped.
                    builder.append(String.format("[\"%s\",%d]", pageRecord.name, pageRecord.duration));
                    builder.append(";");
                }
                pageRecords.clear();
            }
            // 去掉最后一个';'
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                editor.remove(ACTIVITIES_KEY);
                editor.putString(ACTIVITIES_KEY, builder.toString());
            }
        }
        // Commits even when there was nothing to add.
        editor.commit();
    }

    public static List<Page> loadFromPreferences(SharedPreferences preferences) {
        String activitiesJson = preferences.getString(ACTIVITIES_KEY, "");
        // Returns null rather than an empty list, both when nothing is stored and when no piece
        // parses into a page.
        if ("".equals(activitiesJson)) {
            return null;
        } else {
            List<Page> pageList = new ArrayList<Page>();
            // An exception from StoredPage ends the loop but keeps the pages already parsed.
            try {
                String[] arrays = activitiesJson.split(";");
                for (int i = 0; i < arrays.length; ++i) {
                    String item = arrays[i];
                    if (!TextUtils.isEmpty(item)) {
                        pageList.add(new StoredPage(item));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pageList.size() > 0 ? pageList : null;
        }
    }


}
