/*
 * Handles TP2 security SDK callbacks by decoding each payload with TP2Sdk.decTssInfo. Type 1
 * reports are parsed for a leading numeric id, and any id other than 9, 10 or 12 shows the hack
 * alert. Type 2 heartbeats are always forwarded to JalbeRaJNIHelper.receivedHeartbeat.
 */
package org.jalbera.zmxy;

import com.tencent.tersafe2.TP2Sdk;
import com.tencent.tp.TssInfoPublisher.TssInfoReceiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalbera.lib.JalbeRaJNIHelper;

class TssInfoHandler implements TssInfoReceiver
{
    final zmxyApplication application;
    
    TssInfoHandler(zmxyApplication application) 
    {
    	this.application = application;
    }

	@Override
	public void onReceive(int type, String info)
	{
		if (type == 1) {	// 上报值
			String decodedTssInfo = TP2Sdk.decTssInfo(info);
			
			if (decodedTssInfo.equals("-1")) {
				return;
			}
			
			// The empty alternative lets the pattern match text with no leading id; group(1) is
			// then null and the check below skips it.
			Pattern onlyId = Pattern.compile("^id=(\\d*)|");
			Matcher matcher = onlyId.matcher(decodedTssInfo);
			if (matcher.find() && matcher.group(1) != null && matcher.group(1).length() > 0) {
				int hackInfoId = Integer.parseInt(matcher.group(1));

				switch (hackInfoId) {
					case 9:
						break;
					case 10:
						break;
					case 12:
						break;
					default:
						JalbeRaJNIHelper.showHackAlert();
						break;
				}
			}
		} else if (type == 2) {	// 心跳
			String decodedTssInfo = TP2Sdk.decTssInfo(info);
			
			JalbeRaJNIHelper.receivedHeartbeat();
			
			if (decodedTssInfo.equals("-1")) {
			}
		}
	}
}
