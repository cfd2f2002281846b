/*
 * Runnable that records a profile sign-in for the stored user id under the given provider with the
 * game analytics agent.
 */
package org.jalbera.lib;

import com.umeng.analytics.game.UMGameAgent;

class ProfileSignInWithProviderTask implements Runnable
{
    private final String provider;
    private final String userId;
    
    ProfileSignInWithProviderTask(String provider, String userId)
    {
        this.provider = provider;
        this.userId = userId;
    }
    
	@Override
	public void run()
	{
		UMGameAgent.onProfileSignIn(provider, userId);
	}
}
