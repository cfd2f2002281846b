/*
 * Click handler that dismisses the given LoginDialog. LoginDialog attaches it to its close button.
 */
package org.jalbera.lib;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	private final LoginDialog dialog;
	final LoginDialog owner;

	DismissClickListener(LoginDialog owner, LoginDialog dialog) 
	{
		super();
		this.owner = owner;
		this.dialog = dialog;
	}
  
    @Override  
    public void onClick(View v) {  
    	dialog.dismiss();
    }  
}
