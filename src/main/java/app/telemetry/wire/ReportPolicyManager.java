package app.telemetry.wire;

import com.umeng.analytics.ReportPolicy;

/**
 * Chooses the report policy from the tracker state, the forced period setting,
 * debug mode, an A/B test, the server-provided policy or the defaults.
 */
public class ReportPolicyManager {
    final ReportConfig config;
    /**
     * -1 marks an unset type or interval; a server type of -1 makes updatePolicy use the defaults.
     */
    private int serverPolicyType = -1;
    private int serverPolicyInterval = -1;
    private int defaultPolicyType = -1;
    private int defaultPolicyInterval = -1;
    private ReportPolicy.i reportPolicy;

    public ReportPolicyManager(ReportConfig config) {
        this.config = config;

        // The server values are read once here and again only through setIntervals.
        int[] ret = config.policyConfig.getPolicy(-1, -1);
        serverPolicyType = ret[0];
        serverPolicyInterval = ret[1];
    }

    /**
     * Determine whether to update the policy.
     * <p/>
     * An existing valid policy is kept; otherwise the following are tried in order:
     * forced period setting, debug mode, A/B test, server-provided policy, defaults.
     *
     * @param force
     */
    protected void updatePolicy(boolean force) {
        // With the tracker enabled, every other source and the force flag are ignored; a
        // still-valid b policy is kept.
        if (config.tracker.isEnabled()) {
            boolean existedPolicyValid = (reportPolicy instanceof ReportPolicy.b) && reportPolicy.a();
            reportPolicy = existedPolicyValid ? reportPolicy : new ReportPolicy.b(config.context, config.tracker);
        } else {
            // The new policy is resolved only if the existing one is not a valid periodic policy.
            boolean existedPolicyValid = (reportPolicy instanceof ReportPolicy.c) && reportPolicy.a();
            if (!existedPolicyValid) {
                // The forced period applies only when force is true; the interval is also stored
                // in the config.
                if (force && config.periodSetting.isSet()) {
                    reportPolicy = new ReportPolicy.c((int) config.periodSetting.getInterval());
                    ReportConfig.setReportInterval(config, (int) config.periodSetting.getInterval());
                } else if (DebugLogger.DEBUG && config.policyConfig.isDebugPolicy()) {
                    // In Debug mode: send every 15s
                    DebugLogger.debug("Debug: send log every 15 seconds");
                    reportPolicy = new ReportPolicy.a(config.context);
                } else if (config.abTest.isActive()) {
                    DebugLogger.debug("Start A/B Test");
                    int time = 0;
                    // Only A/B type 6 uses an interval: the policy config's value, else a positive
                    // server interval, else the default, which may be -1. Other types get 0, which
                    // createPolicyByType ignores.
                    if (config.abTest.getPolicy() == 6) {
                        // Default 90 seconds if not set
                        time = config.policyConfig.hasInterval() ? config.policyConfig.getInterval(90000)
                                : serverPolicyInterval > 0 ? serverPolicyInterval : defaultPolicyInterval;

                    }
                    reportPolicy = createPolicyByType(config.abTest.getPolicy(), time);

                } else {
                    // The server-provided policy takes precedence over the defaults.
                    int policyType = defaultPolicyType;
                    int policyInterval = defaultPolicyInterval;

                    // A stored server type wins outright, so its interval is used even when it is
                    // -1.
                    if (serverPolicyType != -1) {
                        policyType = serverPolicyType;
                        policyInterval = serverPolicyInterval;
                    }

                    reportPolicy = createPolicyByType(policyType, policyInterval);
                }
            }
        }
        // reportPolicy is non-null here: every branch assigns one, and createPolicyByType never
        // returns null.
        DebugLogger.debug("Report policy : " + reportPolicy.getClass().getSimpleName());
    }

    /**
     * Updates the policy and returns it.
     *
     * @param force
     * @return the current policy
     */
    public ReportPolicy.i getPolicy(boolean force) {
        updatePolicy(force);
        return reportPolicy;
    }

    /**
     * Return policy based on the policy type and interval, reusing the current one if it has that type.
     *
     * @param policyType
     * @param interval
     * @return
     */
    private ReportPolicy.i createPolicyByType(int policyType, int interval) {
        // Reusing an instance of the same class keeps its state across calls; unknown types,
        // including -1, get the same d policy as type 1.
        ReportPolicy.i policy = null;
        switch (policyType) {
            case 8:
                policy = (reportPolicy instanceof ReportPolicy.k) ? reportPolicy : new ReportPolicy.k(config.context);
                break;
            case 1:
                policy = (reportPolicy instanceof ReportPolicy.d) ? reportPolicy : new ReportPolicy.d();
                break;
            case 5:
                policy = (reportPolicy instanceof ReportPolicy.j) ? reportPolicy : new ReportPolicy.j(config.batchTracker);
                break;
            case 0:
                policy = (reportPolicy instanceof ReportPolicy.h) ? reportPolicy : new ReportPolicy.h();
                break;

            case 4:
                policy = (reportPolicy instanceof ReportPolicy.g) ? reportPolicy : new ReportPolicy.g(config.context);
                break;

            case 6:
                // Type 6 is the only one whose existing instance is updated in place, so a changed
                // interval applies without a new object.
                if (reportPolicy instanceof ReportPolicy.e == false) {
                    policy = new ReportPolicy.e(config.context, interval);
                } else {
                    // Reuse the existing policy with the new interval.
                    policy = reportPolicy;
                    ((ReportPolicy.e) policy).a(interval);
                }
                break;

            default:
                policy = (reportPolicy instanceof ReportPolicy.d) ? reportPolicy : new ReportPolicy.d();
                break;
        }
        return policy;
    }

	/**
	 * Default setting.
	 *
	 * @param policyType
	 * @param policyInterval
	 */
    public void setDefaults(int policyType, int policyInterval) {
        // Defaults are used only while no server type is stored, and take effect on the next
        // updatePolicy.
        defaultPolicyType = policyType;
        defaultPolicyInterval = policyInterval;
    }

	/**
	 * Use value from inner setting.
	 *
	 * @param idFieldCodecHelper
	 */
    public void setIntervals(PolicyConfig idFieldCodecHelper) {
		// Both server values are replaced by whatever getPolicy returns; a type of -1 makes
		// updatePolicy fall back to the defaults.
		int []array = idFieldCodecHelper.getPolicy(-1, -1);
		serverPolicyType = array[0];
		serverPolicyInterval = array[1];
	}
}
