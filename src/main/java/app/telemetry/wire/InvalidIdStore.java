/*
 * Keeps an in-memory set of ids marked invalid and persists it as one comma-joined preference
 * string under "invld_id". save writes the current set; load merges the stored ids into the set
 * without clearing it first.
 */
package app.telemetry.wire;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 标记哪些id是失效的，并可在本地持久化。
 */
public class InvalidIdStore {

    private Context context;

    /**
     * Starts empty; because it is a set, marking the same id twice keeps one entry.
     */
    private Set<String> invalidIds = new HashSet<String>();

    public InvalidIdStore(Context context) {
        this.context = context;
    }

    /**
     * 该id是否未被标记为失效
     * @param id ID的名称
     */
    public boolean isValid(String id) {
        return !invalidIds.contains(id);
    }

    /**
     * 标记无效id
     */
    public void markInvalid(String id) {
        invalidIds.add(id);
    }

    /**
     * 解除无效标记
     */
    public void unmarkInvalid(String id) {
        invalidIds.remove(id);
    }

    /**
     * 本地持久化保存
     */
    public void save() {
        // An empty set clears the stored list, so nothing returns on the next load.
        if (!invalidIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String id : invalidIds) {
                sb.append(id);
                sb.append(',');
            }
            // Drops the trailing comma: for the ids a and b the builder holds "a,b," and "a,b" is
            // stored, or "b,a" depending on set order.
            sb.deleteCharAt(sb.length() - 1);
            PreferenceStore.getPreferences(context).edit().putString("invld_id", sb.toString()).commit();
        } else {
            PreferenceStore.getPreferences(context).edit().remove("invld_id").commit();
        }
    }

    /**
     * 本地重载
     */
    public void load() {
        String ids = PreferenceStore.getPreferences(context).getString("invld_id", null);
        // A missing or empty preference leaves the set unchanged.
        if (!TextUtils.isEmpty(ids)) {
            String[] idarr = ids.split(",");
            if (idarr != null) {
                for (String id : idarr) {
                    // Empty pieces, such as those produced by ",,", are ignored.
                    if (!TextUtils.isEmpty(id)) {
                        invalidIds.add(id);
                    }
                }
            }
        }
    }
}
