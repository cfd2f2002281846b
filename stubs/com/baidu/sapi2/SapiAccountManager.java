package com.baidu.sapi2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the passport SDK's entry point. It keeps its own passport accounts, the SMS codes it
 * has sent (its outbox) and the signed-in session, all in memory; the platform server stand-in asks it
 * which account a BDUSS belongs to.
 */
public class SapiAccountManager {

	/** How long a sent SMS code stays valid. */
	public static long codeLifeMillis = 5 * 60 * 1000;

	private static SapiAccountManager instance;

	final List<Account> accounts = new ArrayList<Account>();
	final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final SapiAccountService service = new SapiAccountService(this);
	private SapiAccount session;
	private int nextUid = 1000;

	static class Account {
		String uid;
		String username;
		String phone;
		String password;
		String bduss;
	}

	public static synchronized SapiAccountManager getInstance() {
		if (instance == null) {
			instance = new SapiAccountManager();
		}
		return instance;
	}

	/** Forgets every account, code and session (a fresh passport service). */
	public static synchronized void reset() {
		instance = null;
	}

	public SapiAccountService getAccountService() {
		return service;
	}

	public synchronized SapiAccount getSession() {
		return session;
	}

	public synchronized String getSession(String key) {
		if (session == null) {
			return null;
		}
		if ("bduss".equals(key)) {
			return session.bduss;
		}
		if ("uid".equals(key)) {
			return session.uid;
		}
		return "username".equals(key) ? session.username : null;
	}

	/** The passport account a BDUSS was issued for, or null when the BDUSS is unknown. */
	public synchronized SapiAccount getAccountByBduss(String bduss) {
		for (Account a : accounts) {
			if (bduss != null && bduss.equals(a.bduss)) {
				return toSession(a);
			}
		}
		return null;
	}

	/** The last SMS code sent to a phone number, as the phone would receive it. */
	public synchronized String getSentCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[0];
	}

	synchronized Account find(String name, boolean byName, boolean byPhone) {
		for (Account a : accounts) {
			if ((byName && name.equals(a.username)) || (byPhone && name.equals(a.phone))) {
				return a;
			}
		}
		return null;
	}

	synchronized Account create(String username, String phone, String password) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.username = username != null ? username : "bd_" + a.uid;
		a.phone = phone;
		a.password = password;
		accounts.add(a);
		return a;
	}

	/** A passport account made by the platform server (a phone number is also its phone); not signed in. */
	public synchronized SapiAccount createAccount(String name, String password) {
		return toSession(create(name, name.matches("1\\d{10}") ? name : null, password));
	}

	synchronized String sendCode(String phone) {
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		codes.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis() + codeLifeMillis) });
		return code;
	}

	/** 0 when the code matches and is still valid (it is then used up), 1 wrong, 2 expired. */
	synchronized int useCode(String phone, String code) {
		String[] c = codes.get(phone);
		if (c == null || code == null || !c[0].equals(code)) {
			return 1;
		}
		codes.remove(phone);
		return System.currentTimeMillis() > Long.parseLong(c[1]) ? 2 : 0;
	}

	synchronized void signIn(Account a) {
		a.bduss = "BD" + a.uid + "-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
		session = toSession(a);
	}

	private static SapiAccount toSession(Account a) {
		SapiAccount s = new SapiAccount();
		s.uid = a.uid;
		s.username = a.username;
		s.bduss = a.bduss;
		return s;
	}
}
