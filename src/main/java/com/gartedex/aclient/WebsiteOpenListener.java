/*
 * Click handler on the title screen that opens the vendor website with a VIEW intent. If the
 * launch fails, for example because no app can handle it, the exception is printed and otherwise
 * ignored.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class WebsiteOpenListener implements View.OnClickListener
{
	final TitleActivity activity;

	WebsiteOpenListener(TitleActivity tittleactivity)
	{
		activity = tittleactivity;
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example")));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
