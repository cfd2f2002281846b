/*
 * Runnable that records a profile sign-in for the stored user id with the game analytics agent.
 */
package org.jalbera.lib;

import com.umeng.analytics.game.UMGameAgent;

class ProfileSignInTask implements Runnable
{
    private final String userId;
    
    ProfileSignInTask(String userId)
    {
        this.userId = userId;
    }
    
	@Override
	public void run()
	{
		UMGameAgent.onProfileSignIn(userId);
	}
}
