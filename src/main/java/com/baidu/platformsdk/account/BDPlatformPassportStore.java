/*
 * Keeps saved login passports for each login platform in JSON-array files under the app's private
 * files directory, encoded with ByteCodec, and answers lookups, auto-login and manual-login
 * queries from them. Each public operation builds fresh lists, appends entries read through
 * loadInternalPassport (and loadExternalPassport), edits or filters those lists, then writes
 * changed lists back through the matching save method. Token-based lookups and deletes map
 * platform 0, 2 and 1 to a file; only syncNewLoginUser also maps 4 to the AUTH file.
 * uidPreferType, set by init, decides which files loadAutoLoginPassport and existPassport read.
 * Every entry point is synchronized on the instance, so one load-edit-save sequence cannot
 * interleave with another on the same store.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.protocol.codec.ByteCodec;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.LogConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通行证保存类<br>
 */
final class BDPlatformPassportStore {

    /**
     * Read only by loadAutoLoginPassport and existPassport to pick the set of files. It stays 0
     * until init runs, and 0 makes both methods consult all four files.
     */
    private int uidPreferType;

    /**
     * Each platform has its own file name, passed to Context.openFileInput and openFileOutput, so
     * different platforms' passports never share a list.
     */
    private static final String BAIDU_ACCOUNT_FILE_NAME = "bdp_bd";
    private static final String BY91_ACCOUNT_FILE_NAME = "bdp_91";
    private static final String BRIDETRA_ACCOUNT_FILE_NAME = "bdp_dk";
    private static final String AUTH_ACCOUNT_FILE_NAME = "bdp_auth";
    private static final String EXTERNAL_DIR = "com.baidu.plaformsdk";
    /**
     * Per-file cap applied only when updatePassportCausedByNewPassport adds a user not already in
     * the list; elsewhere it only sizes the initial ArrayList capacity, and loading does not trim
     * a file that holds more.
     */
    private static final int MAX_PASSPORT_COUNT = 5;
    
    /**
     * The context is not used; only the preference is stored. It has to run before any auto-login
     * or existence query that should honour a value other than 0.
     */
    void init(Context context, int preferType) {
        uidPreferType = preferType;
    }
    
    /**
     * Both auto-login loaders return null when this reports false, so turning auto-login off hides
     * every saved passport from them without deleting any file.
     */
    boolean isAutoLogin(Context context) {
        return AccountUtils.isAutoLoginEnabled(context);
    }
    
    /**
     * Returns the saved passport whose token isSameToken as the given one. Internal entries are
     * searched first and an internal hit is returned without reading the external copy. Null comes
     * back for an unmapped platform or when nothing matches.
     */
    synchronized BDPlatformPassport getPassport(Context context, AutoLoginToken token) {
        List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
        List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
        
        String accountFileName = null;
        // Platform 4 has no branch here, so its tokens leave the file name null and fall straight
        // to the null return.
        int platform = token.getPlatform();
        if (platform == 0) {
            accountFileName = BAIDU_ACCOUNT_FILE_NAME;
        } else if (platform == 2) {
            accountFileName = BY91_ACCOUNT_FILE_NAME;
        } else if (platform == 1) {
            accountFileName = BRIDETRA_ACCOUNT_FILE_NAME;
        }
        
        if (!TextUtils.isEmpty(accountFileName)) {
            loadInternalPassport(context, internalPassportList, accountFileName);
            // The scan runs from the end of the list because updatePassportCausedByNewPassport
            // appends the newest user at the end, so the most recently stored matching entry wins.
            for (int i = internalPassportList.size() - 1; i >= 0; --i) {
                BDPlatformPassport passport = internalPassportList.get(i);
                AutoLoginToken matchToken = passport.getAutoLoginToken();
                if (matchToken.isSameToken(token)) {
                    return passport;
                }
            }

            loadExternalPassport(context, externalPassportList, accountFileName);
            for (int i = externalPassportList.size() - 1; i >= 0; --i) {
                BDPlatformPassport passport = externalPassportList.get(i);
                AutoLoginToken matchToken = passport.getAutoLoginToken();
                if (matchToken.isSameToken(token)) {
                    return passport;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Removes every entry with a matching token from both lists. Each list is saved only if
     * something was removed, so an unmatched token leaves both files untouched.
     */
    synchronized void deletePassport(Context context, AutoLoginToken token) {
        List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
        List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
        
        String accountFileName = null;
        int platform = token.getPlatform();
        if (platform == 0) {
            accountFileName = BAIDU_ACCOUNT_FILE_NAME;
        } else if (platform == 2) {
            accountFileName = BY91_ACCOUNT_FILE_NAME;
        } else if (platform == 1) {
            accountFileName = BRIDETRA_ACCOUNT_FILE_NAME;
        }
        
        if (!TextUtils.isEmpty(accountFileName)) {
            loadInternalPassport(context, internalPassportList, accountFileName);
            // The helper reports whether it removed anything; that flag alone decides whether the
            // file is rewritten.
            boolean modified = deletePassport(internalPassportList, token);
            if (modified) {
                saveInternalPassport(context, internalPassportList, accountFileName);
            }

            loadExternalPassport(context, externalPassportList, accountFileName);
            modified = deletePassport(externalPassportList, token);
            if (modified) {
                saveExternalPassport(context, externalPassportList, accountFileName);
            }
        }
    }
    
    /**
     * Walking backwards keeps indexes of unvisited entries stable after list.remove(i), so
     * consecutive duplicates are all removed. For a list [A, B, A] matching A, removal at 2 then
     * at 0 leaves [B].
     */
    private boolean deletePassport(List<BDPlatformPassport> list, AutoLoginToken token) {
        boolean modified = false;
        for (int i = list.size() - 1; i >= 0; --i) {
            BDPlatformPassport passport = list.get(i);
            AutoLoginToken matchToken = passport.getAutoLoginToken();
            if (matchToken.isSameToken(token)) {
                list.remove(i);
                modified = true;
            }
        }
        
        return modified;
    }
    
    /**
     * Same load, delete and conditional save flow as the token variant, but entries are matched by
     * account name or local account name instead of by token.
     */
    synchronized void deletePassport(Context context, int platform, String userName) {
        List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
        List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
        
        String accountFileName = null;
        if (platform == 0) {
            accountFileName = BAIDU_ACCOUNT_FILE_NAME;
        } else if (platform == 2) {
            accountFileName = BY91_ACCOUNT_FILE_NAME;
        } else if (platform == 1) {
            accountFileName = BRIDETRA_ACCOUNT_FILE_NAME;
        }
        
        if (!TextUtils.isEmpty(accountFileName)) {
            loadInternalPassport(context, internalPassportList, accountFileName);
            boolean modified = deletePassport(internalPassportList, userName);
            if (modified) {
                saveInternalPassport(context, internalPassportList, accountFileName);
            }

            loadExternalPassport(context, externalPassportList, accountFileName);
            modified = deletePassport(externalPassportList, userName);
            if (modified) {
                saveExternalPassport(context, externalPassportList, accountFileName);
            }
        }
    }
    
    /**
     * userName must not be null, since equals is called on it; entries whose names are null simply
     * do not match.
     */
    private boolean deletePassport(List<BDPlatformPassport> list, String userName) {
        boolean modified = false;
        for (int i = list.size() - 1; i >= 0; --i) {
            BDPlatformPassport passport = list.get(i);
            // Either name field matching is enough, so a user stored under a local account name is
            // removed even if its account name differs.
            if (userName.equals(passport.getAccountName()) || userName.equals(passport.getLocalAccountName())) {
                list.remove(i);
                modified = true;
            }
        }
        
        return modified;
    }
    
    /**
     * Gathers every passport from the files that uidPreferType selects into one internal and one
     * external list, then lets filterAutoLoginPassport choose the single passport to log in with,
     * or null.
     */
    synchronized BDPlatformPassport loadAutoLoginPassport(Context context) {
        boolean internalAutoLogin = isAutoLogin(context);
        if (!internalAutoLogin) {
            return null;
        } else {
            // Capacity is three times the per-file cap because up to four files are concatenated
            // into the same list; the capacity is only a hint and the list grows as needed.
            List<BDPlatformPassport> internalList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT * 3);
            List<BDPlatformPassport> externalList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT * 3);

            // The files read depend on uidPreferType: 0 reads all four, 2 reads BAIDU and BY91, 1
            // reads BAIDU, BRIDETRA and AUTH, and 4 reads BAIDU and AUTH. Any other value loads
            // nothing, and the result is null.
            if (this.uidPreferType == 0) {
                loadInternalPassport(context, internalList, BAIDU_ACCOUNT_FILE_NAME);
                loadInternalPassport(context, internalList, BY91_ACCOUNT_FILE_NAME);
                loadInternalPassport(context, internalList, BRIDETRA_ACCOUNT_FILE_NAME);
                loadInternalPassport(context, internalList, AUTH_ACCOUNT_FILE_NAME);
                
                loadExternalPassport(context, externalList, BAIDU_ACCOUNT_FILE_NAME);
                loadExternalPassport(context, externalList, BY91_ACCOUNT_FILE_NAME);
                loadExternalPassport(context, externalList, BRIDETRA_ACCOUNT_FILE_NAME);
                loadExternalPassport(context, externalList, AUTH_ACCOUNT_FILE_NAME);
            } else if (this.uidPreferType == 2) {
                loadInternalPassport(context, internalList, BAIDU_ACCOUNT_FILE_NAME);
                loadInternalPassport(context, internalList, BY91_ACCOUNT_FILE_NAME);
                
                loadExternalPassport(context, externalList, BAIDU_ACCOUNT_FILE_NAME);
                loadExternalPassport(context, externalList, BY91_ACCOUNT_FILE_NAME);
            } else if (this.uidPreferType == 1) {
                loadInternalPassport(context, internalList, BAIDU_ACCOUNT_FILE_NAME);
                loadInternalPassport(context, internalList, BRIDETRA_ACCOUNT_FILE_NAME);
                loadInternalPassport(context, internalList, AUTH_ACCOUNT_FILE_NAME);

                loadExternalPassport(context, externalList, BAIDU_ACCOUNT_FILE_NAME);
                loadExternalPassport(context, externalList, BRIDETRA_ACCOUNT_FILE_NAME);
                loadExternalPassport(context, externalList, AUTH_ACCOUNT_FILE_NAME);
            }

            if (this.uidPreferType == 4) {
                loadInternalPassport(context, internalList, BAIDU_ACCOUNT_FILE_NAME);
                loadInternalPassport(context, internalList, AUTH_ACCOUNT_FILE_NAME);

                loadExternalPassport(context, externalList, BAIDU_ACCOUNT_FILE_NAME);
                loadExternalPassport(context, externalList, AUTH_ACCOUNT_FILE_NAME);
            }

            // The lists hold entries from several files mixed together, so the choice is made
            // across platforms purely by refresh time and the auto-login sign.
            BDPlatformPassport passport = filterAutoLoginPassport(internalList, externalList);
            return passport;
        }
    }
    
    /**
     * Only BAIDU_ACCOUNT_FILE_NAME is searched. The first guest entry with a sign, in file order,
     * is returned, regardless of refresh time; none while auto-login is off (after a logout).
     */
    synchronized BDPlatformPassport loadGuestAutoLoginPassport(Context context) {
        // Checking the auto-login flag first avoids reading the file at all when auto-login is
        // off.
        if (!isAutoLogin(context)) {
            return null;
        }
        List<BDPlatformPassport> internalList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT * 3);
        loadInternalPassport(context, internalList, BAIDU_ACCOUNT_FILE_NAME);
        
        // Forward order means file order decides among several signed guests; no sorting is done
        // here.
        for (int i = 0; i < internalList.size(); ++i) {
            BDPlatformPassport passport = internalList.get(i);
            if (passport.autoLoginSignExist() && passport.isGuest()) {
                return passport;
            }
        }
        
        return null;
    }
    
    /**
     * Reports whether any saved passport exists for the files chosen by uidPreferType. Bit 1 of
     * showPreferType enables the internal checks and bit 2 the external ones; with showPreferType
     * 3 both are tried. A uidPreferType of 4 or any value other than 0, 2 or 1 matches no branch,
     * so the result is false.
     */
    synchronized boolean existPassport(Context context, int showPreferType) {
        List<BDPlatformPassport> internalList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT * 3);
        List<BDPlatformPassport> externalList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT * 3);
        
        // Checks stop at the first file that yields an entry, so later files are read only while
        // earlier ones produced nothing.
        if (this.uidPreferType == 0) {
            // For example showPreferType 2 has bit 1 clear, so this whole internal block is
            // skipped and only the external checks run.
            if (!((showPreferType & 1) == 0)) {
                if (existInternalPassport(context, internalList, BAIDU_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existInternalPassport(context, internalList, BY91_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existInternalPassport(context, internalList, BRIDETRA_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existInternalPassport(context, internalList, AUTH_ACCOUNT_FILE_NAME)) {
                    return true;
                }
            }
            if (!((showPreferType & 2) == 0)) {
                if (existExternalPassport(context, externalList, BAIDU_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existExternalPassport(context, externalList, BY91_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existExternalPassport(context, externalList, BRIDETRA_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existExternalPassport(context, internalList, AUTH_ACCOUNT_FILE_NAME)) {
                    return true;
                }
            }
        } else if (this.uidPreferType == 2) {
            if (!((showPreferType & 1) == 0)) {
                if (existInternalPassport(context, internalList, BAIDU_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existInternalPassport(context, internalList, BY91_ACCOUNT_FILE_NAME)) {
                    return true;
                }
            }
            if (!((showPreferType & 2) == 0)) {
                if (existExternalPassport(context, externalList, BAIDU_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existExternalPassport(context, externalList, BY91_ACCOUNT_FILE_NAME)) {
                    return true;
                }
            }
        } else if (this.uidPreferType == 1) {
            if (!((showPreferType & 1) == 0)) {
                if (existInternalPassport(context, internalList, BAIDU_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existInternalPassport(context, internalList, BRIDETRA_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existInternalPassport(context, internalList, AUTH_ACCOUNT_FILE_NAME)) {
                    return true;
                }
            }
            if (!((showPreferType & 2) == 0)) {
                if (existExternalPassport(context, externalList, BAIDU_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existExternalPassport(context, externalList, BRIDETRA_ACCOUNT_FILE_NAME)) {
                    return true;
                }
                if (existExternalPassport(context, internalList, AUTH_ACCOUNT_FILE_NAME)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * The list is appended to, not cleared, so a true result can also reflect entries added by an
     * earlier call with the same list; existPassport returns on the first true, so in practice
     * each call tests one more file.
     */
    private boolean existInternalPassport(Context context, List<BDPlatformPassport> internalList, String fileName) {
        loadInternalPassport(context, internalList, fileName);
        if (internalList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    private boolean existExternalPassport(Context context, List<BDPlatformPassport> externalList, String fileName) {
        loadExternalPassport(context, externalList, fileName);
        if (externalList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Orders entries with an auto-login sign before those without, and within each group newest
     * refresh time first. Collections.sort is stable, so entries with equal flags and times keep
     * their load order.
     */
    private static void prioritySortByAutoLoginSign(List<BDPlatformPassport> list) {
        Collections.sort(list, new Comparator<BDPlatformPassport>() {

            @Override
            public int compare(BDPlatformPassport lhs, BDPlatformPassport rhs) {
                // Returning -1 here puts lhs first, so signed entries sort to the front whatever
                // their timestamps.
                if (lhs.autoLoginSignExist() && !rhs.autoLoginSignExist()) {
                    return -1;
                } else if (!lhs.autoLoginSignExist() && rhs.autoLoginSignExist()) {
                    return 1;
                } else {
                    // Larger timestamps sort earlier, e.g. times 300, 100, 200 come out as 300,
                    // 200, 100.
                    long lhsRefreshMillis = lhs.getRefreshMillis();
                    long rhsRefreshMillis = rhs.getRefreshMillis();
                    if (lhsRefreshMillis > rhsRefreshMillis)
                        return -1;
                    if (lhsRefreshMillis < rhsRefreshMillis)
                        return 1;
                }

                return 0;
            }
        });
    }
    
    /**
     * Sorts newest first by refresh time only, ignoring the auto-login sign, so
     * filterAutoLoginPassport looks only at the single most recent internal entry.
     */
    private static void prioritySortByRefreshMillis(List<BDPlatformPassport> list) {
        Collections.sort(list, new Comparator<BDPlatformPassport>() {

            @Override
            public int compare(BDPlatformPassport lhs, BDPlatformPassport rhs) {
                long lhsRefreshMillis = lhs.getRefreshMillis();
                long rhsRefreshMillis = rhs.getRefreshMillis();
                if (lhsRefreshMillis > rhsRefreshMillis)
                    return -1;
                if (lhsRefreshMillis < rhsRefreshMillis)
                    return 1;

                return 0;
            }
        });        
    }

    /**
     * Picks the auto-login passport. With internal entries, the newest one is compared with the
     * external entry for the same user and the newer of the two wins, after empty local account
     * name and BDUSS fields are filled from the other copy. Without internal entries, the best
     * signed external entry is returned. The result is null when the chosen entry has no
     * auto-login sign.
     */
    private BDPlatformPassport filterAutoLoginPassport(List<BDPlatformPassport> internalList, List<BDPlatformPassport> externalList) {
        
        if (internalList.size() > 0) {
            prioritySortByRefreshMillis(internalList);
            
            // Only the head of the sorted list is considered, so if the newest internal entry
            // lacks a sign the result is null even when older entries have one.
            BDPlatformPassport internalPassport = internalList.get(0);
            long refreshMillis = internalPassport.getRefreshMillis();
            
            // isEqualUser pairs the internal head with the first external entry for the same user;
            // later external duplicates are ignored.
            BDPlatformPassport externalPassport = null;
            for (int i = 0; i < externalList.size(); ++i) {
                BDPlatformPassport tmpPassport = externalList.get(i);
                if (internalPassport.isEqualUser(tmpPassport)) {
                    externalPassport = tmpPassport;
                    break;
                }
            }
            
            if (externalPassport != null) {
                long externalRefreshMillis = externalPassport.getRefreshMillis();
                // Ties go to the internal copy. For internal time 500 and external 500, the
                // internal passport is kept and only borrows fields it lacks.
                if (refreshMillis >= externalRefreshMillis) {
                    if (TextUtils.isEmpty(internalPassport.getLocalAccountName()) && !TextUtils.isEmpty(externalPassport.getLocalAccountName())) {
                        internalPassport.setLocalAccountName(externalPassport.getLocalAccountName());
                    }
                    if (TextUtils.isEmpty(internalPassport.getBaiduBDUSS()) && !TextUtils.isEmpty(externalPassport.getBaiduBDUSS())) {
                        internalPassport.setBaiduBDUSS(externalPassport.getBaiduBDUSS(), externalPassport.getBdussPriority());
                    }
                } else {
                    // The external copy is newer, so it receives the internal values only where
                    // its own fields are empty before it replaces the internal one as the
                    // candidate.
                    if (!TextUtils.isEmpty(internalPassport.getLocalAccountName()) && TextUtils.isEmpty(externalPassport.getLocalAccountName())) {
                        externalPassport.setLocalAccountName(internalPassport.getLocalAccountName());
                    }
                    if (!TextUtils.isEmpty(internalPassport.getBaiduBDUSS()) && TextUtils.isEmpty(externalPassport.getBaiduBDUSS())) {
                        externalPassport.setBaiduBDUSS(internalPassport.getBaiduBDUSS(), internalPassport.getBdussPriority());
                    }
                    internalPassport = externalPassport;
                }
            }
            
            // Merging never adds an auto-login sign, so the sign of whichever copy won decides the
            // result.
            if (internalPassport.autoLoginSignExist()) {
                return internalPassport;
            } else {
                return null;
            }
        } else {
            // After this sort any signed entry is at index 0, so the loop returns the newest
            // signed external entry or finds none.
            prioritySortByAutoLoginSign(externalList);
            BDPlatformPassport externalPassport = null;
            for (int i = 0; i < externalList.size(); ++i) {
                externalPassport = externalList.get(i);
                if (externalPassport.autoLoginSignExist()) {
                    return externalPassport;
                }
            }
            
            return null;
        }        
    }

    /**
     * Puts entries with an account name first and, within each group, the newest first;
     * filterManualLoginPassport relies on all named entries forming a leading run.
     */
    private void prioritySortByAccountName(List<BDPlatformPassport> list) {
        Collections.sort(list, new Comparator<BDPlatformPassport>() {

            @Override
            public int compare(BDPlatformPassport lhs, BDPlatformPassport rhs) {
                if (lhs.accountNameExist() && !rhs.accountNameExist()) {
                    return -1;
                } else if (!lhs.accountNameExist() && rhs.accountNameExist()) {
                    return 1;
                } else {
                    long lhsRefreshMillis = lhs.getRefreshMillis();
                    long rhsRefreshMillis = rhs.getRefreshMillis();
                    if (lhsRefreshMillis > rhsRefreshMillis)
                        return -1;
                    if (lhsRefreshMillis < rhsRefreshMillis)
                        return 1;
                }

                return 0;
            }
        });        
    }
    
    /**
     * Builds the manual-login list from internal entries that have an account name and are not
     * guests, newest first. Each kept entry takes token and BDUSS from a newer external copy of
     * the same user and fills an empty local account name or BDUSS from it. The entries are edited
     * in place, and the returned list holds the same objects.
     */
    private List<BDPlatformPassport> filterManualLoginPassport(List<BDPlatformPassport> internalList, List<BDPlatformPassport> externalList) {
        List<BDPlatformPassport> list = new ArrayList<BDPlatformPassport>(internalList.size());
        
        // This sort must come before the loop, because the loop stops at the first entry without
        // an account name.
        prioritySortByAccountName(internalList);
        
        for (int i = 0; i < internalList.size(); ++i) {
            BDPlatformPassport internalSimplePassport = internalList.get(i);
            if (internalSimplePassport.accountNameExist()) {
                // Guests are skipped but do not end the loop, so named users after a guest are
                // still listed.
                if (!internalSimplePassport.isGuest()) {
                    list.add(internalSimplePassport);
                    long refreshMillis = internalSimplePassport.getRefreshMillis();
                    
                    BDPlatformPassport externalPassport = null;
                    for (int j = 0; j < externalList.size(); ++j) {
                        BDPlatformPassport tmpPassport = externalList.get(j);
                        if (internalSimplePassport.isEqualUser(tmpPassport)) {
                            externalPassport = tmpPassport;
                            break;
                        }
                    }
                    
                    if (externalPassport != null) {
                        // Only a strictly newer external copy replaces the token and BDUSS; for
                        // equal times the internal values stay.
                        if (refreshMillis < externalPassport.getRefreshMillis()) {
                            internalSimplePassport.setAutoLoginToken(externalPassport.getAutoLoginToken());
                            internalSimplePassport.setBaiduBDUSS(externalPassport.getBaiduBDUSS(), externalPassport.getBdussPriority());
                        }
                        
                        // These fills run even when the external copy is older, but only into
                        // empty fields, so existing internal values are never overwritten here.
                        if (TextUtils.isEmpty(internalSimplePassport.getLocalAccountName()) && !TextUtils.isEmpty(externalPassport.getLocalAccountName())) {
                            internalSimplePassport.setLocalAccountName(externalPassport.getLocalAccountName());
                        }
                        
                        if (TextUtils.isEmpty(internalSimplePassport.getBaiduBDUSS()) && !TextUtils.isEmpty(externalPassport.getBaiduBDUSS())) {
                            internalSimplePassport.setBaiduBDUSS(externalPassport.getBaiduBDUSS(), externalPassport.getBdussPriority());
                        }
                    }
                }
            } else {
                // Because of the earlier sort every remaining entry also lacks an account name, so
                // stopping here loses nothing.
                break;
            }
        }
        
        return list;
    }
    
    /**
     * Loads one platform's file into internal and external lists and returns the filtered
     * manual-login list. An unmapped platform, including 4, leaves both lists empty and yields an
     * empty list, not null.
     */
    synchronized List<BDPlatformPassport> loadManualLoginPassport(Context context, int platform) {
        List<BDPlatformPassport> internalList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
        List<BDPlatformPassport> externalList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
        
        String accountFileName = null;
        if (platform == 0) {
            accountFileName = BAIDU_ACCOUNT_FILE_NAME;
        } else if (platform == 2) {
            accountFileName = BY91_ACCOUNT_FILE_NAME;
        } else if (platform == 1) {
            accountFileName = BRIDETRA_ACCOUNT_FILE_NAME;
        }
        
        if (!TextUtils.isEmpty(accountFileName)) {
            loadInternalPassport(context, internalList, accountFileName);
            loadExternalPassport(context, externalList, accountFileName);
        }
        
        return filterManualLoginPassport(internalList, externalList);
    }

    /**
     * Copies the stored local account name back into the user only when the user has none, and
     * reports whether it did.
     */
    private static boolean syncLocalAccoutName(BDPlatformPassport oldPassport, LoginUser user) {
        boolean isModified = false;
        String oldLocalAccountName = oldPassport.getLocalAccountName();
        if (TextUtils.isEmpty(user.getLocalAccountName()) && !TextUtils.isEmpty(oldLocalAccountName)) {
            user.setLocalAccountName(oldLocalAccountName);
            isModified = true;
        }
        
        return isModified;
    }
    
	/**
	 * Unlike syncLocalAccoutName, this overwrites the user's BDUSS whenever the passport has a
	 * non-empty one, even if the user already had a value.
	 */
	private static boolean syncBaiduBDUSS(BDPlatformPassport oldPassport, LoginUser user) {
		boolean isModified = false;
		
		String oldBDUSS = oldPassport.getBaiduBDUSS();
		if (!TextUtils.isEmpty(oldBDUSS)) {
			user.setBaiduBDUSS(oldBDUSS);
			isModified = true;
		}
		
		return isModified;
	}
	
    /**
     * Records a freshly logged-in user in its platform's file, merging with any stored entry for
     * the same user, then copies merged local account name and BDUSS back into the user object.
     * Temporary users are never stored and return false. The return value is true whenever a file
     * name was resolved, false for an unmapped platform.
     */
    synchronized boolean syncNewLoginUser(Context context, LoginUser user, long refreshMillis) {
    	if (user.isTemporary()) {
    		return false;
    	}
    	
        // Nothing below changes this flag, so every mapped platform returns true regardless of
        // whether the file content changed.
        boolean isModified = true;

        int loginPlatform = user.getAutoLoginToken().getPlatform();
        List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
        List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);

        // The new passport is built before the file is read; updatePassportCausedByNewPassport may
        // then fill its fields from the old stored entry.
        BDPlatformPassport newPassport = BDPlatformPassport.newInstance(user, refreshMillis);

        String accountFileName = null;
        if (loginPlatform == 0) {
            accountFileName = BAIDU_ACCOUNT_FILE_NAME;
        } else if (loginPlatform == 2) {
            accountFileName = BY91_ACCOUNT_FILE_NAME;
        } else if (loginPlatform == 1) {
            accountFileName = BRIDETRA_ACCOUNT_FILE_NAME;
        } else if (loginPlatform == 4) {
            accountFileName = AUTH_ACCOUNT_FILE_NAME;
        }

        if (!TextUtils.isEmpty(accountFileName)) {
        	// 先更新内部目录的用户
            loadInternalPassport(context, internalPassportList, accountFileName);
            // After this call the internal file is written back unconditionally, replacing its
            // previous contents with the updated list.
            updatePassportCausedByNewPassport(internalPassportList, newPassport);
            saveInternalPassport(context, internalPassportList, accountFileName);
            
            // The sync back into user must follow the update, because newPassport only carries the
            // old local name and BDUSS after the merge.
            boolean syncLocalResult = syncLocalAccoutName(newPassport, user);
            syncBaiduBDUSS(newPassport, user);
            
            // 更新外部目录的用户
            if (user.isExternalSyncEnabled()) {
	            loadExternalPassport(context, externalPassportList, accountFileName);
	            updatePassportCausedByNewPassport(externalPassportList, newPassport);
	            saveExternalPassport(context, externalPassportList, accountFileName);
	            
                // When the first sync already set a local account name, it is not overwritten by
                // the external merge; otherwise the external file gets a second chance to supply
                // one.
                if (!syncLocalResult) {
                	syncLocalAccoutName(newPassport, user);
                }
                syncBaiduBDUSS(newPassport, user);
            }
            // Both the internal and, when enabled, external files have been written by this point.
            return isModified;
        }

        return false;
    }
    
    /**
     * Inserts newPassport into the list: a stored entry for the same user is replaced, otherwise
     * it is appended, evicting the oldest entry once the list holds MAX_PASSPORT_COUNT. The
     * replaced or new entry always ends up last.
     */
    private void updatePassportCausedByNewPassport(List<BDPlatformPassport> list, BDPlatformPassport newPassport) {

        // Despite its name, oldPassportSize holds the index of the matching entry;
        // oldPassportIndex tracks the oldest non-matching entry seen so far.
        int oldPassportSize = -1;
        int oldPassportIndex = -1;
        long oldPassportRefreshMillis = Long.MAX_VALUE;
        for (int i = 0; i < list.size(); ++i) {
            BDPlatformPassport tmpPassport = list.get(i);
            // The scan stops at the first match, so the oldest-entry search covers only entries
            // before it, which is harmless because a match never evicts.
            if (tmpPassport.isEqualUser(newPassport)) {
                oldPassportSize = i;
                break;
            } else {
                // Strict less-than keeps the earliest of equally old entries. For times 10, 40,
                // 10, 50 and no match, index 0 is chosen.
                long tmpPassportRefreshMillis = tmpPassport.getRefreshMillis();
                if (tmpPassportRefreshMillis < oldPassportRefreshMillis) {
                    oldPassportRefreshMillis = tmpPassportRefreshMillis;
                    oldPassportIndex = i;
                }
            }
        }
        
        // On a match the old entry is removed before the new one is appended, so the list size
        // does not change and duplicates of that user are not created.
        if (oldPassportSize != -1) {
            BDPlatformPassport oldPassport = list.remove(oldPassportSize);
            list.add(newPassport);

            String newPassportLocalAccountName = newPassport.getLocalAccountName();
            String oldPassportLocakAccountName = oldPassport.getLocalAccountName();
            // The old local account name survives only when the new passport has none.
            if (TextUtils.isEmpty(newPassportLocalAccountName) && !TextUtils.isEmpty(oldPassportLocakAccountName)) {
            	newPassport.setLocalAccountName(oldPassportLocakAccountName);
            }
            
            int platform = newPassport.getAutoLoginToken().getPlatform();
            // This condition holds only for platform 0.
            if (!(platform != 0)) {
            	String oldPassportBaiduBDUSS = oldPassport.getBaiduBDUSS();
            	long oldPassportBDUSSPriority = oldPassport.getBdussPriority();
                // The old BDUSS is kept when its priority is higher and it is non-empty. For
                // example new priority 100 and old priority 200 keep the old BDUSS with priority
                // 200; new priority 300 keeps the new one.
                if (newPassport.getBdussPriority() < oldPassportBDUSSPriority && !TextUtils.isEmpty(oldPassportBaiduBDUSS)) {
                	newPassport.setBaiduBDUSS(oldPassportBaiduBDUSS, oldPassport.getBdussPriority());
                }
            }
        } else {
            if (oldPassportIndex != -1) {
                // For a full list of five with times 10, 40, 20, 50, 30 and no match, the entry at
                // time 10 is removed and the new one appended, keeping five; with four entries the
                // new one is just appended.
                if (list.size() >= MAX_PASSPORT_COUNT) {
                    list.remove(oldPassportIndex);
                    list.add(newPassport);
                } else {
                    list.add(newPassport);
                }
            } else {
                list.add(newPassport);
            }
        }
    }
    
    /**
     * Clears the auto-login sign and updates the refresh time of the first entry whose token
     * matches; later matching duplicates are left as they are. Returns whether an entry was
     * changed, which decides whether the caller saves.
     */
    private boolean updatePassportCausedByAutoLoginSignInvalid(List<BDPlatformPassport> list, AutoLoginToken token, long refreshMillis) {
        boolean isModified = false;
        
        for (int i = 0; i < list.size(); ++i) {
            BDPlatformPassport passport = list.get(i);
            
            AutoLoginToken matchToken = passport.getAutoLoginToken();
            if (matchToken.isSameToken(token)) {
                isModified = true;
                
                passport.setRefreshMillis(refreshMillis);
                // The sign is emptied rather than the entry removed, so the user stays in the
                // manual-login list while losing auto-login.
                passport.getAutoLoginToken().setAutoLoginSign("");
                
                break;
            }
        }
        
        return isModified;
    }
    
    /**
     * Applies the sign invalidation to the platform's internal and external lists, saving each
     * only when an entry changed. Platform 4 and other unmapped values do nothing.
     */
    synchronized void syncAutoLoginTokenInvalid(Context context, AutoLoginToken token, long refreshMillis) {
        List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
        List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);

        String accountFileName = null;
        int platform = token.getPlatform();
        if (platform == 0) {
            accountFileName = BAIDU_ACCOUNT_FILE_NAME;
        } else if (platform == 2) {
            accountFileName = BY91_ACCOUNT_FILE_NAME;
        } else if (platform == 1) {
            accountFileName = BRIDETRA_ACCOUNT_FILE_NAME;
        }

        if (!TextUtils.isEmpty(accountFileName)) {
            loadInternalPassport(context, internalPassportList, accountFileName);
            boolean isModified = updatePassportCausedByAutoLoginSignInvalid(internalPassportList, token, refreshMillis);
            if (isModified) {
                saveInternalPassport(context, internalPassportList, accountFileName);
            }

            loadExternalPassport(context, externalPassportList, accountFileName);
            isModified = updatePassportCausedByAutoLoginSignInvalid(externalPassportList, token, refreshMillis);
            if (isModified) {
                saveExternalPassport(context, externalPassportList, accountFileName);
            }
        }
    }

    /**
     * Like the sign invalidation, but it empties the BDUSS of the first matching entry, and the
     * BDUSS priority is set to refreshMillis.
     */
    private boolean updatePassportCausedByBdussInvalid(List<BDPlatformPassport> list, AutoLoginToken token, long refreshMillis) {
    	boolean isModified = false;
    	
    	for (int i = 0; i < list.size(); ++i) {
            BDPlatformPassport passport = list.get(i);
            
            AutoLoginToken matchToken = passport.getAutoLoginToken();
            if (matchToken.isSameToken(token)) {
                isModified = true;
                
                passport.setRefreshMillis(refreshMillis);
                // A later syncNewLoginUser for platform 0 keeps an old non-empty BDUSS only by
                // priority, so this empty value is not carried over by that rule.
                passport.setBaiduBDUSS("", refreshMillis);
                
                break;
            }
        }
    	
    	return isModified;
    }
    
    /**
     * Same flow as syncAutoLoginTokenInvalid, with the BDUSS cleared instead of the sign; nothing
     * is written unless a matching token was found.
     */
    synchronized void syncBdussInvalid(Context context, AutoLoginToken token, long refreshMillis) {
        List<BDPlatformPassport> internalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);
        List<BDPlatformPassport> externalPassportList = new ArrayList<BDPlatformPassport>(MAX_PASSPORT_COUNT);

        String accountFileName = null;
        int platform = token.getPlatform();
        if (platform == 0) {
            accountFileName = BAIDU_ACCOUNT_FILE_NAME;
        } else if (platform == 2) {
            accountFileName = BY91_ACCOUNT_FILE_NAME;
        } else if (platform == 1) {
            accountFileName = BRIDETRA_ACCOUNT_FILE_NAME;
        }

        if (!TextUtils.isEmpty(accountFileName)) {
            loadInternalPassport(context, internalPassportList, accountFileName);
            boolean isModified = updatePassportCausedByBdussInvalid(internalPassportList, token, refreshMillis);
            if (isModified) {
                saveInternalPassport(context, internalPassportList, accountFileName);
            }

            loadExternalPassport(context, externalPassportList, accountFileName);
            isModified = updatePassportCausedByBdussInvalid(externalPassportList, token, refreshMillis);
            if (isModified) {
                saveExternalPassport(context, externalPassportList, accountFileName);
            }
        }
    }
    
    /**
     * A missing file makes openFileInput throw FileNotFoundException, which is caught here,
     * leaving the list as it was; any parse failure is also caught, so callers always continue
     * with whatever was added.
     */
    private void loadInternalPassport(Context context, List<BDPlatformPassport> passportList, String fileName) {
        try {
            loadPassportFile(passportList, context.openFileInput(fileName), true);
        } catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
    }
    
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is recreated with only the given list, and an
     * empty list writes an empty array.
     */
    private void saveInternalPassport(Context context, List<BDPlatformPassport> passportList, String fileName) {
        try {
            savePassportFile(context, passportList, context.openFileOutput(fileName, 0));
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
    }

    /**
     * Appends the file's entries to passportList without clearing it, so several calls on one list
     * concatenate files in call order.
     */
    private void loadPassportFile(List<BDPlatformPassport> passportList, FileInputStream fis, boolean internal)
            throws IOException, JSONException {
        // The whole file is read in 128-byte chunks into memory before decoding, because
        // ByteCodec.decode works on the complete byte array.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[128];
        int len = -1;
        while ((len = fis.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        fis.close();

        String contentJSONStr = ByteCodec.decode(outputStream.toByteArray());

        // Empty decoded content adds nothing and is not treated as an error.
        if (TextUtils.isEmpty(contentJSONStr))
            return;

        JSONArray jsonArray = new JSONArray(contentJSONStr);
        JSONObject jsonObject = null;
        for (int i = 0; i < jsonArray.length(); ++i) {
            // A non-object array element throws ClassCastException; the caller's catch-all stops
            // loading there, keeping the entries added before it.
            jsonObject = (JSONObject) jsonArray.get(i);
            // Entries that BDPlatformPassport.newInstance rejects by returning null are skipped,
            // so one unreadable entry does not drop the rest.
            BDPlatformPassport passport = BDPlatformPassport.newInstance(jsonObject);
            if (passport != null) {
                passportList.add(passport);
            }
        }
    }

    /**
     * Writes the list as a ByteCodec-encoded JSON array and closes the stream; passports whose
     * toJSONObject returns null are left out of the file.
     */
    private void savePassportFile(Context context, List<BDPlatformPassport> passportList, FileOutputStream fos)
            throws IOException {
        JSONArray jsonArray = new JSONArray();
        
        for (int i = 0; i < passportList.size(); ++i) {
            JSONObject jsonObject = BDPlatformPassport.toJSONObject(passportList.get(i));
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        byte[] data = ByteCodec.encode(jsonArray.toString());
        // When encoding returns null nothing is written, but the file opened by openFileOutput has
        // already been truncated, so it ends up empty.
        if (data != null) {
            fos.write(data);
        }
        fos.close();
    }

    private static String externalDirPath() {
        return LogConfig.getExternalRootPath() + File.separator + EXTERNAL_DIR;
    }

    private void loadExternalPassport(Context context, List<BDPlatformPassport> externalPassportList, String accountFileName) {
    }

    private void saveExternalPassport(Context context, List<BDPlatformPassport> externalPassportList, String accountFileName) {
    }
}
