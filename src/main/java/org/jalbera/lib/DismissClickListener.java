package org.jalbera.lib;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	private final LoginDialog dialog;
	final LoginDialog owner;

	DismissClickListener(LoginDialog par1, LoginDialog par2) 
	{
		super();
		owner = par1;
		dialog = par2;
	}
  
    @Override  
    public void onClick(View v) {  
    	dialog.dismiss();
    }  
}
